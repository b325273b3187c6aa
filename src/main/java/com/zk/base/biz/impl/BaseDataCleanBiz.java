package com.zk.base.biz.impl;

import com.zk.base.entity.BaseXmlDataClean;
import com.zk.base.init.BaseDataCleanInit;
import com.zk.base.util.BaseSystemFileCleanUtil;
import com.zk.common.dao.generic.CommonGenericDao;
import com.zk.common.exception.ZKBusinessException;
import com.zk.common.util.ResourceUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.SAXReader;
import org.dom4j.io.XMLWriter;
import org.quartz.CronExpression;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.io.Resource;
import org.springframework.stereotype.Service;

/**
 * 数据清理: 按保留月数删除表中的旧数据或旧文件, 以及修改清理计划(modifyConf/scheduling-*.xml).
 */
@Service
public class BaseDataCleanBiz {

	private static Logger logger = Logger.getLogger(BaseDataCleanBiz.class);

	private static final String TOMCAT = "tomcat";

	private static final String DB_BACKUP = "dbbackup";

	/** 表名(可带schema)与列名只允许这些字符, 因为它们要拼进SQL */
	private static final Pattern TABLE_NAME = Pattern.compile("[A-Za-z_][A-Za-z0-9_]*(\\.[A-Za-z_][A-Za-z0-9_]*)?");

	private static final Pattern COLUMN_NAME = Pattern.compile("[A-Za-z_][A-Za-z0-9_]*");

	/** 执行时间 H[:m[:s]] */
	private static final Pattern TIME = Pattern.compile("\\d{1,2}(:\\d{1,2}){0,2}");

	@Autowired
	private CommonGenericDao commonGenericDao;

	/**
	 * 清理数据: name为tomcat/dbbackup时删除旧的日志/备份文件, 否则删除表name中columnName早于
	 * keptMonth个月(每月30天)的行. keptMonth为0时不删除.
	 * @param name 表名, 或tomcat/dbbackup
	 * @param columnName 时间列
	 * @param keptMonth 保留月数
	 */
	public void execute(String name, String columnName, String keptMonth) {
		if (TOMCAT.equals(name) || DB_BACKUP.equals(name)) {
			BaseSystemFileCleanUtil.TomcatLogAndDbBackupClean(name, keptMonth);
			return;
		}
		int months = parseKeptMonth(keptMonth);
		if (months == 0) {
			logger.info("data clean of " + name + " skipped: keptMonth is 0");
			return;
		}
		if (name == null || !TABLE_NAME.matcher(name).matches() || columnName == null
				|| !COLUMN_NAME.matcher(columnName).matches()) {
			throw new ZKBusinessException("illegal data clean table or column: " + name + "." + columnName);
		}
		String[] sqls = BaseSystemFileCleanUtil.getSqlFromXml(name, columnName, String.valueOf(months));
		if (StringUtils.isBlank(sqls[0])) {
			logger.warn("data clean of " + name + " skipped: no clean SQL for this database");
			return;
		}
		if (StringUtils.isNotBlank(sqls[1])) {
			List<?> result = commonGenericDao.findBySQL(sqls[1]);
			long count = result.isEmpty() || result.get(0) == null ? 0 : ((Number) result.get(0)).longValue();
			if (count == 0) {
				logger.info("data clean of " + name + ": nothing older than " + months + " month(s)");
				return;
			}
			logger.info("data clean of " + name + ": " + count + " row(s) older than " + months + " month(s)");
		}
		int deleted = commonGenericDao.excuteSQL(sqls[0]);
		logger.info("data clean of " + name + ": " + deleted + " row(s) deleted");
	}

	/**
	 * 保存修改后的执行时间和保留月数: 写回该项所在的scheduling xml(执行时间同时改写cronExpression的
	 * 秒、分、时), 更新内存中的配置, 并按新的cron表达式重排定时任务.
	 * @param newDataClean 页面提交的配置项, 需要id, time, keptMonth
	 */
	public synchronized void updateSchedulerXml(BaseXmlDataClean newDataClean) {
		String id = newDataClean.getId();
		BaseXmlDataClean oldDataClean = BaseDataCleanInit.dataCleanMap.get(id);
		if (oldDataClean == null) {
			oldDataClean = BaseDataCleanInit.hiddenDataCleanMap.get(id);
		}
		if (oldDataClean == null) {
			throw new ZKBusinessException("unknown data clean item: " + id);
		}
		String newTime = StringUtils.trimToNull(newDataClean.getTime());
		if (newTime != null && !TIME.matcher(newTime).matches()) {
			throw new ZKBusinessException("illegal data clean time: " + newTime);
		}
		String newKeptMonth = StringUtils.trimToNull(newDataClean.getKeptMonth());
		if (newKeptMonth != null) {
			newKeptMonth = String.valueOf(parseKeptMonth(newKeptMonth));
		}

		File xmlFile = findXmlFile(oldDataClean.getXmlFilePath());
		Document document = readXml(xmlFile);
		Element bean = findBean(document.getRootElement(), id);
		if (bean == null) {
			throw new ZKBusinessException("data clean item " + id + " not found in " + xmlFile);
		}

		String newCron = null;
		Element cronElement = bean.element("cronExpression");
		if (newTime != null && cronElement != null) {
			newCron = toCron(newTime, cronElement.getTextTrim());
			cronElement.setText(newCron);
		}
		Element dataCleanElement = bean.element("dataClean");
		if (dataCleanElement != null) {
			if (newTime != null) {
				setProperty(dataCleanElement, "time", newTime);
			}
			if (newKeptMonth != null) {
				setProperty(dataCleanElement, "keptMonth", newKeptMonth);
			}
		}
		writeXml(document, xmlFile);

		// 定时任务执行时从内存中的配置取保留月数
		if (newTime != null) {
			oldDataClean.setTime(newTime);
		}
		if (newKeptMonth != null) {
			oldDataClean.setKeptMonth(newKeptMonth);
		}
		if (newCron != null) {
			BaseDataCleanInit.resetTrigger(id, newCron);
		}
		logger.info("data clean item " + id + " updated: time=" + newTime + ", keptMonth=" + newKeptMonth);
	}

	private int parseKeptMonth(String keptMonth) {
		try {
			int months = Integer.parseInt(StringUtils.trimToEmpty(keptMonth));
			if (months >= 0) {
				return months;
			}
		} catch (NumberFormatException e) {
			// 下面抛出
		}
		throw new ZKBusinessException("illegal keptMonth: " + keptMonth);
	}

	/**
	 * 执行时间H[:m[:s]]换入原cron表达式的秒、分、时, 其余字段保留; 原表达式不可用时为每天执行
	 */
	private String toCron(String time, String oldCron) {
		String[] parts = time.split(":");
		int hour = Integer.parseInt(parts[0]);
		int minute = parts.length > 1 ? Integer.parseInt(parts[1]) : 0;
		int second = parts.length > 2 ? Integer.parseInt(parts[2]) : 0;
		if (hour > 23 || minute > 59 || second > 59) {
			throw new ZKBusinessException("illegal data clean time: " + time);
		}
		String rest = "* * ?";
		String[] oldFields = StringUtils.split(StringUtils.trimToEmpty(oldCron));
		if (oldFields.length >= 6 && CronExpression.isValidExpression(oldCron.trim())) {
			rest = StringUtils.join(oldFields, " ", 3, oldFields.length);
		}
		String cron = second + " " + minute + " " + hour + " " + rest;
		if (!CronExpression.isValidExpression(cron)) {
			throw new ZKBusinessException("illegal cron expression: " + cron);
		}
		return cron;
	}

	/**
	 * 启动时载入的同名配置文件(类路径中第一个可写的文件)
	 */
	private File findXmlFile(String fileName) {
		for (Resource resource : ResourceUtil.loadResources(BaseDataCleanInit.XML_DIRECTORY)) {
			if (fileName != null && fileName.equals(resource.getFilename())) {
				try {
					File file = resource.getFile();
					if (file.isFile() && file.canWrite()) {
						return file;
					}
				} catch (Exception e) {
					logger.warn("scheduling xml " + resource + " is not a writable file", e);
				}
			}
		}
		throw new ZKBusinessException("scheduling xml not found: " + fileName);
	}

	private Document readXml(File file) {
		try {
			SAXReader reader = new SAXReader();
			// 禁止解析外部实体
			reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			return reader.read(file);
		} catch (Exception e) {
			throw new ZKBusinessException("read " + file + " failed", e);
		}
	}

	private void writeXml(Document document, File file) {
		OutputFormat format = new OutputFormat();
		format.setEncoding("UTF-8");
		OutputStream out = null;
		try {
			out = new FileOutputStream(file);
			XMLWriter writer = new XMLWriter(out, format);
			writer.write(document);
			writer.flush();
		} catch (Exception e) {
			throw new ZKBusinessException("write " + file + " failed", e);
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (Exception e) {
					logger.warn("close " + file + " failed", e);
				}
			}
		}
	}

	/** 任意层级下id为beanId的bean元素 */
	private Element findBean(Element element, String beanId) {
		if ("bean".equals(element.getName()) && beanId.equals(element.attributeValue("id"))) {
			return element;
		}
		for (Object child : element.elements()) {
			Element found = findBean((Element) child, beanId);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** dataClean下name属性为propertyName的子元素的文本; 没有时新增<property name=".."> */
	private void setProperty(Element dataCleanElement, String propertyName, String value) {
		for (Object child : dataCleanElement.elements()) {
			Element property = (Element) child;
			if (propertyName.equals(property.attributeValue("name"))) {
				property.setText(value);
				return;
			}
		}
		dataCleanElement.addElement("property").addAttribute("name", propertyName).setText(value);
	}
}
