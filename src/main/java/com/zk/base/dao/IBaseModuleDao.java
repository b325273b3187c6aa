package com.zk.base.dao;

import com.zk.base.entity.BaseModule;
import com.zk.common.dao.generic.IBaseDao;

/**
 * The BaseModule's dao layer interface
 */
public interface IBaseModuleDao extends IBaseDao<BaseModule> {

	/**
	 * <p>函数说明：执行计数语句，返回模块语言中已翻译或未翻译的数量</p>
	 * @param sql 计数语句(HQL或原生SQL)
	 * @param isHql true为HQL，false为原生SQL
	 * @return
	 */
	Integer countTranslateSum(String sql, boolean isHql);

}
