package com.zk.base.entity;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * 数据字典; its values are BaseDictionaryValue rows pointing here through dict_id.
 */
@Entity
@Table(name = "base_dictionary")
public class BaseDictionary implements Serializable {

	private static final long serialVersionUID = 1L;

	private Integer id;

	/** 字典编码, the key the dictionary is looked up by */
	private String code;

	/** 名称, may be an i18n key such as ${...} */
	private String name;

	/** 是否允许修改字典值 */
	private Boolean allowModify;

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
	 * The mapping declares no unique constraint on code, so a lookup by code gets whatever rows
	 * match.
	 */
	@Column(name = "code", length = 100)
	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	/**
	 * No length is given, so the JPA default of 255 applies.
	 */
	@Column(name = "name")
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * A null column reads as null, not false, so unboxing needs a null check.
	 */
	@Column(name = "allow_modify")
	public Boolean getAllowModify() {
		return allowModify;
	}

	public void setAllowModify(Boolean allowModify) {
		this.allowModify = allowModify;
	}

}
