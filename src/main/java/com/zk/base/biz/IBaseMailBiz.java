package com.zk.base.biz;

import com.zk.base.entity.BaseMail;
import com.zk.common.biz.generic.IBaseBiz;

/**
 * 邮件记录业务接口
 */
public interface IBaseMailBiz extends IBaseBiz<BaseMail> {

	/**
	 * 邮件服务器参数(主机、端口、用户名、密码)是否都已设置
	 */
	boolean completeMailInfo();

	/**
	 * 把超时仍在等待发送的邮件记为发送失败
	 */
	void cleanExpiredMail();
}
