/*
 * Data access for dictionary entities, using only the generic IBaseDao operations.
 */
package com.zk.base.dao;

import com.zk.base.entity.BaseDictionary;
import com.zk.common.dao.generic.IBaseDao;

public interface IBaseDictionaryDao extends IBaseDao<BaseDictionary> {
}
