/*
 * Stand-in for the sign-in of the auth module (not part of this module): a Shiro realm that signs in
 * a user of the auth_user table by user name and password, keeps the AuthUser in the Shiro session
 * under "user" and grants every permission.
 */
package com.zk.stub.auth;

import org.apache.shiro.SecurityUtils;
import org.apache.shiro.authc.AuthenticationException;
import org.apache.shiro.authc.AuthenticationInfo;
import org.apache.shiro.authc.AuthenticationToken;
import org.apache.shiro.authc.SimpleAuthenticationInfo;
import org.apache.shiro.authc.UsernamePasswordToken;
import org.apache.shiro.authz.AuthorizationInfo;
import org.apache.shiro.authz.SimpleAuthorizationInfo;
import org.apache.shiro.realm.AuthorizingRealm;
import org.apache.shiro.subject.PrincipalCollection;
import org.springframework.beans.factory.annotation.Autowired;

import com.zk.auth.entity.AuthUser;
import com.zk.common.biz.generic.ICommonGenericBiz;

public class AuthUserRealm extends AuthorizingRealm {

	@Autowired
	private ICommonGenericBiz commonGenericBiz;

	@Override
	protected AuthenticationInfo doGetAuthenticationInfo(AuthenticationToken token) throws AuthenticationException {
		String username = ((UsernamePasswordToken) token).getUsername();
		AuthUser user = commonGenericBiz.findUniqueBy(AuthUser.class, "username", username);
		if (user == null) {
			throw new AuthenticationException("unknown user " + username);
		}
		return new SimpleAuthenticationInfo(user, user.getPassword() == null ? "" : user.getPassword(), getName());
	}

	@Override
	protected AuthorizationInfo doGetAuthorizationInfo(PrincipalCollection principals) {
		SimpleAuthorizationInfo info = new SimpleAuthorizationInfo();
		info.addStringPermission("*");
		return info;
	}

	/** 登录成功后把用户放入会话 */
	public static void onLogin() {
		SecurityUtils.getSubject().getSession().setAttribute("user", SecurityUtils.getSubject().getPrincipal());
	}
}
