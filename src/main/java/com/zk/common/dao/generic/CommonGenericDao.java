/*
 * Hibernate-backed data access for any mapped entity, built on Spring's HibernateTemplate. Simple
 * operations map one-to-one onto template calls. Native SQL, bulk updates and paged queries run
 * inside HibernateCallback blocks that bind positional parameters through setParams. exampleWhere
 * turns a filled entity into a where clause and its parameter list, and the paging service joins
 * that with a from clause.
 */
package com.zk.common.dao.generic;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.sql.SQLException;
import java.util.Date;
import java.util.List;

import javax.annotation.Resource;

import org.hibernate.Criteria;
import org.hibernate.EntityMode;
import org.hibernate.Hibernate;
import org.hibernate.HibernateException;
import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.criterion.DetachedCriteria;
import org.hibernate.metadata.ClassMetadata;
import org.springframework.orm.hibernate3.HibernateCallback;
import org.springframework.orm.hibernate3.support.HibernateDaoSupport;
import org.springframework.stereotype.Repository;

/**
 * 不限实体类型的通用DAO, BaseDao与CommonGenericBiz都经由它访问数据库
 */
@Repository("commonGenericDao")
public class CommonGenericDao extends HibernateDaoSupport {

	@Resource
	public void setMySessionFactory(SessionFactory sessionFactory) {
		// The SessionFactory must be set here before any other method runs, since every template
		// call and getSession depend on it.
		setSessionFactory(sessionFactory);
	}

	public <X> X get(Class<X> clazz, Serializable id) {
		return getHibernateTemplate().get(clazz, id);
	}

	public <X> List<X> getAll(Class<X> clazz) {
		return getHibernateTemplate().loadAll(clazz);
	}

	public void save(Object entity) {
		// saveOrUpdate inserts a transient entity and updates one that has an identifier, so
		// callers use the same method for both.
		getHibernateTemplate().saveOrUpdate(entity);
	}

	public Object merge(Object entity) {
		return getHibernateTemplate().merge(entity);
	}

	public void delete(Object entity) {
		getHibernateTemplate().delete(entity);
	}

	public void flush() {
		getHibernateTemplate().flush();
	}

	public List find(String hql, Object... values) {
		return getHibernateTemplate().find(hql, values);
	}

	public <X> X findUniqueBy(Class<X> clazz, String propertyName, Object value) {
		List<X> list = findBy(clazz, propertyName, value);
		// Several matches do not fail: the first row is returned, and no match gives null.
		return list.isEmpty() ? null : list.get(0);
	}

	@SuppressWarnings("unchecked")
	public <X> List<X> findBy(Class<X> clazz, String propertyName, Object value) {
		// The property name is pasted into the HQL, so it must be a mapped property path of the
		// class.
		return (List<X>) getHibernateTemplate().find("from " + clazz.getName() + " e where e." + propertyName + " = ?", value);
	}

	public List findBySQL(final String sql, final Object... values) {
		return getHibernateTemplate().execute(new HibernateCallback<List>() {
			@Override
			public List doInHibernate(Session session) throws HibernateException, SQLException {
				return setParams(session.createSQLQuery(sql), values).list();
			}
		});
	}

	public int excuteHql(final String hql, final Object... values) {
		return getHibernateTemplate().execute(new HibernateCallback<Integer>() {
			@Override
			public Integer doInHibernate(Session session) throws HibernateException, SQLException {
				return setParams(session.createQuery(hql), values).executeUpdate();
			}
		});
	}

	public int excuteSQL(final String sql, final Object... values) {
		return getHibernateTemplate().execute(new HibernateCallback<Integer>() {
			@Override
			public Integer doInHibernate(Session session) throws HibernateException, SQLException {
				return setParams(session.createSQLQuery(sql), values).executeUpdate();
			}
		});
	}

	public List findByCriteria(DetachedCriteria criteria) {
		return getHibernateTemplate().findByCriteria(criteria);
	}

	public Criteria createCriteria(Class<?> clazz) {
		return getSession().createCriteria(clazz);
	}

	/** HQL分页查询 */
	public List findPage(final String hql, final int first, final int max, final Object... values) {
		return getHibernateTemplate().execute(new HibernateCallback<List>() {
			@Override
			public List doInHibernate(Session session) throws HibernateException, SQLException {
				Query query = setParams(session.createQuery(hql), values).setFirstResult(first);
				// A max of zero or less leaves the row count unlimited, and a first of 0 starts at
				// the top.
				if (max > 0) {
					query.setMaxResults(max);
				}
				return query.list();
			}
		});
	}

	/**
	 * 以实体的非空简单属性(字符串模糊匹配)及带id的关联实体(按id)作为条件拼接where子句, 参数放入values
	 */
	public String exampleWhere(Object example, List<Object> values) {
		// Starting with 1=1 lets every condition begin with and; a null example yields just that
		// clause.
		StringBuilder where = new StringBuilder(" where 1=1");
		if (example == null) {
			return where.toString();
		}
		// Walks from the example's class up through its superclasses, so inherited fields become
		// conditions too.
		for (Class<?> c = example.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				// Primitive fields are skipped because they always hold a value, as are statics,
				// transients and id. Each remaining field name doubles as its HQL property name.
				if (Modifier.isStatic(field.getModifiers()) || Modifier.isTransient(field.getModifiers())
						|| field.getType().isPrimitive() || "id".equals(field.getName())
						|| field.isAnnotationPresent(javax.persistence.Transient.class)) {
					continue;
				}
				Object value;
				try {
					field.setAccessible(true);
					value = field.get(example);
				} catch (IllegalAccessException e) {
					continue;
				}
				if (value instanceof String) {
					// An empty string adds nothing, so a blank filter means no filter; paramName
					// mail gives e.paramName like ? bound to %mail%.
					if (!"".equals(value)) {
						where.append(" and e.").append(field.getName()).append(" like ?");
						values.add("%" + value + "%");
					}
				} else if (value instanceof Number || value instanceof Boolean || value instanceof Date) {
					where.append(" and e.").append(field.getName()).append(" = ?");
					values.add(value);
				} else if (value != null && getSessionFactory().getClassMetadata(Hibernate.getClass(value)) != null) {
					ClassMetadata meta = getSessionFactory().getClassMetadata(Hibernate.getClass(value));
					Serializable entityId = meta.getIdentifier(value, EntityMode.POJO);
					if (entityId != null) {
						where.append(" and e.").append(field.getName()).append('.').append(meta.getIdentifierPropertyName()).append(" = ?");
						values.add(entityId);
					}
				}
			}
		}
		return where.toString();
	}

	private static Query setParams(Query query, Object... values) {
		if (values != null) {
			for (int i = 0; i < values.length; i++) {
				// Parameters are 0-based and positional, matching the ? placeholders in order.
				// This is why exampleWhere appends each value at the moment it writes the
				// condition.
				query.setParameter(i, values[i]);
			}
		}
		return query;
	}
}
