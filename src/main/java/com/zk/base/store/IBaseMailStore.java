/*
 * Declares the mail queue contract and the serializable MailBean it carries. Producers push a
 * fully built MailBean to the tail and a consumer pops from the head, getting null when nothing is
 * waiting. MailBean keeps the recipients, subject, body or template name with its parameters,
 * attachments, inline resources, format flags, the base_mail record id and a resend count.
 */
package com.zk.base.store;

import java.io.File;
import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 待发送邮件的队列(先进先出)
 */
public interface IBaseMailStore {

	/**
	 * 放入队尾
	 */
	void pushMail(MailBean mailBean);

	/**
	 * 取出队首, 队列为空时返回null
	 */
	MailBean popMail();

	/**
	 * 排队中的一封邮件. BaseMailStore经RedisTemplate存取, 序列化后存放, 所以各属性都须可序列化:
	 * 传入的Map都复制为LinkedHashMap.
	 */
	class MailBean implements Serializable {

		private static final long serialVersionUID = 1L;

		/** base_mail记录id, 发送后按此更新发送结果 */
		private Integer mailId;

		/** 发件人, 为空时用默认发件人 */
		private String from;

		/** 收件人, 多个以逗号分隔 */
		private String to;

		private String subject;

		/** 正文; 模板邮件时为模板名 */
		private String content;

		/** 模板参数 */
		private Map<String, String> context;

		private File[] attachments;

		/** 内嵌资源, key为cid */
		private Map<String, File> inlines;

		private Boolean isHtml;

		private Boolean isTemplate;

		/** 已重发次数 */
		private Short repeatTimes;

		public Integer getMailId() {
			return mailId;
		}

		public void setMailId(Integer mailId) {
			this.mailId = mailId;
		}

		public String getFrom() {
			return from;
		}

		public String getTo() {
			return to;
		}

		public void setTo(String to) {
			this.to = to;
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

		public Map<String, String> getContext() {
			return context;
		}

		public void setContext(Map<String, String> context) {
			// Copying into a LinkedHashMap keeps later changes to the caller's map out of the
			// queued mail and guarantees a serializable map type; null stays null.
			this.context = context == null ? null : new LinkedHashMap<String, String>(context);
		}

		public void setAttachments(File[] attachments) {
			this.attachments = attachments;
		}

		/**
		 * 附件, key为附件显示的文件名; 无附件时为null
		 */
		public Map<String, File> getAttachmentMap() {
			if (attachments == null || attachments.length == 0) {
				return null;
			}
			Map<String, File> map = new LinkedHashMap<String, File>();
			// Null entries are skipped, and files sharing a name collapse to one key with the
			// later one kept: /a/x.pdf then /b/x.pdf give a single x.pdf entry pointing at
			// /b/x.pdf.
			for (File attachment : attachments) {
				if (attachment != null) {
					map.put(attachment.getName(), attachment);
				}
			}
			return map;
		}

		public Map<String, File> getInlines() {
			return inlines;
		}

		public void setInlines(Map<String, File> inlines) {
			// Copied for the same reasons as setContext.
			this.inlines = inlines == null ? null : new LinkedHashMap<String, File>(inlines);
		}

		public Boolean getIsHtml() {
			return isHtml;
		}

		public void setIsHtml(Boolean isHtml) {
			this.isHtml = isHtml;
		}

		public Boolean getIsTemplate() {
			return isTemplate;
		}

		public void setIsTemplate(Boolean isTemplate) {
			this.isTemplate = isTemplate;
		}

		public Short getRepeatTimes() {
			return repeatTimes;
		}

		public void setRepeatTimes(Short repeatTimes) {
			this.repeatTimes = repeatTimes;
		}
	}
}
