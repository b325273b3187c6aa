package com.zk.base.biz;

import com.zk.base.entity.BaseLanguageResource;
import com.zk.base.entity.BaseModule;
import com.zk.common.biz.generic.IBaseBiz;

import java.util.List;

/**
 * 国际化模块业务接口
 */
public interface IBaseModuleBiz extends IBaseBiz<BaseModule> {

	/**
	 * 按模块名取模块
	 */
	BaseModule loadBaseModuleByCode(String code);

	/**
	 * 保存某语言在模块下的资源并重算统计
	 * @return 该语言在模块下已翻译的数量
	 */
	Integer saveBaseModuleCascade(Integer moduleId, String editLanguage, List<BaseLanguageResource> langResList);

	/**
	 * 统计资源总数与已翻译数, id为null时不限
	 * @return {总数, 已翻译数}
	 */
	Integer[] countTranslateSum(Integer languageId, Integer moduleId);
}
