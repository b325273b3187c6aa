/*
 * Generic DAO for one entity type that fixes entityClass at construction. It forwards each
 * operation to the shared CommonGenericDao and supplies the class wherever the generic DAO needs
 * one. Methods taking HQL or SQL ignore entityClass and run the statement as given.
 */
package com.zk.common.dao.generic;

import java.io.Serializable;
import java.lang.reflect.ParameterizedType;
import java.util.List;

import org.hibernate.Criteria;
import org.hibernate.criterion.Criterion;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * 通用DAO实现, 实体类型取自子类的泛型参数
 */
public class BaseDao<T> implements IBaseDao<T> {

	@Autowired
	protected CommonGenericDao commonGenericDao;

	protected Class<T> entityClass;

	@SuppressWarnings("unchecked")
	public BaseDao() {
		// Reads the first type argument of the runtime class's direct superclass. A concrete DAO
		// must therefore be declared like extends BaseDao<AuthUser>; a raw subclass or a plain
		// BaseDao yields a Class there, and the cast fails.
		entityClass = (Class<T>) ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
	}

	@Override
	public T get(Serializable id) {
		return commonGenericDao.get(entityClass, id);
	}

	@Override
	public List<T> getAll() {
		return commonGenericDao.getAll(entityClass);
	}

	@Override
	public void save(T entity) {
		commonGenericDao.save(entity);
	}

	@Override
	public void delete(T entity) {
		commonGenericDao.delete(entity);
	}

	@Override
	public void deleteAll() {
		// Runs as one bulk HQL delete, so no entity is loaded and entity-level cascades do not
		// run.
		commonGenericDao.excuteHql("delete from " + entityClass.getName());
	}

	@Override
	public void flush() {
		commonGenericDao.flush();
	}

	@Override
	public T findUniqueBy(String propertyName, Object value) {
		return commonGenericDao.findUniqueBy(entityClass, propertyName, value);
	}

	@Override
	public List<T> findBy(String propertyName, Object value) {
		return commonGenericDao.findBy(entityClass, propertyName, value);
	}

	@Override
	public List find(String hql, Object... values) {
		return commonGenericDao.find(hql, values);
	}

	@Override
	@SuppressWarnings("unchecked")
	public List<T> findEntity(String hql, Object... values) {
		// Same query as find with an unchecked cast; the HQL must select whole T entities.
		return commonGenericDao.find(hql, values);
	}

	@Override
	public List findBySQL(String sql, Object... values) {
		return commonGenericDao.findBySQL(sql, values);
	}

	@Override
	public int excuteHql(String hql, Object... values) {
		return commonGenericDao.excuteHql(hql, values);
	}

	@Override
	public int excuteSQL(String sql, Object... values) {
		return commonGenericDao.excuteSQL(sql, values);
	}

	@Override
	public Criteria createCriteria(Criterion... criterions) {
		Criteria criteria = commonGenericDao.createCriteria(entityClass);
		for (Criterion c : criterions) {
			criteria.add(c);
		}
		return criteria;
	}
}
