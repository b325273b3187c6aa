/*
 * Serialises a list to JSON text through json-lib, mapping a null list to an empty array.
 */
package com.zk.common.util;

import java.util.List;

import net.sf.json.JSONArray;

/**
 * 集合转JSON(json-lib, 按getter取属性)
 */
public class JsonUtil {

	/** 列表转为JSON数组文本, null时为"[]" */
	public static String listToJson(List<?> list) {
		if (list == null) {
			return "[]";
		}
		return JSONArray.fromObject(list).toString();
	}
}
