/*
 * Queues outgoing mail and later sends it, keeping a database mail record in step with each
 * attempt. The public send methods go through createMail, which saves a waiting record and pushes
 * a MailBean carrying that record's id into the mail store. pollMail drains the store:
 * sendAndPopMail sends each bean, requeues it with a raised repeat count while the count allows,
 * writes the outcome to the record and pops the next bean. pollingMail and sendMail(JSONObject)
 * form a second path that reads JSON entries from the Redis list MAIL_QUEUE and reports failure as
 * a string. cleanMail hands expiry cleanup to the mail biz.
 */
package com.zk.base.biz.impl;

import com.zk.base.biz.IBaseMailBiz;
import com.zk.base.biz.IBaseSendMailBiz;
import com.zk.base.email.MailSender;
import com.zk.base.email.MimeMailService;
import com.zk.base.email.SimpleMailService;
import com.zk.base.entity.BaseMail;
import com.zk.base.store.IBaseMailStore;
import com.zk.base.util.BaseConstUtil;
import com.zk.common.bean.MailSenderBean;
import com.zk.common.util.PropertiesUtil;
import com.zk.common.util.Redis;
import com.zk.common.util.SimpleMailUtil;
import com.zk.common.util.Validator;

import java.io.File;
import java.sql.Timestamp;
import java.util.Date;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.codehaus.jettison.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import redis.clients.jedis.exceptions.JedisConnectionException;

@Service
public class BaseSendMailBiz implements IBaseSendMailBiz {
	private final Logger log = LoggerFactory.getLogger(BaseSendMailBiz.class);

	@Autowired
	private IBaseMailBiz baseMailBiz;

	@Autowired
	private SimpleMailService simpleMailService;

	@Autowired
	private MimeMailService mimeMailService;

	@Autowired
	private MailSender mailSender;
	/**
	 * Obtained from the Redis singleton rather than injected; only pollingMail uses it, while the
	 * injected mailStore backs pollMail.
	 */
	private Redis redis = Redis.getInstance();
	@Autowired
	private IBaseMailStore mailStore;
	
	
	/**
	 * <p>函数说明：用于轮询发送邮件及邮件发送完成后的事务处理</p>
	 */
	public void pollingMail() {
		// Entries are taken from the head of MAIL_QUEUE and failed ones are appended to the tail,
		// so a retried mail waits behind every entry already queued; the loop ends once lpop
		// yields nothing.
		String mailInfo = redis.lpop("MAIL_QUEUE");
		while(Validator.isNotNull(mailInfo)) {
			try {
				JSONObject mailInfoJson = new JSONObject(mailInfo);
				// MEDIA_SEND_COUNT holds the number of earlier failed attempts for this entry.
				Short sendCount = Short.parseShort(mailInfoJson.get("MEDIA_SEND_COUNT").toString());

				Short mailState = BaseConstUtil.SEND_FAILED;
				boolean needReSend = false;
				String ret = sendMail(mailInfoJson);
				if(ret == null) {
					mailState = BaseConstUtil.SEND_SUCCESS;
				} else {
					// Example with SEND_MAX_COUNT at 3: a count of 2 gives 3, which passes, so the
					// entry is requeued with count 3; at count 3 the sum 4 fails and the state
					// stays SEND_FAILED.
					if(sendCount + 1 <= BaseConstUtil.SEND_MAX_COUNT) {//发送次数<设定发送次数
						mailInfoJson.put("MEDIA_SEND_COUNT", sendCount + 1);
						mailState = BaseConstUtil.SEND_CONTINUE_FOR_FAILED;
						needReSend = true;
					}
				}
				//修改邮件信息至数据库中
				BaseMail mail = baseMailBiz.get(Integer.parseInt(mailInfoJson.getString("MEDIA_ID")));
				mail.setSender(mailSender.getDefaultFromEmail());
				mail.setRet(mailState);
				mail.setRetMessage(ret);
				mail.setSendTime(new Timestamp((new Date()).getTime()));
				baseMailBiz.save(mail);//事务处理
				// The record is saved before the requeue, so it already reads
				// SEND_CONTINUE_FOR_FAILED when the retry is queued; an exception earlier in the
				// body skips the requeue, and that entry is not tried again.
				if(needReSend) {
					redis.rpush("MAIL_QUEUE", mailInfoJson.toString());
				}
			} catch (Exception e) {
				log.error("exception：", e);
			}
			mailInfo = redis.lpop("MAIL_QUEUE");
		}
	}

	/**
	 * <p>函数说明：邮件发送功能</p>
	 * @param mailInfoJson
	 * @return String 若为null，则表示成功，否则为失败信息
	 */
	public String sendMail(JSONObject mailInfoJson) {
		String rtnMessage = null;
		try {
			// Server settings are read from properties on every call, so changed values apply to
			// the next mail without a restart.
			MailSenderBean mailSenderBean = new MailSenderBean();
			//邮件服务器信息
			mailSenderBean.setMailServerHost(PropertiesUtil.getValue("base.mailServerHost"));
			mailSenderBean.setMailServerPort(PropertiesUtil.getValue("base.mailServerPort"));
			mailSenderBean.setValidate(true);
			mailSenderBean.setUserName(PropertiesUtil.getValue("base.mailUserName"));
			mailSenderBean.setPassword(PropertiesUtil.getValue("base.mailPassword"));
			mailSenderBean.setFromAddress(PropertiesUtil.getValue("base.mailFromAddress"));

			//邮件信息
			mailSenderBean.setToAddress(mailInfoJson.getString("MEDIA_RECEIVER"));
			mailSenderBean.setSubject(mailInfoJson.getString("MEDIA_SUBJECT"));
			mailSenderBean.setContent(mailInfoJson.getString("MEDIA_CONTENT"));
			
			// Attachments arrive as one pipe-separated string; for "a.pdf||b.png" the empty middle
			// piece is skipped, and kept names are added untrimmed.
			String attachments = mailInfoJson.getString("MEDIA_ATTATCHMENTS");
			if(attachments != null) {
				String[] attachmentArr = attachments.split("\\|");
				for (String attachment : attachmentArr) {
					if(!"".equals(attachment.trim())) {
						mailSenderBean.getAttachFileNames().add(attachment);
					}
				}
			}
			SimpleMailUtil.getInstance().sendHtmlMail(mailSenderBean, PropertiesUtil.getValue("base.mailShowMailName"));
		} catch (Exception e) {
			// Any failure becomes the tip text from mailSender, so callers get a non-null message
			// instead of an exception.
			rtnMessage = mailSender.getMailFailTip(e);
			log.error(rtnMessage, e);
		}
		return rtnMessage;
	}

	/**
	 * <p>
	 * 函数说明：清理过期邮件</p>
	 */
	public void cleanMail() {
		log.info("do clean expired mail");
		baseMailBiz.cleanExpiredMail();
	}
	
	/**
	 * <p>
	 * 函数说明：轮询redis服务器中邮件的发送</p>
	 */
	public void pollMail() {
		try {
			// Any exception ends this whole drain, and beans still in the store wait for the next
			// call; a lost Redis connection is logged without a stack trace.
			IBaseMailStore.MailBean mailBean = mailStore.popMail();
			while(mailBean != null) {
				// Each call handles one bean and returns the next popped one, so the loop runs
				// until the store returns null.
				mailBean = sendAndPopMail(mailBean);
			}
		} catch (Exception e) {
			if(e instanceof JedisConnectionException) {
				log.error("poll redis mail exception: can not connect to redis server!");
			} else {
				log.error("poll redis mail exception:", e);
			}
		}
	}
	
	/**
	 * <p>
	 * 函数说明：邮件发送的具体实现，包含对邮件发送成功和发送失败后的逻辑处理<br/>
	 * 1.邮件发送失败，但还未达到最大发送次数的，插入队列尾，依次重发<br/>
	 * 2.邮件发送失败，且已达最大发送次数的，不再重发，继续发送下一个邮件<br/>
	 * 3.邮件发送成功，不再重发</p>
	 * @param mailBean
	 * @return
	 */
	private IBaseMailStore.MailBean sendAndPopMail(IBaseMailStore.MailBean mailBean) {
		// Read once here, so both failure branches compare the count from before this attempt.
		Short sendCount = mailBean.getRepeatTimes();
		//邮件发送结果
		Short mailState = BaseConstUtil.SEND_FAILED;
		//邮件发送结果信息：成功则为空，失败则为失败原因
		String message = "";
		try {
			boolean needReSend = false;
			//发送邮件
			boolean ret = sendMail(mailBean);
			if(ret) {//邮件发送成功
				//修改邮件发送状态
				mailState = BaseConstUtil.SEND_SUCCESS;
			} else {//邮件发送失败
				if(sendCount + 1 <= BaseConstUtil.SEND_MAX_COUNT) {//发送次数<设定发送次数，则重发邮件
					mailBean.setRepeatTimes(Short.parseShort((mailBean.getRepeatTimes() + 1)+""));
					mailState = BaseConstUtil.SEND_CONTINUE_FOR_FAILED;
					needReSend = true;
				} else if(sendCount > BaseConstUtil.SEND_MAX_COUNT) {//发送次数>设定发送次数，从队列中取出一个
					mailStore.popMail();
				}
			}
			if(needReSend) {
				mailStore.pushMail(mailBean);
			}
		} catch (Exception e) {
			message = e.getMessage();
			if(StringUtils.isBlank(message)) {
				// A blank exception message is replaced by this fixed placeholder, so the record
				// always carries some text after a thrown send.
				message = "${base_mail_generateBodyError}";
			}
			log.error("poll redis mail exception", e);
			// A send that throws is a failed send too: requeued until SEND_MAX_COUNT.
			if(sendCount + 1 <= BaseConstUtil.SEND_MAX_COUNT) {
				mailBean.setRepeatTimes((short) (sendCount + 1));
				mailState = BaseConstUtil.SEND_CONTINUE_FOR_FAILED;
				mailStore.pushMail(mailBean);
			}
		}
		
		// Kept in its own try, so a failed record update is only logged and the next bean is still
		// popped.
		try {
			//修改邮件信息至数据库中
			BaseMail mail = baseMailBiz.get(mailBean.getMailId());
			mail.setSender(mailSender.getDefaultFromEmail());
			mail.setRet(mailState);
			mail.setRetMessage(message);
			mail.setSendTime(new Timestamp((new Date()).getTime()));
			baseMailBiz.save(mail);//事务处理
		} catch (Exception e) {
			log.error("save base mail error while polling mail:", e);
		}
		// The caller's loop continues with whatever bean this returns; null ends it.
		return mailStore.popMail();
	}
	
	/**
	 * <p>
	 * 函数说明：创建邮件</p>
	 * @param from
	 * @param to
	 * @param subject
	 * @param content
	 * @param context
	 * @param attachments
	 * @param inlines
	 * @param isHtml
	 * @param isTemplate
	 */
	private void createMail(String from, String to, String subject, String content, Map<String, String> context, File[] attachments, Map<String, File> inlines, Boolean isHtml, Boolean isTemplate) {
		// The repeat count starts at 0, so under the retry rule in sendAndPopMail a mail gets up
		// to SEND_MAX_COUNT + 1 attempts in all.
		IBaseMailStore.MailBean mailBean = new IBaseMailStore.MailBean();
		mailBean.setTo(to);
		mailBean.setSubject(subject);
		mailBean.setContent(content);
		mailBean.setContext(context);
		mailBean.setAttachments(attachments);
		mailBean.setInlines(inlines);
		mailBean.setIsHtml(isHtml);
		mailBean.setIsTemplate(isTemplate);
		mailBean.setRepeatTimes((short) 0);

		StringBuffer mailContent = new StringBuffer();
		mailContent.append(content);
		StringBuffer mailAttachments = new StringBuffer();

		// Unboxes isTemplate, so it must not be null; each public caller passes a literal.
		if(isTemplate && context != null) {
			mailContent.append(", context:");
			for(Map.Entry<String, String> entry : context.entrySet()) {
				mailContent.append(entry.getKey() + "=" + entry.getValue() + ",");
			}
		}

		if(attachments != null && attachments.length > 0) {
			for(File attachment : attachments) {
				// Names are joined with a trailing comma, e.g. files a.txt and b.pdf give
				// "a.txt,b.pdf,", and only the names are stored on the record.
				mailAttachments.append(attachment.getName() + ",");
			}
		}
		
		BaseMail baseMail = new BaseMail();
		baseMail.setReceiver(to);
		baseMail.setSubject(subject);
		baseMail.setContent("");//1-maybe too large so don't insert content of mail into database
		// The driver class name is lowercased before the check, so any casing of oracle matches.
		String className = PropertiesUtil.getValue("datasource.driverClassName").toLowerCase();
		if(className.contains("oracle")) {
			//if using oracle, it will replace '' to NULL
			baseMail.setContent(" ");
		}
		baseMail.setRet(BaseConstUtil.SEND_WAIT);
		baseMail.setAttachments(mailAttachments.toString());
		baseMail.setCommitTime(new Timestamp((new Date()).getTime()));
		// Saving first gives the record its id, which the bean carries so sendAndPopMail can
		// update the same row; the record exists with SEND_WAIT before the mail is queued.
		baseMailBiz.save(baseMail);//事务处理
		mailBean.setMailId(baseMail.getId());
		mailStore.pushMail(mailBean);//2-mail record saved, queue the mail for sending
	}


	/**
	 * <p>
	 * 函数说明：邮件发送功能</p>
	 * @param mailBean
	 * @throws Exception
	 */
	private boolean sendMail(IBaseMailStore.MailBean mailBean) throws Exception {
		String[] array = null;
		if(mailBean.getTo() != null) {
			// Recipients are split on commas for the MIME sends, while the text send gets the
			// original string.
			array = mailBean.getTo().split(",");
		}

		if(!mailBean.getIsHtml()) {
			//send text email
			simpleMailService.sendTextMail(mailBean.getTo(), mailBean.getSubject(), mailBean.getContent());
		}
		else {
			// For template mail the content field holds the template name, because
			// sendTemplateMail passes it there, and context supplies the values for that template.
			if(mailBean.getIsTemplate()) {
				//send template html email
				mimeMailService.sendTemplateHtmlMail(mailBean.getFrom(), array, mailBean.getContent(), mailBean.getSubject(),
						mailBean.getContext(), mailBean.getAttachmentMap(), mailBean.getInlines());
			}
			else {
				//send text html email
				mimeMailService.sendTextHtmlMail(mailBean.getFrom(), array, mailBean.getContent(), mailBean.getSubject(),
						mailBean.getAttachmentMap(), mailBean.getInlines());
			}
		}
		// Every path that does not throw returns true.
		return true;
	}

	@Override
	public boolean sendSampleTextMail(String to, String subject, String content) {
		//将消息存入redis中
		createMail(mailSender.getDefaultFromEmail(), to, subject, content, null, null, null, false, false);
		// True means the mail was recorded and queued, not that it was delivered.
		return true;
	}

	@Override
	public boolean sendSampleHtmlMail(String to, String subject, String content, File... attachments) {
		createMail(mailSender.getDefaultFromEmail(), to, subject, content, null, attachments, null, true, false);
		return true;
	}

	@Override
	public boolean sendTemplateMail(String to, String subject, String templateName, Map<String,String> context) {
		// The null casts pick the overload: (File[]) null selects the varargs attachment form, and
		// the Map cast below selects the form with inline files.
		return sendTemplateMail(to, subject, templateName, context, (File[]) null);
	}

	@Override
	public boolean sendTemplateMail(String to, String subject, String templateName, Map<String,String> context, File... attachments) {
		return sendTemplateMail(to, subject, templateName, context, (Map<String, File>) null, attachments);
	}

	@Override
	public boolean sendTemplateMail(String to, String subject, String templateName, Map<String, String> context, Map<String, File> inlines, File... attachments) {
		createMail(mailSender.getDefaultFromEmail(), to, subject, templateName, context, attachments, inlines, true, true);
		return true;
	}

	@Override
	public void reloadParams() {
		mailSender.reloadSenderParams();
	}
}
