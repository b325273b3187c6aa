/*
 * Maps an operation row in auth_operate, with a generated id, a code and a name, plus a
 * many-to-many link to resources through the auth_operate_resource join table (operate_id to
 * resource_id). The resource set starts as an empty HashSet, so resources can be added to a new
 * operation before it is saved.
 */
package com.zk.auth.entity;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.ManyToMany;
import javax.persistence.Table;

/**
 * 操作, code is the action method name (edit, del, login ...), name an i18n key.
 */
@Entity
@Table(name = "auth_operate")
public class AuthOperate implements Serializable {

	private static final long serialVersionUID = 1L;

	private Integer id;

	private String code;

	private String name;

	/** 可执行此操作的资源 */
	private Set<AuthResource> authResourceSet = new HashSet<AuthResource>();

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
	 * The code column holds at most 100 characters.
	 */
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
	 * The resource set is loaded lazily, only when first read, so reading it outside an open
	 * Hibernate session fails on an operation loaded from the database.
	 */
	@ManyToMany(fetch = FetchType.LAZY)
	@JoinTable(name = "auth_operate_resource", joinColumns = @JoinColumn(name = "operate_id"),
			inverseJoinColumns = @JoinColumn(name = "resource_id"))
	public Set<AuthResource> getAuthResourceSet() {
		return authResourceSet;
	}

	public void setAuthResourceSet(Set<AuthResource> authResourceSet) {
		this.authResourceSet = authResourceSet;
	}

}
