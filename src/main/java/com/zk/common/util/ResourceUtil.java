/*
 * Resolves location patterns through one shared Spring resolver, turning bare patterns into
 * searches over the whole classpath.
 */
package com.zk.common.util;

import java.io.IOException;

import org.apache.log4j.Logger;
import org.springframework.core.io.Resource;
import org.springframework.core.io.support.PathMatchingResourcePatternResolver;
import org.springframework.core.io.support.ResourcePatternResolver;

/**
 * 按Ant风格的路径模式加载资源
 */
public class ResourceUtil {

	private static Logger logger = Logger.getLogger(ResourceUtil.class);

	private static final ResourcePatternResolver RESOLVER = new PathMatchingResourcePatternResolver();

	/**
	 * 加载匹配的全部资源; 不带前缀(如"conf/dictionary-*.xml")时在所有类路径(含jar)中查找,
	 * 带classpath:、file:等前缀时按前缀; 找不到或出错时为空数组
	 */
	public static Resource[] loadResources(String pattern) {
		String location = pattern;
		// Any colon counts as a prefix; "/conf/a-*.xml" becomes "classpath*:conf/a-*.xml", the
		// leading slash dropped.
		if (location.indexOf(':') < 0) {
			location = ResourcePatternResolver.CLASSPATH_ALL_URL_PREFIX + (location.startsWith("/") ? location.substring(1) : location);
		}
		try {
			return RESOLVER.getResources(location);
		} catch (IOException e) {
			logger.warn("load resources [" + location + "] failed: " + e.getMessage());
			// Errors are logged and swallowed, so callers get an array in either case.
			return new Resource[0];
		}
	}
}
