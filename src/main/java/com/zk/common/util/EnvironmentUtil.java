/*
 * Reads runtime settings from PropertiesUtil: dev mode, install language and the finger-service
 * switch, with boolean settings true only for the exact text "true". It also checks for the
 * database init flag through the Spring-managed ICommonGenericBiz, and finds the client IP of a
 * request.
 */
package com.zk.common.util;

import javax.servlet.http.HttpServletRequest;

import com.zk.common.biz.generic.ICommonGenericBiz;

/**
 * 运行环境: 开发模式、安装语言、数据初始化标记、客户端IP
 */
public class EnvironmentUtil {

	/** 数据库初始数据已写入的标记参数 */
	public static final String INIT_DATA_FLAG = "initDataFlag";

	public static boolean isDevMode() {
		return "true".equals(PropertiesUtil.getValue("system.devMode"));
	}

	public static String getInstallLanguage() {
		return PropertiesUtil.getValue("system.language");
	}

	public static boolean useFingerService() {
		return "true".equals(PropertiesUtil.getValue("base.useFingerService"));
	}

	public static boolean isAlreadyInitData() {
		ICommonGenericBiz biz = ApplicationContextUtil.getBean(ICommonGenericBiz.class);
		// Needs the Spring context to be set. The flag counts as present when any BaseSysParam row
		// has that name, whatever its value.
		return !biz.find("select id from BaseSysParam where paramName = ?", INIT_DATA_FLAG).isEmpty();
	}

	public static String getClientIp(HttpServletRequest request) {
		String ip = request.getHeader("X-Forwarded-For");
		if (ip != null && !ip.isEmpty() && !"unknown".equalsIgnoreCase(ip)) {
			// Takes the first entry of a comma list, so "a, b" yields "a". An empty or "unknown"
			// header falls back to the socket's remote address.
			return ip.split(",")[0].trim();
		}
		return request.getRemoteAddr();
	}
}
