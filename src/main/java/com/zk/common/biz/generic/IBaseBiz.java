/*
 * Generic per-entity service contract covering several kinds of call. It has lookups by id,
 * property or HQL, saves and deletes, HQL and SQL statements that return affected row counts, and
 * HQL counts.
 */
package com.zk.common.biz.generic;

import java.io.Serializable;
import java.util.List;

/**
 * 通用业务接口: 一个实体类型的增删改查
 */
public interface IBaseBiz<T> {

	T get(Serializable id);

	List<T> getAll();

	void save(T entity);

	/** 新增或修改 */
	void edit(T entity);

	void delete(Serializable id);

	void deleteByIds(Integer[] ids);

	void deleteAll();

	T findUniqueBy(String propertyName, Object value);

	T findUniqueByProperty(String propertyName, Object value);

	List<T> findEntity(String hql, Object... values);

	int excuteHql(String hql, Object... values);

	int excuteSQL(String sql, Object... values);

	/** select count(...) 的HQL */
	Integer countByHql(String hql, Object... values);
}
