/*
 * Deletes old files from the Tomcat log directory or the database backup directory, and builds
 * date-based purge SQL for tables. TomcatLogAndDbBackupClean picks the directory and passes it to
 * clean. clean turns months into a cutoff at 30 days per month and hands the listing to
 * filterByModifyTime. cleanTomcatLog deletes by total size instead. getSqlFromXml fills SQL
 * templates from SQLUtil according to the database named in datasource.url.
 */
package com.zk.base.util;

import com.google.common.collect.Lists;
import com.zk.common.util.PropertiesUtil;
import com.zk.common.util.SQLUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;

public class BaseSystemFileCleanUtil {
    private static Logger logger = Logger.getLogger(BaseSystemFileCleanUtil.class);
    private static String TOMCAT = "tomcat";
    private static String DB_BACKUP = "dbbackup";
    private static int ISAUTO = 1;
    private static String dbBackupOrTomcatPath;

    public static void TomcatLogAndDbBackupClean(String fileName, String keptMonth) {
        // The shared static path is reset on each call before a directory is chosen.
        dbBackupOrTomcatPath = "";
        if (TOMCAT.equals(fileName)) {
            dbBackupOrTomcatPath = System.getProperty("catalina.home") + "\\logs\\";
        } else if (DB_BACKUP.equals(fileName)) {
            dbBackupOrTomcatPath = BaseDbBackupUtil.getDbBackupPath();
            // For "dbbackup", BaseDbBackupUtil.dbBackUp("clean") runs before old files are
            // deleted.
            BaseDbBackupUtil.dbBackUp("clean");
        } else {
            return;
        }
        clean(Integer.parseInt(keptMonth), dbBackupOrTomcatPath);
    }

    /**
     *
     * @param path 路径full path
     * @param size 日志总大小上限(MB)
     *             超过上限时删除目录下除zksecurity.开头以外的日志文件
     */
    public static void cleanTomcatLog(String path, long size) {
        File file = new File(path);
        File[] logFiles = file.listFiles();
        // listFiles returns null for a missing or unreadable directory, which is treated as an
        // empty listing.
        List<File> fileArray = Lists.newArrayList(logFiles == null ? new File[0] : logFiles);
        long totalSize = 0;
        for (File logFile : fileArray) {
            if (!logFile.isDirectory()) {
                totalSize += logFile.length();
            }
        }
        // The total is truncated to whole megabytes and must exceed size - 1. With size 100, 99.9
        // MB truncates to 99 and is kept, while 100 MB triggers deletion. Subdirectories are
        // neither counted nor deleted, and files starting with "zksecurity." are kept.
        if ((totalSize / 1024 / 1024) > size - 1) {
            for (File logFile : fileArray) {
                if (!logFile.isDirectory() && !logFile.getName().startsWith("zksecurity.")) {
                    logFile.delete();
                }
            }
        }
    }

    /**
     *
     * @param keptMonth 保留期限
     * @param path 路径
     */
    public static void clean(int keptMonth, String path) {
        // keptMonth 3 sets the cutoff 90 days back from now. keptMonth 0 leaves setTime at 0, so
        // filterByModifyTime deletes nothing. A negative value moves the cutoff into the future.
        int day = keptMonth * 30;
        long setTime = 0;
        if (day != 0) {
            Date date = new Date();
            Calendar cd = Calendar.getInstance();
            cd.setTime(date);
            cd.add(Calendar.DAY_OF_MONTH, -day);
            setTime = cd.getTimeInMillis();
        }
        File logFile = new File(path);
        File[] logFiles = logFile.listFiles();
        List<File> fileArray = Lists.newArrayList(logFiles == null ? new File[0] : logFiles);
        filterByModifyTime(fileArray, setTime);
    }

    /**
     * 删除修改时间早于time的文件，并从list中移除
     */
    public static List<File> filterByModifyTime(List<File> files, long time) {
        if (time > 0) {
            List<File> delFiles = new ArrayList<File>();
            long lastModified = 0;
            for (File file : files) {
                // Only regular files are compared; directories are skipped.
                if (!file.isFile()) {
                    continue;
                }
                lastModified = file.lastModified();
                if (lastModified < time) {
                    file.delete();
                    // The file is recorded as deleted even when delete returns false.
                    delFiles.add(file);
                }
            }
            // The caller's list is changed in place and the same list is returned.
            files.removeAll(delFiles);
        }
        return files;
    }

    /**
     * 按修改时间升序排序list
     */
    public static List<File> sortByModifyTime(List<File> files) {
        // Sorts the caller's list in place, oldest modification time first.
        Collections.sort(files, new Comparator<File>() {
            public int compare(File f1, File f2) {
                long t1 = f1.lastModified();
                long t2 = f2.lastModified();
                if (t1 > t2) {
                    return 1;
                } else if (t1 < t2) {
                    return -1;
                } else {
                    return 0;
                }
            }
        });
        return files;
    }

    /**
     * date->string
     */
    public static String time2string(Date date) {
        // A new SimpleDateFormat is created on each call, giving a 14-digit timestamp string.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        return sdf.format(date);
    }

    public static String[] getSqlFromXml(String tableName, String columnName, String keptMonth) {
        // Each month counts as 30 days; the templates receive table, column and day count, in that
        // order.
        int keptDays = Integer.parseInt(keptMonth) * 30;
        String url = PropertiesUtil.getValue("datasource.url");
        String deleteSql = "";
        String querySql = "";
        // The database checks are independent ifs, so a url containing several keywords takes the
        // last matching branch, and a url matching none returns two empty strings.
        if (url.toLowerCase().contains("mysql")) {
            deleteSql = String.format(SQLUtil.getSQL("base.dataCleanBiz.delDataByTime"), tableName, columnName, keptDays);
            querySql = String.format(SQLUtil.getSQL("base.dataCleanBiz.getDataByTime"), tableName, columnName, keptDays);
        }
        if (url.toLowerCase().contains("oracle")) {
            String schema = PropertiesUtil.getValue("datasource.username");
            // Only Oracle prefixes the table with the datasource username as schema.
            deleteSql = String.format(SQLUtil.getSQL("base.dataCleanBiz.delDataByTime"), schema + "." + tableName, columnName, keptDays);
            querySql = String.format(SQLUtil.getSQL("base.dataCleanBiz.getDataByTime"), schema + "." + tableName, columnName, keptDays);
        }
        if (url.toLowerCase().contains("sqlserver")) {
            deleteSql = String.format(SQLUtil.getSQL("base.dataCleanBiz.delDataByTime"), tableName, columnName, keptDays);
            querySql = String.format(SQLUtil.getSQL("base.dataCleanBiz.getDataByTime"), tableName, columnName, keptDays);

        }
        if (url.toLowerCase().contains("postgresql")) {
            deleteSql = String.format(SQLUtil.getSQL("base.dataCleanBiz.delDataByTime"), tableName, columnName, keptDays);
            querySql = String.format(SQLUtil.getSQL("base.dataCleanBiz.getDataByTime"), tableName, columnName, keptDays);
        }
        // The delete statement is returned first, then the query.
        return new String[]{deleteSql, querySql};
    }

}
