package com.zk.base.util;

/**
 * 常量工具类
 * 
 */
public class BaseConstUtil {

	/**
	 * 消息发送成功
	 */
	public static final Short SEND_SUCCESS = 0;

	/**
	 * 消息发送失败
	 */
	public static final Short SEND_FAILED = -1;

	/**
	 * 等待发送状态
	 */
	public static final Short SEND_WAIT = 1;

	/**
	 * 多次发送失败后再次发送
	 */
	public static final Short SEND_CONTINUE_FOR_FAILED = -2;

	/**
	 * 最大发送次数
	 */
	public static final Short SEND_MAX_COUNT = 3;

	/**
	 * 邮件队列
	 */
	public static final String MAIL_QUEUE = "MAIL_QUEUE";

	/**
	 * 短信队列
	 */
	public static final String SMS_QUEUE = "SMS_QUEUE";

	/**
	 * 接收人
	 */
	public static final String RECEIVER = "MEDIA_RECEIVER";

	/**
	 * 其他附件
	 */
	public static final String ATTACHMENTS = "MEDIA_ATTATCHMENTS";

	/**
	 * 消息内容
	 */
	public static final String CONTENT = "MEDIA_CONTENT";

	/**
	 * 发送次数
	 */
	public static final String SEND_COUNT = "MEDIA_SEND_COUNT";

	/**
	 * 主题
	 */
	public static final String SUBJECT = "MEDIA_SUBJECT";

	/**
	 * 消息Id
	 */
	public static final String MEDIA_ID = "MEDIA_ID";

	/**
	 * 备份计划
	 */
	public static final String BACKUP_PLAN = "backupplan";

	/**
	 * 数据库备份版本配置属性名
	 */
	public static final String DB_VERSION_NAME = "databaseVersion";

	/**
	 * 成功
	 */
	public static final Short SUCCESS = 0;

	/**
	 * 失败
	 */
	public static final Short FAILED = -1;

}
