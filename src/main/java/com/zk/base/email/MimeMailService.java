/*
 * Sends HTML mail, optionally with attachments and inline parts, through the injected MailSender;
 * sendTemplateHtmlMail first renders a FreeMarker template with a string map into the body. Both
 * public paths end in doSend, which builds a multipart MimeMessage, fills the sender from
 * processFrom and sends it. Both setters must run before any send.
 */
package com.zk.base.email;

import freemarker.template.Configuration;
import freemarker.template.Template;
import freemarker.template.TemplateException;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import javax.mail.MessagingException;
import javax.mail.internet.MimeMessage;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.mail.javamail.MimeMessageHelper;
import org.springframework.ui.freemarker.FreeMarkerTemplateUtils;

/**
 *
 * 支持HTML及带附件的邮件发送.
 *
 */
public class MimeMailService {

    private static Logger logger = LoggerFactory.getLogger(MimeMailService.class);
    private static final String DEFAULT_ENCODING = "utf-8";

    private MailSender mailSender;

    private Configuration freemarkerConfiguration;

    /**
     * The helper is built in multipart mode, which addAttachment and addInline need. A
     * MessagingException while building becomes a RuntimeException; any other failure, including a
     * blank sender rejected by processFrom, goes to sendMailFailTip, which throws a
     * ZKBusinessException.
     */
    private void doSend(String from, String[] to, String content, String subject, Map<String, File> attachments, Map<String, File> inlines) {
        try {
            // 使用JavaMail的MimeMessage，支付更加复杂的邮件格式
            MimeMessage msg = mailSender.createMimeMessage();
            // 使用Spring的MimeMessageHelper来帮助我们设置MimeMessage
            MimeMessageHelper helper = new MimeMessageHelper(msg, true, DEFAULT_ENCODING);

            // A blank from uses the configured default address, while the show name always comes
            // from the configured default.
            String fromEmail = StringUtils.isBlank(from) ? mailSender.getDefaultFromEmail() : from;
            String fromAddress = mailSender.processFrom(mailSender.getDefaultShowName(), fromEmail);
            helper.setTo(to);
            helper.setFrom(fromAddress);
            helper.setSubject(subject);
            // The text is set before the inline parts, the order MimeMessageHelper needs for cid
            // references in the HTML to resolve.
            helper.setText(content, true);

            // 添加附件
            if (null != attachments && !attachments.isEmpty()) {
                for (Map.Entry<String, File> entry : attachments.entrySet()) {
                    // Each key is the attachment's file name as shown to the recipient.
                    helper.addAttachment(entry.getKey(), entry.getValue());
                }
            }

            // 添加嵌入式资源
            if (null != inlines && !inlines.isEmpty()) {
                for (Map.Entry<String, File> entry : inlines.entrySet()) {
                    // Each key is the content id that the HTML refers to as cid:key.
                    helper.addInline(entry.getKey(), entry.getValue());
                }
            }

            mailSender.send(msg);
            logger.info("HTML版邮件已发送至{}", StringUtils.join(to, ","));
        } catch (MessagingException e) {
            logger.error("构造邮件失败", e);
            throw new RuntimeException(e);
        } catch (Exception e) {
            logger.error("发送邮件失败", e);
            mailSender.sendMailFailTip(e);
        }
    }

    /**
     * 发送HTML格式\支持附件的邮件.
     */
    public void sendTextHtmlMail(String from, String[] to, String content, String subject, Map<String, File> attachments, Map<String, File> inlines) {
        this.doSend(from, to, content, subject, attachments, inlines);
    }

    /**
     * 使用Freemarker生成HTML格式的邮件内容,再以TEXT-HTML版方式发送
     */
    public void sendTemplateHtmlMail(String from, String[] to, String templateName, String subject, Map<String, String> context, Map<String, File> attachments,
                                        Map<String, File> inlines) throws MessagingException {
        // A missing template or a rendering error surfaces as MessagingException before any mail
        // is built.
        String content = generateContent(templateName, context);
        this.sendTextHtmlMail(from, to, content, subject, attachments, inlines);
    }

    /**
     * 使用Freemarker生成HTML格式的邮件内容.
     */
    private String generateContent(String templateName, Map<String, String> context) throws MessagingException {
        try {
            Template template = this.getTemplate(templateName);
            return FreeMarkerTemplateUtils.processTemplateIntoString(template, context);
        } catch (IOException e) {
            logger.error("生成邮件内容失败, FreeMarker模板不存在", e);
            throw new MessagingException("FreeMarker模板不存在", e);
        } catch (TemplateException e) {
            logger.error("生成邮件内容失败, FreeMarker处理失败", e);
            throw new MessagingException("FreeMarker处理失败", e);
        }
    }

    private Template getTemplate(String name) throws IOException {
        // Templates are read as utf-8, matching the message encoding.
        return freemarkerConfiguration.getTemplate(name, DEFAULT_ENCODING);
    }

    public void setMailSender(MailSender mailSender) {
        this.mailSender = mailSender;
    }

    public void setFreemarkerConfiguration(Configuration freemarkerConfiguration) {
        this.freemarkerConfiguration = freemarkerConfiguration;
    }

}
