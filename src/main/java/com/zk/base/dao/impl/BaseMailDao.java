/*
 * Lists BaseMail records still in the waiting send state whose commit time is before a given date,
 * with the date bound as a query parameter.
 */
package com.zk.base.dao.impl;

import com.zk.base.dao.IBaseMailDao;
import com.zk.base.entity.BaseMail;
import com.zk.base.util.BaseConstUtil;
import com.zk.common.dao.generic.BaseDao;

import java.sql.Date;
import java.util.List;

import org.springframework.stereotype.Repository;

@Repository
public class BaseMailDao extends BaseDao<BaseMail> implements IBaseMailDao {

	@Override
	public List<BaseMail> listExpiredWaitMail(Date sinceDate){
		String hql = String.format("from BaseMail where ret=%s and commitTime< ?", BaseConstUtil.SEND_WAIT);
		return findEntity(hql, sinceDate);
	}

}
