package com.zk.base.biz;

import com.zk.base.entity.BaseDictionaryValue;
import com.zk.common.biz.generic.IBaseBiz;

import org.springframework.core.io.Resource;

/**
 * 数据字典值业务接口
 */
public interface IBaseDictionaryValueBiz extends IBaseBiz<BaseDictionaryValue> {

	/**
	 * 从conf/dictionary-*.xml文件新增或更新字典及字典值
	 * @param xml 字典文件
	 * @param isUpdate true时已存在的字典及字典值也按文件覆盖
	 */
	void saveOrUpdateFromXMLFile(Resource xml, boolean isUpdate);

	/**
	 * 上移/下移字典值(与相邻值交换排序号)
	 * @param id 字典值id
	 * @param up true为上移, false为下移
	 */
	void editPosition(Integer id, boolean up);
}
