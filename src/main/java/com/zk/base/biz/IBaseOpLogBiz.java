package com.zk.base.biz;

import com.zk.base.entity.BaseOpLog;
import com.zk.common.biz.generic.IBaseBiz;

/**
 * 操作日志业务接口
 */
public interface IBaseOpLogBiz extends IBaseBiz<BaseOpLog> {

	/**
	 * 删除某用户的全部操作日志
	 */
	void deleteAllByUserId(Integer userId);
}
