/*
 * Schedules one daily Quartz job on the default scheduler at the time of day given in
 * base.dbBackupStartTime. When the job fires, BaseDbBackupJobImp runs the backup only on days that
 * isRightDate accepts and saves a BaseDbBackup record of the outcome. init does not start the
 * scheduler, so the job fires only once the shared default scheduler is started, as
 * BaseDataCleanInit.init does.
 */
package com.zk.base.init;

import com.zk.auth.entity.AuthUser;
import com.zk.base.entity.BaseDbBackup;
import com.zk.base.entity.BaseSysParam;
import com.zk.base.util.BaseDbBackupUtil;
import com.zk.common.bean.InitRunnable;
import com.zk.common.biz.generic.ICommonGenericBiz;
import com.zk.common.util.ApplicationContextUtil;
import com.zk.common.util.EncrypAESUtil;
import com.zk.common.util.PropertiesUtil;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.log4j.Logger;
import org.quartz.CronScheduleBuilder;
import org.quartz.CronTrigger;
import org.quartz.Job;
import org.quartz.JobBuilder;
import org.quartz.JobDetail;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.quartz.Scheduler;
import org.quartz.TriggerBuilder;
import org.quartz.impl.StdSchedulerFactory;

public class BaseDbBackupInit implements InitRunnable {

	private static Logger logger = Logger.getLogger(BaseDbBackupInit.class);
	private Scheduler scheduler;

	private static ICommonGenericBiz commonGenericBiz;
	
	public void init() {
		try {
			// 定时任务调用
			if(ApplicationContextUtil.isWebEnv()){
				scheduler = StdSchedulerFactory.getDefaultScheduler();
				String dbBackupStartTime = PropertiesUtil.getValue("base.dbBackupStartTime");
				// The setting is read as date and time separated by a space, with H:M:S after the
				// space. The time fields are reversed into seconds, minutes and hours, so a time
				// part 02:30:00 gives cron 00 30 02 * * ?, which fires every day at 02:30:00.
				String[] timeParts = dbBackupStartTime.split(" ")[1].split(":");
				// 由开始时间的时分秒生成每天执行的cron表达式
				String cronExpression = timeParts[2] + " " + timeParts[1] + " " + timeParts[0] + " * * ?";
	
				// 定义这个任务
				JobDetail jobDetail = JobBuilder.newJob(BaseDbBackupJobImp.class).withIdentity("dbBackupPlanTime", "DEFAULT").build();
	
				CronScheduleBuilder scheduleBuilder = CronScheduleBuilder.cronSchedule(cronExpression);
				// 安装触发器
				CronTrigger trigger = TriggerBuilder.newTrigger().withIdentity("dbBackupPlanTime", "DEFAULT")
						.withSchedule(scheduleBuilder).build();
				scheduler.scheduleJob(jobDetail, trigger);
			}else{
				logger.warn("no web env, don't init BaseDbBackup");
			}
		} catch (Exception e) {
			logger.error("", e);
		}
	}

	// 定时调用的类
	public static class BaseDbBackupJobImp implements Job {

		@Override
		public void execute(JobExecutionContext context) throws JobExecutionException {
			try {
				short result = 3;
				// 判断此时时间是否要备份，根据系统参数中开始日期，备份间隔天数判断
				if(!isRightDate()){
					return;
				}
				//判断数据库备份路径是否存在，不存在则创建；
				BaseDbBackupUtil.getInstallBackPath();
				// result becomes 1 on success or 2 on failure, and only a success updates
				// base.lastdbBackupTime.
				if (BaseDbBackupUtil.dbBackUp("")) {
					result = 1;
					//在系统参数中存放上次数据库备份的记录的时间
					SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					PropertiesUtil.setProperty("base.lastdbBackupTime", sf.format(new Date()));
				} else {
					result = 2;
				}
				// 备份完之后记录表记录
				BaseDbBackup dbBackupNew = new BaseDbBackup();
				Date date = new Date();
				dbBackupNew.setStartTime(new Timestamp(date.getTime()));
				dbBackupNew.setIsImme(false);
				String version = "";
				commonGenericBiz = (ICommonGenericBiz) ApplicationContextUtil.getContext().getBean("commonGenericBiz");
				// The user attached to the record is the AuthUser with id 1, or null if there is
				// none.
				Object user = commonGenericBiz.get(AuthUser.class, 1);
				dbBackupNew.setUser(user == null?null:(AuthUser)user);
				BaseSysParam sysParam = commonGenericBiz.get(BaseSysParam.class, "paramName", "databaseVersion");
				if (sysParam != null) {
					// The version stays empty when the databaseVersion parameter is missing.
					version = EncrypAESUtil.decryptToString(sysParam.getParamValue());
				}
				dbBackupNew.setDbVersion(version);
				dbBackupNew.setBackupResult(result);
				dbBackupNew.setBackupPath(BaseDbBackupUtil.getDbBackupPath());
				commonGenericBiz.save(dbBackupNew);
			} catch (Exception e) {
				logger.error("", e);
			}
		}
	}
	
	/**
	 * 根据系统参数中开始日期，备份间隔天数判断是否要备份
	 */
	private static boolean isRightDate() throws Exception{
		String dbBackupStartTime = PropertiesUtil.getValue("base.dbBackupStartTime");
		String dbBackupIntervalTime = PropertiesUtil.getValue("base.dbBackupIntervalTime");
		String date = dbBackupStartTime.split(" ")[0];
		Date currentDate = new Date();
		SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
		Date targetDate = sf.parse(date);
		//比较当前日期和备份开始日期，若当前日期早，则直接return
		if(currentDate.before(targetDate)){
			return false;
		}
		//否则判断当前日期与开始日期相差的天数是否为备份间隔天数的整数倍，是则返回true
		long day = (currentDate.getTime()-targetDate.getTime())/(24*60*60*1000);
		if(day%Long.parseLong(dbBackupIntervalTime)==0){
			return true;
		}else{
			return false;
		}
	}
}
