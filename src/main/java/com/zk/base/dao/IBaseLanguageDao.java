/*
 * Data access for language entities, using only the generic IBaseDao operations.
 */
package com.zk.base.dao;

import com.zk.base.entity.BaseLanguage;
import com.zk.common.dao.generic.IBaseDao;

public interface IBaseLanguageDao extends IBaseDao<BaseLanguage> {

}
