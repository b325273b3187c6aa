package com.zk.base.biz;

/**
 * 页面快速提示
 */
public interface IBaseHintBiz {

	/**
	 * 根据页面的提示配置文件生成提示脚本
	 * @param targetPage 目标页面
	 * @param hintXml 提示配置文件(web根目录下的路径), 为空时按页面路径取默认文件
	 * @param hintMode 最多提示次数, 用户结束提示达到此次数后不再返回
	 * @return 提示脚本, 无需提示时为空串
	 */
	Object getScriptData(String targetPage, String hintXml, int hintMode);
}
