/*
 * Serialises any object with one shared Gson instance, which is thread-safe.
 */
package com.zk.common.util;

import com.google.gson.Gson;

/**
 * 对象转JSON(Gson); 为null的属性不输出
 */
public class GsonUtil {

	private static final Gson GSON = new Gson();

	public static String toJson(Object obj) {
		return GSON.toJson(obj);
	}
}
