/*
 * JPA entity for one row of the base_sysparam table. Each row holds a named parameter, its value,
 * a description, a visibility flag and a creation time. The mapping annotations sit on the
 * getters, so Hibernate uses property access and reads and writes every column through these
 * getter and setter pairs. The id comes from a database identity column and stays null until the
 * row is inserted.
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
 * 系统参数; paramValue is stored AES-encrypted (EncrypAESUtil).
 */
@Entity
@Table(name = "base_sysparam")
public class BaseSysParam implements Serializable {

	private static final long serialVersionUID = 1L;

	private Integer id;

	private String paramName;

	private String paramValue;

	private String description;

	/** 是否在参数列表中显示 */
	private Boolean visible;

	private Timestamp createTime;

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	@Column(name = "id")
	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	@Column(name = "param_name")
	public String getParamName() {
		return paramName;
	}

	public void setParamName(String paramName) {
		this.paramName = paramName;
	}

	/**
	 * The 2000-character limit applies to the stored string, which per the class comment is the
	 * AES-encrypted form rather than the plain value.
	 */
	@Column(name = "param_value", length = 2000)
	public String getParamValue() {
		return paramValue;
	}

	public void setParamValue(String paramValue) {
		this.paramValue = paramValue;
	}

	@Column(name = "description")
	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	@Column(name = "visible")
	public Boolean getVisible() {
		return visible;
	}

	public void setVisible(Boolean visible) {
		this.visible = visible;
	}

	@Column(name = "create_time")
	public Timestamp getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Timestamp createTime) {
		this.createTime = createTime;
	}

}
