/*
 * Gives static code access to the Spring ApplicationContext and the ServletContext. Spring injects
 * both into static fields when it creates this component, so the getters return null until then.
 * getValue layers three lookups: ServletContext attributes, then PropertiesUtil configuration,
 * then the install-language text through PageUtil.i18n.
 */
package com.zk.common.util;

import javax.servlet.ServletContext;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.stereotype.Component;
import org.springframework.web.context.ServletContextAware;

/**
 * Spring上下文与ServletContext的静态入口
 */
@Component
public class ApplicationContextUtil implements ApplicationContextAware, ServletContextAware {

	private static ApplicationContext context;

	private static ServletContext application;

	@Override
	public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
		context = applicationContext;
	}

	@Override
	public void setServletContext(ServletContext servletContext) {
		application = servletContext;
	}

	public static ApplicationContext getContext() {
		return context;
	}

	public static ServletContext getApplication() {
		return application;
	}

	/**
	 * True only when Spring supplied a ServletContext, which is the case when running inside a web
	 * application context.
	 */
	public static boolean isWebEnv() {
		return application != null;
	}

	public static Object getBean(String name) {
		return context.getBean(name);
	}

	public static <T> T getBean(Class<T> clazz) {
		return context.getBean(clazz);
	}

	/**
	 * 先取ServletContext中的同名属性(国际化文本、sysName等), 再取配置, 最后取安装语言的资源
	 */
	public static String getValue(String key) {
		// Outside a web environment the attribute step is skipped and lookup starts at the
		// configuration.
		Object value = application == null ? null : application.getAttribute(key);
		if (value == null) {
			value = PropertiesUtil.getValue(key);
		}
		if (value == null) {
			// The key is wrapped as ${key} for i18n. A result still starting with "${" is treated
			// as unresolved, so getValue("sysName") returns null when no text exists.
			String text = PageUtil.i18n(null, "${" + key + "}");
			value = text.startsWith("${") ? null : text;
		}
		return value == null ? null : value.toString();
	}
}
