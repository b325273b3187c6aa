/*
 * Wraps a Hibernate DetachedCriteria for one entity class and adds equality restrictions through
 * chained eq calls. toCriteria hands out the same underlying object, so restrictions added
 * afterwards still affect it.
 */
package com.zk.common.hibernate.query;

import org.hibernate.criterion.DetachedCriteria;
import org.hibernate.criterion.Restrictions;

/**
 * 链式构建查询条件, 属性路径中的点(如authSystem.code)自动建立别名
 */
public class DynamicCriteria {

	private final DetachedCriteria criteria;

	private DynamicCriteria(Class<?> clazz) {
		criteria = DetachedCriteria.forClass(clazz);
	}

	public static DynamicCriteria build(Class<?> clazz) {
		return new DynamicCriteria(clazz);
	}

	public DynamicCriteria eq(String propertyName, Object value) {
		// Example: "authSystem.code" creates alias authSystem and restricts "authSystem.code".
		// "a.b.c" creates alias "a_b" for path "a.b" and restricts "a_b.c". A name without a dot
		// is used as given.
		int dot = propertyName.lastIndexOf('.');
		if (dot > 0) {
			String path = propertyName.substring(0, dot);
			criteria.createAlias(path, path.replace('.', '_'));
			propertyName = path.replace('.', '_') + propertyName.substring(dot);
		}
		criteria.add(Restrictions.eq(propertyName, value));
		return this;
	}

	public DetachedCriteria toCriteria() {
		return criteria;
	}
}
