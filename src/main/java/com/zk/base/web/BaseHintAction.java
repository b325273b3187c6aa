/*
 * Writes a page-guide script for a target page, but only when the system.guide property is "true".
 * loadScript works out how many times the hint may run and finds the hint XML, which is either
 * given or derived from the page path by _getDefaultHintXml. It then keeps that file inside the
 * web root and passes page, file and count to baseHintBiz.getScriptData. doEnd has an empty body
 * and works only through its @LogRequest annotation.
 */
package com.zk.base.web;

import com.zk.base.biz.IBaseHintBiz;
import com.zk.common.aop.annotation.LogRequest;
import com.zk.common.util.PropertiesUtil;
import com.zk.common.web.BaseAction;

import java.nio.file.Path;
import java.nio.file.Paths;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;

@Controller
@Scope(value = "prototype")
public class BaseHintAction extends BaseAction {
	@Autowired
	private IBaseHintBiz baseHintBiz;

	public String loadScript() {
		if (PropertiesUtil.getValue("system.guide") != null && PropertiesUtil.getValue("system.guide").equals("true")) {
			String hintXml = request.getParameter("hintXml");
			String targetPage = request.getParameter("targetPage");
			String hintMode = request.getParameter("hintMode");
			int runcount = 1;
			// A hintMode of "always", or any value containing "event", lifts the limit to
			// Integer.MAX_VALUE; an all-digit value is used as the count, and anything else, null
			// included, leaves 1.
			if (hintMode != null && (hintMode.equals("always") || hintMode.indexOf("event") != -1)) {
				runcount = Integer.MAX_VALUE;
			} else {
				if (StringUtils.isNumeric(hintMode)) {
					runcount = Integer.parseInt(hintMode);
				}
			}
			if (targetPage == null || "".equals(targetPage))
				return null;
			if (hintXml == null || "".equals(hintXml)) {
				hintXml = _getDefaultHintXml(targetPage);
			}
			String root = request.getSession().getServletContext().getRealPath("/");
			// The hint path is joined onto the web root and normalized; if it resolves outside the
			// root, nothing is written.
			hintXml = root + "/" + hintXml;
			if (root != null) {
				Path base = Paths.get(root).toAbsolutePath().normalize();
				Path target = Paths.get(hintXml).toAbsolutePath().normalize();
				if (!target.startsWith(base))
					return null;
			}
			Object script = baseHintBiz.getScriptData(targetPage, hintXml, runcount);
			printWriter(script);
		}
		return null;
	}

	/**
	 * Derives the hint file from the page path: the last segment's extension becomes .hint.xml,
	 * and the file goes in an xml folder under the module path, with the second-to-last segment
	 * dropped. "list.jsp" gives "list.hint.xml" and "module/page/list.jsp" gives
	 * "/module/xml/list.hint.xml". The last segment must contain a dot, or substring throws.
	 */
	private String _getDefaultHintXml(String targetPage) {
		String hintXml = "";
		String[] pathtemp = targetPage.replace("\\", "/").split("/");
		if (pathtemp.length == 1) {
			hintXml = pathtemp[0].substring(0, pathtemp[0].lastIndexOf(".")) + ".hint.xml";
		} else if (pathtemp.length > 1) { // 字符数组长度大于1是满足条件配置文件的路径规则，将模块名与文件名组成要找的hint路径
			for (int i = 0; i < pathtemp.length - 2; i++) {
				hintXml = hintXml+"/"+pathtemp[i];
			}
			hintXml = hintXml + "/xml" + "/" + pathtemp[pathtemp.length - 1].substring(0, pathtemp[pathtemp.length - 1].lastIndexOf("."))
					+ ".hint.xml";
		}
		return hintXml;
	}

	@LogRequest(requestParams = "targetPage")
	public String doEnd() {
		return null;
	}

}
