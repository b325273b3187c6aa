// Stand-in for the chart library's timer helper: lists the Quartz triggers of the default
// scheduler (the one the module's jobs are scheduled on) and lets a cron trigger get a new
// expression.
package com.zk.echarts.util;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.quartz.CronScheduleBuilder;
import org.quartz.CronTrigger;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.Trigger;
import org.quartz.TriggerKey;
import org.quartz.impl.StdSchedulerFactory;
import org.quartz.impl.matchers.GroupMatcher;

public final class EchartsTimerUtil {

    /**
     * One map per trigger, filled by initModuleName(). Keys: triggerName, cronExpression ("" for
     * non-cron triggers), description, moduleName, state, nextFireTime ("yyyy-MM-dd HH:mm:ss" or
     * ""). All values are non-null strings; the maps may be changed in place by callers (the timer
     * page localises them).
     */
    public static final List<Map<String, String>> timerList = new CopyOnWriteArrayList<Map<String, String>>();

    private EchartsTimerUtil() {
    }

    /**
     * Rebuilds timerList from the triggers of the default scheduler. The module name of a timer is
     * the "moduleName" entry of the trigger's job data, or else the trigger group.
     */
    public static synchronized void initModuleName() {
        List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            Scheduler scheduler = StdSchedulerFactory.getDefaultScheduler();
            for (TriggerKey key : scheduler.getTriggerKeys(GroupMatcher.anyTriggerGroup())) {
                Trigger trigger = scheduler.getTrigger(key);
                if (trigger == null)
                    continue;
                Map<String, String> row = new LinkedHashMap<String, String>();
                row.put("triggerName", key.getName());
                row.put("cronExpression", trigger instanceof CronTrigger ? nvl(((CronTrigger) trigger).getCronExpression()) : "");
                row.put("description", nvl(trigger.getDescription()));
                Object moduleName = trigger.getJobDataMap() == null ? null : trigger.getJobDataMap().get("moduleName");
                row.put("moduleName", moduleName == null ? key.getGroup() : moduleName.toString());
                row.put("state", String.valueOf(scheduler.getTriggerState(key)));
                Date next = trigger.getNextFireTime();
                row.put("nextFireTime", next == null ? "" : format.format(next));
                rows.add(row);
            }
        } catch (SchedulerException e) {
            throw new IllegalStateException("Cannot read the scheduler triggers", e);
        }
        timerList.clear();
        timerList.addAll(rows);
    }

    /**
     * Gives the cron trigger with this name (any group) of the default scheduler a new cron
     * expression and reschedules it from now. Nothing happens when the expression is the same
     * apart from letter case.
     *
     * @throws IllegalArgumentException when the name or expression is blank, the expression is
     *                                  invalid, or no cron trigger has the name
     * @throws IllegalStateException    when the scheduler fails
     */
    public static synchronized void resetTrigger(String triggerName, String cronExpression) {
        if (triggerName == null || triggerName.trim().isEmpty())
            throw new IllegalArgumentException("No trigger name");
        if (cronExpression == null || cronExpression.trim().isEmpty())
            throw new IllegalArgumentException("No cron expression");
        String cron = cronExpression.trim();
        try {
            Scheduler scheduler = StdSchedulerFactory.getDefaultScheduler();
            for (TriggerKey key : scheduler.getTriggerKeys(GroupMatcher.anyTriggerGroup())) {
                if (!key.getName().equals(triggerName))
                    continue;
                Trigger trigger = scheduler.getTrigger(key);
                if (!(trigger instanceof CronTrigger))
                    continue;
                CronTrigger cronTrigger = (CronTrigger) trigger;
                if (cron.equalsIgnoreCase(cronTrigger.getCronExpression()))
                    return;
                CronScheduleBuilder schedule;
                try {
                    schedule = CronScheduleBuilder.cronSchedule(cron);
                } catch (RuntimeException e) {
                    throw new IllegalArgumentException("Invalid cron expression: " + cron, e);
                }
                Trigger replacement = cronTrigger.getTriggerBuilder().withIdentity(key).startAt(new Date())
                        .withSchedule(schedule).build();
                scheduler.rescheduleJob(key, replacement);
                return;
            }
        } catch (SchedulerException e) {
            throw new IllegalStateException("Cannot reschedule trigger " + triggerName, e);
        }
        throw new IllegalArgumentException("No cron trigger named: " + triggerName);
    }

    private static String nvl(String s) {
        return s == null ? "" : s;
    }
}
