package com.zk.base.dao;

import com.zk.base.entity.BaseOpLog;
import com.zk.common.dao.generic.IBaseDao;

/**
 * The BaseOpLog's dao layer interface
 */
public interface IBaseOpLogDao extends IBaseDao<BaseOpLog> {

	/**
	 * to delete all operation by user id 
	 * @param userId
	 */
	void deleteAllByUserId(Integer userId);

}
