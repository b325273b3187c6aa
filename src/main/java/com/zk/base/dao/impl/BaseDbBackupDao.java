/*
 * Repository for BaseDbBackup entities; it adds nothing to the generic operations BaseDao
 * supplies.
 */
package com.zk.base.dao.impl;

import com.zk.base.dao.IBaseDbBackupDao;
import com.zk.base.entity.BaseDbBackup;
import com.zk.common.dao.generic.BaseDao;

import org.springframework.stereotype.Repository;

@Repository
public class BaseDbBackupDao extends BaseDao<BaseDbBackup> implements
		IBaseDbBackupDao {

}
