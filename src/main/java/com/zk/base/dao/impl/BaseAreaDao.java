/*
 * Hibernate repository for BaseArea rows: it loads the root areas, those with no parent, as
 * entities or as ids, and deletes areas by id with one native SQL statement.
 */
package com.zk.base.dao.impl;

import com.zk.base.dao.IBaseAreaDao;
import com.zk.base.entity.BaseArea;
import com.zk.common.dao.generic.BaseDao;

import java.util.List;

import org.springframework.stereotype.Repository;

@Repository
public class BaseAreaDao extends BaseDao<BaseArea> implements IBaseAreaDao {

	@Override
	public List<BaseArea> findRootArea() {
		return findEntity("from BaseArea where parentArea is null");
	}

	@Override
	public List<Integer> findRootAreaId() {
		return find("select id from BaseArea where parentArea is null");
	}

	@Override
	public void deleteAreaByIds(Integer[] ids) {
		// Ids 3 and 7 give "3,7" once the last comma is cut; an empty array runs no delete.
		String idStr = "";
		for (Integer tempId : ids) {
			idStr += tempId + ",";
		}
		if (idStr.length() > 0) {
			idStr = idStr.substring(0, idStr.length() - 1);
			excuteSQL("delete from base_area where id  in (" + idStr + ")");
		}
	}

}
