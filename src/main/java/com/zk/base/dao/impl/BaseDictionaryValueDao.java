/*
 * Reads sort numbers of dictionary values through native SQL loaded by key from SQLUtil, with the
 * dictionary id and sort added to the text; each method takes the first value of the result list.
 */
package com.zk.base.dao.impl;

import com.zk.base.dao.IBaseDictionaryValueDao;
import com.zk.base.entity.BaseDictionaryValue;
import com.zk.common.dao.generic.BaseDao;
import com.zk.common.util.SQLUtil;

import java.util.List;

import org.springframework.stereotype.Repository;

@Repository
public class BaseDictionaryValueDao extends BaseDao<BaseDictionaryValue>
		implements IBaseDictionaryValueDao {

	@Override
	public Integer getSort(Integer dictId) {
		// The loaded SQL must hold one format placeholder for the id; an empty result or a null
		// value gives 0.
		List l = findBySQL(String.format(SQLUtil.getSQL("base.dictionaryValueAction.getMaxSortByDictId"), dictId));
		int sort = 0;
		if (l != null && l.size() > 0) {
			Object sortObj = l.get(0);
			sort = (sortObj != null) ? Integer.valueOf(sortObj.toString()) : 0;
		}
		return sort;
	}

	@Override
	public Integer getMoveUpSort(Integer sort, Integer dictId) {
		String sql = SQLUtil.getSQL("base.dictionaryValueAction.getMaxSortByParams");
		// The loaded text is left open, so the sort, the dict_id filter and a closing bracket are
		// appended; an empty result or null value gives null.
		sql = sql + "" + sort + " and d.dict_id =" + dictId + ")";
		List l = findBySQL(sql);
		if (l != null && l.size() > 0) {
			Object sortObj = l.get(0);
			return (sortObj != null) ? Integer.valueOf(sortObj.toString())
					: null;
		}
		return null;
	}

	@Override
	public Integer getMoveDownSort(Integer sort, Integer dictId) {
		String sql = SQLUtil.getSQL("base.dictionaryValueAction.getMinSortByParams");
		sql = sql + "" + sort + " and d.dict_id =" + dictId + ")";
		List l = findBySQL(sql);
		if (l != null && l.size() > 0) {
			Object sortObj = l.get(0);
			return (sortObj != null) ? Integer.valueOf(sortObj.toString())
					: null;
		}
		return null;
	}

}
