/*
 * Stand-in for the auth module's login: Shiro's form login that also puts the signed-in AuthUser
 * into the session under "user", where the actions read it, and loads the texts of the language chosen
 * on the login page (language cookie, else the install language) for the pages.
 */
package com.zk.stub.auth;

import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

import org.apache.shiro.authc.AuthenticationToken;
import org.apache.shiro.subject.Subject;
import org.apache.shiro.web.filter.authc.FormAuthenticationFilter;

import com.zk.base.i18n.BaseLanguageAction;

public class LoginFilter extends FormAuthenticationFilter {

	@Override
	protected boolean onLoginSuccess(AuthenticationToken token, Subject subject, ServletRequest request,
			ServletResponse response) throws Exception {
		AuthUserRealm.onLogin();
		HttpServletRequest httpRequest = (HttpServletRequest) request;
		new BaseLanguageAction(httpRequest).loadI18NToSession(httpRequest, null);
		return super.onLoginSuccess(token, subject, request, response);
	}
}
