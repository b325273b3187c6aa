/*
 * Serves the database backup screens: running a backup now, scheduling a daily backup plan,
 * deleting backup records and working out when the next planned backup falls. immeBackup and
 * planBackup both need a current user and then run isBackup. isBackup sets retStr and msgStr and
 * returns null when the environment, backup path or database version is missing, and the callers
 * stop on that null. Each action's finally block sends the inherited retStr and msgStr through
 * writerRetResult. The plan's start time and day interval live in the properties
 * base.dbBackupStartTime and base.dbBackupIntervalTime, which planBackup writes and getStartTime
 * reads before handing them to setNextTime.
 */
package com.zk.base.web;

import com.zk.auth.entity.AuthUser;
import com.zk.base.biz.IBaseDbBackupBiz;
import com.zk.base.biz.IBaseSysParamBiz;
import com.zk.base.entity.BaseDbBackup;
import com.zk.base.entity.BaseSysParam;
import com.zk.base.util.BaseDbBackupPlanJob;
import com.zk.base.util.BaseDbBackupUtil;
import com.zk.common.aop.annotation.LogProp;
import com.zk.common.aop.annotation.LogRequest;
import com.zk.common.auth.IAuthInfo;
import com.zk.common.exception.ZKBusinessException;
import com.zk.common.util.DateTransUtils;
import com.zk.common.util.EncrypAESUtil;
import com.zk.common.util.PropertiesUtil;
import com.zk.common.web.CrudAction;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;

/**
 * Prototype scope makes Spring build a new instance for each lookup, so the per-call fields
 * retStr, msgStr and dbBackup are not shared between requests.
 */
@Controller
@Scope("prototype")
public class BaseDbBackupAction extends CrudAction<BaseDbBackup, IBaseDbBackupBiz> {
	
	/**
	 * Milliseconds in one day (86400 s × 1000); it is used to split millisecond
	 * differences into whole days.
	 */
	private final static long MILLIS_PER_DAY = 86400 * 1000;
	
	/**
	 * Only the accessors at the end of the class read or write this field.
	 */
	private BaseDbBackup dbBackup = new BaseDbBackup();
	
	/**
	 * Receives the daily cron expression built in planBackup through resetJob.
	 */
	@Autowired
	private BaseDbBackupPlanJob baseDbBackupPlanJob;
	
	/**
	 * Used in immeBackup to read the encrypted databaseVersion parameter stored with each backup
	 * record.
	 */
	@Autowired
	private IBaseSysParamBiz baseSysParamBiz;
	
	@Autowired
	private IAuthInfo authInfo;

	/**
	 * 即时备份
	 * @return
	 */
	@LogProp
	public String immeBackup() {
		// 获取当前登录用户
		AuthUser user = this.authInfo.getCurrentUser();
		// The return comes before the try, so with no user nothing at all is written to the
		// response.
		if (user == null) {
			return null;
		}
		try {
			// 获取数据库安装路径和备份路径
			BaseDbBackupUtil.getInstallBackPath();
			String backResult = this.isBackup();
			// A null result means isBackup has already set the error code and message; the finally
			// block still runs and sends them.
			if (backResult == null) {
				return null;
			}
			// 执行备份
			short result = 3;
			// The saved backupResult is 1 on success and 2 on failure; the initial 3 is always
			// overwritten by one of the two branches.
			if (BaseDbBackupUtil.dbBackUp("")) {
				retStr = "ok";
				msgStr = "${base_db_backupSuccess}";
				result = 1;
			} else {
				// The failure reason comes from the static BaseDbBackupUtil.tip text; a tip
				// matching none of the three leaves retStr and msgStr as they were before the
				// call.
				if (BaseDbBackupUtil.tip.equals("cmd fail!")) {
					retStr = "400";
					msgStr = "${base_db_cmdCommandFail}";
				}
				if (BaseDbBackupUtil.tip.equals("backfile not exist")) {
					retStr = "500";
					msgStr = "${base_db_backupFileNotExist}";
				}
				if (BaseDbBackupUtil.tip.equals("backup path not exist")) {
					retStr = "500";
					msgStr = "${base_db_backupPathNoExist}";
				}
				result = 2;
			}
			// 记录日志
			BaseDbBackup dbBackupNew = new BaseDbBackup();
			// A record is saved whether the backup succeeded or failed.
			dbBackupNew.setUser(user);
			Date date = new Date();
			// The time taken is the moment after dbBackUp returned, not the moment the backup
			// began.
			dbBackupNew.setStartTime(new Timestamp(date.getTime()));
			dbBackupNew.setIsImme(true);
			dbBackupNew.setBackupResult(result);
			String version = "";
			// The version is stored AES-encrypted and decrypted here; it stays empty when the
			// parameter row is missing.
			BaseSysParam sysParam = baseSysParamBiz.findUniqueByProperty("paramName", "databaseVersion");
			if (sysParam != null) {
				version = EncrypAESUtil.decryptToString(sysParam.getParamValue());
			}
			dbBackupNew.setDbVersion(version);
			
			dbBackupNew.setBackupPath(BaseDbBackupUtil.getDbBackupPath());
			// If this save throws, the catch replaces an "ok" result with 400, even after a
			// successful backup.
			biz.save(dbBackupNew);
		} catch (Exception e) {
			// Any exception ends here, and the finally block then writes this generic failure.
			retStr = "400";
			msgStr = "${common_op_failed}";
			logger.error("exception", e);
			return null;
		} finally {
			this.writerRetResult(retStr, msgStr);
		}
		return null;
	}

	/**
	 * 计划备份
	 * @return
	 */
	@LogRequest(requestParams = "startTime/intervalTime")
	public String planBackup() {
		// 获取当前登录用户
		AuthUser user = this.authInfo.getCurrentUser();
		if (user == null) {
			return null;
		}
		try {
			// 检查备份环境
			String backResult = this.isBackup();
			if (backResult == null) {
				return null;
			}
			// 获取界面的时间值
			String startTime = request.getParameter("startTime");
			// startTime must have the form "date HH:mm:ss"; a value without a space makes split("
			// ")[1] throw, and the catch reports the failure.
			String intervaltime = request.getParameter("intervalTime");
			// 初始化备份计划
			String[] timearr = startTime.split(" ")[1].split(":");
			// Cron fields are seconds, minutes, hours, so a start time of 02:30:00 gives "00 30 02
			// * * ?", which fires every day at 02:30:00; the day interval is not part of the
			// expression.
			String cronExpression = timearr[2] + " " + timearr[1] + " " + timearr[0] + " * * ?";
			if (cronExpression == null || "".equals(cronExpression)) {
				retStr = "400";
				msgStr = "${base_db_backupInputError}";
				throw new RuntimeException();
			}
			
			// Persisted so that getStartTime can show the plan and compute the next run later.
			PropertiesUtil.setProperty("base.dbBackupStartTime", startTime);
			PropertiesUtil.setProperty("base.dbBackupIntervalTime", intervaltime);
			// The job is rescheduled with the daily cron only; the interval exists only in the
			// stored property.
			baseDbBackupPlanJob.resetJob(cronExpression);
			retStr = "ok";
			msgStr = "${common_op_succeed}";
		} catch (Exception e) {
			retStr = "400";
			msgStr = "${common_op_failed}";
			logger.error("exception", e);
			return null;
		} finally {
			this.writerRetResult(retStr, msgStr);
		}
		return null;
	}

	/**
	 * 删除
	 * @return
	 */
	@LogRequest(requestParams = "ids")
	public String del() {
		try {
			// idsArr is inherited from CrudAction.
			this.biz.deleteByIds(idsArr);
			retStr = "ok";
		} catch (Exception e) {
			// On failure msgStr is left as it was, and only the code changes.
			retStr = "400";
			logger.error("exception",e);
			return null;
		}
		finally {
			this.writerRetResult(retStr, msgStr);
		}
		return null;
	}

	/**
	 * 是否服务器
	 */
	private boolean isServer() {
		try {
			String dbIPStr = PropertiesUtil.getValue("datasource.url");
			if (dbIPStr.contains("localhost") || dbIPStr.contains("127.0.0.1")) {
				return true;
			}
			List<String> ips = new ArrayList<>();
			Enumeration<NetworkInterface> netInterfaces = NetworkInterface.getNetworkInterfaces();
			InetAddress ip = null;
			while (netInterfaces.hasMoreElements()) {
				NetworkInterface ni = netInterfaces.nextElement();
				Enumeration<InetAddress> address = ni.getInetAddresses();
				while (address.hasMoreElements()) {
					ip = address.nextElement();
					ips.add(ip.getHostAddress());
				}
			}
			// 如果数据库的IP地址在服务器IP地址列表中
			for (String s : ips) {
				// Matching is by substring of the whole URL text.
				if (dbIPStr.contains(s)) {
					return true;
				}
			}
			return false;
		} catch (Exception e) {
			// Any failure is wrapped with code 400, including a missing datasource.url, which
			// makes contains throw.
			throw new ZKBusinessException("400",e);
		}
	}
	
	/**
	 * 获得服务器IP
	 * @return
	 */
	public static String getServerIP() {
		// Returns the first IPv4 address that is neither site-local nor loopback; if there is
		// none, it returns the last site-local IPv4 address seen, or null when neither kind
		// exists.
		String localip = null;// 本地IP，如果没有配置外网IP则返回它
		String netip = null;// 外网IP
		try {
			Enumeration<NetworkInterface> netInterfaces = NetworkInterface.getNetworkInterfaces();
			InetAddress ip = null;
			boolean finded = false;// 是否找到外网IP
			while (netInterfaces.hasMoreElements() && !finded) {
				NetworkInterface ni = netInterfaces.nextElement();
				Enumeration<InetAddress> address = ni.getInetAddresses();
				while (address.hasMoreElements()) {
					ip = address.nextElement();
					// An address containing ':' is IPv6 and is skipped in both branches.
					if (!ip.isSiteLocalAddress() && !ip.isLoopbackAddress() && ip.getHostAddress().indexOf(":") == -1) {// 外网IP
						netip = ip.getHostAddress();
						finded = true;
						// break leaves the address loop, and finded stops the interface loop.
						break;
					} else if (ip.isSiteLocalAddress() && !ip.isLoopbackAddress() && ip.getHostAddress().indexOf(":") == -1) {// 内网IP
						localip = ip.getHostAddress();
					}
				}
			}
		} catch (Exception e) {
			throw new ZKBusinessException("400",e);
		}
		return (netip == null || "".equals(netip)) ? localip : netip;
	}

	/**
	 * 获得下次备份时间和备份剩余时间
	 * @return
	 */
	public String getStartTime() {
		// 界面备份计划时间
		String dbBackupStartTime = PropertiesUtil.getValue("base.dbBackupStartTime");
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// 没有备份计划,采用当天的整点时间（超过10分钟取下一个整点）
		if (StringUtils.isBlank(dbBackupStartTime)) {
			// With no stored plan, the default is today at the top of the current hour, or the
			// next hour once more than 600 s have passed; 14:07:30 is 450 s and gives 14:00:00,
			// while 14:12:00 is 720 s and gives 15:00:00.
			Calendar calendar = Calendar.getInstance();
			Date date = calendar.getTime();
			String startTime = simpleDateFormat.format(date);
			int hour = calendar.get(Calendar.HOUR_OF_DAY);
			if(calendar.get(Calendar.MINUTE)*60 + calendar.get(Calendar.SECOND) > 600){
				hour++;
			}
			// The hour is not zero-padded, so nine o'clock gives "9:00:00", which the parser in
			// setNextTime still accepts.
			dbBackupStartTime = startTime.substring(0, startTime.indexOf(" ")) + " " + hour + ":00:00";
		}
		request.setAttribute("dbBackupStartTime", dbBackupStartTime);
		// 界面备份间隔时间
		String dbBackupIntervalTime = PropertiesUtil.getValue("base.dbBackupIntervalTime");
		// 没有备份计划 采用一天间隔
		if (StringUtils.isBlank(dbBackupIntervalTime)) {
			// With no stored interval, the plan defaults to one day.
			dbBackupIntervalTime = "1";
		}
		request.setAttribute("dbBackupIntervalTime", dbBackupIntervalTime);
		// 设置下次备份时间和备份剩余时间
		setNextTime(dbBackupStartTime, dbBackupIntervalTime);
		// The view name for the backup-plan page; the request attributes set above and in
		// setNextTime feed it.
		return "getDbBackupPlan";
	}

	/**
	 * 设置下次备份时间和备份剩余时间
	 * @param dbBackupStartTime
	 * @param dbBackupIntervalTime
	 */
	private void setNextTime(String dbBackupStartTime, String dbBackupIntervalTime) {
		// 最后一次备份时间
		request.setAttribute("lastdbBackupTime", PropertiesUtil.getValue("base.lastdbBackupTime"));
		// 引入思路：当前时间和开始时间之前的整天数
		String[] timeArr = dbBackupStartTime.split(" ")[1].split(":");
		Date currentDate = new Date();
		SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		SimpleDateFormat sfNoHMS = new SimpleDateFormat("yyyy-MM-dd");
		Date targetDate = null;
		try {
			// A start time that does not match yyyy-MM-dd HH:mm:ss becomes a ZKBusinessException
			// with code 400.
			targetDate = sf.parse(dbBackupStartTime);
		} catch (ParseException e) {
			throw new ZKBusinessException("400",e);
		}
		// 当前时间和备份开始时间的毫秒数之差
		long dateSub = 0L;
		// 当前时间在备份开始时间之前即当天的下次备份为计划的开始时间
		if (currentDate.before(targetDate)) {
			// 下次备份剩余毫秒数
			dateSub = targetDate.getTime() - currentDate.getTime();
			// Before the first planned start, the next backup is the start time itself, and
			// dateSub counts down to it.
			request.setAttribute("nextdbBackupTime", DateTransUtils.gregorian2Any(dbBackupStartTime));
		}
		// 当前时间在备份开始时间之后
		else {
			// 需要比较时分秒还有年月日两者的天数差
			String curYMDStr = sfNoHMS.format(currentDate);
			String currentDateStr = sf.format(currentDate);
			String tarYMDStr = dbBackupStartTime.split(" ")[0];
			String curHMSStr = currentDateStr.split(" ")[1];
			String tarHMSStr = dbBackupStartTime.split(" ")[1];
			Date curYMDDate = null;
			Date tarYMDDate = null;
			try {
				// Parsing only the date parts sets both values to midnight, so the floored
				// difference counts whole calendar days between the start day and today.
				curYMDDate = sfNoHMS.parse(curYMDStr);
				tarYMDDate = sfNoHMS.parse(tarYMDStr);
			} catch (ParseException e) {
				throw new ZKBusinessException("400",e);
			}
			// 实际时间的天数差
			long dimDay = (long) Math.floor((curYMDDate.getTime() - tarYMDDate.getTime()) / (1.0 * MILLIS_PER_DAY));
			long leftTime = 0L;
			// 开始天数与备份间隔的余数，无余数且当前时间的时分秒大于开始的时间，则剩余时间算作下一个间隔天数
			if (dimDay % Long.parseLong(dbBackupIntervalTime) == 0
					&& curHMSStr.compareTo(tarHMSStr) > 0) {
				// On a backup day after the planned time has passed, the next run is one full
				// interval ahead: with interval 3, dimDay 6, now 10:00:00 and start 02:00:00,
				// leftTime is 3.
				leftTime = Long.parseLong(dbBackupIntervalTime);
			} else {
				// 下次备份剩余天数
				leftTime = Long.parseLong(dbBackupIntervalTime)
						- dimDay % Long.parseLong(dbBackupIntervalTime);
				// On a backup day before the planned time, leftTime 0 means later today: with
				// interval 3, dimDay 6 and now 01:00:00, the next run is today at 02:00:00. Off a
				// backup day, dimDay 4 gives 3 - 1 = 2 days.
				if (dimDay % Long.parseLong(dbBackupIntervalTime) == 0) {
					leftTime = 0;
				}
			}
			// Starts from the current date, replaces the time of day with the planned time, then
			// adds leftTime days.
			Calendar nextDate = Calendar.getInstance();
			nextDate.set(Calendar.HOUR_OF_DAY, Integer.parseInt(timeArr[0]));
			nextDate.set(Calendar.MINUTE, Integer.parseInt(timeArr[1]));
			nextDate.set(Calendar.SECOND, Integer.parseInt(timeArr[2]));
			nextDate.add(Calendar.DAY_OF_MONTH, (int) leftTime);
			dateSub = nextDate.getTimeInMillis() - currentDate.getTime();
			// For a daily plan, a countdown longer than one day is pulled back by a day, both in
			// dateSub and in the shown date.
			if (Integer.parseInt(dbBackupIntervalTime) == 1) {
				if (dateSub > MILLIS_PER_DAY) {
					dateSub -= MILLIS_PER_DAY;
					nextDate.add(Calendar.DAY_OF_MONTH, -1);
				}
			}
			// After either branch, dateSub is split into days, hours, minutes and seconds for the
			// countdown; for example, 93,784,000 ms gives 1 day, 2 h, 3 min and 4 s.
			request.setAttribute("nextdbBackupTime",
					DateTransUtils.gregorian2Any(sf.format(nextDate.getTime())));
		}
		// 备份剩余天数
		long backupday = dateSub / MILLIS_PER_DAY;
		// 备份剩余小时
		long backuphour = dateSub / (1000 * 60 * 60) - backupday * 24;
		// 备份剩余分钟
		long backupmin = dateSub / (1000 * 60) - backupday * 24 * 60 - backuphour * 60;
		// 备份剩余秒
		long backupsed = dateSub / 1000 - backupday * 24 * 60 * 60 - backuphour * 60 * 60
				- backupmin * 60;
		// 备份剩余天数
		request.setAttribute("backupday", backupday);
		// 备份剩余小时
		request.setAttribute("backuphour", backuphour);
		// 备份剩余分钟
		request.setAttribute("backupmin", backupmin);
		// 备份剩余秒
		request.setAttribute("backupsed", backupsed);
	}

	/**
	 * 判断备份环境 环境变量|备份路径|版本号
	 * 
	 * @return
	 * @throws Exception 
	 */
	public String isBackup() throws Exception{
		// 1判断环境变量是否存在
		if (!BaseDbBackupUtil.isSystemEvnExist()) {
			// Checks stop at the first failure, so only the first missing item's code and message
			// are reported.
			retStr = "400";
			msgStr = "${base_db_systemEnvNotExist}";
			return null;
		}
		// 3检测数据库的备份路径是否存在
		if (!BaseDbBackupUtil.isPathExist()) {
			retStr = "500";
			msgStr = "${base_db_backupPathNoExist}";
			return null;
		}
		// 4检测数据库的版本是否获取到
		if (BaseDbBackupUtil.getDBVersion() == null) {
			retStr = "400";
			msgStr = "${base_db_dbVersionNotExist}";
			return null;
		}
		// An empty string means every check passed; callers test only for null.
		return "";
	}
	
	/**
	 * 日期转指定格式的字符串
	 * 
	 * @param date
	 * @return
	 * @throws ParseException
	 */
	public String date2String(Date date) throws ParseException {
		// The pattern is the configured date format and time format joined by one space.
		String dateFormat = PropertiesUtil.getValue("date.sysDateFmt");
		String timeFormat = PropertiesUtil.getValue("date.sysTimeFmt");
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(dateFormat + " " + timeFormat);
		return simpleDateFormat.format(date);
	}
	
	public BaseDbBackup getDbBackup() {
		return dbBackup;
	}

	public void setDbBackup(BaseDbBackup dbBackup) {
		this.dbBackup = dbBackup;
	}
}
