/*
 * Builds, for one page, a self-invoking JavaScript snippet that hands that page's quick hints to
 * window.showPageHint, or returns an empty string when nothing should run. getScriptData checks
 * the page name, then the count from baseHintDao against hintMode, then the hint file, and only
 * then calls readHints. readHints parses the XML with dom4j into ordered maps of target, title,
 * position and content, translating title and content through PageUtil.i18n. The data is
 * serialized by GsonUtil into the script.
 */
package com.zk.base.biz.impl;

import com.zk.base.biz.IBaseHintBiz;
import com.zk.base.dao.IBaseHintDao;
import com.zk.common.util.GsonUtil;
import com.zk.common.util.PageUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 页面快速提示. 提示文件(BaseHintAction给出web根目录下的绝对路径)的格式:
 * <pre>
 * &lt;hints&gt;
 *   &lt;hint target="#elementId" title="${key}" position="bottom"&gt;${key}&lt;/hint&gt;
 * &lt;/hints&gt;
 * </pre>
 * 生成的脚本把 {targetPage, hints:[{target, title, position, content}]} 交给页面的
 * window.showPageHint(data); 文字中的${key}按当前语言替换.
 */
@Service
public class BaseHintBiz implements IBaseHintBiz {

	private static Logger logger = Logger.getLogger(BaseHintBiz.class);

	@Autowired
	private IBaseHintDao baseHintDao;

	/**
	 * 用户结束此页提示的次数达到hintMode, 或提示文件不存在、没有提示项时返回空串(页面不执行任何脚本)
	 */
	@Override
	public Object getScriptData(String targetPage, String hintXml, int hintMode) {
		// A null, empty or whitespace-only page name gives no script, before any database or file
		// access.
		if (StringUtils.isBlank(targetPage)) {
			return "";
		}
		// 结束提示时(BaseHintAction.doEnd)会以页面为内容记一条操作日志
		if (baseHintDao.isHintExistOnLog(targetPage) >= hintMode) {
			// With hintMode 3, counts 0 to 2 still show the hints and a count of 3 or more returns
			// the empty string.
			return "";
		}
		File file = new File(hintXml);
		// isFile is false both for a missing path and for a directory, so neither produces a
		// script.
		if (!file.isFile()) {
			return "";
		}
		List<Map<String, String>> hints = readHints(file);
		// This also covers a parse failure, since readHints then returns an emptied list.
		if (hints.isEmpty()) {
			return "";
		}
		// LinkedHashMap keeps targetPage ahead of hints in the generated JSON.
		Map<String, Object> data = new LinkedHashMap<String, Object>();
		data.put("targetPage", targetPage);
		data.put("hints", hints);
		// Gson转义<、>、'等字符, 输出可直接放入脚本
		return "(function(){var data=" + GsonUtil.toJson(data)
				+ ";if(typeof window.showPageHint==='function'){window.showPageHint(data);}})();";
	}

	/**
	 * Reads every hint element of the file into a map per hint, in document order; on any
	 * exception it returns an empty list instead of throwing.
	 */
	private List<Map<String, String>> readHints(File file) {
		List<Map<String, String>> hints = new ArrayList<Map<String, String>>();
		try {
			SAXReader reader = new SAXReader();
			// 禁止解析外部实体
			reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			Document document = reader.read(file);
			// Only direct children of the root named hint are read; other elements and deeper hint
			// elements are ignored.
			for (Object obj : document.getRootElement().elements("hint")) {
				Element element = (Element) obj;
				Map<String, String> hint = new LinkedHashMap<String, String>();
				hint.put("target", StringUtils.trimToEmpty(element.attributeValue("target")));
				// A missing title attribute becomes an empty string before translation, so i18n
				// never receives null here.
				hint.put("title", PageUtil.i18n(StringUtils.trimToEmpty(element.attributeValue("title"))));
				// defaultIfEmpty replaces only a null or empty value, so a position made of spaces
				// is kept untrimmed.
				hint.put("position", StringUtils.defaultIfEmpty(element.attributeValue("position"), "bottom"));
				hint.put("content", PageUtil.i18n(element.getTextTrim()));
				hints.add(hint);
			}
		} catch (Exception e) {
			logger.error("read hint xml " + file + " failed", e);
			// Clearing drops hints collected before the failure, so a half-read file shows no
			// hints rather than some of them.
			hints.clear();
		}
		return hints;
	}
}
