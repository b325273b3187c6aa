package com.zk.base.dao;

import com.zk.base.entity.BaseSMS;
import com.zk.common.dao.generic.IBaseDao;

/**
 * SMS Entity for Dao operation
 */
public interface IBaseSMSDao extends IBaseDao<BaseSMS> {
	
}
