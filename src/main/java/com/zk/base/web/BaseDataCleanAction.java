/*
 * Reads and saves the data-clean settings held in BaseDataCleanInit.dataCleanMap, and runs a
 * single clean on demand. getConfigParam drops settings whose module is not licensed, localizes
 * their texts, groups them by XML file path into xmlMap, and records each group's localized view
 * name in xmlViewMap before passing both to the configuration view. edit compares the submitted
 * items with the loaded ones and rewrites scheduler XML only for items whose time or retention
 * changed. immediateClean sends the request either to a database clean or to a file clean.
 */
package com.zk.base.web;

import com.zk.base.biz.impl.BaseDataCleanBiz;
import com.zk.base.entity.BaseXmlDataClean;
import com.zk.base.init.BaseDataCleanInit;
import com.zk.base.util.BaseSystemFileCleanUtil;
import com.zk.common.aop.annotation.LogProp;
import com.zk.common.aop.annotation.LogRequest;
import com.zk.common.exception.ZKBusinessException;
import com.zk.common.guard.LicenseUtil;
import com.zk.common.util.PageUtil;
import com.zk.common.web.BaseAction;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;

@Controller
@Scope("prototype")
public class BaseDataCleanAction extends BaseAction {

	/**
	 * Bound from the request for edit. Null entries are skipped.
	 */
	private List<BaseXmlDataClean> dataCleanList = new ArrayList<BaseXmlDataClean>();

	@Autowired
	private BaseDataCleanBiz baseDataCleanBiz;

	/**
	 * 相同XML配置文件的Map，根据不同的XML保存不同的配置
	 */
	private Map<String, List<BaseXmlDataClean>> xmlMap;

	private Map<String, String> xmlViewMap = new HashMap<String, String>();

	public BaseDataCleanAction() {
		// Orders the groups by the number that BaseDataCleanInit.xmlAndTriggerNameMap holds for
		// each path, highest first. Every path used as a key therefore needs an entry in that map,
		// because both values are unboxed.
		xmlMap = new TreeMap<String, List<BaseXmlDataClean>>(new Comparator<String>() {
			@Override
			public int compare(String o1, String o2) {
				return BaseDataCleanInit.xmlAndTriggerNameMap.get(o2) - BaseDataCleanInit.xmlAndTriggerNameMap.get(o1);
			}
		});
	}

	/**
	 * 保存数据清除项配置
	 * @return
	 */
	@LogProp
	public String edit() {
		try {
			for (BaseXmlDataClean newDataClean : dataCleanList) {
				if (newDataClean != null) {
					// Items are matched to the loaded settings by id. A change to either time or
					// keptMonth calls updateSchedulerXml, and unchanged items write nothing.
					BaseXmlDataClean oldDataClean = BaseDataCleanInit.dataCleanMap.get(newDataClean.getId());
					if (!oldDataClean.getTime().equals(newDataClean.getTime())
							|| !oldDataClean.getKeptMonth().equals(newDataClean.getKeptMonth())) {
						baseDataCleanBiz.updateSchedulerXml(newDataClean);
					}
				}
			}
			retStr = "ok";
		} catch (Exception e) {
			// Failures are logged and reported as 400 instead of being thrown. The finally block
			// writes the result on both paths.
			retStr = "400";
			logger.error("exception", e);
		} finally {
			writerRetResult(retStr,msgStr);
		}
		return null;
	}

	/**
	 * 获取数据清除项配置
	 * @return
	 */
	public String getConfigParam() {
		try {
			int totalCount = 0;
			for (BaseXmlDataClean dataClean : BaseDataCleanInit.dataCleanMap.values()) {
				// 通过license控制显示不同的模块
				if (!LicenseUtil.getLicenseContext().isModuleLicensed(dataClean.getModule())) {
					continue;
				}
				// totalCount counts only the licensed items.
				totalCount++;
				// 资源国际化
				dataClean.setTextI18N(PageUtil.i18n(request, dataClean.getText()));
				dataClean.setImmeCleanTipI18N(PageUtil.i18n(request, dataClean.getImmeCleanTip()));
				// The first item seen for a path creates that path's list and looks up its
				// localized view name. Later items for the same path are only appended.
				if (xmlMap.containsKey(dataClean.getXmlFilePath())) {
					xmlMap.get(dataClean.getXmlFilePath()).add(dataClean);
				} else {
					List<BaseXmlDataClean> dataList = new ArrayList<BaseXmlDataClean>();
					dataList.add(dataClean);
					xmlMap.put(dataClean.getXmlFilePath(), dataList);

					String viewName = PageUtil.i18n(request,
							BaseDataCleanInit.xmlViewNameMap.get(dataClean.getXmlFilePath()));
					xmlViewMap.put(dataClean.getXmlFilePath(), viewName);
				}
			}
			// 非基础模块(dataClean.xml)总个数
			int noBaseCount = xmlMap.keySet().size() - 1;
			// 排序
			for (List<BaseXmlDataClean> list : xmlMap.values()) {
				// Each group is sorted by orderNumber, highest first. noBaseCount above is the
				// number of groups minus one: three paths give 2, and no licensed items give -1.
				Collections.sort(list, new Comparator<BaseXmlDataClean>() {
					@Override
					public int compare(BaseXmlDataClean o1, BaseXmlDataClean o2) {
						return o2.getOrderNumber() - o1.getOrderNumber();
					}
				});
			}

			// 保存到request中
			request.setAttribute("xmlMap", xmlMap);
			request.setAttribute("xmlViewMap", xmlViewMap);
			request.setAttribute("noBaseCount", noBaseCount);
			request.setAttribute("totalCount", totalCount);

		} catch (Exception e) {
			throw new ZKBusinessException("400", e);
		}

		return "setConfigurationParam";
	}

	/**
	 * 立即清理
	 */
	@LogRequest(requestParams = "tip")
	public String immediateClean() {
		String ret = "SUCCESS";
		try {
			// name chooses the target. columnName and keptMonth go to the database clean, while
			// the file clean receives only keptMonth.
			String keptMonth = request.getParameter("keptMonth");
			String name = request.getParameter("name");
			String columnName = request.getParameter("columnName");
			// 若name中不带_，则为文件清理
			if (name.contains("_")) {
				baseDataCleanBiz.execute(name, columnName, keptMonth);
			} else {
				BaseSystemFileCleanUtil.TomcatLogAndDbBackupClean(name, keptMonth);
			}
		} catch (Exception e) {
			throw new ZKBusinessException("400", e);
		}
		// SUCCESS is printed only when neither clean threw an exception.
		printWriter(ret);
		return null;
	}

	public List<BaseXmlDataClean> getDataCleanList() {
		return dataCleanList;
	}

	public void setDataCleanList(List<BaseXmlDataClean> dataCleanList) {
		this.dataCleanList = dataCleanList;
	}

}
