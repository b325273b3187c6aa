/*
 * Runs a caller-supplied count query, HQL or native SQL, inside a Hibernate callback and returns
 * the single result as an Integer.
 */
package com.zk.base.dao.impl;

import com.zk.base.dao.IBaseModuleDao;
import com.zk.base.entity.BaseModule;
import com.zk.common.dao.generic.BaseDao;

import java.math.BigInteger;
import java.sql.SQLException;

import org.hibernate.HibernateException;
import org.hibernate.Session;
import org.springframework.orm.hibernate3.HibernateCallback;
import org.springframework.stereotype.Repository;

@Repository
public class BaseModuleDao extends BaseDao<BaseModule> implements IBaseModuleDao {

	@Override
	public Integer countTranslateSum(final String sql,final boolean isHql) {
		return commonGenericDao.getHibernateTemplate().execute(new HibernateCallback<Integer>() {
			@Override
			public Integer doInHibernate(Session session)
					throws HibernateException, SQLException {
				// An HQL count yields a Long; the native result is cast to BigInteger, so a null
				// or another type throws.
				if(isHql){
					return ((Long)session.createQuery(sql).uniqueResult()).intValue();
				}else{
					return ((BigInteger)session.createSQLQuery(sql).uniqueResult()).intValue();
				}
			}
		});
	}
}
