/*
 * Deletes every BaseOpLog row of one user with a bulk HQL delete, the user id joined into the
 * query text.
 */
package com.zk.base.dao.impl;

import com.zk.base.dao.IBaseOpLogDao;
import com.zk.base.entity.BaseOpLog;
import com.zk.common.dao.generic.BaseDao;

import org.springframework.stereotype.Repository;

@Repository
public class BaseOpLogDao extends BaseDao<BaseOpLog> implements IBaseOpLogDao {

	@Override
	public void deleteAllByUserId(Integer userId) {
		String hql="delete from BaseOpLog where opUserId="+userId;
		excuteHql(hql);
	}

}
