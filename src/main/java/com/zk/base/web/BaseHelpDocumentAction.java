/*
 * Forwards to the help document for the current language. The URL comes from property
 * base.helpDoc_<lang>, with _oem appended when system.oem is "true". A missing or empty URL
 * returns null instead of the helpDoc view.
 */
package com.zk.base.web;

import com.zk.base.i18n.BaseLanguageUtil;
import com.zk.common.util.ApplicationContextUtil;
import com.zk.common.util.PropertiesUtil;
import com.zk.common.web.BaseAction;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;

@Controller
@Scope(value="prototype")
public class BaseHelpDocumentAction extends BaseAction {
	public String getHelpDoc(){
		String path = "base.helpDoc_"+getLanguage();
		String oem = ApplicationContextUtil.getValue("system.oem");
		if(oem.equals("true")){
			path = path+"_oem";
		}
		String url = PropertiesUtil.getValue(path);
		if(url==null||"".equals(url))return null;
		request.setAttribute("helpDocument",url);
		return "helpDoc";
	}
	/**
	 * Only zh_CN and en_US have help documents, and any other language falls back to en_US, so
	 * fr_FR with OEM on reads base.helpDoc_en_US_oem.
	 */
	private String getLanguage(){
		String lang = BaseLanguageUtil.getCurrentLanguage();
		if(lang.equals("zh_CN")||lang.equals("en_US")){
			return lang;
		}else{
			return "en_US";
		}
	}

}
