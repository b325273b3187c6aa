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
import javax.persistence.Transient;

import org.hibernate.annotations.Fetch;
import org.hibernate.annotations.FetchMode;

/**
 * 语言, owns its resources and per-module statistics (saved and deleted with it).
 * Mapped on the getters, so a lazy proxy answers getId() without a session.
 */
@Entity
@Table(name = "base_language")
public class BaseLanguage implements Serializable {

	private static final long serialVersionUID = 1L;

	private Integer id;

	/** 语言代码, e.g. zh_CN */
	private String code;

	/** true for languages loaded from the bundled properties */
	private Boolean buildInFlag;

	/** 显示名, computed for the page and not stored */
	private String i18nName;

	// transient: kept out of JSON rows and example queries; Hibernate maps both sets through the getters
	private transient Set<BaseLanguageResource> languageResourceSet = new HashSet<BaseLanguageResource>();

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
	 * Length 50 bounds the code column.
	 */
	@Column(name = "code", length = 50)
	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	/**
	 * A null column reads as null, so unboxing buildInFlag needs a null check.
	 */
	@Column(name = "build_in_flag")
	public Boolean getBuildInFlag() {
		return buildInFlag;
	}

	public void setBuildInFlag(Boolean buildInFlag) {
		this.buildInFlag = buildInFlag;
	}

	@Transient
	public String getI18nName() {
		return i18nName;
	}

	/**
	 * Never stored, so the name is lost whenever the language is loaded again and must be set
	 * again.
	 */
	public void setI18nName(String i18nName) {
		this.i18nName = i18nName;
	}

	// Eager: the actions read the resources after the biz call has returned.
	@OneToMany(mappedBy = "language", cascade = CascadeType.ALL, fetch = FetchType.EAGER)
	@Fetch(FetchMode.SUBSELECT)
	public Set<BaseLanguageResource> getLanguageResourceSet() {
		return languageResourceSet;
	}

	/**
	 * The set is the inverse side (mappedBy language). A resource's language_id comes from its own
	 * setLanguage; adding it here only lets the cascade save it.
	 */
	public void setLanguageResourceSet(Set<BaseLanguageResource> languageResourceSet) {
		this.languageResourceSet = languageResourceSet;
	}

	// Eager: languages are kept in the http session (languageMap) and read there later.
	@OneToMany(mappedBy = "language", cascade = CascadeType.ALL, fetch = FetchType.EAGER)
	@Fetch(FetchMode.SUBSELECT)
	public Set<BaseLanguageResourceStatistic> getLanguageResourceStatistics() {
		return languageResourceStatistics;
	}

	/**
	 * The same rule holds for statistics: setLanguage on each statistic decides language_id.
	 */
	public void setLanguageResourceStatistics(Set<BaseLanguageResourceStatistic> languageResourceStatistics) {
		this.languageResourceStatistics = languageResourceStatistics;
	}

}
