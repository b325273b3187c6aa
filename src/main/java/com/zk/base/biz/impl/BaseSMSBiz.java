/*
 * Service for SMS records that declares no operations of its own and relies on what BaseBiz
 * provides with this DAO.
 */
package com.zk.base.biz.impl;

import com.zk.base.biz.IBaseSMSBiz;
import com.zk.base.dao.IBaseSMSDao;
import com.zk.base.entity.BaseSMS;
import com.zk.common.biz.generic.BaseBiz;

import org.apache.log4j.Logger;
import org.springframework.stereotype.Service;

@Service
public class BaseSMSBiz extends BaseBiz<BaseSMS, IBaseSMSDao> implements
        IBaseSMSBiz {

	private static Logger logger = Logger.getLogger(BaseSMSBiz.class);
}
