package com.zk.base.biz;

import com.zk.base.entity.BaseLanguageResource;
import com.zk.common.biz.generic.IBaseBiz;

import java.util.List;

/**
 * 语言资源业务接口
 */
public interface IBaseLanguageResourceBiz extends IBaseBiz<BaseLanguageResource> {

	/**
	 * 某语言某模块的资源, 按proOrder排序
	 */
	List<BaseLanguageResource> getListByLangAndModule(String langCode, Integer moduleId);
}
