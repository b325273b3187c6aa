/*
 * Mutable holder with no checks or logic: every value is kept exactly as set, and unset strings
 * stay null. The exceptions are the port and the authentication flag, which start as 25 and false.
 */
package com.zk.common.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 一封邮件的发送信息: SMTP服务器、登录账号、发件人、收件人(逗号分隔)、主题、HTML内容与附件路径
 */
public class MailSenderBean {

	private String mailServerHost;

	/**
	 * Kept as a string; 25 is the standard SMTP port, used whenever no other port is set.
	 */
	private String mailServerPort = "25";

	/** 是否需要身份验证 */
	private boolean validate = false;

	private String userName;

	private String password;

	private String fromAddress;

	/** 收件人, 多个以逗号分隔 */
	private String toAddress;

	private String subject;

	private String content;

	/** 附件的文件路径, 可直接往里添加 */
	private List<String> attachFileNames = new ArrayList<String>();

	public String getMailServerHost() {
		return mailServerHost;
	}

	public void setMailServerHost(String mailServerHost) {
		this.mailServerHost = mailServerHost;
	}

	public String getMailServerPort() {
		return mailServerPort;
	}

	public void setMailServerPort(String mailServerPort) {
		this.mailServerPort = mailServerPort;
	}

	public boolean isValidate() {
		return validate;
	}

	public void setValidate(boolean validate) {
		this.validate = validate;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getFromAddress() {
		return fromAddress;
	}

	public void setFromAddress(String fromAddress) {
		this.fromAddress = fromAddress;
	}

	public String getToAddress() {
		return toAddress;
	}

	public void setToAddress(String toAddress) {
		this.toAddress = toAddress;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	/**
	 * No setter exists, so the list starts empty, is never null, and each call returns the same
	 * instance.
	 */
	public List<String> getAttachFileNames() {
		return attachFileNames;
	}
}
