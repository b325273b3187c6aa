/*
 * Scheduled entry points that purge old data. Every method catches and logs its own exceptions, so
 * a failed cleanup never reaches the scheduler. Table cleanups pass a table, its time column and
 * the months to keep to BaseDataCleanBiz. File cleanups parse their string argument and call
 * BaseSystemFileCleanUtil. baseDataCleanBiz is injected through its setter and must be set before
 * any table cleanup runs.
 */
package com.zk.base.util;

import com.zk.base.biz.impl.BaseDataCleanBiz;

import org.apache.log4j.Logger;

public class BaseScheduleDataClean {
    private BaseDataCleanBiz baseDataCleanBiz;
    private static Logger logger = Logger.getLogger(BaseScheduleDataClean.class);

    public void executeTomcatClean(String size) {
        try {
            // The log path under catalina.home uses backslash separators; size is a megabyte
            // limit, and a non-numeric value ends in the logged NumberFormatException.
            String tomcatpath = System.getProperty("catalina.home") + "\\logs\\";
            BaseSystemFileCleanUtil.cleanTomcatLog(tomcatpath, Integer.parseInt(size));
        } catch (Exception e) {
            logger.error("exception", e);
        }
    }

    public void executeAccTableClean(String keptMonth) {
        try {
            baseDataCleanBiz.execute("acc_transaction", "event_time", keptMonth);
        } catch (Exception e) {
            logger.error("exception", e);
        }
    }

    public void executeEleTableClean(String keptMonth) {
        try {
            baseDataCleanBiz.execute("ele_transaction", "event_time", keptMonth);
        } catch (Exception e) {
            logger.error("exception", e);
        }
    }

    public void executeAdmsTableClean(String keptMonth) {
        try {
            baseDataCleanBiz.execute("adms_devcmd", "commit_time", keptMonth);
        } catch (Exception e) {
            logger.error("exception", e);
        }
    }

    public void executeBaseTableClean(String keptMonth) {
        try {
            baseDataCleanBiz.execute("base_oplog", "op_time", keptMonth);
        } catch (Exception e) {
            logger.error("exception", e);
        }
    }

    public void executeDbbackupClean(String keptMonth) {
        try {
            String dbBackupPath = BaseDbBackupUtil.getDbBackupPath();
            // Months count as 30 days each, and 0 keeps every backup file.
            BaseSystemFileCleanUtil.clean(Integer.parseInt(keptMonth), dbBackupPath);
        } catch (Exception e) {
            logger.error("exception", e);
        }
    }


    public void setBaseDataCleanBiz(BaseDataCleanBiz baseDataCleanBiz) {
        this.baseDataCleanBiz = baseDataCleanBiz;
    }
}
