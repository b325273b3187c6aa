/*
 * Handles mail records and the outgoing-mail settings on top of the generic export CRUD action.
 * The settings live in properties: edit writes them and calls baseSendMailBiz.reloadParams, and
 * getMailParam reads them back for the settings page. testSend tries a send using values from the
 * request rather than the stored ones. Listing defaults to newest commit first, and export
 * translates messages and result codes before handing the rows to exportNew.
 */
package com.zk.base.web;

import com.zk.base.biz.IBaseMailBiz;
import com.zk.base.biz.IBaseSendMailBiz;
import com.zk.base.email.MailSender;
import com.zk.base.entity.BaseMail;
import com.zk.common.aop.annotation.LogDBItem;
import com.zk.common.aop.annotation.LogRequest;
import com.zk.common.exception.ZKBusinessException;
import com.zk.common.util.ExportUtil;
import com.zk.common.util.PageUtil;
import com.zk.common.util.PropertiesUtil;
import com.zk.common.util.SQLUtil;
import com.zk.common.web.ExportCrudAction;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;

@Controller
@Scope(value="prototype")
public class BaseMailAction extends ExportCrudAction<BaseMail,IBaseMailBiz>{
	private static Logger logger = Logger.getLogger(BaseMailAction.class);
	private BaseMail baseMail = new BaseMail();
	@Autowired
	private IBaseSendMailBiz baseSendMailBiz;
	@Autowired
	private MailSender mailSender;
	
	@Override
	public String getAll() {
		// Only an empty order-by gets the default of commitTime descending; an order chosen by the
		// client is kept.
		if("".equals(pager.getOrderBy())){
			pager.setOrderBy("commitTime");
			pager.setOrderType("desc");
		}
		return super.getAll();
	}
	@LogRequest(requestParams={"serverHost","serverPort","userName","fromAddress","mailName"})
	public String edit(){
		try{
			// Each field is written straight from the request; the sender address is taken from
			// the userName parameter.
			PropertiesUtil.setProperty("base.mailServerHost", request.getParameter("serverHost"));
			PropertiesUtil.setProperty("base.mailServerPort", request.getParameter("serverPort"));
			PropertiesUtil.setProperty("base.mailUserName", request.getParameter("userName"));
			PropertiesUtil.setProperty("base.mailPassword", request.getParameter("password"));
			PropertiesUtil.setProperty("base.mailFromAddress",request.getParameter("userName"));
			PropertiesUtil.setProperty("base.mailShowMailName", request.getParameter("mailName"));
			// Unchecked SSL and TLS boxes send no parameter, so their absence is stored as "0".
			PropertiesUtil.setProperty("base.mailSSLSelect",request.getParameter("SSLSelect")==null?"0":request.getParameter("SSLSelect"));
			PropertiesUtil.setProperty("base.mailTLSSelect",request.getParameter("TLSSelect")==null?"0":request.getParameter("TLSSelect"));
			// Reloads only after all properties are written, so the send service picks up the
			// complete new configuration.
			baseSendMailBiz.reloadParams();
			retStr = "ok";
		}catch(Exception e){
			// Any failure while saving reports "400"; the finally block writes the result in both
			// cases.
			retStr = "400";
		}finally{
			writerRetResult(retStr, msgStr);
		}
		return null;
	}
	@LogDBItem(entityClass = "BaseMail",idsNameInReq="ids",entityFields = "subject")
	public String del() {
		try{
			// idsArr comes from the inherited action; the @LogDBItem annotation names the ids
			// request parameter and the subject field for logging.
			biz.deleteByIds(idsArr);
			retStr = "ok";
		}catch(Exception e){
			retStr = "400";
		}finally{
			writerRetResult(retStr, msgStr);
		}
		return null;
	}
	public String getMailParam(){
		try{
			request.setAttribute("mailServerHost", PropertiesUtil.getValue("base.mailServerHost"));
			request.setAttribute("mailServerPort", PropertiesUtil.getValue("base.mailServerPort"));
			request.setAttribute("mailUserName", PropertiesUtil.getValue("base.mailUserName"));
			request.setAttribute("mailPassword", PropertiesUtil.getValue("base.mailPassword"));
			request.setAttribute("mailFromAddress", PropertiesUtil.getValue("base.mailFromAddress"));
			request.setAttribute("showMailName", PropertiesUtil.getValue("base.mailShowMailName"));
			request.setAttribute("mailSSLSelect", PropertiesUtil.getValue("base.mailSSLSelect"));
			request.setAttribute("mailTLSSelect", PropertiesUtil.getValue("base.mailTLSSelect"));
			request.setAttribute("editPage", true);
			return "setMailParam";
		}catch(Exception e){
			// A failure while reading the properties becomes a business exception with code 400.
			throw new ZKBusinessException("400", e);
		}
	}
	
	public String testSend() {
		String serverHost = request.getParameter("serverHost");
		String serverPort = request.getParameter("serverPort");
		String userName = request.getParameter("userName");
		String password = request.getParameter("password");
		String fromAddress = request.getParameter("userName");
		String mailName = request.getParameter("mailName");
		String sslSelect = request.getParameter("SSLSelect");
		String tlsSelect = request.getParameter("TLSSelect");
		// Only the value "1" turns on SSL or TLS; null is treated as an empty string, so a missing
		// box means off.
		boolean isSsl = StringUtils.defaultString(sslSelect).equals("1");
		boolean isTls = StringUtils.defaultString(tlsSelect).equals("1");
		// serverPort must be an integer string, or a missing or non-numeric port throws
		// NumberFormatException before any send. retStr is not set here, so the written result is
		// whatever value it already holds.
		mailSender.testSend(serverHost,userName,password, Integer.parseInt(serverPort),isSsl,fromAddress,mailName,isTls);
		writerRetResult(retStr, msgStr);
		return null;
	}

	public String export() {
		try{
			String queryConditions =  request.getParameter("queryConditions");
			// Fills the shared example HQL with the entity's simple class name.
			String hql = String.format(SQLUtil.getHQL("common.getEntityByExample"), entityClass.getSimpleName());
			List<String> params = new ArrayList<String>();
			// Without a sort term in the query string, export sorts by id descending; a null
			// queryConditions throws here and takes the catch path.
			if(!queryConditions.contains("sort")){
				queryConditions += "&sortName=id&sortOrder=desc";
			}
			hql = ExportUtil.packageHQL(queryConditions, params, hql);
			List<BaseMail> baseMailList = (List<BaseMail>) getDataSource(hql);
			i18nList(baseMailList);
			Map<String, String> map = new HashMap<String, String>();
			// Timestamp columns are exported in the dateLong format.
			map.put("commitTime", "dateLong");
			map.put("sendTime", "dateLong");
			Map<String, List<String>> conVerMap = new HashMap<String, List<String>>();
			List<String> listRet = new ArrayList<String>();
			// Maps stored ret codes to translated labels: 0 is success, 1 waiting, -1 failure and
			// -2 continue sending.
			listRet.add(PageUtil.i18n("0=${base_media_success}"));
			listRet.add(PageUtil.i18n("1=${base_media_waitSend}"));
			listRet.add(PageUtil.i18n("-1=${base_media_failure}"));
			listRet.add(PageUtil.i18n("-2=${base_media_continueSend}"));
			conVerMap.put("ret", listRet);
			return exportNew(baseMailList, map, conVerMap, null);
		}catch (Exception e) {
			// A failure is logged, reported as 400 and then rethrown, so the caller also sees the
			// error.
			retStr = "400";
			logger.error("", e);
			writerRetResult(retStr, msgStr);
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * Changes each entity in place: it translates retMessage and removes <br/> tags from content
	 * so the export shows plain text. A null or empty list is skipped.
	 */
	private void i18nList(List<BaseMail> list){
		if(list==null||list.size()==0) return;
		for(BaseMail bm:list){
			if(bm.getRetMessage()!=null)bm.setRetMessage(PageUtil.i18n(bm.getRetMessage()));
			if(bm.getContent()!=null)bm.setContent(bm.getContent().replaceAll("<br/>", ""));
		}
	}
	public BaseMail getBaseMail() {
		return baseMail;
	}
	public void setBaseMail(BaseMail baseMail) {
		this.baseMail = baseMail;
	}
	
}
