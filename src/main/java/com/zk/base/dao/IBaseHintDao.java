package com.zk.base.dao;

/**
 * 快速提示的数据访问接口
 */
public interface IBaseHintDao {

	/**
	 * to judge whether the hintKey exist on log
	 * @param hintKey
	 * @return
	 */
	int isHintExistOnLog(String hintKey);
}
