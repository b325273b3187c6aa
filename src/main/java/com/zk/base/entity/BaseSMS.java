/*
 * JPA entity for an SMS record in base_sms, mapped on its getters, holding only an identity id and
 * a commit time.
 */
package com.zk.base.entity;

import java.io.Serializable;
import java.sql.Timestamp;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * 短信记录, listed newest first by commitTime.
 */
@Entity
@Table(name = "base_sms")
public class BaseSMS implements Serializable {

	private static final long serialVersionUID = 1L;

	private Integer id;

	private Timestamp commitTime;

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
	 * A nullable Timestamp: rows without a commit time read as null and need care when sorting by
	 * it.
	 */
	@Column(name = "commit_time")
	public Timestamp getCommitTime() {
		return commitTime;
	}

	public void setCommitTime(Timestamp commitTime) {
		this.commitTime = commitTime;
	}

}
