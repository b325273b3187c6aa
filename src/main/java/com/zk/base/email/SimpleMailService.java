/*
 * Sends plain-text mail through the injected MailSender; the overloads split a comma list of
 * recipients or fill in a null sender, and all end in the String[] variant.
 */
package com.zk.base.email;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.mail.SimpleMailMessage;

/**
 * 支持纯文本邮件发送.
 * 可以支持用户自定义of专属from
 */
public class SimpleMailService {
	private static Logger logger = LoggerFactory.getLogger(SimpleMailService.class);
	private MailSender mailSender;
    public void sendTextMail(String to,String from, String subject,String content){
    	String[] array=null;
    	if(to!=null){
    		// No trimming: "a, b" gives "a" and " b"; a null list passes on as null.
    		array=to.split(",");
    	}
        sendTextMail(array,from,subject,content);
    }

    public void sendTextMail(String to, String subject,String content){
        sendTextMail(to,null,subject,content);
    }

    /**
     * 发送纯文本的简单邮件
     *
     * @param to   收件人
     * @param from 发件人
     * @param subject 主题
     * @param content 发送内容
     *
     */
    public void sendTextMail(String[] to,String from, String subject,String content){
    	// Only null takes the default address; an empty from reaches processFrom, which rejects it
    	// outside the try, so that exception is not turned into a tip.
    	String fromMail = from == null ? mailSender.getDefaultFromEmail() : from;
        String fromAddress = mailSender.processFrom(mailSender.getDefaultShowName(), fromMail);
        // 也可以使用MimeMessage，使用MimeMessageHelper。来发送
        // 构造一封邮件体
        SimpleMailMessage msg = new SimpleMailMessage();
        msg.setFrom(fromAddress);
        msg.setTo(to);
        msg.setSubject(subject);
        msg.setText(content);
        //发送
        try {
        	mailSender.send(msg);
        	if(logger.isInfoEnabled()) logger.info("纯文本邮件已发送至{}", StringUtils.join(msg.getTo(), ","));
        } catch (Exception e) {
        	logger.error("发送邮件失败", e);
        	// sendMailFailTip throws, turning the send error into a ZKBusinessException with a tip
        	// key.
        	mailSender.sendMailFailTip(e);
        }
    }

    public void sendTextMail(String[] to, String subject,String content){
    	sendTextMail(to,null,subject,content);
    }

    public void setMailSender(MailSender mailSender) {
        this.mailSender = mailSender;
    }
}
