package com.zk.base.dao;

import com.zk.base.entity.BaseMail;
import com.zk.common.dao.generic.IBaseDao;

import java.sql.Date;
import java.util.List;

/**
 * 邮件记录
 */
public interface IBaseMailDao extends IBaseDao<BaseMail> {
	
	/**
	 * <p>函数说明：查询所有超期的等待邮件</p>
	 * @param expireTime
	 * @return
	 */
	public List<BaseMail> listExpiredWaitMail(Date expireTime);
	
}
