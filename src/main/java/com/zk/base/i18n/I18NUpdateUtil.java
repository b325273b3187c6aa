/*
 * Fills in English keys that the other translations lack. main walks each folder directly under
 * com/zk/ on the class path and passes the files of its local subfolder to addToProperties.
 * addToProperties loads the en_US file first. It then rewrites every file that is neither en_US
 * nor zh_CN, adding each missing English key with an empty value.
 */
package com.zk.base.i18n;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.Properties;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.log4j.Logger;

/**
 * 把英文属性文件中新的属性默认追加到原来的其它语言属性文件中
 */
public class I18NUpdateUtil {
	/**日志记录器**/
	private static Logger logger = Logger.getLogger(I18NUpdateUtil.class);

	public static void main(String[] args) {
		if (Thread.currentThread().getContextClassLoader().getResource("com/zk/") != null) {
			String classPath = Thread.currentThread().getContextClassLoader().getResource("com/zk/").getPath().replaceAll("%20", " ");
			File file = new File(classPath);
			if (file.isDirectory()) {
				File[] dirFiles = ArrayUtils.addAll(new File[] {}, file.listFiles());
				File[] propertiesFiles = null;
				File childFile = null;
				for (File dirFile : dirFiles) {
					childFile = new File(classPath + dirFile.getName() + "/local");
					if(childFile.exists()){
						propertiesFiles = childFile.listFiles();//获取某个模块或机制下的语言资源文件集合
						addToProperties(propertiesFiles);
					}
				}
			}
		}
	}

	/**
	 * 遍历某个模块或机制下的语言资源文件，把英文属性文件中缺少的key补充到其它语言文件里
	 * @param propertiesFiles
	 */
	public static void addToProperties(File[] propertiesFiles) {
		if (propertiesFiles != null) {
			// If several en_US files exist, the last one loaded wins. With none, the other files
			// are still rewritten, only with no keys added.
			Properties enProperties = new Properties();
			for (File propertiesFile : propertiesFiles) {
				if (propertiesFile.getName().endsWith("_en_US.properties")) {
					enProperties = new Properties();
					try (InputStreamReader inputStream = new InputStreamReader(new FileInputStream(propertiesFile), "utf-8")) {
						enProperties.load(inputStream);
					} catch (Exception e) {
						logger.error("", e);
					}
				}
			}
			Properties properties = null;
			for (File propertiesFile : propertiesFiles) {
				//将属性补充到英文和中文属性之外的其它属性文件中
				if (!propertiesFile.getName().endsWith("_en_US.properties") && !propertiesFile.getName().endsWith("_zh_CN.properties")) {
					properties = new Properties();
					try (InputStreamReader inputStream = new InputStreamReader(new FileInputStream(propertiesFile), "utf-8")) {
						properties.load(inputStream);

						// The writer opens only after the file has been loaded, because
						// FileOutputStream empties the file.
						OutputStreamWriter osw = new OutputStreamWriter(new FileOutputStream(propertiesFile), "utf-8");
						/*
						 * 循环英文文件中的key；
						 * 判断当前文件中是否存在此key，存在不处理，不存在则在该文件添加
						 */
						for (String enKey : enProperties.stringPropertyNames()) {
							if (!properties.containsKey(enKey)) {
								properties.setProperty(enKey, "");
							}
						}
						try {
							// store writes the whole file anew. The original comments and key
							// order are lost, and a date comment line is added.
							properties.store(osw, "");// 写入文件
						} finally {
							osw.close();
						}
					} catch (Exception e) {
						logger.error("", e);
					}
				}
			}
		}
	}

}
