/*
 * Spring service for system parameter entities; all of its persistence behaviour comes from the
 * generic BaseBiz bound to IBaseSysParamDao.
 */
package com.zk.base.biz.impl;

import com.zk.base.biz.IBaseSysParamBiz;
import com.zk.base.dao.IBaseSysParamDao;
import com.zk.base.entity.BaseSysParam;
import com.zk.common.biz.generic.BaseBiz;

import org.apache.log4j.Logger;
import org.springframework.stereotype.Service;

@Service
public class BaseSysParamBiz extends BaseBiz<BaseSysParam,IBaseSysParamDao> implements IBaseSysParamBiz{
	private static Logger logger = Logger.getLogger(BaseSysParamBiz.class);

}
