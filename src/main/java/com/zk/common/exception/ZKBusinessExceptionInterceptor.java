/*
 * Wraps each Struts2 action invocation so that a ZKBusinessException escaping the action becomes a
 * JSON reply instead of an error page. The message is localized through PageUtil.i18n for the
 * current request and written with ret 400. Any other exception passes through unchanged.
 */
package com.zk.common.exception;

import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.apache.struts2.ServletActionContext;

import com.google.gson.JsonObject;
import com.opensymphony.xwork2.ActionInvocation;
import com.opensymphony.xwork2.interceptor.AbstractInterceptor;
import com.zk.common.util.PageUtil;

/**
 * 把Action抛出的ZKBusinessException写成 {"ret":"400","msg":国际化后的消息}
 */
public class ZKBusinessExceptionInterceptor extends AbstractInterceptor {

	private static final long serialVersionUID = 1L;

	private static Logger logger = Logger.getLogger(ZKBusinessExceptionInterceptor.class);

	@Override
	public String intercept(ActionInvocation invocation) throws Exception {
		try {
			return invocation.invoke();
		} catch (ZKBusinessException e) {
			// Only the cause is given as the throwable, so the log shows the message text plus the
			// underlying stack trace; with no cause, no stack trace is logged.
			logger.warn("business exception: " + e.getMessage(), e.getCause());
			JsonObject json = new JsonObject();
			json.addProperty("ret", "400");
			json.addProperty("msg", PageUtil.i18n(ServletActionContext.getRequest(), e.getMessage()));
			HttpServletResponse response = ServletActionContext.getResponse();
			response.setContentType("text/html;charset=UTF-8");
			response.getWriter().write(json.toString());
			// A null result code makes Struts skip rendering a result, because the body has
			// already been written to the response.
			return null;
		}
	}
}
