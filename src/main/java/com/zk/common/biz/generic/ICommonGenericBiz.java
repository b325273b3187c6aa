/*
 * Service contract that takes the entity class on each call instead of as a type parameter, so one
 * bean serves every mapped entity. HQL, SQL, criteria and paged queries return untyped lists.
 */
package com.zk.common.biz.generic;

import java.io.Serializable;
import java.util.List;

import org.hibernate.criterion.DetachedCriteria;

/**
 * 不限实体类型的通用业务接口
 */
public interface ICommonGenericBiz {

	<X> X get(Class<X> clazz, Serializable id);

	/** 按属性取唯一的实体, 没有时为null */
	<X> X get(Class<X> clazz, String propertyName, Object value);

	<X> List<X> getAll(Class<X> clazz);

	void save(Object entity);

	Object merge(Object entity);

	List find(String hql, Object... values);

	<X> X findUniqueBy(Class<X> clazz, String propertyName, Object value);

	/** 执行原生SQL查询 */
	List executeSQL(String sql, Object... values);

	/** 按条件对象查询 */
	List doQBDCQuery(DetachedCriteria criteria);

	/** HQL分页查询, max为0时不限条数 */
	List findPage(String hql, int first, int max, Object... values);
}
