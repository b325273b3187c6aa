/*
 * Declares the generic data-access contract for one entity type: lookup by id or by a single
 * property, full listing, save and delete, flush, HQL and SQL queries and updates with `?`
 * positional values, and Hibernate Criteria built from given criterions.
 */
package com.zk.common.dao.generic;

import java.io.Serializable;
import java.util.List;

import org.hibernate.Criteria;
import org.hibernate.criterion.Criterion;

/**
 * 通用DAO接口: 一个实体类型的增删改查
 */
public interface IBaseDao<T> {

	T get(Serializable id);

	List<T> getAll();

	void save(T entity);

	void delete(T entity);

	void deleteAll();

	void flush();

	T findUniqueBy(String propertyName, Object value);

	List<T> findBy(String propertyName, Object value);

	/** HQL查询, 参数按?顺序 */
	List find(String hql, Object... values);

	List<T> findEntity(String hql, Object... values);

	List findBySQL(String sql, Object... values);

	int excuteHql(String hql, Object... values);

	int excuteSQL(String sql, Object... values);

	Criteria createCriteria(Criterion... criterions);
}
