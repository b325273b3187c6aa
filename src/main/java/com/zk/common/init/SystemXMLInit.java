/*
 * Finds every conf/system-*.xml on the classpath and turns each into a SystemBean. The code comes
 * from the file name and the sort value from the root element's sort attribute. The list is sorted
 * ascending by sort and cached in a static field on first access.
 */
package com.zk.common.init;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.log4j.Logger;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.springframework.core.io.Resource;

import com.zk.common.util.ResourceUtil;

/**
 * 各模块的conf/system-<模块>.xml, 按根元素的sort属性排序
 */
public class SystemXMLInit {

	private static Logger logger = Logger.getLogger(SystemXMLInit.class);

	private static List<SystemBean> systemList;

	public static class SystemBean {

		private String code;

		private int sort;

		public String getCode() {
			return code;
		}
	}

	/**
	 * Synchronized lazy load. The first call builds the list and every later call returns the same
	 * cached list, even if reading failed part way.
	 */
	public static synchronized List<SystemBean> getSystemList() {
		if (systemList == null) {
			List<SystemBean> list = new ArrayList<SystemBean>();
			try {
				for (Resource resource : ResourceUtil.loadResources("classpath*:conf/system-*.xml")) {
					Element root = new SAXReader().read(resource.getInputStream()).getRootElement();
					SystemBean bean = new SystemBean();
					String name = resource.getFilename();
					// Example: "system-base.xml" gives code "base".
					bean.code = name.substring("system-".length(), name.length() - ".xml".length());
					// A missing sort attribute counts as 0. A non-numeric value throws, and the
					// outer catch then stops reading the remaining files; beans already read are
					// kept.
					bean.sort = Integer.parseInt(root.attributeValue("sort", "0"));
					list.add(bean);
				}
			} catch (Exception e) {
				logger.error("read system xml failed", e);
			}
			// The sort is stable, so files with equal sort values keep the order in which the
			// resources were found.
			Collections.sort(list, new Comparator<SystemBean>() {
				@Override
				public int compare(SystemBean a, SystemBean b) {
					return a.sort - b.sort;
				}
			});
			systemList = list;
		}
		return systemList;
	}
}
