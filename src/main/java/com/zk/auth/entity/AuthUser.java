package com.zk.auth.entity;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * 用户, kept in the Shiro session under "user" after sign-in.
 */
@Entity
@Table(name = "auth_user")
public class AuthUser implements Serializable {

	private static final long serialVersionUID = 1L;

	private Integer id;

	private String username;

	// transient: kept out of JSON output and example queries; Hibernate maps it through the getter
	private transient String password;

	/** 超级用户 sees and clears every user's logs */
	private Boolean isSuperuser;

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
	 * unique = true only applies when Hibernate generates the schema. After that, saving a second
	 * user with the same name fails with a constraint error.
	 */
	@Column(name = "username", length = 100, unique = true)
	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	@Column(name = "password")
	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	/**
	 * A wrapper type, so an unset column reads back as null rather than false.
	 */
	@Column(name = "is_superuser")
	public Boolean getIsSuperuser() {
		return isSuperuser;
	}

	public void setIsSuperuser(Boolean isSuperuser) {
		this.isSuperuser = isSuperuser;
	}

}
