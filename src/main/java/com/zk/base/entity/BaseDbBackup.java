/*
 * JPA entity, mapped on its getters to table base_dbbackup, recording one database backup. It
 * holds who started the backup, when it began, whether it ran immediately, its result code, the
 * database version and the backup path.
 */
package com.zk.base.entity;

import com.zk.auth.entity.AuthUser;

import java.io.Serializable;
import java.sql.Timestamp;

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
 * 数据库备份记录, one row per immediate or planned backup.
 */
@Entity
@Table(name = "base_dbbackup")
public class BaseDbBackup implements Serializable {

	private static final long serialVersionUID = 1L;

	private Integer id;

	/** 操作用户, null for a planned backup with no user 1 */
	private AuthUser user;

	private Timestamp startTime;

	/** true 即时备份, false 计划备份 */
	private Boolean isImme;

	/** 1 成功, 2 失败 */
	private Short backupResult;

	private String dbVersion;

	private String backupPath;

	/**
	 * With identity generation the id stays null until the row has been inserted.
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

	/**
	 * Fetched eagerly with the backup row, so the user can be read after loading without an open
	 * session; a null user_id leaves it null.
	 */
	@ManyToOne(fetch = FetchType.EAGER)
	@JoinColumn(name = "user_id")
	public AuthUser getUser() {
		return user;
	}

	public void setUser(AuthUser user) {
		this.user = user;
	}

	@Column(name = "start_time")
	public Timestamp getStartTime() {
		return startTime;
	}

	public void setStartTime(Timestamp startTime) {
		this.startTime = startTime;
	}

	/**
	 * A Boolean wrapper, so a row where the flag was never set reads as null; unboxing it then
	 * would throw.
	 */
	@Column(name = "is_imme")
	public Boolean getIsImme() {
		return isImme;
	}

	public void setIsImme(Boolean isImme) {
		this.isImme = isImme;
	}

	@Column(name = "backup_result")
	public Short getBackupResult() {
		return backupResult;
	}

	public void setBackupResult(Short backupResult) {
		this.backupResult = backupResult;
	}

	/**
	 * The length of 100 sizes the column when the schema is generated from these mappings.
	 */
	@Column(name = "db_version", length = 100)
	public String getDbVersion() {
		return dbVersion;
	}

	public void setDbVersion(String dbVersion) {
		this.dbVersion = dbVersion;
	}

	/**
	 * The length of 500 sizes the column for the stored path when the schema is generated.
	 */
	@Column(name = "backup_path", length = 500)
	public String getBackupPath() {
		return backupPath;
	}

	public void setBackupPath(String backupPath) {
		this.backupPath = backupPath;
	}

}
