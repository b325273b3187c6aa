/*
 * Maps a resource row in auth_resource, with a generated id, a code of up to 100 characters, a
 * name, and the system it belongs to, which is joined through the system_id column.
 */
package com.zk.auth.entity;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

/**
 * 资源, code is the action name before "Action" (e.g. AuthUser), name an i18n key.
 */
@Entity
@Table(name = "auth_resource")
public class AuthResource implements Serializable {

	private static final long serialVersionUID = 1L;

	private Integer id;

	private String code;

	private String name;

	/** 所属系统 */
	private AuthSystem authSystem;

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

	@Column(name = "name")
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * No fetch type is given, so the JPA default for many-to-one applies and the system is loaded
	 * together with the resource.
	 */
	@ManyToOne
	@JoinColumn(name = "system_id")
	public AuthSystem getAuthSystem() {
		return authSystem;
	}

	public void setAuthSystem(AuthSystem authSystem) {
		this.authSystem = authSystem;
	}

}
