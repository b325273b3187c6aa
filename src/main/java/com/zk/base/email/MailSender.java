package com.zk.base.email;

import org.springframework.mail.javamail.JavaMailSender;

/**
 * Mail sender whose SMTP settings come from system properties and can be reloaded at runtime.
 */
public interface MailSender extends JavaMailSender {

    /**
     * Rereads the SMTP settings from properties and applies them to this sender.
     */
    void reloadSenderParams();

    /**
     * 测试发送
     * @param host
     * @param userName
     * @param password
     * @param port
     * @param isSsl
     * @param mailFromAddress
     * @param mailShowName
     * @param isTLS
     */
    void testSend(String host, String userName, String password, int port, boolean isSsl, String mailFromAddress, String mailShowName, boolean isTLS);


    /**
     * Sender address taken from the base.mailFromAddress property.
     */
    String getDefaultFromEmail();

    String getDefaultShowName();

    String processFrom(String mailShowName, String fromEmail);

    /**
     * 发送失败时给出用户提示
     * @param e
     */
    void sendMailFailTip(Exception e);

    /**
     * 获得失败提示
     * @param e
     * @return
     */
    String getMailFailTip(Exception e);

}
