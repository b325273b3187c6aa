/*
 * Replaces ${key} placeholders by looking each key up in session attributes, then application
 * attributes, then a per-language properties set cached in FILES. The overloads without a request
 * take it from the current Struts action context, so outside an action only application attributes
 * and the install language apply.
 */
package com.zk.common.util;

import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;
import org.apache.struts2.ServletActionContext;
import org.springframework.core.io.Resource;

/**
 * 把文本中的${key}换成当前语言的资源: 会话属性(开发模式), 应用属性, 最后是类路径下该语言的资源文件
 */
public class PageUtil {

	private static Logger logger = Logger.getLogger(PageUtil.class);

	/**
	 * Only word characters are matched, so "${a.b}" is left untouched.
	 */
	private static final Pattern KEY = Pattern.compile("\\$\\{(\\w+)\\}");

	private static final Map<String, Properties> FILES = new HashMap<String, Properties>();

	public static String i18n(String text) {
		HttpServletRequest request = ServletActionContext.getContext() == null ? null : ServletActionContext.getRequest();
		return i18n(request, text);
	}

	public static String i18n(Object text) {
		return text == null ? null : i18n(text.toString());
	}

	public static String i18n(HttpServletRequest request, String text) {
		if (text == null || !text.contains("${")) {
			// Text without "${" skips all lookups.
			return text;
		}
		// getSession(false) does not create a session just for translation.
		HttpSession session = request == null ? null : request.getSession(false);
		String language = session == null ? null : (String) session.getAttribute("currentLanguage");
		Matcher m = KEY.matcher(text);
		StringBuffer sb = new StringBuffer();
		while (m.find()) {
			String key = m.group(1);
			Object value = session == null ? null : session.getAttribute(key);
			if (value == null && ApplicationContextUtil.getApplication() != null) {
				value = ApplicationContextUtil.getApplication().getAttribute(key);
			}
			if (value == null) {
				// The session's currentLanguage wins over the install language.
				value = getFile(language != null ? language : EnvironmentUtil.getInstallLanguage()).getProperty(key);
			}
			// quoteReplacement keeps "$" and "\" in values literal; unknown keys keep their
			// placeholder text.
			m.appendReplacement(sb, Matcher.quoteReplacement(value == null ? m.group() : value.toString()));
		}
		m.appendTail(sb);
		return sb.toString();
	}

	/**
	 * Synchronized because FILES is a plain HashMap shared across requests.
	 */
	private static synchronized Properties getFile(String language) {
		Properties props = FILES.get(language);
		if (props == null) {
			props = new Properties();
			try {
				// Every matching file on the classpath is loaded into one set, and a key in a
				// later file overrides an earlier one.
				for (Resource r : ResourceUtil.loadResources("classpath*:**/local/*_" + language + ".properties")) {
					props.load(new InputStreamReader(r.getInputStream(), "UTF-8"));
				}
			} catch (Exception e) {
				logger.error("load language " + language + " failed", e);
			}
			// Cached even when loading failed, so a failed language is not retried until restart.
			FILES.put(language, props);
		}
		return props;
	}
}
