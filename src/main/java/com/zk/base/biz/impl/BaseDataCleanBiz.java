/*
 * Runs data-clean jobs and changes their schedules. execute either hands file cleaning to
 * BaseSystemFileCleanUtil or, for a table, gets a pair of SQL statements built from the table,
 * column and kept months, counts the matching rows and deletes them only when there are any.
 * updateSchedulerXml rewrites the matching bean in its scheduling XML file, then updates the
 * in-memory entry in BaseDataCleanInit.dataCleanMap and resets its trigger, so the file, memory
 * and scheduler end up with the same time.
 */
package com.zk.base.biz.impl;

import com.zk.base.entity.BaseXmlDataClean;
import com.zk.base.init.BaseDataCleanInit;
import com.zk.base.util.BaseSystemFileCleanUtil;
import com.zk.common.dao.generic.CommonGenericDao;
import com.zk.common.exception.ZKBusinessException;
import com.zk.common.util.ResourceUtil;

import java.io.File;
import java.io.FileOutputStream;

import org.apache.log4j.Logger;
import org.dom4j.Document;
import org.dom4j.Element;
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

	/** 表名与列名要拼进SQL, 只允许这些字符 */
	private static final String NAME = "[A-Za-z_][A-Za-z0-9_]*";

	@Autowired
	private CommonGenericDao commonGenericDao;

	/**
	 * 清理数据: name为tomcat/dbbackup时删除旧的日志/备份文件, 否则删除表name中columnName早于keptMonth个月(每月30天)的行
	 */
	public void execute(String name, String columnName, String keptMonth) {
		// The names tomcat and dbbackup choose file cleaning and skip the name checks below.
		if ("tomcat".equals(name) || "dbbackup".equals(name)) {
			BaseSystemFileCleanUtil.TomcatLogAndDbBackupClean(name, keptMonth);
			return;
		}
		// Both names must match NAME; for example, base_op_log passes, but a name containing a
		// space, dot or quote throws before any SQL is built. A null name throws
		// NullPointerException here.
		if (!name.matches(NAME) || !columnName.matches(NAME)) {
			throw new ZKBusinessException("illegal table or column: " + name + "." + columnName);
		}
		// As used below, index 1 holds the count query and index 0 holds the delete statement.
		String[] sqls = BaseSystemFileCleanUtil.getSqlFromXml(name, columnName, keptMonth);
		// The first column of the first row is read as the count; casting to Number accepts
		// whichever numeric type the query returns.
		long count = ((Number) commonGenericDao.findBySQL(sqls[1]).get(0)).longValue();
		if (count > 0) {
			commonGenericDao.excuteSQL(sqls[0]);
		}
		// The logged count is the one read before the delete, not the number of rows the delete
		// actually removed.
		logger.info("data clean of " + name + ": " + count + " row(s) older than " + keptMonth + " month(s) deleted");
	}

	/**
	 * 把执行时间和保留月数写回该项的scheduling xml(执行时间也写入cronExpression), 更新内存中的配置并重排定时任务
	 */
	public synchronized void updateSchedulerXml(BaseXmlDataClean newDataClean) throws Exception {
		// An unknown id gives a null dataClean, and the getXmlFilePath call below then throws.
		BaseXmlDataClean dataClean = BaseDataCleanInit.dataCleanMap.get(newDataClean.getId());
		// Parsing to int and back normalises the value, for example "06" becomes "6"; a value that
		// is not a number throws NumberFormatException.
		String keptMonth = String.valueOf(Integer.parseInt(newDataClean.getKeptMonth()));
		String[] timeArr = newDataClean.getTime().split(":");
		// The time is read as hh:mm:ss and turned into a daily Quartz cron of seconds, minutes and
		// hours; for example, 02:30:00 gives "00 30 02 * * ?". Fewer than three parts throws
		// ArrayIndexOutOfBoundsException.
		String cronExpression = timeArr[2] + " " + timeArr[1] + " " + timeArr[0] + " * * ?";
		// Out-of-range values such as 25:00:00 fail Quartz validation here, before the file is
		// touched.
		if (!CronExpression.isValidExpression(cronExpression)) {
			throw new ZKBusinessException("illegal time: " + newDataClean.getTime());
		}
		File xmlFile = null;
		// The last resource whose file name equals the entry's xmlFilePath is used; getFile only
		// works when the resource is on the file system, not inside a jar.
		for (Resource resource : ResourceUtil.loadResources(BaseDataCleanInit.XML_DIRECTORY)) {
			if (resource.getFilename().equals(dataClean.getXmlFilePath())) {
				xmlFile = resource.getFile();
			}
		}
		Document doc = new SAXReader().read(xmlFile);
		// Only the bean element with the matching id is changed: its cronExpression child and the
		// time and keptMonth properties under dataClean are rewritten, and other properties are
		// kept.
		for (Object bean : doc.getRootElement().elements("bean")) {
			if (dataClean.getId().equals(((Element) bean).attributeValue("id"))) {
				((Element) bean).element("cronExpression").setText(cronExpression);
				for (Object property : ((Element) bean).element("dataClean").elements("property")) {
					String name = ((Element) property).attributeValue("name");
					if ("time".equals(name)) {
						((Element) property).setText(newDataClean.getTime());
					} else if ("keptMonth".equals(name)) {
						((Element) property).setText(keptMonth);
					}
				}
			}
		}
		// The file is overwritten in place, and try-with-resources closes the stream even when
		// writing fails.
		try (FileOutputStream out = new FileOutputStream(xmlFile)) {
			XMLWriter writer = new XMLWriter(out);
			writer.write(doc);
			writer.flush();
		}
		// The in-memory copy changes only after the file write has returned without an exception.
		dataClean.setTime(newDataClean.getTime());
		dataClean.setKeptMonth(keptMonth);
		// The scheduled job is re-timed with the same cron expression that was written to the
		// file.
		BaseDataCleanInit.resetTrigger(dataClean.getId(), cronExpression);
	}
}
