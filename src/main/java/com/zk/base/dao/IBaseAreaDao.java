package com.zk.base.dao;

import com.zk.base.entity.BaseArea;
import com.zk.common.dao.generic.IBaseDao;

import java.util.List;

/**
 * Area data access; root areas are the top of the area tree.
 */
public interface IBaseAreaDao extends IBaseDao<BaseArea> {

	/**
	 * 查询根节点
	 * @return
	 */
	public  List<BaseArea>  findRootArea();
	
	/**
	 * to find out the ids of the root areas
	 * @return
	 */
	List<Integer> findRootAreaId();

	/**
	 * to delete Area by id
	 * @param ids
	 */
	void deleteAreaByIds(Integer[] ids);
}
