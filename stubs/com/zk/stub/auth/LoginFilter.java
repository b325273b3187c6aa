/*
 * Stand-in for the auth module's login: Shiro's form login that also puts the signed-in AuthUser
 * into the session under "user", where the actions read it.
 */
package com.zk.stub.auth;

import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

import org.apache.shiro.authc.AuthenticationToken;
import org.apache.shiro.subject.Subject;
import org.apache.shiro.web.filter.authc.FormAuthenticationFilter;

public class LoginFilter extends FormAuthenticationFilter {

	@Override
	protected boolean onLoginSuccess(AuthenticationToken token, Subject subject, ServletRequest request,
			ServletResponse response) throws Exception {
		AuthUserRealm.onLogin();
		return super.onLoginSuccess(token, subject, request, response);
	}
}
