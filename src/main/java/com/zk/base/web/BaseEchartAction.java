/*
 * Serves chart-related AJAX calls: it turns request parameters into inputs for the Echarts engine,
 * XML chart definitions and a tag-handler pipeline, and writes each result back through
 * writerRetData with retStr set to "ok". Paths supplied in a request go through resolveWebPath,
 * which confines them to the web root before any file is read. getTagsList emits one JavaScript
 * function per registered tag handler, escaping reserved words with replaceKeyWord and isKeyWord.
 * getTagValue rebuilds a tag from a request as a dom4j element. The timer methods list and
 * reschedule entries held by EchartsTimerUtil.
 */
package com.zk.base.web;

import com.zk.common.util.PageUtil;
import com.zk.common.web.BaseAction;
import com.zk.echarts.engine.EchartsEngine;
import com.zk.echarts.engine.EchartsEngineManager;
import com.zk.echarts.handler.ITagHandler;
import com.zk.echarts.util.EchartsGsonUtil;
import com.zk.echarts.util.EchartsTagHandlerUtil;
import com.zk.echarts.util.EchartsTimerUtil;
import com.zk.echarts.util.EchartsXMLUtil;

import java.io.File;
import java.io.Serializable;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;

@Controller
@Scope(value = "prototype")
public class BaseEchartAction extends BaseAction {
	/**
	 * Reserved JavaScript words; a handler parameter name that exactly matches one of them gets an
	 * underscore prefix so it can be used as a function argument name.
	 */
	private static String[] keyWords = { "break", "delete", "function", "return", "typeof", "case", "do", "if", "switch",
			"var", "catch", "else", "in", "this", "void", "continue", "false", "instanceof", "throw", "while",
			"debugger", "finally", "new", "true", "with", "default", "for", "null", "try", "class" };

	public String getEchartXML() {
		Map<String, String[]> paramsMap = request.getParameterMap();
		Map<String, Object> params = new HashMap<String, Object>();
		Set<Entry<String, String[]>> paramsSet = paramsMap.entrySet();
		for (Entry<String, String[]> entry : paramsSet) {
			// A parameter with several values is stored as its whole String[] array, and one with
			// a single value as that plain String, so ?a=1&a=2 gives {a: ["1","2"]} while ?b=3
			// gives {b: "3"}.
			params.put(entry.getKey(),
					entry.getValue().length > 1 ? (Serializable) entry.getValue() : entry.getValue()[0]);
		}
		// The servlet request and response travel inside the same map the engine receives.
		params.put("request", request);
		params.put("response", response);
		// Overwrites the raw path with the resolved file-system path; a path that leaves the web
		// root throws here, before the engine runs.
		params.put("path", resolveWebPath((String) params.get("path")));
		EchartsEngine engine = EchartsEngineManager.getEngine();
		retStr = "ok";
		writerRetData(retStr, msgStr, engine.createCharts(params, "xml"));
		return null;
	}
	
	public String getChartElement(){
		String name = request.getParameter("name");
		String xmlpath = resolveWebPath(request.getParameter("path"));
		SAXReader reader = new SAXReader();
		try {
			// no external entities when parsing chart definitions
			reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			Document dom = reader.read(new File(xmlpath));
			// Picks the chart named by the name parameter out of the parsed document and returns
			// it serialized as XML text.
			Element chart = EchartsXMLUtil.getChartElement(dom.getRootElement(), name);
			retStr = "ok";
			writerRetData(retStr, msgStr, chart.asXML());
			return null;
		}catch(Exception e){
			// Any parse or lookup failure is rethrown unchecked, with the original exception as
			// its cause.
			throw new RuntimeException(e);
		}
	}

	public String getTagsList() {
		Map<String, ITagHandler> handlers = EchartsTagHandlerUtil.getHandles();
		Set<Entry<String, ITagHandler>> handSet = handlers.entrySet();
		Map<String, String> params = new HashMap<String, String>();
		for (Entry<String, ITagHandler> entry : handSet) {
			String jsParam = entry.getValue().getJSFunctionParams() == null ? ""
					: entry.getValue().getJSFunctionParams();
			// Argument names lose every "#" and get keyword escaping, but the params keys built
			// below keep the raw names; for "#a,case" the header is function(a,_case,params) and
			// the keys are '#a' and 'case'.
			String _jsParam = replaceKeyWord(jsParam).replace("#", "");
			// With no handler parameters the header is just function(params), since no comma is
			// added before params.
			StringBuffer func = new StringBuffer("function(" + _jsParam + (jsParam.equals("") ? "" : ",") + "params){");
			func.append("params=params||{};");
			String[] jsParams = jsParam.split(",");
			String[] _jsParams = _jsParam.split(",");
			// jsParams and _jsParams line up index for index because replaceKeyWord keeps the
			// comma structure; an empty entry writes no assignment.
			for (int i = 0; i < jsParams.length; i++) {
				if (!jsParams[i].equals("")) {
					func.append("params['");
					func.append(jsParams[i]);
					func.append("']");
					func.append("=EchartsCommon._setEmptyValue(" + _jsParams[i] + ",");
					func.append("params['");
					func.append(jsParams[i]);
					func.append("']);");
				}
			}
			// Each generated function tags its params with the handler key before passing them to
			// EchartsCommon._tagAjax.
			func.append("params['tagType']='" + entry.getKey() + "';");
			func.append("return EchartsCommon._tagAjax(params);}");
			params.put(entry.getKey(), func.toString());
		}
		retStr = "ok";
		// The map from handler key to function source is serialized by EchartsGsonUtil and wrapped
		// in parentheses.
		writerRetData(retStr, msgStr, "(" + EchartsGsonUtil.format(params) + ")");
		return null;
	}

	/**
	 * Maps a web-relative path to its real file-system path and throws IllegalArgumentException
	 * when the normalized result falls outside the normalized web root. Path.startsWith compares
	 * whole name elements, so a sibling folder such as /webappX does not count as inside /webapp.
	 * When the container cannot map either path, the real path is returned unchecked and may be
	 * null.
	 */
	private String resolveWebPath(String path) {
		String realPath = request.getServletContext().getRealPath(path);
		String root = request.getServletContext().getRealPath("/");
		if (realPath == null || root == null) {
			return realPath;
		}
		Path base = Paths.get(root).toAbsolutePath().normalize();
		Path target = Paths.get(realPath).toAbsolutePath().normalize();
		if (!target.startsWith(base)) {
			throw new IllegalArgumentException("Invalid path: " + path);
		}
		return realPath;
	}

	/**
	 * Escapes each comma-separated name that is a reserved word and rejoins the names with commas,
	 * so "id,new" becomes "id,_new"; null and empty input come back unchanged.
	 */
	private String replaceKeyWord(String s) {
		if (s == null || s.equals(""))
			return s;
		String[] ss = s.split(",");
		String result = "";
		for (int i = 0; i < ss.length; i++) {
			if (isKeyWord(ss[i])) {
				ss[i] = "_" + ss[i];
			}
			result += ss[i] + ",";
		}
		// Drops the trailing comma added after the last name.
		return result.substring(0, result.length() - 1);
	}

	private boolean isKeyWord(String word) {
		for (int i = 0; i < keyWords.length; i++) {
			if (word.equals(keyWords[i])) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Builds a dom4j element named by the tagType parameter from the other request parameters,
	 * then hands it, with the parameter map, to EchartsTagHandlerUtil.doTagHandler.
	 */
	public String getTagValue() {
		String tagType = request.getParameter("tagType");
		Document doc = DocumentHelper.createDocument();
		Element tag = doc.addElement(tagType);
		Map<String, String[]> paramsMap = request.getParameterMap();
		Map<String, Object> params = new HashMap<String, Object>();
		Set<Entry<String, String[]>> paramsSet = paramsMap.entrySet();
		for (Entry<String, String[]> entry : paramsSet) {
			params.put(entry.getKey(),
					entry.getValue().length > 1 ? (Serializable) entry.getValue() : entry.getValue()[0]);
			// A key of the form PREFIX#name decides where the first value goes: TAG adds a child
			// element called name, CDATA and TEXT add content to the tag itself, and any other
			// prefix sets an attribute called name; anything after a second "#" is ignored. For
			// example, tagType=bar, TAG#title=Sales and color=red yield <bar tagType="bar"
			// color="red"><title>Sales</title></bar>, with attribute order following map
			// iteration.
			String[] addType = entry.getKey().split("#");
			if (addType.length > 1) {
				if (addType[0].equals("TAG")) {
					Element e = tag.addElement(addType[1]);
					e.addText(entry.getValue()[0]);
				} else if (addType[0].equals("CDATA")) {
					tag.addCDATA(entry.getValue()[0]);
				} else if (addType[0].equals("TEXT")) {
					tag.addText(entry.getValue()[0]);
				} else {
					tag.addAttribute(addType[1], entry.getValue()[0]);
				}
			} else {
				// A plain key equal to the tag name supplies its text; every other plain key, the
				// tagType parameter included, becomes an attribute.
				if (entry.getKey().equals(tagType)) {
					tag.addText(entry.getValue()[0]);
				} else {
					tag.addAttribute(entry.getKey(), entry.getValue()[0]);
				}
			}
		}
		params.put("request", request);
		params.put("response", response);
		retStr = "ok";
		writerRetData(retStr, msgStr,
				"(" + EchartsGsonUtil.format(EchartsTagHandlerUtil.doTagHandler(tag, new Object[] { params })) + ")");
		return null;
	}

	public String listTimer() {
		EchartsTimerUtil.initModuleName();
		// Replaces each value in the shared static timer list, in place, with its i18n text before
		// the listTimer view renders it.
		for (Map map : EchartsTimerUtil.timerList) {
			for (Object key : map.keySet()) {
				map.put(key, PageUtil.i18n(map.get(key)));
			}
		}
		request.setAttribute("timerList", EchartsTimerUtil.timerList);
		return "listTimer";
	}

	public String resetTrigger() {
		String triggerName = request.getParameter("triggerName");
		String newCronExpression = request.getParameter("cron");
		// Passes the trigger name and the new cron expression straight to EchartsTimerUtil, and
		// reports "ok" once that call returns without throwing.
		EchartsTimerUtil.resetTrigger(triggerName, newCronExpression);
		retStr = "ok";
		writerRetResult(retStr, msgStr);
		return null;
	}
}
