/*
 * Repository for BaseLanguageResource entities with no queries beyond those inherited from the
 * generic BaseDao.
 */
package com.zk.base.dao.impl;

import com.zk.base.dao.IBaseLanguageResourceDao;
import com.zk.base.entity.BaseLanguageResource;
import com.zk.common.dao.generic.BaseDao;

import org.springframework.stereotype.Repository;

@Repository
public class BaseLanguageResourceDao extends BaseDao<BaseLanguageResource>
		implements IBaseLanguageResourceDao {

}
