/*
 * Backs up the application's database by running the vendor's command-line dump tool through cmd,
 * then appends a version line, copies the file to a second disk and optionally uploads it by FTP.
 * A static initializer runs once and fills the shared static fields: database type, host, port,
 * database name, credentials and both backup paths. Every later call reads those fields. dbBackUp
 * drives the work under a class lock: check the backup folder, find the tool, read the version,
 * build the name, run the backup for the type, then store the version and make the extra copies.
 * The static backupName and tip carry state between these steps, so the steps must run in that
 * order.
 */
package com.zk.base.util;

import com.zk.base.biz.IBaseSysParamBiz;
import com.zk.base.entity.BaseSysParam;
import com.zk.common.util.ApplicationContextUtil;
import com.zk.common.util.EncrypAESUtil;
import com.zk.common.util.EnvironmentUtil;
import com.zk.common.util.FTPUtil;
import com.zk.common.util.PropertiesUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.URI;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.log4j.Logger;

public class BaseDbBackupUtil {

	/**
	 * 数据库类型
	 */
	private static String type;
	/**
	 * 服务器ip
	 */
	private static String host;
	/**
	 * 端口
	 */
	private static String port;
	/**
	 * 数据库名称
	 */
	private static String db_name;
	/**
	 * 用户名
	 */
	private static String db_user;
	/**
	 * 密码
	 */
	private static String db_pass;
	/**
	 * 数据库本地主备份路径
	 */
	private static String dbLocalBackupPath;
	/**
	 * 本地另一块磁盘的备份路径
	 */
	private static String dbSecondBackupPath;
	/**
	 * 备份数据库名称
	 */
	private static String backupName;
	/**
	 * 开发模式
	 */
	private static boolean devMode = false;
	/**
	 * 备份失败提示语
	 */
	public static String tip;
	/**
	 * 日志
	 */
	public static Logger log = Logger.getLogger("BaseDbBackupUtil");

	/**
	 * These constants are matched as substrings of the lowercased driver class name, and the
	 * matching one is stored in type. type stays null when no branch matches.
	 */
	private static final String MYSQL = "mysql";
	private static final String SQLSERVER = "sqlserver";
	private static final String ORACLE = "oracle";
	private static final String POSTGRESQL = "postgresql";

	static{
		// 构建IBaseSysParamBiz接口对象
		baseSysParamBiz = (IBaseSysParamBiz)ApplicationContextUtil.getBean("baseSysParamBiz");
			
		/**
		 * 读取配置文件获取数据库相关配置
		 */
		String url = PropertiesUtil.getValue("datasource.url");
        db_user = PropertiesUtil.getValue("datasource.username");
        db_pass = PropertiesUtil.getValue("datasource.password");
        // devMode is true only for the exact string "true". The static block also fetches the
        // baseSysParamBiz bean, so the Spring context must be up before this class is first used.
        devMode = "true".equals(PropertiesUtil.getValue("system.devMode"));
        
        // Must run before anything reads the backup paths. Both paths stay null when no install
        // ini is found; getDbBackupPath fills them in dev mode only.
        getInstallBackPath();
        
        // The driver name picks the dialect, and each branch parses the JDBC URL by its own
        // layout.
        String className = PropertiesUtil.getValue("datasource.driverClassName").toLowerCase();
        if(className.contains(MYSQL)){
        	type = MYSQL;
        	String hostAndport = url.substring(url.indexOf("://")+3, url.indexOf("?"));
        	host = hostAndport.split(":")[0];
        	port = hostAndport.split(":")[1].split("/")[0];
        	db_name = hostAndport.split("/")[1];
        }else if(className.contains(SQLSERVER)){
        	type = SQLSERVER;
        	String hostAndport = url.substring(url.indexOf("://")+3, url.indexOf(";"));
        	host = hostAndport.split(":")[0].substring(0, hostAndport.split(":")[0].length());
        	port = hostAndport.split(":")[1];
        	db_name = url.substring(url.indexOf(";"), url.lastIndexOf(";")).split("=")[1];
        }else if(className.contains(ORACLE)){
        	type = ORACLE;
        	// Example: "jdbc:oracle:thin:@db1:1521:orcl" leaves "db1:1521:orcl" after ":@".
        	// Cutting at the last ':' gives "db1:1521", so host is "db1", port "1521" and db_name
        	// "orcl".
        	String hostAndport = url.substring(url.indexOf(":@")+2);
        	hostAndport = hostAndport.substring(0, hostAndport.lastIndexOf(":"));
        	host = hostAndport.split(":")[0];
        	port = hostAndport.split(":")[1];
        	db_name = url.substring(url.lastIndexOf(":")+1);
        }else if(className.contains(POSTGRESQL)){
        	type = POSTGRESQL;
        	String hostAndport = url.substring(url.indexOf("://")+3);
        	host = hostAndport.split(":")[0];
        	port = hostAndport.split(":")[1].split("/")[0];
        	db_name = hostAndport.split("/")[1];
        	if(db_name.indexOf("?")>0){
        		db_name = db_name.substring(0, db_name.indexOf("?"));
        	}
        }
	}
	
	/**
	 * In dev mode, each path left null by the ini gets a fixed D: folder, and the main path is
	 * returned. Outside dev mode the value found by getInstallBackPath is returned, which may be
	 * null.
	 */
	public static String getDbBackupPath() {
		if(devMode && null==dbLocalBackupPath){
			dbLocalBackupPath = "D:/tempDBBackup/";
		}
		if(devMode && null==dbSecondBackupPath){
			dbSecondBackupPath = "D:/DBSecondBackupPath/";
		}
		return dbLocalBackupPath;
	}
	/**
	 * 检测主备份磁盘是否存在(测试环境，备份磁盘假设为D盘)
	 * @return
	 */
	public static boolean isPathExist() {
		// Only tests that a main path is configured, not that the folder exists; dbBackUp creates
		// the folder afterwards.
		if(getDbBackupPath() == null) {
			return false;
		} else {
			return true;
		}
	}
	
	/**
	 * 验证环境变量是否存在
	 * @return	>>>>true：存在;false：不存在
	 */
	public static boolean isSystemEvnExist() {
		// The result stays false unless some PATH entry holds the tool for the configured type.
		// The first match ends the scan.
		boolean result = false;
		
		// Outside dev mode, in an install (MainResource folder), the bundled pg_dump is accepted
		// before PATH is checked at all.
		if(type.equals(POSTGRESQL) && !devMode && BaseDbBackupUtil.class.getProtectionDomain().getCodeSource().getLocation().getPath().contains("MainResource")){
            // The code-source location is a URL path, so spaces appear as %20 and are turned back
            // into spaces. Example: ".../Program%20Files/App/MainResource/lib/x.jar" becomes
            // ".../Program Files/App/MainResource/postgresql/bin".
            String path = BaseDbBackupUtil.class.getProtectionDomain().getCodeSource().getLocation().getPath();
            path = path.substring(0, path.indexOf("MainResource")) + "MainResource/postgresql/bin";
            if(path.contains("%20")){
                path = path.replaceAll("%20"," ");
            }
            
            log.error("gordonInstallPath---" + path);
            //如果获取到未安装成功数据库的环境中存在的，postgresql则直接返回true
            File file = new File(path+"\\pg_dump.exe");
            if(file.exists()){
                return true;
            }
       }
		
		// PATH entries are split on ';', as on Windows.
		String systemPath = cmdGetPathEnv();
		
		if(systemPath != null && !"".equals(systemPath)){
				String[] strs = systemPath.split(";");
				for (String str : strs) {
					// An entry counts only when its lowercased text contains "\bin" ("tools\binn"
					// for SQL Server) and the tool's exe file exists in it.
					if(type.equals(MYSQL) && str.toLowerCase().contains("\\bin")){
						//如果获取到mysql的环境中存在的，则直接返回true
						File file = new File(str+"\\mysql.exe");
						if(file.exists()){
							result = true;
							break;
						}
					}
					if(type.equals(SQLSERVER) && str.toLowerCase().contains("tools\\binn")){
						//如果获取到sqlserver的环境中存在的，则直接返回true
						File file = new File(str+"\\SQLCMD.EXE");
						if(file.exists()){
							result = true;
							break;
						}
					}
					if(type.equals(ORACLE) && str.toLowerCase().contains("\\bin")){
						//如果获取到oracle的环境中存在的，则直接返回true
						File file = new File(str+"\\exp.exe");
						if(file.exists()){
							result = true;
							break;
						}
					}
					if(type.equals(POSTGRESQL) && str.toLowerCase().contains("\\bin")){
						//如果获取到postgresql的环境中存在的，则直接返回true
						String path = null;
						// Outside dev mode the PATH entry itself is ignored and the bundled
						// MainResource folder is checked again. This assumes the code location
						// contains "MainResource"; otherwise indexOf gives -1 and substring
						// throws.
						if(devMode){
							path = str;
						} else {
						
                        path = BaseDbBackupUtil.class.getProtectionDomain().getCodeSource().getLocation().getPath();
						path = path.substring(0, path.indexOf("MainResource")) + "MainResource/postgresql/bin";						
	                    if(path.contains("%20")){
	                        path = path.replaceAll("%20"," ");
	                    }
						}
						
						File file = new File(path+"\\pg_dump.exe");
						if(file.exists()){
							result = true;
							break;
						}
					}
				}
		}
		
		if(systemPath != null && result){
			return true;
		} else{
			return false;
		}
	}

	/**
	 * 通过命令行获取环境变量
	 */
	private static String cmdGetPathEnv(){
		// Reads the whole stdout of "cmd /c echo %Path%" and decodes it with the platform charset.
		// On any exception the byte array stays empty, so "" is returned and no tool is found.
		Runtime runtime = Runtime.getRuntime();
		// 读取完整的%Path%
		byte[] env = new byte[0];
		try {
			Process process = runtime.exec("cmd /c echo %Path%");
			InputStream in = process.getInputStream();
			env = IOUtils.toByteArray(in);
			in.close();
			process.getErrorStream().close();
			process.getOutputStream().close();
		} catch (Exception e) {
			log.error("",e);
		}
		return new String(env).trim();
	}
	
	/**
	 * Assigned in the static block even though it is declared after it. The declaration has no
	 * initializer, so Java keeps that assignment.
	 */
	private static IBaseSysParamBiz baseSysParamBiz;
	
	public static String getDBVersion(){
		// Reads the "databaseVersion" system parameter and AES-decrypts it. A missing row or an
		// empty result gives null, and dbBackUp stops on null.
		BaseSysParam sysParam = baseSysParamBiz.findUniqueBy("paramName", "databaseVersion");
		String dbVersion = "";
		if(sysParam !=null){
			 dbVersion = EncrypAESUtil.decryptToString(sysParam.getParamValue());
		}
		
		return (dbVersion == null || "".equals(dbVersion))? null : dbVersion;
	}
	/**
	 * 数据库备份
	 * true:备份成功;
	 */
	public static boolean dbBackUp(String backuptType) {
			// The class lock keeps two backups from overlapping, because backupName and tip are
			// shared statics rewritten on every run.
			synchronized(BaseDbBackupUtil.class){
				if(!isPathExist()){
					log.error(String.format("The path for Database backuped(%s) is not exist",dbLocalBackupPath));
					return false;
				} else {
					File dir = new File(dbLocalBackupPath);
					if (!dir.exists()) {
						boolean mkdirFlag = dir.mkdirs();
						if (!mkdirFlag) {
							tip = "backup path not exist";
							return false;
						}
					}
				}
				
				//验证环境变量
				if(!isSystemEvnExist()){
					log.error("The environment variable is not exist");
					return false;
				}
				
				//获取数据库版本号
				String dbVersion = getDBVersion();
				if(dbVersion ==null){
					log.error("The DBVersion is not exist");
					return false;
				}
				//设置备份名称
				backupName = "db_" + time2String(new Date());
				//如果备份类型为数据清洗则在备份名称中增加clean标识
				if(backuptType != null && "clean".equals(backuptType)){
					// The name is "db_" plus a 14-digit yyyyMMddHHmmss stamp, with "_clean" added
					// only for the "clean" type.
					backupName += "_" + backuptType;
				}
				
				String pathAndName = "";
				
				//构造数据库备份sql
				if(type.equals(MYSQL)){
					//设置备份全路径+备份名称
					pathAndName = setPathAndName(".sql");
					// setPathAndName runs before backupName gets its suffix, so it appends the
					// suffix itself. After this line backupName carries the suffix too, which
					// storeVersion, the disk cleanup and the copies all rely on.
					backupName += ".sql";
					
					//执行备份
					if(!backupMysql(host, port, db_user, db_pass, db_name, pathAndName)){
						return false;
					}
				} else if(type.equals(SQLSERVER)){
					//设置备份全路径+备份名称
					pathAndName = setPathAndName(".bak");
					backupName += ".bak";
					
					//执行备份
					if(!backupSqlServer(host, db_user, db_pass, db_name, pathAndName)){
						return false;
					}
				} else if(type.equals(ORACLE)){
					// For Oracle the version goes into the file name instead of the file tail,
					// giving "db_<stamp>_<version>.dmp". exp receives the bare folder and name,
					// not the quoted pathAndName.
					backupName += "_" + dbVersion;
					//设置备份全路径+备份名称
					pathAndName = setPathAndName(".dmp");
					backupName += ".dmp";
					
					//执行备份
					if(!backupOracle(db_user, db_pass, db_name, dbLocalBackupPath, backupName)){
						return false;
					}
				} else if(type.equals(POSTGRESQL)){
					//设置备份全路径+备份名称
					pathAndName = setPathAndName(".psql");
					backupName += ".psql";
					
					//执行备份
					if(!backupPostgresql(host, port, db_user, db_pass, db_name, pathAndName)){
					
						return false;
					}
				} 
				
				// The version line is appended for every type except Oracle, whose name already
				// holds it.
				if(!type.equals(ORACLE)){
					//版本值存储至备份文件尾部
					storeVersion(backupName, dbVersion);
				}
				
				//另一块磁盘备份
				if("true".equals(PropertiesUtil.getValue("base.isSecondBackup").trim())){
					// The results of the second-disk copy and the FTP upload are not checked. Once
					// the dump step succeeds, dbBackUp returns true.
					secondBackupDBFile(pathAndName);
				}
				//ftp远程备份
				if("true".equals(PropertiesUtil.getValue("base.dbBackupRemote"))) {
						// Uploads the unquoted local path, not pathAndName.
						remoteBackupFile(dbLocalBackupPath + backupName);
				}
				return true;
			}
	}
	
	/**
	 * 设置备份全路径+备份名称	
	 * suffix：备份后缀名;
	 */
	public static String setPathAndName(String suffix){
		// Example: folder "D:/My Backups/", name "db_<stamp>" and suffix ".sql" give "\"D:/My
		// Backups/db_<stamp>.sql\"" for cmd.
		String result = dbLocalBackupPath + backupName + suffix;
		// Quotes the whole path when the folder has a space, because the string is passed to cmd.
		if(dbLocalBackupPath.contains(" ")){//如果存在空格双引号包括起来
			result = "\""+result+"\"";
		}
		return result;
	}
	
	/** 
	 * 用mysqldump备份数据库 
	 * String host：数据库所在的ip地址;
	 * String port：数据库端口;
	 * String dbUser：数据库用户名;
	 * String dbPass：数据库密码;
	 * String dbName：数据库名称;
	 * String pathAndName： 备份名+备份路径;
	 */  
	private static boolean backupMysql(String host, String port, String dbUser, String dbPass,
			String dbName, String pathAndName) {
	    // The '>' redirect is done by cmd, which is why the command runs through "cmd /c". Reading
	    // stdout until EOF waits for the process output. Success means only that exec did not
	    // throw; the exit code is never read.
	    String cmd = "mysqldump -h" + host + " -P" + port + " -u" + dbUser + " -p" + dbPass + " " + dbName + " > " + pathAndName;   
	    try {
	    	Process p = Runtime.getRuntime().exec(String.format("cmd /c %s",cmd));   
	        BufferedReader reader = null;
	        reader = new BufferedReader(new InputStreamReader(p.getInputStream()));   
	        while (reader.readLine() != null);
	        reader.close();
	        p.getErrorStream().close();
	        p.getOutputStream().close();
	        p.destroy();
	        return true;
	    } catch (Exception e) {
	    	log.error("",e);
	    	tip = "cmd fail!";
	        return false;
	    }
	}
	
	/** 
	 * 用sqlcmd备份sqlserver数据库 
	 * String host：数据库所在的ip地址;
	 * String dbUser：数据库用户名;
	 * String dbPass：数据库密码;
	 * String dbName：数据库名称;
	 * String pathAndName： 备份名+备份路径;
	 */  
	private static boolean backupSqlServer(String host, String dbUser, String dbPass, 
			String dbName, String pathAndName) {
		// Example: sqlcmd -S db1 -U user -P pass -Q "backup database [app] to disk='<path>'". The
		// BACKUP statement itself writes the .bak file.
		String cmd = "sqlcmd -S " + host + " -U " + dbUser + " -P " + dbPass + " -Q \"backup database [" + dbName +"] to disk='" + pathAndName + "'\"";   
	    try {
	    	Process p = Runtime.getRuntime().exec(String.format("cmd /c %s",cmd));   
	        BufferedReader reader = null;
	        reader = new BufferedReader(new InputStreamReader(p.getInputStream()));   
	        while (reader.readLine() != null);
	        reader.close();
	        p.getErrorStream().close();
	        p.getOutputStream().close();
	        p.destroy();
	        return true;
	    } catch (IOException e) {
	    	log.error("",e);
	    	tip = "cmd fail!";
	        return false;
	    }
	}
	
	/** 
	 * 用exp备份oracle数据库 
	 * String dbUser：数据库用户名;
	 * String dbPass：数据库密码;
	 * String dbName：数据库名称;
	 * String path：存放备份路径;
	 * String name： 备份名;
	 */  
	private static boolean backupOracle(String dbUser, String dbPass, 
			String dbName, String path, String name) {
		Runtime rt = Runtime.getRuntime();
		// Uses the static host and port fields, not parameters: "exp
		// userid=user/pass@db1:1521/orcl file=<folder>/<name> owner=user".
		String cmd = "exp userid="+dbUser + "/" + dbPass + "@" + host + ":" + port + "/" + dbName + " file=" + path + "/" + name + " owner=" + dbUser;  
	    try {
	    	Process p = rt.exec(String.format("cmd /c %s",cmd));
	    	// The error stream is closed without being read, so this returns true as soon as the
	    	// process has started.
	    	InputStreamReader isr = new InputStreamReader(p.getErrorStream());
	        BufferedReader reader = null;
	        reader = new BufferedReader(isr);
	        isr.close();
	        reader.close();
	        return true;
	    } catch (IOException e) {
	    	log.error("",e);
	    	tip = "cmd fail!";
	        return false;
	    }
	}
	
	/** 
	 * 用pg_dump备份postgresql数据库 
	 * String host：数据库所在的ip地址;
	 * String port：数据库端口;
	 * String dbUser：数据库用户名;
	 * String dbPass：数据库密码;
	 * String dbName：数据库名称;
	 * String pathAndName： 备份名+备份路径;
	 */  
	
	private static boolean backupPostgresql(String host, String port, String dbUser, String dbPass,
			String dbName, String pathAndName) {
		try {
			// -c makes pg_dump emit drop commands before the creates. Connection settings are
			// passed as one quoted conninfo string.
			String pgcmd = "pg_dump -c \"host=" + host + " port=" + port + " user=" + dbUser + " password='" + dbPass + "' dbname=" + dbName + "\" > " + pathAndName; 
			String cmd = "";
			if(devMode){
				cmd = "cmd /c " + pgcmd;
			} else {
				String path = BaseDbBackupUtil.class.getProtectionDomain().getCodeSource().getLocation().getPath();
				// Unlike isSystemEvnExist, this starts at index 1 to drop the leading '/' of a
				// Windows URL path. "/C:/App/MainResource/lib/x.jar" becomes
				// "C:/App/MainResource/postgresql/bin".
				path = path.substring(1, path.indexOf("MainResource")) + "MainResource/postgresql/bin";
				if(path.contains("%20")){
					path = path.replaceAll("%20"," ");
				}
				// cd first, then "&&", so pg_dump runs from the bundled bin folder.
				cmd =  "cmd /c cd " + path + " && " +   pgcmd;   
			}
			
			// The logged command has the password replaced by asterisks.
			log.info("backupsql----"+cmd.replace("password='" + dbPass + "'", "password='******'"));
	    	Process p = Runtime.getRuntime().exec(cmd);   
	        BufferedReader reader = null;
	        reader = new BufferedReader(new InputStreamReader(p.getInputStream()));   
	         
	        while (reader.readLine() != null);
	        reader.close();
	        p.getErrorStream().close();
	        p.getOutputStream().close();
	        p.destroy();
	        File currentFile = new File(dbLocalBackupPath + backupName);
	        // The drive prefix, for example "D:" from "D:/Backups/", is used to read the free
	        // space.
	        String backupDisk = dbLocalBackupPath.substring(0, dbLocalBackupPath.indexOf(":")+1);
	        File file = new File(backupDisk);
	        long freeSpace =  file.getFreeSpace();
	      //磁盘可用空间小于2G时，删除老的备份，最小删除得大于 要备份文件大小
			if (freeSpace / 1024 / 1024 / 1024 < 2) {
				List<File> fileList = getFileSort(dbLocalBackupPath);
				long totalSize = 0;
				for (File backfile : fileList) {
					// 刚做的备份不删
					if (backfile.equals(currentFile)) {
						continue;
					}
					totalSize += backfile.length();
					backfile.delete();
					if(totalSize>currentFile.length()){
						break;
					}
				}
			}
	        return true;
	    } catch (Exception e) {
	    	log.error("",e);
	    	tip = "cmd fail!";
	        return false;
	    }
	}
	
	public static String time2String(Date date){
		// A new formatter is built per call; SimpleDateFormat is not thread-safe.
		SimpleDateFormat simpleDateFormat = new  SimpleDateFormat("yyyyMMddHHmmss");
		return simpleDateFormat.format(date);
	}
	

	
	/**
	 * 版本值存储至备份文件尾部
	 * String fileName：备份文件的名称;
	 * String versionValue：版本名;
	 */
	public static boolean storeVersion(String fileName, String versionValue){
		String path = dbLocalBackupPath + fileName;
		File file = new File(path);
		if(path.contains(" ")){
			URI uri = file.toURI();
			file = new File(uri);
		}
		if(!file.exists()){
			tip = "backfile not exist";
			log.error("The backup file is not exist");
			return false;
		}
		boolean state = false;
		//等待状态解锁，才能执行操作
		while(!state){
			//等待1秒，再执行
			try {
				// Retries once a second until FileUtils.touch succeeds. Each failure is logged and
				// there is no retry limit, so the thread stays here while touch keeps failing.
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				log.error("",e);
			}
			try{
				FileUtils.touch(file);  
				state = true;
			}catch(IOException e){
				log.error("",e);
				state = false;
			}
		}
		// Appends a newline and "-- Database version   <version>". In SQL, "--" starts a comment.
		String versionInfo = "-- Database version   " + versionValue;
		String addInfo = "\n" + versionInfo;
		OutputStream os = null;
		try {
			// Opened in append mode so the dump contents are kept. The writer uses the platform
			// charset, and closing it also closes os.
			os = new FileOutputStream(path, true);
			OutputStreamWriter osw = new OutputStreamWriter(os);
			osw.write(addInfo);
			osw.close();
			return true;
		} catch (Exception e) {
			log.error("",e);
			return false;
		}
	}
	
	/**
	 * 备份远程服务器文件<p>
	 * 
	 * @param filePath 本地文件的全路径名
	 * @return
	 */
	private static boolean remoteBackupFile(String filePath) {
		boolean isRemoteSuccess = false;
		try {
			
			String ftpDir = PropertiesUtil.getValue("base.ftpDir").trim();
			String ftpAddr = PropertiesUtil.getValue("base.ftpAddr").trim();
			int ftpPort = Integer.valueOf(PropertiesUtil.getValue("base.ftpPort").trim());
			String ftpUserName = PropertiesUtil.getValue("base.ftpUsername").trim();
			String ftpPwd = PropertiesUtil.getValue("base.ftpPwd").trim();
			// An empty username becomes "Anonymous" and an empty password becomes null. Any
			// exception, including a non-numeric port, is caught and leaves the result false.
			if("".equals(ftpUserName)){
				//FTP用户匿名访问
				ftpUserName = "Anonymous";
			}
			if("".equals(ftpPwd)){
				//匿名访问时密码为null
				ftpPwd = null;
			}
			long startTime = System.currentTimeMillis();
			
			isRemoteSuccess = FTPUtil.ftpUploadFile(ftpDir, ftpAddr, ftpPort, ftpUserName, ftpPwd,filePath);
			
			if(EnvironmentUtil.isDevMode()){
				// Elapsed time is whole seconds from integer division.
				log.debug("Remote copy ---- Time cost： [" + (System.currentTimeMillis() - startTime)/1000 + "] Seconds"); 
			}
		} catch (Exception e) {
			log.info("-----------remote backup file error, info="+e.getMessage());
		}
		return isRemoteSuccess;
		
	} 
	
	private static boolean secondBackupDBFile(String filePath){
		// In dev mode the target folder comes from "base.secondBackupDir"; otherwise it is the
		// ini's secondbackuppath.
		String secondBackupDirPath = (devMode)?PropertiesUtil.getValue("base.secondBackupDir").trim():dbSecondBackupPath;
		try{
		File secondBackDirFile = new File(secondBackupDirPath);
		if(!secondBackDirFile.exists()){
			try{
			secondBackDirFile.mkdirs();
			}catch(Exception e){
				log.error("This secondBackupDir ["+secondBackupDirPath+"]  is not found");
				return false;
			}
		}

		// The space needed is the size of the new local backup. When the second disk has less free
		// space than that, older files there are deleted first.
		long dbFileSize = new File(dbLocalBackupPath + backupName).length();
		if (secondBackDirFile.getFreeSpace() < dbFileSize) {
			freeDiskSpace(secondBackDirFile, dbFileSize);
		}
		if (secondBackDirFile.exists()) {// check if the backup disk is exist
			
			// 目标路径存在空格时用双引号包括起来
			String cmd = "copy "+filePath+" " + (secondBackupDirPath.contains(" ") ? "\"" + secondBackupDirPath + "\"" : secondBackupDirPath);
			
			long startTime = System.currentTimeMillis();
			// exec is not waited on, so the copy may still be running when true is returned.
			Runtime.getRuntime().exec(String.format("cmd /c %s", cmd));
			if(EnvironmentUtil.isDevMode()){
				log.debug("Second Disk Copy --- Time cost： ["+(System.currentTimeMillis() - startTime)/1000 + "] Seconds"); 
			}
			return true;
		}else{
			// Reached only when the folder still does not exist after mkdirs. The catch below sets
			// tip and returns false.
			throw new FileNotFoundException("This ["+secondBackupDirPath+"]  is not found");
		}
		}catch(Exception e){
			log.error("",e);
			tip = "This ["+secondBackupDirPath+"]  is not found";
			return false;
		}
	}
	
	private static void freeDiskSpace(File secondBackDirFile ,long dbFileSize) {
		
		File[] files = secondBackDirFile.listFiles();
		// Entries are keyed by modification time, so files with equal timestamps share one key and
		// only the last one listed is kept for deletion.
		Map<Long, String> fileNameMap = new ConcurrentHashMap<Long, String>();
		if (files != null) {
			for (int i = 0; i < files.length; i++) {
				Long modifiedTime = files[i].lastModified();
				String value = files[i].toString();
				fileNameMap.put(modifiedTime, value);
			}
		}

		Long[] fileTimes = fileNameMap.keySet().toArray(new Long[0]);
		Arrays.sort(fileTimes);
		// Deletes entries oldest first and stops as soon as free space exceeds the needed size.
		for (Long key : fileTimes) {
			new File(fileNameMap.get(key)).delete();
			if (secondBackDirFile.getFreeSpace() > dbFileSize) {
				fileNameMap = null;
				break;
			}
		}
		fileNameMap = null;
	}
	
	public static void getInstallBackPath() {
		String path = BaseDbBackupUtil.class.getProtectionDomain().getCodeSource().getLocation().getPath();
		// Runs only when the code lives under a "MainResource" folder; the ini is read from
		// "<root>/Config/attsite.ini".
		if(path!=null  && path.contains("MainResource")){
			path = path.substring(0, path.indexOf("MainResource")) + "/Config/attsite.ini";
			File iniFile = new File(path);
			if(path.contains("%20")){
				path = path.replaceAll("%20"," ");
				iniFile = new File(path);
			}
			if(iniFile.exists()){
				//读取attsite.ini文件存放备份路径
				 FileInputStream fis;
					try {
							fis = new FileInputStream(path);
							// The ini is decoded as GBK.
							InputStreamReader isr = new InputStreamReader(fis,"gbk");
							BufferedReader br = new BufferedReader(isr);
							String line = null;
							while ((line = br.readLine()) != null) {
								// A line containing "backup_path" with exactly one '=' sets the
								// main path, with a trailing separator added. On Windows,
								// "backup_path=D:\Backup" gives "D:\Backup\".
								if(line.contains("backup_path")) {
									String[] strs = line.split("=");
									if(strs.length==2){
										String backupPath = strs[1].trim();
										if(null != backupPath && !"".equals(backupPath)){
											String separatorChar = File.separator;
											if(!backupPath.endsWith(separatorChar)){
												backupPath += separatorChar;
											}
											dbLocalBackupPath=backupPath;
										}
									}
								}
								if(line.contains("secondbackuppath")) {
									String[] strs = line.split("=");
									if(strs.length==2){
										String secondbackuppath = strs[1].trim();
										if(null != secondbackuppath && !"".equals(secondbackuppath)){
											String separatorChar = File.separator;
											if(!secondbackuppath.endsWith(separatorChar)){
												secondbackuppath += separatorChar;
											}
											dbSecondBackupPath=secondbackuppath;
										}
									}
									// Reading stops at the first secondbackuppath line, so a
									// backup_path that comes after it is never read.
									break;
								}
							}
							br.close();
							isr.close();
						}catch (IOException e) {
							log.error("",e);
						} 
			}
		}
	}
	
	/**
	 * 获取给定目录下的文件，按修改时间从旧到新排序
	 * @param path
	 * @return
	 */
	public static List<File> getFileSort(String path) {
		// Oldest first by lastModified, including files in subfolders. The list is empty when the
		// path is not a directory.
		List<File> list = getFiles(path, new ArrayList<File>());
		if (list != null && list.size() > 0) {
			Collections.sort(list, new Comparator<File>() {
				@Override
				public int compare(File file, File newFile) {
					if (file.lastModified() < newFile.lastModified()) {
						return -1;
					} else if (file.lastModified() == newFile.lastModified()) {
						return 0;
					} else {
						return 1;
					}
				}
			});
		}
		return list;
	} 

	/**
	 * 通过给定的位置来获取包含文件的List
	 * 
	 * @param realpath
	 * @param files
	 * @return
	 */
	public static List<File> getFiles(String realpath, List<File> files) {
		// Recurses into subfolders and adds only plain files to the given list, which is also
		// returned. Files are listed in the order the directory listing gives.
		File realFile = new File(realpath);
		if (realFile.isDirectory()) {
			File[] subfiles = realFile.listFiles();
			if (subfiles == null) {
				return files;
			}
			for (File file : subfiles) {
				if (file.isDirectory()) {
					getFiles(file.getAbsolutePath(), files);
				} else {
					files.add(file);
				}
			}
		}
		return files;
	}
}
