package com.zk.base.biz.impl;

import com.zk.base.biz.IBaseHintBiz;
import com.zk.base.dao.IBaseHintDao;
import com.zk.common.util.ApplicationContextUtil;
import com.zk.common.util.GsonUtil;
import com.zk.common.util.PageUtil;

import java.io.File;
import java.nio.file.Path;
import java.nio.file.Paths;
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
 * 页面快速提示. 提示文件(web根目录下, 默认为 模块目录/xml/页面名.hint.xml)的格式:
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
	 * 用户结束此页提示的次数达到hintMode, 或提示文件不存在、不在web根目录下、没有提示项时返回空串(页面不执行任何脚本)
	 */
	@Override
	public Object getScriptData(String targetPage, String hintXml, int hintMode) {
		if (StringUtils.isBlank(targetPage)) {
			return "";
		}
		// 结束提示时(BaseHintAction.doEnd)会以页面为内容记一条操作日志
		if (baseHintDao.isHintExistOnLog(targetPage) >= hintMode) {
			return "";
		}
		File file = resolveHintFile(targetPage, hintXml);
		if (file == null || !file.isFile()) {
			return "";
		}
		List<Map<String, String>> hints = readHints(file);
		if (hints.isEmpty()) {
			return "";
		}
		Map<String, Object> data = new LinkedHashMap<String, Object>();
		data.put("targetPage", targetPage);
		data.put("hints", hints);
		// Gson转义<、>、'等字符, 输出可直接放入脚本
		return "(function(){var data=" + GsonUtil.toJson(data)
				+ ";if(typeof window.showPageHint==='function'){window.showPageHint(data);}})();";
	}

	/**
	 * 提示文件: 空时按页面取默认文件; 相对路径相对web根目录; 离开web根目录时为null
	 */
	private File resolveHintFile(String targetPage, String hintXml) {
		if (ApplicationContextUtil.getApplication() == null) {
			return null;
		}
		String root = ApplicationContextUtil.getApplication().getRealPath("/");
		if (root == null) {
			return null;
		}
		if (StringUtils.isBlank(hintXml)) {
			hintXml = getDefaultHintXml(targetPage);
			if (hintXml == null) {
				return null;
			}
		}
		Path base = Paths.get(root).toAbsolutePath().normalize();
		Path target = Paths.get(hintXml);
		if (target.isAbsolute() && target.normalize().startsWith(base)) {
			target = target.normalize();
		} else {
			target = base.resolve(StringUtils.stripStart(hintXml.replace("\\", "/"), "/")).normalize();
		}
		if (!target.startsWith(base)) {
			logger.warn("hint xml out of web root refused: " + hintXml);
			return null;
		}
		return target.toFile();
	}

	/**
	 * 默认提示文件, 与BaseHintAction的规则相同: a.html -> a.hint.xml, m/x/a.html -> /m/xml/a.hint.xml
	 */
	private String getDefaultHintXml(String targetPage) {
		String[] parts = targetPage.replace("\\", "/").split("/");
		String page = parts[parts.length - 1];
		if (page.lastIndexOf(".") < 0) {
			return null;
		}
		String hintName = page.substring(0, page.lastIndexOf(".")) + ".hint.xml";
		if (parts.length == 1) {
			return hintName;
		}
		StringBuilder path = new StringBuilder();
		for (int i = 0; i < parts.length - 2; i++) {
			path.append("/").append(parts[i]);
		}
		return path.append("/xml/").append(hintName).toString();
	}

	private List<Map<String, String>> readHints(File file) {
		List<Map<String, String>> hints = new ArrayList<Map<String, String>>();
		try {
			SAXReader reader = new SAXReader();
			// 禁止解析外部实体
			reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			Document document = reader.read(file);
			for (Object obj : document.getRootElement().elements("hint")) {
				Element element = (Element) obj;
				Map<String, String> hint = new LinkedHashMap<String, String>();
				hint.put("target", StringUtils.trimToEmpty(element.attributeValue("target")));
				hint.put("title", PageUtil.i18n(StringUtils.trimToEmpty(element.attributeValue("title"))));
				hint.put("position", StringUtils.defaultIfEmpty(element.attributeValue("position"), "bottom"));
				hint.put("content", PageUtil.i18n(element.getTextTrim()));
				hints.add(hint);
			}
		} catch (Exception e) {
			logger.error("read hint xml " + file + " failed", e);
			hints.clear();
		}
		return hints;
	}
}
