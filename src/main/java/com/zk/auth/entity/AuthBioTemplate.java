/*
 * Persists one biometric template row in auth_bio_template, holding a database-generated id, the
 * template text and the owning user, who is joined through the user_id column.
 */
package com.zk.auth.entity;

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
 * 生物识别模板 (fingerprint) of a user, matched locally by BaseBioVerifyUtil.
 */
@Entity
@Table(name = "auth_bio_template")
public class AuthBioTemplate implements Serializable {

	private static final long serialVersionUID = 1L;

	private Integer id;

	/** 模板数据, base64 text */
	private String template;

	private AuthUser authUser;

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
	 * The column length is 4000, so the template text has to fit within 4000 characters.
	 */
	@Column(name = "template", length = 4000)
	public String getTemplate() {
		return template;
	}

	public void setTemplate(String template) {
		this.template = template;
	}

	/**
	 * The user is fetched eagerly, so every loaded template carries its user, and many templates
	 * can point at the same user.
	 */
	@ManyToOne(fetch = FetchType.EAGER)
	@JoinColumn(name = "user_id")
	public AuthUser getAuthUser() {
		return authUser;
	}

	public void setAuthUser(AuthUser authUser) {
		this.authUser = authUser;
	}

}
