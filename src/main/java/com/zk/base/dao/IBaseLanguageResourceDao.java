/*
 * Data access for language resource entities, using only generic IBaseDao operations.
 */
package com.zk.base.dao;

import com.zk.base.entity.BaseLanguageResource;
import com.zk.common.dao.generic.IBaseDao;

public interface IBaseLanguageResourceDao extends IBaseDao<BaseLanguageResource> {
	
}
