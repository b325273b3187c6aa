/*
 * Repository for BaseLanguage entities that relies only on the generic BaseDao operations.
 */
package com.zk.base.dao.impl;

import com.zk.base.dao.IBaseLanguageDao;
import com.zk.base.entity.BaseLanguage;
import com.zk.common.dao.generic.BaseDao;

import org.springframework.stereotype.Repository;

@Repository
public class BaseLanguageDao extends BaseDao<BaseLanguage> implements
		IBaseLanguageDao {

}
