package com.zk.base.entity;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.OneToMany;
import javax.persistence.Table;

import org.hibernate.annotations.Fetch;
import org.hibernate.annotations.FetchMode;

/**
 * 语言资源模块, one per properties prefix (base_zh_CN.properties gives module base).
 * Saving a module saves the resources and statistics added to it.
 */
@Entity
@Table(name = "base_module")
public class BaseModule implements Serializable {

	private static final long serialVersionUID = 1L;

	private Integer id;

	private String name;

	/** 缩写, <name>_module */
	private String abbr;

	/** 排序, from conf/system-<module>.xml */
	private Short sort;

	// transient: kept out of JSON rows and example queries; Hibernate maps both sets through the getters
	private transient Set<BaseLanguageResource> languageResources = new HashSet<BaseLanguageResource>();

	private transient Set<BaseLanguageResourceStatistic> languageResourceStatistics = new HashSet<BaseLanguageResourceStatistic>();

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
	 * abbr is name plus "_module", which adds 7 characters, so a name longer than 93 characters
	 * gives an abbr over its 100 limit.
	 */
	@Column(name = "name", length = 100)
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Column(name = "abbr", length = 100)
	public String getAbbr() {
		return abbr;
	}

	public void setAbbr(String abbr) {
		this.abbr = abbr;
	}

	/**
	 * A Short sort holds values up to 32767.
	 */
	@Column(name = "sort")
	public Short getSort() {
		return sort;
	}

	public void setSort(Short sort) {
		this.sort = sort;
	}

	// Eager: BaseLanguageResourceAction reads the resources after the biz call has returned.
	@OneToMany(mappedBy = "module", cascade = CascadeType.ALL, fetch = FetchType.EAGER)
	@Fetch(FetchMode.SUBSELECT)
	public Set<BaseLanguageResource> getLanguageResources() {
		return languageResources;
	}

	/**
	 * This set is the inverse side (mappedBy module). Each resource's module_id comes from its
	 * setModule; the cascade only saves it.
	 */
	public void setLanguageResources(Set<BaseLanguageResource> languageResources) {
		this.languageResources = languageResources;
	}

	// Eager: read by BaseLanguageUtil and BaseLanguageResourceAction outside a session.
	@OneToMany(mappedBy = "module", cascade = CascadeType.ALL, fetch = FetchType.EAGER)
	@Fetch(FetchMode.SUBSELECT)
	public Set<BaseLanguageResourceStatistic> getLanguageResourceStatistics() {
		return languageResourceStatistics;
	}

	/**
	 * The same rule holds for statistics. Each load of a module also fetches all its resources and
	 * statistics, across every language.
	 */
	public void setLanguageResourceStatistics(Set<BaseLanguageResourceStatistic> languageResourceStatistics) {
		this.languageResourceStatistics = languageResourceStatistics;
	}

}
