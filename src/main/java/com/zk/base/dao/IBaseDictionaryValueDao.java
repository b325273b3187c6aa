package com.zk.base.dao;

import com.zk.base.entity.BaseDictionaryValue;
import com.zk.common.dao.generic.IBaseDao;

/**
 * Dictionary value data access; sort numbers set the order of values within a dictionary.
 */
public interface IBaseDictionaryValueDao extends IBaseDao<BaseDictionaryValue> {

	/**
	 * Returns the highest sort number of the dictionary's values, 0 when it has none.
	 */
	Integer getSort(Integer dictId);

	/**
	 * to get the sort to move up(forward) the DictionaryValue
	 * @param sort
	 * @param dictId
	 * @return
	 */
	Integer getMoveUpSort(Integer sort, Integer dictId);

	/**
	 * to get new sort number to move down DictionaryValue
	 * @param sort
	 * @param dictId
	 * @return
	 */
	Integer getMoveDownSort(Integer sort, Integer dictId);

}
