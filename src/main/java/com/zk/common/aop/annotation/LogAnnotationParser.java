/*
 * Reads the four log annotations off an action's methods and derives the resource code from the
 * action's class name, so logging can tell what to record and for which resource.
 */
package com.zk.common.aop.annotation;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * 读取Action方法上的日志注解
 */
public class LogAnnotationParser {

	private static final Class<?>[] LOG_ANNOTATIONS = { LogRequest.class, LogDB.class, LogDBItem.class, LogProp.class };

	/** 方法上的日志注解, 以注解类型为键 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public static Map<Class, Object> parseMethod(Class<?> clazz, String methodName) {
		Map<Class, Object> values = new HashMap<Class, Object>();
		// getMethods covers public methods including inherited ones; overloads sharing the name
		// all contribute, and no match gives an empty map.
		for (Method method : clazz.getMethods()) {
			if (method.getName().equals(methodName)) {
				for (Class type : LOG_ANNOTATIONS) {
					Annotation annotation = method.getAnnotation(type);
					if (annotation != null) {
						values.put(type, annotation);
					}
				}
			}
		}
		return values;
	}

	/** 操作对象(资源编码): 类名中Action之前的部分(如BaseSysParamAction为BaseSysParam), 类名不含Action时为null */
	public static String parseLogOperateObject(Class<?> clazz) {
		String name = clazz.getSimpleName();
		return name.indexOf("Action") > 0 ? name.substring(0, name.indexOf("Action")) : null;
	}
}
