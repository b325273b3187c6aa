/*
 * Turns one module's properties file into key and value arrays and can copy each pair into the
 * HTTP session. The entries in oldResourceData for moduleName are first flattened into one
 * comma-joined "key=value," string. Each non-comment line of the file is then matched against it.
 * A session attribute is set for each key unless the session attribute editLanguageFlag is "1".
 */
package com.zk.base.i18n;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.ResourceBundle;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;

/**
 * 读取资源文件信息
 */
public class ReadResourceFile {
	/**日志记录器**/
	private static Logger logger = Logger.getLogger(ReadResourceFile.class);
	public static List<String[]> readFile(File resourceFile, String moduleName, ResourceBundle bundle,
			Map<String, List<String[]>> oldResourceData,HttpServletRequest request) throws IOException {
		List<String[]> list = new ArrayList<String[]>();
		String key = "";
		String value = "";
		String oldResourceStr = "";
		Properties properties = new Properties();
		if (oldResourceData != null) {
			for (String keys : oldResourceData.keySet()) {
				if (moduleName.equals(keys)) {
					List<?> moduleDataList = oldResourceData.get(moduleName);
					if (moduleDataList.size() != 0) {
						for (int k = 0; k < moduleDataList.size(); k++) {
							String[] values = (String[]) moduleDataList.get(k);
							if (values.length == 2) {
								// Example: ["a","x"] and ["b"] give "a=x,b=,".
								oldResourceStr = oldResourceStr + values[0] + "=" + values[1] + ",";
							} else if (values.length == 1) {
								oldResourceStr = oldResourceStr + values[0] + "=" + "" + ",";
							}
						}
					}
				}
			}
		}
		// 获取新的属性文件内容
		InputStream inputStr = new FileInputStream(resourceFile);
		byte[] buffer = new byte[1024];
		int iReadLength = 0;
		ByteArrayOutputStream bufferData = new ByteArrayOutputStream();
		while ((iReadLength = inputStr.read(buffer)) != -1) {
			// The bytes are decoded once at the end, so no multi-byte character is split.
			bufferData.write(buffer, 0, iReadLength);
		}
		inputStr.close();
		// Splitting on "\n" leaves any "\r" at the end of a line. The trim on each line below
		// removes it.
		String[] moduleResourceStrArray = bufferData.toString("utf-8").trim().split("\n");
		try (InputStreamReader inputStream = new InputStreamReader(new FileInputStream(resourceFile), "utf-8")) {
			properties.load(inputStream);
			String editLanguageFlag = (String)request.getSession().getAttribute("editLanguageFlag");
			for (String tempStr : moduleResourceStrArray) {
				String[] oldResourceArray = null;
				String newResourceStr = "";
				if (!"".equals(tempStr) && tempStr.toString().contains("=") && !tempStr.toString().startsWith("#")) {
					String[] newSourceArray = tempStr.toString().trim().split("=");
					// Only the key comes from the raw line. The value comes from Properties, which
					// resolves escapes and continuation lines.
					key = newSourceArray[0];
					value = properties.getProperty(newSourceArray[0]);
					newResourceStr = newResourceStr + key + "=" + value;
					if (oldResourceStr != null && !"".equals(oldResourceStr)) {
						String[] tempOldValue = oldResourceStr.trim().split(",");
						if (tempOldValue.length != 0) {
							for (String oldValue : tempOldValue) {
								if (!"".equals(oldValue) && oldValue.toString().contains("=")) {
									oldResourceArray = oldValue.toString().trim().split("=");
									if (newSourceArray[0].equals(oldResourceArray[0])) {
										if (oldResourceArray.length == 2) {
											// A matching old value is appended as a third part.
											// Example: file "btn=Save" with old "btn=Keep" gives
											// "btn=Save=Keep".
											newResourceStr = newResourceStr + "=" + oldResourceArray[1];
										}
										if (oldResourceArray.length == 1) {
											newResourceStr = newResourceStr + "=";
										}
									}
								}
							}
						}
					}
					// The example becomes ["btn","Save","Keep"]. Index 1, the file's value, is
					// what goes into the session.
					String[] resultArray=newResourceStr.trim().split("=");
					list.add(resultArray);
					if(resultArray!=null&&resultArray.length>=2){
						// When the flag is "1", pairs are returned without touching the session.
						if(!"1".equals(editLanguageFlag)){
							request.getSession().setAttribute(resultArray[0], resultArray[1]);
						}
					}
					
				}
			}
		} catch (Exception e) {
			logger.error("", e);
		}
		return list;
	}
}
