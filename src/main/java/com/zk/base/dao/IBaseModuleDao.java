package com.zk.base.dao;

import com.zk.base.entity.BaseModule;
import com.zk.common.dao.generic.IBaseDao;

/**
 * The BaseModule's dao layer interface
 */
public interface IBaseModuleDao extends IBaseDao<BaseModule> {

	/**
	 * <p>函数说明：获取模块语言中已翻译或未翻译的数量</p>
	 * @param languageCode
	 * @param translated
	 * @return
	 */
	Integer countTranslateSum(String languageCode, boolean translated);

}
