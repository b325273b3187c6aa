package com.zk.base.biz;

import com.zk.base.entity.BaseDictionary;
import com.zk.common.bean.TreeBean;
import com.zk.common.biz.generic.IBaseBiz;

/**
 * 数据字典业务接口
 */
public interface IBaseDictionaryBiz extends IBaseBiz<BaseDictionary> {

	/**
	 * 字典树: 根节点下每个字典一个节点
	 * @return
	 */
	TreeBean getTree();

	/**
	 * 字典下拉树: 根节点下每个字典一个节点, 字典节点下为其字典值
	 * @return
	 */
	TreeBean getSelect();

	/**
	 * 把数据库中的全部字典及其字典值重新载入内存(DictionaryMemoryUtils)
	 */
	void reloadDictionary();
}
