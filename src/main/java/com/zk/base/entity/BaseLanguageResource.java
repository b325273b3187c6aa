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
 * 语言资源, one key of one language in one module.
 */
@Entity
@Table(name = "base_lang_res")
public class BaseLanguageResource implements Serializable {

	private static final long serialVersionUID = 1L;

	private Integer id;

	/** 资源键 */
	private String name;

	/** 翻译内容, null or empty means untranslated */
	private String content;

	/** 在属性文件中的顺序, from 1 */
	private Integer proOrder;

	/** 与原文不一致, needs review */
	private Boolean isUnconformity;

	private BaseLanguage language;

	private BaseModule module;

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	@Column(name = "id")
	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	@Column(name = "name")
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Length 4000 sizes the column only when the schema is generated. It does not cut the content.
	 */
	@Column(name = "content", length = 4000)
	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	/**
	 * Integer, so a row with no order loads as null.
	 */
	@Column(name = "pro_order")
	public Integer getProOrder() {
		return proOrder;
	}

	public void setProOrder(Integer proOrder) {
		this.proOrder = proOrder;
	}

	/**
	 * A null column reads as null, not false.
	 */
	@Column(name = "is_unconformity")
	public Boolean getIsUnconformity() {
		return isUnconformity;
	}

	public void setIsUnconformity(Boolean isUnconformity) {
		this.isUnconformity = isUnconformity;
	}

	// Eager: the language code is read after the session closed (BaseLanguageResourceAction).
	@ManyToOne(fetch = FetchType.EAGER)
	@JoinColumn(name = "language_id")
	public BaseLanguage getLanguage() {
		return language;
	}

	/**
	 * This setter is what writes language_id. BaseLanguage.languageResourceSet is the inverse
	 * side.
	 */
	public void setLanguage(BaseLanguage language) {
		this.language = language;
	}

	// Lazy: keeps loading a language from pulling in every module's resources.
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "module_id")
	public BaseModule getModule() {
		return module;
	}

	/**
	 * This setter writes module_id. Outside a session, a lazy module proxy answers only getId()
	 * without loading.
	 */
	public void setModule(BaseModule module) {
		this.module = module;
	}

}
