/*
 * Counts BaseOpLog rows whose opUserId matches the user held in the Shiro session under "user" and
 * whose content equals a page key, via a Hibernate Criteria.
 */
package com.zk.base.dao.impl;

import com.zk.auth.entity.AuthUser;
import com.zk.base.dao.IBaseHintDao;
import com.zk.base.entity.BaseOpLog;
import com.zk.common.dao.generic.BaseDao;

import org.apache.shiro.SecurityUtils;
import org.apache.struts2.ServletActionContext;
import org.hibernate.Criteria;
import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.Restrictions;
import org.springframework.stereotype.Repository;

@Repository
public class BaseHintDao extends BaseDao<BaseOpLog> implements IBaseHintDao {

	@Override
	public int isHintExistOnLog(String hintPage){
		Criteria cri=this.createCriteria(new Criterion[0]);
		AuthUser user = this.getCurrentUser();
		// Without a Struts action context or a session user, neither restriction is added, so the
		// count covers every row the criteria lists.
		if(user!=null){
			cri.add(Restrictions.eq("opUserId",user.getId()));
			cri.add(Restrictions.eq("content",hintPage));
		}
		return cri.list().size();
	}

	private AuthUser getCurrentUser(){
		AuthUser authUser = null;
		if (ServletActionContext.getContext() != null) {
			authUser= (AuthUser)SecurityUtils.getSubject().getSession().getAttribute("user");
		}
		return authUser;
	}
}
