package com.zk.test;

import org.apache.shiro.SecurityUtils;
import org.apache.shiro.authc.UsernamePasswordToken;
import org.apache.shiro.mgt.SecurityManager;
import org.apache.shiro.subject.Subject;
import org.apache.shiro.util.ThreadContext;
import org.apache.shiro.web.subject.WebSubject;
import org.apache.struts2.ServletActionContext;
import org.apache.struts2.StrutsJUnit4TestCase;
import org.junit.After;
import org.springframework.core.io.DefaultResourceLoader;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockPageContext;
import org.springframework.mock.web.MockServletContext;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;
import org.springframework.web.context.support.XmlWebApplicationContext;

import com.opensymphony.xwork2.ActionContext;
import com.zk.common.util.ApplicationContextUtil;
import com.zk.stub.auth.AuthUserRealm;

/**
 * Runs actions through struts.xml on the program's Spring context (built once, as web.xml builds
 * it, on the database of -Ddatasource.url) with the views of src/main/webapp, signed in as admin.
 */
public abstract class ActionTestCase extends StrutsJUnit4TestCase<Object> {

	/**
	 * Static, so the Spring context is built once per JVM and shared by every test class.
	 */
	private static XmlWebApplicationContext context;

	private static MockServletContext application;

	@Override
	protected void initServletMockObjects() {
		// Kept across tests, so the servlet context stays the one the shared Spring context was
		// built on.
		if (application == null) {
			application = new MockServletContext("file:src/main/webapp", new DefaultResourceLoader());
		}
		servletContext = application;
		response = new MockHttpServletResponse();
		request = new MockHttpServletRequest(servletContext);
		pageContext = new MockPageContext(servletContext, request, response);
	}

	@Override
	protected void setupBeforeInitDispatcher() throws Exception {
		if (context == null) {
			context = new XmlWebApplicationContext();
			context.setServletContext(application);
			context.setConfigLocation("classpath:applicationContext.xml");
			context.refresh();
		}
		// Set on every setup, as the dispatcher is created anew and finds the Spring context
		// through this attribute.
		servletContext.setAttribute(WebApplicationContext.ROOT_WEB_APPLICATION_CONTEXT_ATTRIBUTE, context);
		signIn("admin", "admin");
	}

	/** Signs the request's session in as the user, as the login form does. */
	protected void signIn(String username, String password) {
		// Request attributes are bound so session- and request-scoped beans resolve for this
		// request.
		RequestContextHolder.setRequestAttributes(new ServletRequestAttributes(request, response));
		SecurityManager securityManager = context.getBean(SecurityManager.class);
		SecurityUtils.setSecurityManager(securityManager);
		Subject subject = new WebSubject.Builder(securityManager, request, response).buildWebSubject();
		// Bound before login so code that runs during login finds this subject through
		// SecurityUtils.
		ThreadContext.bind(subject);
		subject.login(new UsernamePasswordToken(username, password));
		AuthUserRealm.onLogin();
	}

	@After
	public void unbind() {
		// Clears the thread's subject and request, so the next test does not start signed in or on
		// this request.
		ThreadContext.remove();
		RequestContextHolder.resetRequestAttributes();
	}

	/** Runs the action URL with the given name/value parameters and returns the response text. */
	protected String run(String uri, String... params) throws Exception {
		// A fresh response each call, so the returned text is this action's output alone.
		response = new MockHttpServletResponse();
		// a new request, as after the filter's cleanup: else the last action is chained into this one
		ActionContext.setContext(null);
		request.removeAttribute(ServletActionContext.STRUTS_VALUESTACK_KEY);
		for (int i = 0; i < params.length; i += 2) {
			request.setParameter(params[i], params[i + 1]);
		}
		return executeAction(uri);
	}

	/** run() as a new request: the parameters of the last call are dropped. */
	protected String runFresh(String uri, String... params) throws Exception {
		request.removeAllParameters();
		return run(uri, params);
	}

	protected static <T> T bean(Class<T> type) {
		return ApplicationContextUtil.getBean(type);
	}
}
