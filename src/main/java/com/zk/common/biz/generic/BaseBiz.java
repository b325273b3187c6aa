/*
 * Generic business layer for one entity type that forwards each call to the injected DAO of type
 * Dao. Subclasses fix both type arguments and inherit the CRUD methods.
 */
package com.zk.common.biz.generic;

import java.io.Serializable;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;

import com.zk.common.dao.generic.IBaseDao;

/**
 * 通用业务实现, 委托给注入的DAO
 */
public class BaseBiz<T, Dao extends IBaseDao<T>> implements IBaseBiz<T> {

	@Autowired
	protected Dao dao;

	@Override
	public T get(Serializable id) {
		return dao.get(id);
	}

	@Override
	public List<T> getAll() {
		return dao.getAll();
	}

	@Override
	public void save(T entity) {
		dao.save(entity);
	}

	@Override
	public void edit(T entity) {
		// With BaseDao behind it, save is saveOrUpdate, so one call inserts a new entity or
		// updates an existing one.
		save(entity);
	}

	@Override
	public void delete(Serializable id) {
		dao.delete(dao.get(id));
	}

	@Override
	public void deleteByIds(Integer[] ids) {
		// A null array is a no-op; otherwise each id is loaded and deleted on its own, one lookup
		// per id.
		if (ids != null) {
			for (Integer id : ids) {
				delete(id);
			}
		}
	}

	@Override
	public void deleteAll() {
		dao.deleteAll();
	}

	@Override
	public T findUniqueBy(String propertyName, Object value) {
		return dao.findUniqueBy(propertyName, value);
	}

	@Override
	public T findUniqueByProperty(String propertyName, Object value) {
		return dao.findUniqueBy(propertyName, value);
	}

	@Override
	public List<T> findEntity(String hql, Object... values) {
		return dao.findEntity(hql, values);
	}

	@Override
	public int excuteHql(String hql, Object... values) {
		return dao.excuteHql(hql, values);
	}

	@Override
	public int excuteSQL(String sql, Object... values) {
		return dao.excuteSQL(sql, values);
	}

	@Override
	public Integer countByHql(String hql, Object... values) {
		List<?> list = dao.find(hql, values);
		// An empty result or a null first value counts as 0; a Long 5 from select count(*) becomes
		// 5.
		return list.isEmpty() || list.get(0) == null ? 0 : ((Number) list.get(0)).intValue();
	}
}
