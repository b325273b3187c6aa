/*
 * Loads and saves one module's translation rows for a reference language and an edited language,
 * as a Spring-managed Struts-style controller. `commonLoadBaseLangResource` takes the module and
 * reference language from request parameters or falls back to the session. It builds an ordered
 * map from resource name to a three-slot array of reference text, edited text and a pending flag,
 * then trims that map with the `viewCheck` filter. The module named "license" is handled apart as
 * two plain text files. `saveChangedLangRes` depends on the session values that loading stores,
 * plus `editLangCode` set elsewhere. It writes the submitted `langResList` to a file or through
 * `moduleBiz`, then updates the finished counts cached in the session's `languageMap`.
 */
package com.zk.base.i18n;

import com.zk.base.biz.IBaseLanguageResourceBiz;
import com.zk.base.biz.IBaseModuleBiz;
import com.zk.base.entity.BaseLanguage;
import com.zk.base.entity.BaseLanguageResource;
import com.zk.base.entity.BaseLanguageResourceStatistic;
import com.zk.base.entity.BaseModule;
import com.zk.common.util.ClassUtil;
import com.zk.common.web.BaseAction;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;

import net.sf.json.JSONObject;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.core.io.Resource;
import org.springframework.core.io.support.PathMatchingResourcePatternResolver;
import org.springframework.stereotype.Controller;

/**
 * Prototype scope gives a fresh instance per lookup, so the request-bound fields `langResList` and
 * `confirmBack` are not shared between lookups.
 */
@Controller
@Scope("prototype")
public class BaseLanguageResourceAction extends BaseAction {
	@Autowired
	private IBaseModuleBiz moduleBiz;
	@Autowired
	private IBaseLanguageResourceBiz baseLanguageResourceBiz;
	/**
	 * Filled from the submitted form through the setter and consumed by `saveChangedLangRes`; for
	 * the license module only the first element's content is used.
	 */
	private List<BaseLanguageResource> langResList = new ArrayList<BaseLanguageResource>();
	/**
	 * When this is "true", saving returns the "backModule" result instead of writing "true" to the
	 * response.
	 */
	private String confirmBack;

	/**
	 * Puts the filtered map on the request for the "editLanguage" view.
	 */
	public String loadModuleLangResource() {
		Map<String, String[]> langResMap = commonLoadBaseLangResource(request, moduleBiz, baseLanguageResourceBiz);

		request.setAttribute("langResMap", langResMap);

		return "editLanguage";
	}

	/**
	 * Same map as the page load, including the `viewCheck` filter, serialized as a JSON object of
	 * name to three-string array.
	 */
	public void reloadLangResForAjax() {
		Map<String, String[]> langResMap = commonLoadBaseLangResource(request, moduleBiz, baseLanguageResourceBiz);

		printWriter(JSONObject.fromObject(langResMap));
	}

	/**
	 * Static, with its collaborators passed in, so it can serve both actions above without
	 * instance state.
	 */
	public static Map<String, String[]> commonLoadBaseLangResource(HttpServletRequest request, IBaseModuleBiz moduleBiz,
			IBaseLanguageResourceBiz baseLanguageResourceBiz) {
		// A supplied moduleId is parsed and remembered in the session so later calls without the
		// parameter, and `saveChangedLangRes`, work on the same module; a non-numeric value makes
		// `parseInt` throw `NumberFormatException`.
		Integer moduleId = 0;
		if (request.getParameter("moduleId") != null) {
			moduleId = Integer.parseInt(request.getParameter("moduleId"));
			request.getSession().setAttribute("moduleId", moduleId);
		} else {
			moduleId = (Integer) request.getSession().getAttribute("moduleId");
		}
		// `editLangCode` is only read from the session here, never taken from the request.
		String editLangCode = (String) request.getSession().getAttribute("editLangCode");
		String referenceLanguage = (String) request.getSession().getAttribute("referenceLanguage");
		if (request.getParameter("referenceLanguage") != null) {
			referenceLanguage = request.getParameter("referenceLanguage");
			// The reference code is joined into resource paths below, so codes containing "/", "\"
			// or ".." are rejected before they reach the session.
			if (!isPlainLangCode(referenceLanguage)) {
				throw new IllegalArgumentException("invalid referenceLanguage");
			}
			request.getSession().setAttribute("referenceLanguage", referenceLanguage);
		}

		BaseModule baseModule = moduleBiz.get(moduleId);
		// The license module returns a single "license_text" entry holding two strings, and skips
		// the `viewCheck` filter.
		if ("license".equals(baseModule.getName())) {
			return commonLoadBaseLicenseResource(referenceLanguage, editLangCode);
		}

		PathMatchingResourcePatternResolver resolver = new PathMatchingResourcePatternResolver();
		Properties properties = null;
		// The properties file is read only when the reference and edited languages are the same,
		// and its values then replace the database text as the reference. For example, module
		// "device" with "en" reads com/zk/device/local/device_en.properties.
		if (referenceLanguage != null && referenceLanguage.equals(editLangCode)) {
			Resource resource = resolver.getResource("com/zk/" + baseModule.getName() + "/local/"
					+ baseModule.getName() + "_" + referenceLanguage + ".properties");
			properties = new Properties();

			try (InputStream ins = resource.getInputStream()) {
				properties.load(new InputStreamReader(ins, "utf-8"));
			} catch (Exception e) {
				// Any load failure, including a missing file, surfaces as a `RuntimeException`
				// carrying only the original message.
				throw new RuntimeException(e.getMessage());
			}
		}
		// The reference language rows fix the key order, since `LinkedHashMap` keeps insertion
		// order; each name starts with three empty strings.
		List<BaseLanguageResource> list = baseLanguageResourceBiz.getListByLangAndModule(referenceLanguage, moduleId);

		/*--------------整合资源数据--------------*/
		Map<String, String[]> langResMap = new LinkedHashMap<String, String[]>(list.size());
		for (BaseLanguageResource res : list) {

			// Slot 0 holds the reference text, slot 1 the edited text, and slot 2 the pending flag
			// as "true" or "false".
			langResMap.put(res.getName(), new String[] { "", "", "" });

		}

		// Walks every resource of the module, keeping only rows whose language is the reference or
		// the edited one.
		String[] resTexts = null;
		/*--------------填充数据进空数组--------------*/
		for (BaseLanguageResource langRes : baseModule.getLanguageResources()) {

			if (langRes.getLanguage().getCode().equals(referenceLanguage)
					|| langRes.getLanguage().getCode().equals(editLangCode)) {

				if (langResMap.containsKey(langRes.getName())) {
					resTexts = langResMap.get(langRes.getName());
					// When both languages are the same, this branch and the next both run on the
					// same row. The flag then compares the file text with the stored text: a file
					// value of "Save" against "Save2" gives "true" even if `isUnconformity` is
					// false.
					if (langRes.getLanguage().getCode().equals(referenceLanguage)) {
						if (properties != null) {
							resTexts[0] = properties.getProperty(langRes.getName(), "");
						} else {
							resTexts[0] = (langRes.getContent() == null) ? "" : langRes.getContent();
						}
					}
					if (langRes.getLanguage().getCode().equals(editLangCode)) {
						resTexts[1] = (langRes.getContent() == null) ? "" : langRes.getContent();
						// A null `isUnconformity` counts as false.
						Boolean isUnconformity = (langRes.getIsUnconformity() == null) ? false : langRes
								.getIsUnconformity();
						if (properties != null) {
							resTexts[2] = new Boolean(!resTexts[0].equals(resTexts[1])
									|| isUnconformity).toString();
						} else {
							resTexts[2] = isUnconformity.toString();
						}
					}
				} else {
					// Names absent from the reference list get a new array appended after the
					// reference rows; if only an edited-language row exists, slot 0 stays "".
					resTexts = new String[] { "", "", "" };
					if (langRes.getLanguage().getCode().equals(referenceLanguage)) {
						if (properties != null) {
							resTexts[0] = properties.getProperty(langRes.getName(), "");
						} else {
							resTexts[0] = (langRes.getContent() == null) ? "" : langRes.getContent();
						}
					}
					if (langRes.getLanguage().getCode().equals(editLangCode)) {
						resTexts[1] = (langRes.getContent() == null) ? "" : langRes.getContent();
						Boolean isUnconformity = (langRes.getIsUnconformity() == null) ? false : langRes
								.getIsUnconformity();
						if (properties != null) {
							resTexts[2] = new Boolean(!resTexts[0].equals(resTexts[1])
									|| isUnconformity).toString();
						} else {
							resTexts[2] = isUnconformity.toString();
						}
					}
					langResMap.put(langRes.getName(), resTexts);

				}
			}

		}
		/*----------根据可见下拉选择的值对结果进行过滤,1:去掉已翻译结果,2:去掉未翻译结果,3:只保留待定结果,默认为显示全部----------*/
		String viewCheck = request.getParameter("viewCheck");

		// Entries are removed through the iterator because removing from the map itself while
		// looping over it would throw `ConcurrentModificationException`.
		Iterator<Map.Entry<String, String[]>> it = langResMap.entrySet().iterator();
		Map.Entry<String, String[]> entry = null;
		for (; it.hasNext();) {
			entry = it.next();
			String[] value = entry.getValue();
			if (isSuitOption(viewCheck, value)) {
				it.remove();
			}
		}

		return langResMap;
	}

	/**
	 * Reads modifyConf/license_<code>.txt for each language and joins every line with a trailing
	 * "\n". Any failure leaves that side as an empty string.
	 */
	private static Map<String, String[]> commonLoadBaseLicenseResource(String referenceLanguage, String editLangCode) {
		PathMatchingResourcePatternResolver resolver = new PathMatchingResourcePatternResolver();

		Map<String, String[]> langResMap = new LinkedHashMap<String, String[]>(1);

		StringBuffer licenseTextToTranslate = new StringBuffer("");
		StringBuffer licenseTextTranslated = new StringBuffer("");

		try {
			Resource[] licenseResources = resolver.getResources("classpath*:modifyConf/license_" + referenceLanguage
					+ ".txt");

			// classpath* can match several locations; only the first match is read.
			if ((licenseResources != null) && (licenseResources.length > 0)) {
				Resource resource = licenseResources[0];
				InputStream inputStream = resource.getInputStream();
				BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "utf-8"));
				String line = null;
				while ((line = reader.readLine()) != null)
					licenseTextToTranslate.append(line).append("\n");
				reader.close();
			}
		} catch (Exception e) {
			// Discards any partly read text so a failed read shows as empty rather than truncated.
			licenseTextToTranslate = new StringBuffer("");
		}
		try {
			Resource[] licenseTranslatedResources = resolver.getResources("classpath*:modifyConf/license_"
					+ editLangCode + ".txt");
			if ((licenseTranslatedResources != null) && (licenseTranslatedResources.length > 0)) {
				Resource resource = licenseTranslatedResources[0];
				InputStream inputStream = resource.getInputStream();
				BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "utf-8"));
				String line = null;
				while ((line = reader.readLine()) != null)
					licenseTextTranslated.append(line).append("\n");
				reader.close();
			}
		} catch (Exception e) {
			licenseTextTranslated = new StringBuffer("");
		}
		String[] values = { licenseTextToTranslate.toString(), licenseTextTranslated.toString() };

		langResMap.put("license_text", values);

		return langResMap;
	}

	/**
	 * Accepts "en" or "zh_CN" and rejects values such as "../x" or "a/b"; callers pass only
	 * non-null values.
	 */
	private static boolean isPlainLangCode(String code) {
		return code.indexOf('/') < 0 && code.indexOf('\\') < 0 && !code.contains("..");
	}

	/** 返回true表示该条结果需要被过滤掉 **/
	private static boolean isSuitOption(String viewCheck, String[] langValues) {
		// Returns true to drop an entry: "1" drops entries with edited text, "2" drops entries
		// without it, "3" drops any entry not flagged "true", and any other value, including null,
		// keeps everything.
		if ("1".equals(viewCheck)) { // 1:去掉已翻译结果
			return !"".equals(langValues[1]);
		} else if ("2".equals(viewCheck)) { // 2:去掉未翻译结果
			return "".equals(langValues[1]);
		} else if ("3".equals(viewCheck)) { // 3:只保留待定结果
			return !"true".equals(langValues[2]);
		} else { // 默认为显示全部
			return false;
		}
	}

	/**
	 * 保存到DB
	 */
	public String saveChangedLangRes() {

		// Both values come from the session, so a module must have been loaded in this session
		// first.
		Integer moduleId = (Integer) request.getSession().getAttribute("moduleId");
		String editLangCode = (String) request.getSession().getAttribute("editLangCode");

		BaseModule module = moduleBiz.get(moduleId);

		Integer finishedQutity = 0;

		if ("license_module".equals(module.getAbbr())) {
			OutputStreamWriter writer = null;
			// Writes under the classpath's modifyConf directory, the same place
			// `commonLoadBaseLicenseResource` reads from, so saved text appears on the next load.
			File filePath = new File(ClassUtil.getClassPath() + "modifyConf");
			if (!filePath.exists()) {
				filePath.mkdirs();
			}
			try {
				// Only the first submitted row matters for the license; an empty list makes
				// `get(0)` throw `IndexOutOfBoundsException`.
				String content = langResList.get(0).getContent();
				FileOutputStream fileOutputStream = new FileOutputStream(ClassUtil.getClassPath() + "modifyConf"
						+ File.separator + "license_" + editLangCode + ".txt");
				writer = new OutputStreamWriter(fileOutputStream, "utf-8");
				writer.append(content);
				writer.flush();

				// The license counts as one item: finished is 1 when the text is non-empty,
				// otherwise 0.
				if ((content != null) && (!"".equals(content))) {
					finishedQutity = 1;
				}

				for (BaseLanguageResourceStatistic sta : module.getLanguageResourceStatistics()) {

					// Only the statistic of the language held in the session's editLangId is
					// updated and saved.
					if (sta.getLanguage().getId().equals(request.getSession().getAttribute("editLangId"))
							&& finishedQutity != sta.getFinishedQuantity()) {
						sta.setFinishedQuantity(finishedQutity);
						// Only the edited language's statistic changes; the module is saved with it.
						moduleBiz.save(module);
					}
				}

			} catch (IOException e) {

				e.printStackTrace();
				logger.error("exception：", e);
				// On a write failure the error code "500" and message are sent, and the method
				// returns before touching the session statistics.
				writerRetResult("500", msgStr);
				return null;
			} finally {
				// Closing the writer also closes the underlying `FileOutputStream`.
				if (writer != null) {
					try {
						writer.flush();
						writer.close();
					} catch (IOException e) {
						e.printStackTrace();
						logger.error("exception：", e);
					}
				}
			}
		} else {
			// For other modules the biz layer saves the rows and returns the finished count used
			// for the session update below.
			finishedQutity = moduleBiz.saveBaseModuleCascade(moduleId, editLangCode, this.langResList);

		}
		// 更新到session
		Map<String, BaseLanguage> languageMap = (Map<String, BaseLanguage>) request.getSession().getAttribute(
				"languageMap");
		// The statistics cached in the session `languageMap` are patched so progress displays
		// reflect the save. Only the edited language's entry and only this module's statistic
		// change.
		for (String languageCode : languageMap.keySet()) {
			// 只更新当前导入翻译的语言
			if (languageCode.equals(editLangCode)) {
				Iterator<BaseLanguageResourceStatistic> langResStaIt = languageMap.get(languageCode)
						.getLanguageResourceStatistics().iterator();
				while (langResStaIt.hasNext()) {
					BaseLanguageResourceStatistic sta = langResStaIt.next();

					// 修改到session
					if (sta.getModule().getId().equals(moduleId)) {
						sta.setFinishedQuantity(finishedQutity);

					}

				}

			}
		}

		/*------返回到模块列表------*/
		if ("true".equals(confirmBack)) {
			// With confirmBack "true" the action navigates back to the module list instead of
			// answering the ajax call.
			return "backModule";
		}
		printWriter("true");
		return null;
	}

	/*-- Geter --*/
	public List<BaseLanguageResource> getLangResList() {
		// Getters and setters let the framework bind the form fields `langResList` and
		// `confirmBack`.
		return langResList;
	}

	/*--  Setter --*/

	public void setLangResList(List<BaseLanguageResource> langResList) {
		this.langResList = langResList;
	}

	public String getConfirmBack() {
		return confirmBack;
	}

	public void setConfirmBack(String confirmBack) {
		this.confirmBack = confirmBack;
	}
}
