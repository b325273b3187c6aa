/*
 * Process-wide singleton holding all dictionaries in memory. reload builds a fresh read-only copy
 * and swaps it in with one volatile write. Readers always see either the whole old set or the
 * whole new one, never a mix.
 */
package com.zk.common.util;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 内存中的数据字典: 字典编码(昵称) -> (字典值编码 -> 显示文本, 按排序顺序);
 * 由字典业务在加载/修改后用reload整体替换
 */
public class DictionaryMemoryUtils {

	private static final DictionaryMemoryUtils INSTANCE = new DictionaryMemoryUtils();

	/**
	 * Starts empty, so lookups before the first reload return null.
	 */
	private volatile Map<String, Map<String, String>> dictionaries = Collections.emptyMap();

	private DictionaryMemoryUtils() {
	}

	public static DictionaryMemoryUtils getInstance() {
		return INSTANCE;
	}

	/** 某个字典的值(只读, 保持放入时的顺序); 没有该字典时为null */
	public Map<String, String> getMapByNickName(String nickName) {
		if (nickName == null) {
			return null;
		}
		return dictionaries.get(nickName);
	}

	/**
	 * 用新的全部字典替换内存中的内容; 传入的内外层Map都会被复制, 值的顺序按传入Map的迭代顺序
	 * (应传LinkedHashMap等有序Map)
	 */
	public void reload(Map<String, Map<String, String>> newDictionaries) {
		Map<String, Map<String, String>> copy = new LinkedHashMap<String, Map<String, String>>();
		if (newDictionaries != null) {
			for (Map.Entry<String, Map<String, String>> entry : newDictionaries.entrySet()) {
				Map<String, String> values = entry.getValue() == null ? new LinkedHashMap<String, String>()
						: new LinkedHashMap<String, String>(entry.getValue());
				// Each inner map is copied into a LinkedHashMap and wrapped read-only, so later
				// changes to the caller's maps do not show here. A null inner map becomes an empty
				// dictionary.
				copy.put(entry.getKey(), Collections.unmodifiableMap(values));
			}
		}
		dictionaries = Collections.unmodifiableMap(copy);
	}
}
