/*
 * JPA entity, mapped on its getters to base_mail, recording one mail. It holds the sender,
 * receivers, subject, body, attachment names, the send result with its message, and the commit and
 * send times.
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
 * 邮件发送记录; ret takes the BaseConstUtil.SEND_* values.
 */
@Entity
@Table(name = "base_mail")
public class BaseMail implements Serializable {

	private static final long serialVersionUID = 1L;

	private Integer id;

	private String sender;

	private String receiver;

	private String subject;

	private String content;

	/** 附件名, cut to 550 characters plus "..." by BaseMailBiz */
	private String attachments;

	/** 发送结果 */
	private Short ret;

	/** 失败原因, may be an i18n key */
	private String retMessage;

	private Timestamp commitTime;

	private Timestamp sendTime;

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

	/**
	 * No length is given, so the JPA default of 255 applies when the schema is generated.
	 */
	@Column(name = "sender")
	public String getSender() {
		return sender;
	}

	public void setSender(String sender) {
		this.sender = sender;
	}

	/**
	 * The length of 2000 gives the receiver column room for long text; it only sizes generated
	 * schema.
	 */
	@Column(name = "receiver", length = 2000)
	public String getReceiver() {
		return receiver;
	}

	public void setReceiver(String receiver) {
		this.receiver = receiver;
	}

	@Column(name = "subject", length = 500)
	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	/**
	 * The body is held in a 4000-length column.
	 */
	@Column(name = "content", length = 4000)
	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	/**
	 * The attachments column is 600 long.
	 */
	@Column(name = "attachments", length = 600)
	public String getAttachments() {
		return attachments;
	}

	public void setAttachments(String attachments) {
		this.attachments = attachments;
	}

	@Column(name = "ret")
	public Short getRet() {
		return ret;
	}

	public void setRet(Short ret) {
		this.ret = ret;
	}

	/**
	 * The message column is sized at 2000.
	 */
	@Column(name = "ret_message", length = 2000)
	public String getRetMessage() {
		return retMessage;
	}

	public void setRetMessage(String retMessage) {
		this.retMessage = retMessage;
	}

	/**
	 * The commit and send times are separate nullable columns, so a record can have a commit time
	 * while sendTime is still null.
	 */
	@Column(name = "commit_time")
	public Timestamp getCommitTime() {
		return commitTime;
	}

	public void setCommitTime(Timestamp commitTime) {
		this.commitTime = commitTime;
	}

	@Column(name = "send_time")
	public Timestamp getSendTime() {
		return sendTime;
	}

	public void setSendTime(Timestamp sendTime) {
		this.sendTime = sendTime;
	}

}
