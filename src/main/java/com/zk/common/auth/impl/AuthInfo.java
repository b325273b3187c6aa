/*
 * Both derived getters go through getCurrentUser and return null when the session holds no user
 * object, so a request without a login yields a null username and id.
 */
package com.zk.common.auth.impl;

import org.apache.shiro.SecurityUtils;
import org.springframework.stereotype.Service;

import com.zk.auth.entity.AuthUser;
import com.zk.common.auth.IAuthInfo;

/**
 * 当前登录用户, 取自Shiro会话的"user"属性
 */
@Service("authInfo")
public class AuthInfo implements IAuthInfo {

	@Override
	public String getUsername() {
		AuthUser user = getCurrentUser();
		return user == null ? null : user.getUsername();
	}

	@Override
	public Integer getUserId() {
		AuthUser user = getCurrentUser();
		return user == null ? null : user.getId();
	}

	@Override
	public AuthUser getCurrentUser() {
		return (AuthUser) SecurityUtils.getSubject().getSession().getAttribute("user");
	}
}
