/*
 * Data access for system parameter entities, using only generic IBaseDao operations.
 */
package com.zk.base.dao;

import com.zk.base.entity.BaseSysParam;
import com.zk.common.dao.generic.IBaseDao;

public interface IBaseSysParamDao extends IBaseDao<BaseSysParam> {

}
