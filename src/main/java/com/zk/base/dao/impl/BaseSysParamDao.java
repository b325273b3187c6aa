/*
 * Repository for BaseSysParam entities that uses the generic BaseDao operations only.
 */
package com.zk.base.dao.impl;

import com.zk.base.dao.IBaseSysParamDao;
import com.zk.base.entity.BaseSysParam;
import com.zk.common.dao.generic.BaseDao;

import org.springframework.stereotype.Repository;

@Repository
public class BaseSysParamDao extends BaseDao<BaseSysParam> implements
		IBaseSysParamDao {

}
