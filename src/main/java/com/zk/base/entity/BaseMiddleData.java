/*
 * JPA entity for one queued change, mapped on its getters to base_middle_data. It holds an object
 * type, an operation type, a JSON payload and the result of the sync.
 */
package com.zk.base.entity;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * 中间表数据, a change that BaseMiddleDataListener forwards as a web request
 * to <objType>/<opType> with dataContent as the JSON body.
 */
@Entity
@Table(name = "base_middle_data")
public class BaseMiddleData implements Serializable {

	private static final long serialVersionUID = 1L;

	private Integer id;

	/** 对象类型 */
	private String objType;

	/** 操作类型 */
	private String opType;

	/** 数据内容, JSON text */
	private String dataContent;

	/** 同步结果, 1 成功 0 失败 */
	private Short opRet;

	/**
	 * Identity generation: the id is null until the row is inserted.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	@Column(name = "id")
	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	@Column(name = "obj_type", length = 100)
	public String getObjType() {
		return objType;
	}

	public void setObjType(String objType) {
		this.objType = objType;
	}

	@Column(name = "op_type", length = 100)
	public String getOpType() {
		return opType;
	}

	public void setOpType(String opType) {
		this.opType = opType;
	}

	/**
	 * The payload column is 4000 long, so larger JSON text does not fit the generated schema.
	 */
	@Column(name = "data_content", length = 4000)
	public String getDataContent() {
		return dataContent;
	}

	public void setDataContent(String dataContent) {
		this.dataContent = dataContent;
	}

	/**
	 * A Short wrapper that reads as null when no result has been stored; unboxing it then would
	 * throw.
	 */
	@Column(name = "op_ret")
	public Short getOpRet() {
		return opRet;
	}

	public void setOpRet(Short opRet) {
		this.opRet = opRet;
	}

}
