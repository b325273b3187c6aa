/*
 * Spring JavaMail sender whose SMTP settings come from application properties: initMethod calls
 * reloadSenderParams, which reads host, port, credentials and SSL/TLS flags and hands them to
 * setParams. testSend checks a candidate configuration on a separate sender so this instance stays
 * as it was. getMailFailTip turns a sending failure into a message key chosen by text in the
 * exception, and sendMailFailTip throws that key as a ZKBusinessException. processFrom builds the
 * From header that the mail services share.
 */
package com.zk.base.email;

import com.sun.mail.util.MailSSLSocketFactory;
import com.zk.common.exception.ZKBusinessException;
import com.zk.common.util.ApplicationContextUtil;
import com.zk.common.util.PageUtil;
import com.zk.common.util.PropertiesUtil;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;

import javax.mail.internet.MimeUtility;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.mail.SimpleMailMessage;
import org.springframework.mail.javamail.JavaMailSenderImpl;

/**
 * mail sender
 */
public class MailSenderImpl extends JavaMailSenderImpl implements MailSender {

    private static Logger logger = LoggerFactory.getLogger(MailSenderImpl.class);

    /**
     * Rebuilds the JavaMail properties from scratch; with isTLS a MailSSLSocketFactory is set and
     * the host trusted, and with isSsl the SSL socket factory class is bound to the given port.
     */
    public void setParams(String host, String userName, String password, int port, boolean isSsl, boolean isTLS) {
        // Settings of a former call (SSL, TLS) must not stay once they are switched off.
        this.getJavaMailProperties().clear();
        if (isTLS) {
            try {
                // 邮箱发送需开通ssl加密
                MailSSLSocketFactory sf = new MailSSLSocketFactory();
                this.getJavaMailProperties().put("mail.smtp.ssl.socketFactory", sf);
                this.getJavaMailProperties().put("mail.smtp.auth", true);
                this.getJavaMailProperties().put("mail.smtp.starttls.enable", false);
                this.getJavaMailProperties().put("mail.smtp.ssl.trust", host);
            } catch (GeneralSecurityException e1) {
                // The factory is built first, so on failure none of the TLS entries are put and
                // setup carries on without them.
                e1.printStackTrace();
            }
        }

        this.setDefaultEncoding("UTF-8");
        // 设置邮箱的SMTP的参数
        this.setHost(host);// 服务器名称
        this.setUsername(userName);
        this.setPassword(password);
        this.setPort(port);
        // This key and starttls.enable below were also put in the TLS block, so these later string
        // values are the ones that remain.
        this.getJavaMailProperties().setProperty("mail.smtp.auth", "true");
        this.getJavaMailProperties().setProperty("mail.smtp.timeout", "25000");
        if (isSsl) {
            // 设置ssl
            this.getJavaMailProperties().setProperty("mail.smtp.socketFactory.port", port + "");
            this.getJavaMailProperties().setProperty("mail.smtp.socketFactory.class", "javax.net.ssl.SSLSocketFactory");
        }
        this.getJavaMailProperties().setProperty("mail.smtp.socketFactory.fallback", "false");
        this.getJavaMailProperties().setProperty("mail.smtp.starttls.enable", "true");
    }

    public void initMethod() {
        // 设置邮箱的SMTP的参数
        this.reloadSenderParams();
    }


    @Override
    public void reloadSenderParams() {
        String host = PropertiesUtil.getValue("base.mailServerHost");
        // A missing port falls back to 25; a value that is not a number throws
        // NumberFormatException.
        Integer port = Integer.parseInt(StringUtils.defaultString(PropertiesUtil.getValue("base.mailServerPort"), "25"));

        String userName = PropertiesUtil.getValue("base.mailUserName");
        String password = PropertiesUtil.getValue("base.mailPassword");

        PropertiesUtil.getValue("base.mailFromAddress");
        PropertiesUtil.getValue("base.mailShowMailName");

        // Only the value "1" turns SSL or TLS on; a missing or other value leaves it off.
        boolean isSsl = StringUtils.defaultString(PropertiesUtil.getValue("base.mailSSLSelect"), "0").equals("1");
        boolean isTLS = StringUtils.defaultString(PropertiesUtil.getValue("base.mailTLSSelect"), "0").equals("1");
        this.setParams(host, userName, password, port, isSsl, isTLS);
    }

    /**
     * 修改发件人的名字
     * @param mailShowName
     */
    @Override
    public String processFrom(String mailShowName, String fromEmail) {
        String nick = null;
        try {
            if (StringUtils.isBlank(fromEmail)) {
                throw new ZKBusinessException("${base_mail_errorSender}");
            }
            // A non-ASCII show name is MIME-encoded so it fits in a mail header; a null name
            // becomes empty.
            nick = MimeUtility.encodeText(StringUtils.trimToEmpty(mailShowName));
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException("generate email nick name error", e);
        }
        // The name is joined to the trimmed address with no space: name "Ops" and address " x "
        // give "Ops<x>".
        return StringUtils.defaultString(nick) + "<" + StringUtils.trimToEmpty(fromEmail) + ">";
    }

    /**
     * to 暂时填写用户名称,在进行通信校验时，可能含有专属email
     *
     */
    @Override
    public void testSend(String host, String userName, String password, int port, boolean isSsl, String mailFromAddress, String mailShowName, boolean isTLS) {
        // A fresh sender takes the tested settings, leaving this bean's own properties untouched.
        MailSenderImpl sender = new MailSenderImpl();
        sender.setParams(host, userName, password, port, isSsl, isTLS);
        SimpleMailMessage msg = new SimpleMailMessage();
        msg.setFrom(this.processFrom(mailShowName, mailFromAddress));
        // The test mail goes to the login user name as recipient, and the {0} in the content text
        // is replaced by sysName.
        msg.setTo(userName);
        msg.setSubject(PageUtil.i18n("${base_mail_testMail}"));
        msg.setText(PageUtil.i18n("${base_mail_testMailContent}").replace("{0}", ApplicationContextUtil.getValue("sysName")));
        try {
            sender.send(msg);
            if (logger.isInfoEnabled()) {
                logger.info("test mail has sent to {}", StringUtils.join(msg.getTo(), ","));
            }
        } catch (Exception e) {
            // sendMailFailTip always throws, so a failed test reaches the caller as a
            // ZKBusinessException carrying a tip key.
            this.sendMailFailTip(e);
        }
    }

    @Override
    public void sendMailFailTip(Exception e) {
        String tip = this.getMailFailTip(e);
        throw new ZKBusinessException(tip);
    }

    @Override
    public String getMailFailTip(Exception e) {
        // A null message becomes empty and falls to the last branch; checks run in order, so a
        // message holding "Authentication failed" and "535" yields the user-or-password key.
        String exceptionMessage = StringUtils.defaultString(e.getMessage());
        if (exceptionMessage.contains("Authentication failed") && exceptionMessage.contains("550")) {
            return "${base_mail_checkStmpOn}";
        } else if (exceptionMessage.contains("Authentication failed") && exceptionMessage.contains("535")) {
            return "${base_mail_userOrPwdWrong}";
        } else if (exceptionMessage.contains("Mail server connection failed") && exceptionMessage.contains("Could not connect to SMTP")) {
            return "${base_mail_smtpAddressOrPortWrong}";
        }else if(exceptionMessage.contains("Mail server connection failed") && exceptionMessage.contains("Unknown SMTP host")){
            return "${base_mail_networkNotConnect}";
        }else if (exceptionMessage.contains("Illegal address")) {
            return "${base_mail_errorRecipient}";
        } else {
            return "${base_mail_undefineMailCallAdmin}";
        }
    }

    @Override
    public String getDefaultFromEmail() {
        // The services pass this to processFrom when no sender is given; a blank value makes
        // processFrom throw.
        return PropertiesUtil.getValue("base.mailFromAddress");
    }

    @Override
    public String getDefaultShowName() {
        return PropertiesUtil.getValue("base.mailShowMailName");
    }

}
