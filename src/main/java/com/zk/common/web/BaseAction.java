/*
 * Base for Struts2 actions that answer by writing text straight to the response rather than
 * rendering a view. The container injects the request and response through the two setters before
 * any writer method can be used. writerRetData builds a JSON object from a return code, a message
 * resolved through PageUtil.i18n and optional data, then hands it to printWriter, which obtains
 * the writer via getPrintWriter. retStr and msgStr are per-action defaults that subclasses pass
 * back, and pager carries paging parameters bound from the request.
 */
package com.zk.common.web;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.apache.struts2.interceptor.ServletRequestAware;
import org.apache.struts2.interceptor.ServletResponseAware;
import org.springframework.beans.factory.annotation.Autowired;

import com.google.gson.JsonObject;
import com.opensymphony.xwork2.ActionSupport;
import com.zk.common.auth.IAuthPageBiz;
import com.zk.common.util.PageUtil;

/**
 * 所有Action的基类: 请求、响应、分页参数与JSON回写
 */
public class BaseAction extends ActionSupport implements ServletRequestAware, ServletResponseAware {

	private static final long serialVersionUID = 1L;

	protected Logger logger = Logger.getLogger(getClass());

	protected HttpServletRequest request;

	protected HttpServletResponse response;

	protected Pager pager = new Pager();

	@Autowired
	protected IAuthPageBiz authPageBiz;

	/** 返回码, 默认成功 */
	protected String retStr = "ok";

	/** 默认的成功消息 */
	private static final String OP_SUCCEED = "${common_op_succeed}";

	/** 返回消息, 可含${key}; 失败时仍为默认消息则回写操作失败 */
	protected String msgStr = OP_SUCCEED;

	/** 写回 {"ret":..., "msg":...} */
	public void writerRetResult(String ret, String msg) {
		writerRetData(ret, msg, null);
	}

	public void writerRetResult(boolean ret) {
		printWriter(String.valueOf(ret));
	}

	/** 写回 {"ret":..., "msg":..., "data":...} */
	public void writerRetData(String ret, String msg, Object data) {
		// A non-ok code that still carries the default success message is reported as a failure,
		// e.g. ret "400" with msgStr untouched sends the failed-operation key instead.
		if (!"ok".equals(ret) && OP_SUCCEED.equals(msg)) {
			msg = "${common_op_failed}";
		}
		JsonObject json = new JsonObject();
		json.addProperty("ret", ret);
		json.addProperty("msg", msg == null ? "" : PageUtil.i18n(request, msg));
		if (data != null) {
			// Data is stored as its toString text, so a JSON value passed here arrives as a quoted
			// string, not a nested object.
			json.addProperty("data", data.toString());
		}
		printWriter(json.toString());
	}

	public void printWriter(Object content) {
		PrintWriter writer = getPrintWriter();
		// A null writer means getWriter failed and was already logged, so nothing is written.
		if (writer != null) {
			writer.write(String.valueOf(content));
			writer.flush();
		}
	}

	public PrintWriter getPrintWriter() {
		try {
			// A default type is set only when none exists, so an action may choose its own content
			// type before writing.
			if (response.getContentType() == null) {
				response.setContentType("text/html;charset=UTF-8");
			}
			response.setCharacterEncoding("UTF-8");
			return response.getWriter();
		} catch (IOException e) {
			logger.error("getWriter failed", e);
			return null;
		}
	}

	@Override
	public void setServletRequest(HttpServletRequest request) {
		this.request = request;
	}

	@Override
	public void setServletResponse(HttpServletResponse response) {
		this.response = response;
	}

	public Pager getPager() {
		return pager;
	}

	public void setPager(Pager pager) {
		this.pager = pager;
	}
}
