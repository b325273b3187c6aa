/*
 * Service for operation log entries that adds one operation: removing every entry of a single
 * user.
 */
package com.zk.base.biz.impl;

import com.zk.base.biz.IBaseOpLogBiz;
import com.zk.base.dao.IBaseOpLogDao;
import com.zk.base.entity.BaseOpLog;
import com.zk.common.biz.generic.BaseBiz;

import org.apache.log4j.Logger;
import org.springframework.stereotype.Service;

@Service
public class BaseOpLogBiz extends BaseBiz<BaseOpLog, IBaseOpLogDao> implements
        IBaseOpLogBiz{
	private static Logger logger = Logger.getLogger(BaseOpLogBiz.class);


	/**
	 * The DAO does the deletion; nothing is checked here.
	 */
	public void deleteAllByUserId(Integer userId){
		this.dao.deleteAllByUserId(userId);
	}
}
