/*
 * Wraps a Quartz Scheduler so a cron trigger's schedule can be changed at runtime. init takes the
 * default scheduler from StdSchedulerFactory, or setScheduler supplies one. Either must happen
 * before execute or resetJob, which both look triggers up by name in the "DEFAULT" group. resetJob
 * rebuilds and reschedules the trigger only when the new cron expression differs from the stored
 * one.
 */
package com.zk.base.util;

import org.apache.log4j.Logger;
import org.quartz.CronScheduleBuilder;
import org.quartz.CronTrigger;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.TriggerKey;
import org.quartz.impl.StdSchedulerFactory;

/**
 * quartz定时任务，可动态修改触发器的cron表达式
 *
 */
public class BaseSchedulerQuertz {
    private Logger log = Logger.getLogger(getClass());
    private Scheduler scheduler;

    public void init(){
        try {
            scheduler = StdSchedulerFactory.getDefaultScheduler();
        } catch (SchedulerException e) {
            // Scheduler creation failure is rethrown unchecked, so startup fails instead of
            // leaving scheduler null.
            throw new RuntimeException(e);
        }
    }
    public void execute(String target) {
        CronTrigger trigger = null;
        try {
            TriggerKey triggerKey = TriggerKey.triggerKey(target, "DEFAULT");
            trigger = (CronTrigger) scheduler.getTrigger(triggerKey);
        } catch (SchedulerException e) {
            log.error("", e);
        }
        // 查找失败或没有该触发器时直接返回
        if (trigger == null) {
            return;
        }
        String originConExpression = trigger.getCronExpression();
        if (originConExpression.equals("* * * * * ?")) {
            return;
        }
    }

    public void resetJob(String cronExpression, String target) throws Exception {
        TriggerKey triggerKey = TriggerKey.triggerKey(target, "DEFAULT");
        // A trigger stored under this key that is not a CronTrigger makes this cast throw
        // ClassCastException.
        CronTrigger trigger = (CronTrigger) scheduler.getTrigger(triggerKey);
        if (trigger == null) {
            log.warn("trigger no exists:" + target);
            return;
        }
        String originConExpression = trigger.getCronExpression();
        // The comparison ignores case, so "0 0 1 ? * MON" and "0 0 1 ? * mon" count as equal and
        // nothing is rescheduled.
        if (!originConExpression.equalsIgnoreCase(cronExpression)) {
            // An invalid cron expression throws here, before the stored trigger is touched.
            CronScheduleBuilder scheduleBuilder = CronScheduleBuilder.cronSchedule(cronExpression);
            // 重新构建触发器
            trigger = trigger.getTriggerBuilder().withIdentity(triggerKey)  
                    .withSchedule(scheduleBuilder).build();  
            // The rebuilt trigger keeps the old key and job, so rescheduleJob replaces it in
            // place.
            scheduler.rescheduleJob(triggerKey, trigger);
        }
    }

    public Scheduler getScheduler() {
        return scheduler;
    }

    public void setScheduler(Scheduler scheduler) {
        this.scheduler = scheduler;
    }

}
