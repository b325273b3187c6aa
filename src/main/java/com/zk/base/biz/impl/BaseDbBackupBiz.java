package com.zk.base.biz.impl;

import com.zk.base.biz.IBaseDbBackupBiz;
import com.zk.base.dao.IBaseDbBackupDao;
import com.zk.base.entity.BaseDbBackup;
import com.zk.common.biz.generic.BaseBiz;

import org.springframework.stereotype.Service;

/**
 * 数据库备份记录: 即时备份后保存记录, 列表中删除记录; all from the generic BaseBiz.
 */
@Service
public class BaseDbBackupBiz extends BaseBiz<BaseDbBackup, IBaseDbBackupDao> implements IBaseDbBackupBiz {

}
