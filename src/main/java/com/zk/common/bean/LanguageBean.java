/*
 * Mutable two-field holder that pairs a language code with its display name, with no validation,
 * so either may be null.
 */
package com.zk.common.bean;

/**
 * 可选语言: 语言代码(如zh_CN)与显示名称
 */
public class LanguageBean {

	private String languageId;

	private String languageName;

	public String getLanguageId() {
		return languageId;
	}

	public void setLanguageId(String languageId) {
		this.languageId = languageId;
	}

	public String getLanguageName() {
		return languageName;
	}

	public void setLanguageName(String languageName) {
		this.languageName = languageName;
	}
}
