/*
 * JPA entity holding, for one language and module pair, how many resource keys exist and how many
 * of them are translated. It is mapped on its getters to base_lang_res_statistic, with foreign
 * keys language_id and module_id.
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
 * 语言资源统计, total and translated key counts of one language in one module.
 */
@Entity
@Table(name = "base_lang_res_statistic")
public class BaseLanguageResourceStatistic implements Serializable {

	private static final long serialVersionUID = 1L;

	private Integer id;

	private BaseLanguage language;

	private BaseModule module;

	/** 资源总数 */
	private Integer totalQuantity;

	/** 已翻译数 */
	private Integer finishedQuantity;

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

	// Lazy: callers outside a session only ask the proxy for its id.
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "language_id")
	public BaseLanguage getLanguage() {
		return language;
	}

	public void setLanguage(BaseLanguage language) {
		this.language = language;
	}

	/**
	 * The module is fetched lazily too; reading any of its fields other than the id from the proxy
	 * needs an open session.
	 */
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "module_id")
	public BaseModule getModule() {
		return module;
	}

	public void setModule(BaseModule module) {
		this.module = module;
	}

	/**
	 * Both counts are Integer wrappers and can be null, so check them before unboxing or dividing
	 * one by the other.
	 */
	@Column(name = "total_quantity")
	public Integer getTotalQuantity() {
		return totalQuantity;
	}

	public void setTotalQuantity(Integer totalQuantity) {
		this.totalQuantity = totalQuantity;
	}

	@Column(name = "finished_quantity")
	public Integer getFinishedQuantity() {
		return finishedQuantity;
	}

	public void setFinishedQuantity(Integer finishedQuantity) {
		this.finishedQuantity = finishedQuantity;
	}

}
