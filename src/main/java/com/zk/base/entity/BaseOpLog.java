/*
 * JPA entity for one operation log row in base_oplog, mapped on its getters. It records who acted
 * and from which IP, the kind of operation, its object and system, the content, the time, how long
 * it took and whether it succeeded.
 */
package com.zk.base.entity;

import java.io.Serializable;
import java.sql.Timestamp;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * 操作日志, written by BaseLoggerInterceptor; hint records are rows of it too.
 */
@Entity
@Table(name = "base_oplog")
public class BaseOpLog implements Serializable {

	private static final long serialVersionUID = 1L;

	private Integer id;

	private Integer opUserId;

	private String opUsername;

	private String opIp;

	/** 操作类型 */
	private String opType;

	/** 操作对象 */
	private String opObject;

	/** 所属系统 */
	private String opSys;

	/** 操作内容, cut to under 300 bytes before i18n */
	private String content;

	private Timestamp opTime;

	/** 耗时(毫秒) */
	private Short costTime;

	/** 0 成功, 1 失败 */
	private Short opResult;

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	@Column(name = "id")
	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	/**
	 * The user is stored as a plain id beside the username rather than as a mapped relation, so no
	 * foreign key to a user entity is declared.
	 */
	@Column(name = "op_user_id")
	public Integer getOpUserId() {
		return opUserId;
	}

	public void setOpUserId(Integer opUserId) {
		this.opUserId = opUserId;
	}

	@Column(name = "op_username", length = 100)
	public String getOpUsername() {
		return opUsername;
	}

	public void setOpUsername(String opUsername) {
		this.opUsername = opUsername;
	}

	/**
	 * The IP column is 50 long.
	 */
	@Column(name = "op_ip", length = 50)
	public String getOpIp() {
		return opIp;
	}

	public void setOpIp(String opIp) {
		this.opIp = opIp;
	}

	/**
	 * No length is given, so the JPA default of 255 applies to op_type, op_object and op_sys.
	 */
	@Column(name = "op_type")
	public String getOpType() {
		return opType;
	}

	public void setOpType(String opType) {
		this.opType = opType;
	}

	@Column(name = "op_object")
	public String getOpObject() {
		return opObject;
	}

	public void setOpObject(String opObject) {
		this.opObject = opObject;
	}

	@Column(name = "op_sys")
	public String getOpSys() {
		return opSys;
	}

	public void setOpSys(String opSys) {
		this.opSys = opSys;
	}

	/**
	 * The content column is sized at 2000.
	 */
	@Column(name = "content", length = 2000)
	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	@Column(name = "op_time")
	public Timestamp getOpTime() {
		return opTime;
	}

	public void setOpTime(Timestamp opTime) {
		this.opTime = opTime;
	}

	/**
	 * A Short holds at most 32767, so a duration above about 32.7 seconds in milliseconds does not
	 * fit this field.
	 */
	@Column(name = "cost_time")
	public Short getCostTime() {
		return costTime;
	}

	public void setCostTime(Short costTime) {
		this.costTime = costTime;
	}

	/**
	 * A Short wrapper that reads as null when unset; unboxing it then would throw.
	 */
	@Column(name = "op_result")
	public Short getOpResult() {
		return opResult;
	}

	public void setOpResult(Short opResult) {
		this.opResult = opResult;
	}

}
