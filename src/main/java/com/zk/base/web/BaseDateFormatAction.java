/*
 * Reads and writes four display format settings, the system and dhx date and time formats, through
 * PropertiesUtil under fixed property keys.
 */
package com.zk.base.web;

import com.zk.base.util.BaseAnnotationReq;
import com.zk.common.util.PropertiesUtil;
import com.zk.common.web.BaseAction;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;

@Controller
@Scope("prototype")
public class BaseDateFormatAction extends BaseAction {

	private String sysDateFmtStr = "date.sysDateFmt";
	private String sysTimeFmtStr = "date.sysTimeFmt";
	private String dhxDateFmtStr = "date.dhxDateFmt";
	private String dhxTimeFmtStr = "date.dhxTimeFmt";

	@BaseAnnotationReq("sysDateFmt/sysTimeFmt")
	public String edit() {
		
		// Each request parameter is written under its key with setPropertyToInit. The reply is
		// always ok once all four calls return.
		PropertiesUtil.setPropertyToInit(sysDateFmtStr, request.getParameter("sysDateFmt"));
		PropertiesUtil.setPropertyToInit(sysTimeFmtStr, request.getParameter("sysTimeFmt"));
		PropertiesUtil.setPropertyToInit(dhxDateFmtStr, request.getParameter("dhxDateFmt"));
		PropertiesUtil.setPropertyToInit(dhxTimeFmtStr, request.getParameter("dhxTimeFmt"));

		retStr = "ok";
		writerRetResult(retStr, msgStr);
		return null;
	}

	public String getDateFormat() {
		// The stored values are exposed as request attributes named after the parameters that edit
		// reads, with editPage set to true, for the setDateFormat view.
		request.setAttribute("sysDateFmt", PropertiesUtil.getValue(sysDateFmtStr));
		request.setAttribute("sysTimeFmt", PropertiesUtil.getValue(sysTimeFmtStr));
		request.setAttribute("dhxDateFmt", PropertiesUtil.getValue(dhxDateFmtStr));
		request.setAttribute("dhxTimeFmt", PropertiesUtil.getValue(dhxTimeFmtStr));
		request.setAttribute("editPage", true);
		return "setDateFormat";
	}
}
