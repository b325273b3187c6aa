package com.zk.base.biz;

import com.zk.base.entity.BaseDbBackup;
import com.zk.common.biz.generic.IBaseBiz;

/**
 * 数据库备份记录, only the generic CRUD is needed
 */
public interface IBaseDbBackupBiz extends IBaseBiz<BaseDbBackup> {

}
