/*
 * Checks one fingerprint template against a list of candidate templates, either in-process through
 * the native Biokey bridge or through an external fingerprint service, and can also probe or clear
 * that service. EnvironmentUtil.useFingerService() chooses which engine is used. verifyTemplate
 * and templates are bound through their setters and unescaped before use. Each handler writes
 * retStr and msgStr and returns null.
 */
package com.zk.base.web;

import com.zk.base.util.BaseBioVerifyUtil;
import com.zk.common.exception.ZKBusinessException;
import com.zk.common.util.EnvironmentUtil;
import com.zk.common.util.EscapeUnescapeUtil;
import com.zk.common.web.BaseAction;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.sf.json.JSONObject;

import org.apache.commons.lang3.StringUtils;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;

import zk.jni.JavaToBiokey;

@Controller
@Scope("prototype")
public class BaseBioVerifyAction extends BaseAction {
	private String verifyTemplate;
	private String templates;

	/**
	 * 根据指纹模板，提取比对
	 * @return
	 */
	public String fpComparison() {
		// retStr stays "400" unless some candidate matches, in which case it becomes "ok".
		retStr = "400";
		String[] templateArray = new String[0];
		try {
			verifyTemplate = EscapeUnescapeUtil.transferredMeaning(verifyTemplate);
			templates = EscapeUnescapeUtil.transferredMeaning(templates);
			if (!StringUtils.isBlank(templates)) {
				// A bracketed list is cut down to the text between its first [" and "]. For
				// ["a","b"] the lazy group is a","b, which splits into a" and "b. Each element
				// then loses its quotes, giving a and b. Text without brackets is split on commas
				// as it is.
				if (templates.contains("[") && templates.contains("]")) {
					Pattern pattern = Pattern.compile("\\[\"(.*?)\"\\]");
					Matcher matcher = pattern.matcher(templates);
					if (matcher.find()) {
						templates = matcher.group(1);
					}
				}
				templateArray = templates.split(",");
			}
			String ret = "";
			boolean isExist = false;
			if (!EnvironmentUtil.useFingerService()) {
				JavaToBiokey.NativeToSetThreshold(10,10);
				// Candidates are tried in order, and the loop stops at the first native match.
				for (int i = 0; i < templateArray.length; i++) {
					String temp = templateArray[i].toString().replace("\"", "");
					
					boolean verifyRet = JavaToBiokey.NativeToProcess(temp, verifyTemplate);

					if (verifyRet) {
						isExist = true;
						break;
					}
				}
			} else {
				// The service path runs only when there is at least one candidate. A blank info()
				// reply then counts as an unreachable service and is reported as noFingerServer.
				String connRet = BaseBioVerifyUtil.info();
				if (templateArray.length > 0) {
					if (connRet != null && !"".equals(connRet.trim())) {
						for (int i = 0; i < templateArray.length; i++) {
							// Each request body is the probe template, then CRLF, then one
							// candidate with its quotes removed. A reply whose score is anything
							// other than "0" counts as a match.
							ret = BaseBioVerifyUtil.oneToOne(String.format("%s\r\n%s", verifyTemplate,
									templateArray[i].toString().replace("\"", "")).getBytes());
							if (!"".equals(ret)) {
								JSONObject retJson = JSONObject.fromObject(ret);
								if (retJson.containsKey("score") && !retJson.getString("score").equals("0")) {
									isExist = true;
									break;
								}
							}
						}
					}
					// 指纹服务连接不可用
					else {
						msgStr = "noFingerServer";
					}
				}
			}

			if (isExist) {
				retStr = "ok";
			}
		} catch (Exception e) {
			throw new ZKBusinessException("400", e);
		}
		writerRetResult(retStr, msgStr);
		// 返回null，是告诉struct frame work ，不需要转向结果页
		return null;
	}

	/**
	 * 获取指纹服务器连接
	 * @return
	 */
	public String getFingerServiceConn() {
		try {
			// The result is ok when info() returns a non-blank reply and 400 otherwise. Any
			// exception becomes a business exception.
			retStr = "400";
			String connRet = BaseBioVerifyUtil.info();
			logger.debug("-----------connRet:" + connRet);
			if (connRet != null && !"".equals(connRet.trim())) {
				retStr = "ok";
			}
		} catch (Exception e) {
			throw new ZKBusinessException("400", e);
		}
		// 返回null，是告诉struct frame work ，不需要转向结果页
		writerRetResult(retStr, msgStr);
		return null;
	}

	public String clearFPTemplate() {
		try {
			String ret = BaseBioVerifyUtil.clear();
			// Success is judged only by whether the reply JSON carries a count key.
			JSONObject retJson = JSONObject.fromObject(ret);
			if (retJson.containsKey("count")) {
				retStr = "ok";
			}
		} catch (Exception e) {
			throw new ZKBusinessException("400", e);
		}
		// 返回null，是告诉struct frame work ，不需要转向结果页
		writerRetResult(retStr, msgStr);
		return null;
	}
	
	public String getVerifyTemplate() {
		return verifyTemplate;
	}

	public void setVerifyTemplate(String verifyTemplate) {
		this.verifyTemplate = verifyTemplate;
	}

	public String getTemplates() {
		return templates;
	}

	public void setTemplates(String templates) {
		this.templates = templates;
	}
}
