/*
 * JPA entity for one value inside a dictionary. It is mapped on its getters to
 * base_dictionary_value and linked to its BaseDictionary through the dict_id foreign key.
 */
package com.zk.base.entity;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

/**
 * 数据字典值, ordered by sort within its dictionary (dict_id).
 */
@Entity
@Table(name = "base_dictionary_value")
public class BaseDictionaryValue implements Serializable {

	private static final long serialVersionUID = 1L;

	private Integer id;

	/** 值编码 */
	private String code;

	/** 显示值, may be an i18n key */
	private String dictValue;

	/** 字典内排序, moved by moveUp/moveDown */
	private Integer sort;

	private BaseDictionary dictionary;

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

	@Column(name = "code", length = 100)
	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	@Column(name = "dict_value")
	public String getDictValue() {
		return dictValue;
	}

	public void setDictValue(String dictValue) {
		this.dictValue = dictValue;
	}

	/**
	 * An Integer wrapper, so a row with no sort reads as null; code that compares or unboxes it
	 * must allow for that.
	 */
	@Column(name = "sort")
	public Integer getSort() {
		return sort;
	}

	public void setSort(Integer sort) {
		this.sort = sort;
	}

	/**
	 * Loaded eagerly, so a value read from the database carries its dictionary even after the
	 * session closes.
	 */
	@ManyToOne(fetch = FetchType.EAGER)
	@JoinColumn(name = "dict_id")
	public BaseDictionary getDictionary() {
		return dictionary;
	}

	public void setDictionary(BaseDictionary dictionary) {
		this.dictionary = dictionary;
	}

}
