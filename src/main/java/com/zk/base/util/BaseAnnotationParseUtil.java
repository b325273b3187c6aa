/*
 * Finds a method by name on a class through reflection and reports, as a JSON object, which of the
 * annotations BaseAnnotationDB, BaseAnnotationReq and BaseAnnotationProp it carries, so callers
 * can read them without touching reflection themselves.
 */
package com.zk.base.util;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.codehaus.jettison.json.JSONException;
import org.codehaus.jettison.json.JSONObject;

/**
 * 解析注解通用类---已经废除
 * 
 */
@Deprecated
public class BaseAnnotationParseUtil {
	public static JSONObject parseMethod(Class clazz, String methodName) throws IllegalArgumentException, IllegalAccessException,
			InvocationTargetException, SecurityException, NoSuchMethodException, InstantiationException, JSONException {
		JSONObject result = new JSONObject();
		// Only methods declared on clazz itself are scanned, not inherited ones; for an overloaded
		// name the first match in getDeclaredMethods order wins, and null is returned when no name
		// matches.
		for (Method method : clazz.getDeclaredMethods()) {
			if (method.getName().equals(methodName)) {
				BaseAnnotationDB annotationDB = method.getAnnotation(BaseAnnotationDB.class);
				if (annotationDB != null) {
					if (annotationDB.value() != null && !"".equals(annotationDB.value())) {
						result.accumulate("db", annotationDB.value());
					}
				}
				BaseAnnotationReq annotationReq = method.getAnnotation(BaseAnnotationReq.class);
				if (annotationReq != null) {
					if (annotationReq.value() != null && !"".equals(annotationReq.value())) {
						result.accumulate("req", annotationReq.value());
					}
				}
				BaseAnnotationProp annotationProp = method.getAnnotation(BaseAnnotationProp.class);
				if (annotationProp != null) {
					// BaseAnnotationProp has no value, so only its presence is recorded; for
					// example @BaseAnnotationDB("x") plus @BaseAnnotationProp gives
					// {"db":"x","prop":"prop"}, and a matching method with none of the three gives
					// an empty object.
					result.accumulate("prop", "prop");
				}
				return result;
			}
		}
		return null;
	}
}
