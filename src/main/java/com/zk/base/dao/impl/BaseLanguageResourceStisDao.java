/*
 * Repository for BaseLanguageResourceStatistic entities; every operation comes from the generic
 * BaseDao it extends.
 */
package com.zk.base.dao.impl;

import com.zk.base.dao.IBaseLanguageResourceStisDao;
import com.zk.base.entity.BaseLanguageResourceStatistic;
import com.zk.common.dao.generic.BaseDao;

import org.springframework.stereotype.Repository;

@Repository
public class BaseLanguageResourceStisDao extends
		BaseDao<BaseLanguageResourceStatistic> implements
		IBaseLanguageResourceStisDao {

}
