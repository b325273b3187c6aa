package com.zk.base.dao;

import com.zk.base.entity.BaseDictionaryValue;
import com.zk.common.dao.generic.IBaseDao;

/**
 * Dictionary value data access; sort numbers set the order of values within a dictionary.
 */
public interface IBaseDictionaryValueDao extends IBaseDao<BaseDictionaryValue> {

	/**
	 * Returns a sort number based on the given one.
	 */
	Integer getSort(Integer sort);

	/**
	 * to get the sort to move up(forward) the DictionaryValue
	 * @param dicId
	 * @param sort
	 * @return
	 */
	Integer getMoveUpSort(Integer dicId, Integer sort);

	/**
	 * to get new sort number to move down DictionaryValue
	 * @param dicId
	 * @param sort
	 * @return
	 */
	Integer getMoveDownSort(Integer dicId, Integer sort);

}
