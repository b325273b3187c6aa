/*
 * Spring service that passes every call straight to CommonGenericDao and adds no logic, so
 * behaviour on missing rows or bad queries is the DAO's.
 */
package com.zk.common.biz.generic;

import java.io.Serializable;
import java.util.List;

import org.hibernate.criterion.DetachedCriteria;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import com.zk.common.dao.generic.CommonGenericDao;

@Service("commonGenericBiz")
public class CommonGenericBiz implements ICommonGenericBiz {

	@Autowired
	private CommonGenericDao commonGenericDao;

	@Override
	public <X> X get(Class<X> clazz, Serializable id) {
		return commonGenericDao.get(clazz, id);
	}

	@Override
	public <X> X get(Class<X> clazz, String propertyName, Object value) {
		// Same query as findUniqueBy: the first match of an equality on the property, or null when
		// nothing matches.
		return commonGenericDao.findUniqueBy(clazz, propertyName, value);
	}

	@Override
	public <X> List<X> getAll(Class<X> clazz) {
		return commonGenericDao.getAll(clazz);
	}

	@Override
	public void save(Object entity) {
		commonGenericDao.save(entity);
	}

	@Override
	public Object merge(Object entity) {
		// Returns the managed copy; the argument itself is not attached to the session.
		return commonGenericDao.merge(entity);
	}

	@Override
	public List find(String hql, Object... values) {
		return commonGenericDao.find(hql, values);
	}

	@Override
	public <X> X findUniqueBy(Class<X> clazz, String propertyName, Object value) {
		return commonGenericDao.findUniqueBy(clazz, propertyName, value);
	}

	@Override
	public List executeSQL(String sql, Object... values) {
		// Runs through findBySQL, so the SQL executes as a query that returns a row list; updates
		// go through excuteSQL on BaseBiz instead.
		return commonGenericDao.findBySQL(sql, values);
	}

	@Override
	public List doQBDCQuery(DetachedCriteria criteria) {
		return commonGenericDao.findByCriteria(criteria);
	}

	@Override
	public List findPage(String hql, int first, int max, Object... values) {
		return commonGenericDao.findPage(hql, first, max, values);
	}
}
