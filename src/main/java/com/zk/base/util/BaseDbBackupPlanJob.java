/*
 * Changes the schedule of an existing Quartz cron trigger for the database backup plan through the
 * default scheduler, and only when the cron expression differs from the current one.
 */
package com.zk.base.util;

import java.util.Date;

import org.apache.log4j.Logger;
import org.quartz.CronScheduleBuilder;
import org.quartz.CronTrigger;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.TriggerKey;
import org.quartz.impl.StdSchedulerFactory;

/**
 * 数据库备份计划Job
 * 
 */
public class BaseDbBackupPlanJob {

	/**
	 * Obtained when the object is built; if StdSchedulerFactory throws, the error is logged and
	 * this field holds null.
	 */
	private Scheduler scheduler = getScheduler();
	private static Logger log = Logger.getLogger(BaseDbBackupPlanJob.class);

	/**
	 * 获取调度
	 * 
	 * @return Scheduler
	 */
	private Scheduler getScheduler() {
		try {
			return StdSchedulerFactory.getDefaultScheduler();
		} catch (SchedulerException e) {
			log.error("", e);
			return null;
		}
	}

	/**
	 * 重设Quartz Job
	 * 
	 * @param cronExpression
	 *            String
	 * @throws Exception
	 */
	public void resetJob(String cronExpression) throws Exception {
		TriggerKey triggerKey = TriggerKey.triggerKey("dbBackupPlanTime", "DEFAULT");
		// Expects a cron trigger under key dbBackupPlanTime in group DEFAULT to be registered
		// already; this method only replaces its schedule.
		CronTrigger trigger = (CronTrigger) scheduler.getTrigger(triggerKey);
		
		// 原始表达式
		String originConExpression = trigger.getCronExpression();
		// The comparison ignores case, so the same expression written in other letter case causes
		// no reschedule; a changed one gets a new trigger with the same key, starting now.
		if (!originConExpression.equalsIgnoreCase(cronExpression)) {
			// 表达式调度构建器
			CronScheduleBuilder scheduleBuilder = CronScheduleBuilder.cronSchedule(cronExpression);

			// 按新的trigger重新设置job执行
			trigger = trigger.getTriggerBuilder().withIdentity(triggerKey).startAt(new Date()).withSchedule(scheduleBuilder).build();
			scheduler.rescheduleJob(triggerKey, trigger);
		}
	}

}
