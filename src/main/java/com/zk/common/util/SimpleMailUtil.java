/*
 * Builds and sends one HTML message with attachments. createSession turns the server fields of
 * MailSenderBean and two system.properties switches into a JavaMail session with an Authenticator;
 * sendHtmlMail assembles a multipart message on it, then connects, sends and closes the transport
 * itself. Connection errors are rethrown with fixed message prefixes, so callers can tell an
 * authentication failure from an unreachable server.
 */
package com.zk.common.util;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.util.Date;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.mail.AuthenticationFailedException;
import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.internet.MimeUtility;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;

import com.sun.mail.util.MailSSLSocketFactory;
import com.zk.common.bean.MailSenderBean;

/**
 * 直接用JavaMail发送HTML邮件(带附件); SMTP参数取自MailSenderBean,
 * SSL/TLS开关与超时和MailSenderImpl一致(base.mailSSLSelect、base.mailTLSSelect为"1"时开启)
 */
public class SimpleMailUtil {

	private static Logger logger = Logger.getLogger(SimpleMailUtil.class);

	private static final String ENCODING = "UTF-8";

	/**
	 * Created eagerly; the class holds no state, so one instance serves every caller.
	 */
	private static final SimpleMailUtil INSTANCE = new SimpleMailUtil();

	private SimpleMailUtil() {
	}

	public static SimpleMailUtil getInstance() {
		return INSTANCE;
	}

	/**
	 * 发送HTML邮件, 失败时抛出异常(信息供MailSender.getMailFailTip判断原因)
	 * @param mailInfo 服务器、账号、收件人(逗号分隔)、主题、内容与附件路径
	 * @param showName 发件人显示名称, 可为空
	 */
	public void sendHtmlMail(MailSenderBean mailInfo, String showName) throws MessagingException, UnsupportedEncodingException {
		Session session = createSession(mailInfo);
		MimeMessage message = new MimeMessage(session);
		String fromAddress = StringUtils.trimToEmpty(mailInfo.getFromAddress());
		if (StringUtils.isBlank(showName)) {
			message.setFrom(new InternetAddress(fromAddress));
		} else {
			// The display name is encoded as UTF-8 so non-ASCII names survive in the From header.
			message.setFrom(new InternetAddress(fromAddress, showName.trim(), ENCODING));
		}
		// Recipients come from a comma-separated list; a null list is parsed as "".
		message.setRecipients(Message.RecipientType.TO, InternetAddress.parse(StringUtils.defaultString(mailInfo.getToAddress())));
		message.setSubject(mailInfo.getSubject(), ENCODING);
		message.setSentDate(new Date());

		// "mixed" keeps the HTML body first and each attachment as its own part.
		MimeMultipart multipart = new MimeMultipart("mixed");
		MimeBodyPart htmlPart = new MimeBodyPart();
		htmlPart.setContent(StringUtils.defaultString(mailInfo.getContent()), "text/html;charset=" + ENCODING);
		multipart.addBodyPart(htmlPart);
		// getAttachFileNames must not be null; an empty collection sends only the HTML part.
		for (String fileName : mailInfo.getAttachFileNames()) {
			File file = new File(fileName);
			MimeBodyPart filePart = new MimeBodyPart();
			filePart.setDataHandler(new DataHandler(new FileDataSource(file)));
			// encodeText leaves ASCII names unchanged and wraps non-ASCII ones as an encoded word.
			filePart.setFileName(MimeUtility.encodeText(file.getName(), ENCODING, null));
			multipart.addBodyPart(filePart);
		}
		message.setContent(multipart);
		// Updates the MIME headers from the content before sending.
		message.saveChanges();
		Transport transport = session.getTransport("smtp");
		// 连接失败的信息与Spring的JavaMailSenderImpl一致, getMailFailTip据此给出提示
		try {
			// Uses host and port from the session properties and credentials from the
			// Authenticator.
			transport.connect();
		} catch (AuthenticationFailedException e) {
			// AuthenticationFailedException is caught before the general case so its message gets
			// the authentication prefix.
			throw new MessagingException("Authentication failed; " + e.getMessage(), e);
		} catch (MessagingException e) {
			throw new MessagingException("Mail server connection failed; " + e.getMessage(), e);
		}
		try {
			transport.sendMessage(message, message.getAllRecipients());
		} finally {
			// Runs only after a successful connect, so a connected transport is always closed.
			transport.close();
		}
		logger.info("html mail has sent to " + mailInfo.getToAddress());
	}

	private Session createSession(final MailSenderBean mailInfo) {
		String host = StringUtils.trimToEmpty(mailInfo.getMailServerHost());
		// A blank port defaults to the standard SMTP port 25.
		String port = StringUtils.defaultIfBlank(mailInfo.getMailServerPort(), "25").trim();
		Properties props = new Properties();
		props.setProperty("mail.transport.protocol", "smtp");
		props.setProperty("mail.smtp.host", host);
		props.setProperty("mail.smtp.port", port);
		// Authentication is attempted only when the bean asks for validation.
		props.setProperty("mail.smtp.auth", String.valueOf(mailInfo.isValidate()));
		// Both values are milliseconds, so 25 seconds for reading and for connecting.
		props.setProperty("mail.smtp.timeout", "25000");
		props.setProperty("mail.smtp.connectiontimeout", "25000");
		if ("1".equals(PropertiesUtil.getValue("base.mailTLSSelect"))) {
			try {
				MailSSLSocketFactory sf = new MailSSLSocketFactory();
				props.put("mail.smtp.ssl.socketFactory", sf);
				props.setProperty("mail.smtp.ssl.trust", host);
			} catch (GeneralSecurityException e) {
				// If the factory cannot be built, the error is logged and the session is created
				// without it.
				logger.error("create ssl socket factory failed", e);
			}
		}
		// SSL时套接字工厂与SMTP同一端口, 如465
		if ("1".equals(PropertiesUtil.getValue("base.mailSSLSelect"))) {
			// Opens the connection as SSL from the start, on the same port as SMTP.
			props.setProperty("mail.smtp.socketFactory.port", port);
			props.setProperty("mail.smtp.socketFactory.class", "javax.net.ssl.SSLSocketFactory");
		}
		// With fallback off, a failed SSL socket is reported rather than retried as a plain one.
		props.setProperty("mail.smtp.socketFactory.fallback", "false");
		// STARTTLS is enabled in every case, so the session upgrades when the server offers it.
		props.setProperty("mail.smtp.starttls.enable", "true");
		return Session.getInstance(props, new Authenticator() {
			@Override
			protected PasswordAuthentication getPasswordAuthentication() {
				// JavaMail calls this only when authentication is needed, and it reads the bean's
				// credentials at that moment.
				return new PasswordAuthentication(mailInfo.getUserName(), mailInfo.getPassword());
			}
		});
	}
}
