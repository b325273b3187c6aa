/*
 * Repository for BaseSMS entities, using only operations inherited from BaseDao.
 */
package com.zk.base.dao.impl;

import com.zk.base.dao.IBaseSMSDao;
import com.zk.base.entity.BaseSMS;
import com.zk.common.dao.generic.BaseDao;

import org.springframework.stereotype.Repository;

@Repository
public class BaseSMSDao extends BaseDao<BaseSMS> implements IBaseSMSDao {

}
