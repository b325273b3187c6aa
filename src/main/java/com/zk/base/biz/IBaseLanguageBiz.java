package com.zk.base.biz;

import com.zk.base.entity.BaseLanguage;
import com.zk.common.biz.generic.IBaseBiz;

import java.util.List;
import java.util.Map;

/**
 * 语言业务接口
 */
public interface IBaseLanguageBiz extends IBaseBiz<BaseLanguage> {

	/**
	 * 按语言编码(如zh_CN)取语言
	 */
	BaseLanguage getLanguageByCode(String code);

	/**
	 * 删除语言及其license文件
	 * @param ids 语言id(整数字符串)
	 */
	void deleteLanguagesByIds(String[] ids);

	/**
	 * 系统内置的语言
	 */
	List<BaseLanguage> getBuildInLangs();

	/**
	 * 把类路径下的国际化资源文件载入数据库
	 */
	void loadPropertiesToDb();

	/**
	 * 以内置语言为模板保存新语言及其资源、统计
	 */
	void saveLanguageCascade(BaseLanguage newLanguage);

	/**
	 * 按资源名-内容更新语言资源并重算翻译统计
	 */
	void updateLanguageCascade(Integer editLangId, Map<String, String> map);
}
