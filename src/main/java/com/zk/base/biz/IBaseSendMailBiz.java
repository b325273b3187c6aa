/*
 * Declares queued sending of plain-text, HTML and template mail, each reporting by its boolean
 * result whether queuing worked. pollMail and cleanMail are the scheduled sides, and reloadParams
 * rereads the sender settings.
 */
package com.zk.base.biz;

import java.io.File;
import java.util.Map;

/**
 * 邮件发送: 调用方只登记并排队, 由定时任务(pollMail)发送
 */
public interface IBaseSendMailBiz {

	/**
	 * 纯文本邮件, 排队成功即返回true
	 */
	boolean sendSampleTextMail(String to, String subject, String content);

	/**
	 * HTML邮件, 可带附件
	 */
	boolean sendSampleHtmlMail(String to, String subject, String content, File... attachments);

	/**
	 * 模板邮件
	 */
	boolean sendTemplateMail(String to, String subject, String templateName, Map<String, String> context);

	/**
	 * Template mail with file attachments added.
	 */
	boolean sendTemplateMail(String to, String subject, String templateName, Map<String, String> context,
			File... attachments);

	/**
	 * Template mail with attachments, plus inline files keyed by name.
	 */
	boolean sendTemplateMail(String to, String subject, String templateName, Map<String, String> context,
			Map<String, File> inlines, File... attachments);

	/**
	 * 重新读取发件参数
	 */
	void reloadParams();

	/**
	 * 定时任务: 发送队列中的邮件
	 */
	void pollMail();

	/**
	 * 定时任务: 清理过期邮件
	 */
	void cleanMail();
}
