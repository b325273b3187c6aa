/*
 * Supplies display helpers for multilingual pages and decides which language the current user
 * sees. Instance methods turn ids and codes into progress HTML, localized language names and
 * module names, using biz beans fetched from the Spring context when each instance is built. The
 * static `getCurrentLanguage` starts from the installed language and switches to the "language"
 * cookie only under two conditions. The "installDate" cookie must match the configured install
 * date, and the code must be in a per-session set of allowed codes derived from the license
 * language pack through `getLangNewAuth`.
 */
package com.zk.base.i18n;

import com.zk.base.biz.IBaseLanguageBiz;
import com.zk.base.biz.IBaseModuleBiz;
import com.zk.base.entity.BaseLanguage;
import com.zk.base.entity.BaseLanguageResourceStatistic;
import com.zk.base.entity.BaseModule;
import com.zk.common.guard.LicenseUtil;
import com.zk.common.util.ApplicationContextUtil;
import com.zk.common.util.EnvironmentUtil;
import com.zk.common.util.PropertiesUtil;

import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;
import org.apache.struts2.ServletActionContext;
import org.springframework.context.ApplicationContext;

/**
 * 显示辅助类(实现多语言功能)
 * 
 */

public class BaseLanguageUtil
{
	private static Logger logger = Logger.getLogger(BaseLanguageUtil.class);
	/**
	 * Looked up when each instance is created, so the Spring context must be available by then.
	 */
	private IBaseLanguageBiz baseLanguageBiz = (IBaseLanguageBiz) ApplicationContextUtil.getContext()
			.getBean("baseLanguageBiz");
	private IBaseModuleBiz baseModuleBiz = (IBaseModuleBiz) ApplicationContextUtil.getContext().getBean("baseModuleBiz");

	// 语言选中项cookie名称
	public static final String LANGUAGE = "language";

	/**
	 * `getLangNewAuth` returns one of these: 1 allows only codes starting with "zh", 0 only codes
	 * that do not, and 999 allows every language.
	 */
	public static final int domesticLanguage = 1; // 国内语言
	public static final int foreignLanguage = 0; // 国外语言
	public static final int developLanguage = 999; // 全部语言

	/** 根据语言ID返回语言进度 **/
	public String convertLanguageProgress(Object value, HttpServletRequest request)
	{
		try
		{
			// value is a language id in any object whose `toString` parses as an int; any failure
			// is logged and rethrown wrapped.
			BaseLanguage baseLanguage = baseLanguageBiz.get(Integer.parseInt(value.toString()));

			int translatedSum = 0, totalSum = 0;
			for (BaseLanguageResourceStatistic sta : baseLanguage.getLanguageResourceStatistics())
			{
				translatedSum = translatedSum + sta.getFinishedQuantity();
				totalSum = totalSum + sta.getTotalQuantity();
			}
			// Totals are summed over all modules; 5/5 renders green, 3/5 red, and a language with
			// no statistics shows a green 0/0.
			if (translatedSum == totalSum)
				return "<font color='green'>" + translatedSum + "/" + totalSum + "</font>";
			else
				return "<font color='red'>" + translatedSum + "/" + totalSum + "</font>";
		}
		catch (Exception e)
		{
			logger.error("record translate progress:", e);
			throw new RuntimeException(e);
		}

	}

	/** 功能:显示国际化的语言名称 参数:code,语言代码 **/
	public String convertI18NNameByCode(Object value, HttpServletRequest request)
	{

		/*---- 获取记录的语言环境 ----*/
		String cookievalue = getCurrentLanguage(request);

		// The cookie "zh_CN" becomes `Locale("zh","CN")` and "en" becomes `Locale("en")`; a code
		// with three parts stays a single language string.
		String[] langArr = cookievalue.split("_");
		Locale locale = new Locale(cookievalue);
		if (langArr.length == 2)
			locale = new Locale(langArr[0], langArr[1]);

		/*--- 获取要显示的语言环境 ---*/
		String[] showLangArr = value.toString().split("_");
		// Unlike the cookie, the shown code uses its first two parts whenever it has two or more.
		Locale showLocale = new Locale(value.toString());

		if (showLangArr.length >= 2)
			showLocale = new Locale(showLangArr[0], showLangArr[1]);

		// getDisplayName(locale)返回以指定语言显示的名称
		String returnStr = showLocale.getDisplayName(locale);

		// 如果是西班牙语，将首字母转为大写
		if (cookievalue.startsWith("es"))
		{
			// Uppercases only the first character of the display name when the user's language
			// code starts with "es".
			returnStr = returnStr.substring(0, 1).toUpperCase() + returnStr.substring(1);
		}
		return returnStr;
	}

	/** 功能:显示国际化的模块名称 参数:code value:模块名称 **/
	public String convertModuleI18NNameByCode(Object value, HttpServletRequest request)
	{
		String moduleName = value.toString();

		// The translated module name is an application-scope attribute keyed by the raw name,
		// which is returned when no attribute exists.
		if (ApplicationContextUtil.getApplication().getAttribute(value.toString()) != null)
			moduleName = (String) ApplicationContextUtil.getApplication().getAttribute(value.toString());

		return moduleName;
	}

	/** 功能:根据语言ID返回模块的进度 **/
	public String convertModuleProgress(Object value, HttpServletRequest request)
	{

		BaseModule baseModule = baseModuleBiz.get(Integer.parseInt(value.toString()));
		// Uses only the statistic of the session's editLangId; with no match both sums stay 0 and
		// a green "0/0" is shown.
		Integer editLangId = (Integer) request.getSession().getAttribute("editLangId");

		int translatedSum = 0, totalSum = 0;
		for (BaseLanguageResourceStatistic sta : baseModule.getLanguageResourceStatistics())
		{

			if (sta.getLanguage().getId().equals(editLangId))
			{
				translatedSum = sta.getFinishedQuantity();
				totalSum = sta.getTotalQuantity();
				break;
			}

		}
		if (translatedSum == totalSum)
			return "<font color='green'>" + translatedSum + "/" + totalSum + "</font>";

		else
			return "<font color='red'>" + translatedSum + "/" + totalSum + "</font>";

	}

	public static int getLangNewAuth()
	{
		// A negative language pack means no licensed pack: dev mode allows all languages,
		// otherwise the installed language chooses the Chinese or the foreign group.
		int language = LicenseUtil.getLicenseContext().getLanguagePack();
		if (language < 0)
		{ // 未授权
			if (EnvironmentUtil.isDevMode())
				language = developLanguage;
			else if (EnvironmentUtil.getInstallLanguage().startsWith("zh"))
				language = domesticLanguage;
			else
				language = foreignLanguage;
		}
		return language;
	}

	/**
	 * 方法功能:获取语言环境 参数:HttpServletRequest request，有可能为null
	 **/

	public static String getCurrentLanguage(HttpServletRequest request)
	{

		// The installed language is the default and the fallback for every rejected cookie.
		String currentLanguage = EnvironmentUtil.getInstallLanguage();

		// 说明用户有选择语言的操作
		if ((request != null) && (getCookie(request, "language") != null))
		{

			// 只有cookie中的“installDate”与配置的安装日期一致时，才读取用户选择的语言，否则读取后台配置的语言
			if (!(getCookie(request, "installDate") != null
					&& PropertiesUtil.getValue("system.installDate").equals(getCookie(request, "installDate"))))
			{
				return currentLanguage;
			}

			// 如果当前登录的语言不在所有语言中，则切换语言仍然会显示原语言环境
			if (request.getSession().getAttribute("langCodeSet") == null)
			{
				ApplicationContext ac = ApplicationContextUtil.getContext();
				IBaseLanguageBiz languageBiz = (IBaseLanguageBiz) ac.getBean("baseLanguageBiz");
				List<BaseLanguage> languageList = languageBiz.getAll();

				int langNewAuth = getLangNewAuth();

				Set<String> langCodeSet = new HashSet<String>();
				for (BaseLanguage baseLanguage : languageList)
				{
					if (langNewAuth == developLanguage)
						langCodeSet.add(baseLanguage.getCode());
					else if (langNewAuth == domesticLanguage && baseLanguage.getCode().startsWith("zh"))
						langCodeSet.add(baseLanguage.getCode());
					else if (langNewAuth == foreignLanguage && !baseLanguage.getCode().startsWith("zh"))
						langCodeSet.add(baseLanguage.getCode());
				}
				request.getSession().setAttribute("langCodeSet", langCodeSet);
			}
			// A cookie language outside the allowed set is ignored and the installed language is
			// kept.
			if (((Set<String>) request.getSession().getAttribute("langCodeSet")).contains(getCookie(request,
					"language"))) // 只使用可用语言集合中的语言
				currentLanguage = getCookie(request, "language");
		}

		return currentLanguage;
	}

	/**
	 * Uses the current Struts request when an action context exists; otherwise passes null, which
	 * yields the installed language.
	 */
	public static String getCurrentLanguage()
	{

		HttpServletRequest request = null;

		if (ServletActionContext.getContext() != null)
		{
			request = ServletActionContext.getRequest();
		}
		return getCurrentLanguage(request);
	}

	private static String getCookie(HttpServletRequest request, String cookieName)
	{
		// If several cookies share the name, the last one in the array wins.
		Cookie[] cookies = request.getCookies();
		String value = null;

		// 获取指定名称的cookie值
		if (cookies != null)
		{
			for (Cookie cookie : cookies)
			{
				if (cookie.getName().equals(cookieName))
				{
					value = cookie.getValue();
				}
			}
		}
		return value;
	}
}
