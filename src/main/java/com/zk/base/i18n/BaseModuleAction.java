/*
 * Imports translations for the language being edited and produces merged translation files for
 * download; it also serves paged module lists. Uploads arrive in the paired arrays resources and
 * resourcesFileName. Index 0 is the file to import or merge. An optional index 1 is compared with
 * the English texts. The upload flow runs readFileToMap, which filters keys through
 * contrastDifferent and getEnResourceMap, then cascades the update and reloads the session texts.
 * The merge flow reads the zip twice with readZipFile, compares it with the stored texts, and
 * hands the result to downloadResourceZipFile. Both flows read the edited language id from the
 * session attribute editLangId.
 */
package com.zk.base.i18n;

import com.zk.base.biz.IBaseLanguageBiz;
import com.zk.base.entity.BaseLanguage;
import com.zk.base.entity.BaseLanguageResource;
import com.zk.base.entity.BaseModule;
import com.zk.common.util.ClassUtil;
import com.zk.common.util.EnvironmentUtil;
import com.zk.common.util.FileUtil;
import com.zk.common.web.BaseAction;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.core.io.Resource;
import org.springframework.core.io.support.PathMatchingResourcePatternResolver;
import org.springframework.stereotype.Controller;

@Controller
@Scope("prototype")
public class BaseModuleAction extends BaseAction {

	private Logger logger = Logger.getLogger(BaseModuleAction.class);
	@Autowired
	private IBaseLanguageBiz languageBiz;
	/**
	 * Filter object passed to responsePagerData in getAll.
	 */
	private BaseModule baseModule = new BaseModule(); // 模块
	/**
	 * Paired by index with resourcesFileName, whose extension (.properties, .txt or .zip) decides
	 * how each file is parsed.
	 */
	private File[] resources; // 上传的备份语言文件
	private String[] resourcesFileName;

	/**
	 * Sorts by "sort" ascending unless the request gives its own sort. It passes BaseLanguageUtil
	 * with the two field:method mappings for the id and name columns. It returns null because the
	 * pager data goes out through the response passed in.
	 */
	public String getAll() {
		// An empty parameter is treated the same as a missing one.
		if (request.getParameter("sortName") == null || "".equals(request.getParameter("sortName"))) {
			pager.setOrderBy("sort");
		}
		if (request.getParameter("sortOrder") == null || "".equals(request.getParameter("sortOrder"))) {
			pager.setOrderType("asc");
		}
		authPageBiz.responsePagerData(request, response, pager, baseModule, null, new BaseLanguageUtil(),
				"id:convertModuleProgress", "name:convertModuleI18NNameByCode");
		return null;
	}

	// 上传的备份语言文件
	public String uploadLanguageResourceFile() {
		// Any exception is only logged, so the client receives "true" only when every step
		// succeeded.
		try {
			Map<String, String> map = readFileToMap();

			Integer editLangId = (Integer) request.getSession().getAttribute("editLangId");
			// The isUnconformity flag is cleared on all resources of the edited language before
			// the cascade update writes the imported values.
			languageBiz.excuteHql("update BaseLanguageResource blr set blr.isUnconformity=false where blr.isUnconformity=true and blr.language.id="+editLangId);
			// 级联更新
			languageBiz.updateLanguageCascade(editLangId, map);

			// Reloads the current UI language into the session so that it holds the updated texts.
			String currentlanguage = (String) request.getSession().getAttribute("currentLanguage");
			this.loadI18NToSession(request,currentlanguage);
			printWriter("true");
		} catch (Exception e) {
			logger.error("", e);
		}
		return null;
	}
	public void loadI18NToSession(HttpServletRequest request,String language) throws Exception {
		// Returns at once when the request attribute isLoadLanguage is set. Otherwise every
		// resource of the language becomes a session attribute named after the resource.
		if (request.getAttribute("isLoadLanguage") != null) {
			return;
		}
		HttpSession session = request.getSession();
		BaseLanguage baseLanguage = languageBiz.getLanguageByCode(language);

		for (BaseLanguageResource languageResource : baseLanguage.getLanguageResourceSet()) {
			session.setAttribute(languageResource.getName(), languageResource.getContent());
		}
	}
	/**
	 * Keeps a line's key only when the English resources contain it and contrastDifferent did not
	 * list it. Keys are trimmed, but values keep their spaces. Lines without '=' are dropped, and
	 * a repeated key keeps its last value. Any other file extension yields an empty map.
	 */
	private Map<String, String> readFileToMap() throws Exception {
		String fileFileName = this.resourcesFileName[0];
		File file = this.resources[0];
		Map<String, String> map = new HashMap<String, String>();
		List<String> differentKeys = contrastDifferent();
		Map<String, String> knownResourceMap = getEnResourceMap();
		if (fileFileName.endsWith(".properties") || fileFileName.endsWith(".txt")) {
			// Plain files are read as UTF-8, like zip entries.
			BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(file), "utf-8"));
			String line;
			while ((line = br.readLine()) != null) {
				// Splits at the first '=' only, so "a=b=c" gives key "a" and value "b=c".
				int indexOf = line.indexOf("=");
				if (indexOf >= 0) {
					String key = line.substring(0, indexOf).trim();
					String value = line.substring(indexOf + 1);
					if (!differentKeys.contains(key) && knownResourceMap.containsKey(key)) {
						map.put(key, value);
					}
				}
			}
			br.close();
		} else if (fileFileName.endsWith(".zip")) {
			// The zip is opened twice. ZipInputStream walks the entries in order, and ZipFile
			// supplies a separate stream for each entry's content.
			ZipFile zf = new ZipFile(file);
			InputStream in = new BufferedInputStream(new FileInputStream(file));
			ZipInputStream zin = new ZipInputStream(in);
			ZipEntry ze;
			while ((ze = zin.getNextEntry()) != null) {
				// Directories and entries under "old_zip" hold no keys to import.
				if (ze.isDirectory() || ze.getName().contains("old_zip")) {
				} else {
					BufferedReader br = new BufferedReader(new InputStreamReader(zf.getInputStream(ze), "utf-8"));
					String line;
					while ((line = br.readLine()) != null) {
						int indexOf = line.indexOf("=");
						if (indexOf >= 0) {
							String key = line.substring(0, indexOf).trim();
							String value = line.substring(indexOf + 1);
							if (!differentKeys.contains(key) && knownResourceMap.containsKey(key)) {
								map.put(key, value);
							}
						}
					}
					br.close();
				}
				// A license entry is copied byte for byte to modifyConf/license_<language
				// code>.txt under the class path. Unless it lies under old_zip, it has also been
				// parsed for key lines above.
				if (ze.getName().contains("license_")) {
					Integer editLangId = (Integer) request.getSession().getAttribute("editLangId");
					BaseLanguage baseLanguage = languageBiz.get(editLangId);
					// 读取license
					BufferedInputStream bufferedInputStream = new BufferedInputStream(zf.getInputStream(ze));
					BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(
							new FileOutputStream(ClassUtil.getClassPath() + "modifyConf" + File.separator + "license_"
									+ baseLanguage.getCode() + ".txt"));
					byte[] buf = new byte[2048];
					int i = 0;
					// Only the i bytes actually read are written, so a short last chunk adds no
					// stale bytes.
					while ((i = bufferedInputStream.read(buf)) != -1) {
						bufferedOutputStream.write(buf, 0, i);
					}
					bufferedInputStream.close();
					bufferedOutputStream.close();
				}
			}
			zin.closeEntry();
			in.close();
			zf.close();
		}

		return map;
	}

	/**
	 * 提交"老版本属性文件"与"用户修改后的属性文件"
	 * 得到"用户修改后的属性文件"与界面En资源文件对比不同的key列表
	 * 
	 * @return
	 * @throws Exception
	 **/
	private List<String> contrastDifferent() throws Exception {
		// Lists keys from the second upload whose value is not exactly the English value. A key
		// that is absent from English maps to null, which never equals the value, so that key is
		// always listed. Example: English btn_ok=OK and the line "btn_ok=OK " lists btn_ok,
		// because values are not trimmed here. Keys are also taken untrimmed.
		List<String> differentKeys = new ArrayList<String>();
		// With a single upload the list stays empty, so readFileToMap excludes nothing.
		if (this.resources.length == 2) {
			String fileFileName = this.resourcesFileName[1];
			File file = this.resources[1];
			Map<String, String> enResourceMap = getEnResourceMap(); // 获取编辑模块资源下英文属性的map
			if (fileFileName.endsWith(".properties") || fileFileName.endsWith(".txt")) {
				BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(file), "utf-8"));
				String line;
				while ((line = br.readLine()) != null) {
					int indexOf = line.indexOf("=");
					if (indexOf >= 0) {
						String key = line.substring(0, indexOf);
						String value = line.substring(indexOf + 1);
						// 将"用户修改的属性文件资源文件"与"主系统中编辑模块资源"英文资源不同的key放入list(差量文件)
						if (!value.equals(enResourceMap.get(key))) {
							differentKeys.add(key);
						}
					}
				}
				br.close();
			} else if (fileFileName.endsWith(".zip")) {
				ZipFile zf = new ZipFile(file);
				InputStream in = new BufferedInputStream(new FileInputStream(file));
				ZipInputStream zin = new ZipInputStream(in);
				ZipEntry ze;
				while ((ze = zin.getNextEntry()) != null) {
					if (ze.isDirectory() || ze.getName().contains("old_zip")) {
					} else {
						BufferedReader br = new BufferedReader(new InputStreamReader(zf.getInputStream(ze), "utf-8"));
						String line;
						while ((line = br.readLine()) != null) {
							int indexOf = line.indexOf("=");
							if (indexOf >= 0) {
								String key = line.substring(0, indexOf);
								String value = line.substring(indexOf + 1);
								if (!value.equals(enResourceMap.get(key))) {
									differentKeys.add(key);
								}
							}
						}
						br.close();
					}
				}
				zin.closeEntry();
				in.close();
				zf.close();
			}
		}
		return differentKeys;
	}

	// 获取编辑模块资源下主系统的英文属性的map
	private Map<String, String> getEnResourceMap() {
		// Rebuilt from the en_US record on every call. readFileToMap uses it both directly and
		// through contrastDifferent.
		Map<String, String> enResourceMap = new HashMap<String, String>();
		BaseLanguage baseLanguage = languageBiz.getLanguageByCode("en_US"); // 英文
		for (BaseLanguageResource baseLanguageResource : baseLanguage.getLanguageResourceSet()) {
			enResourceMap.put(baseLanguageResource.getName(), baseLanguageResource.getContent());
		}
		return enResourceMap;
	}

	/**
	 * A：修改文件-当前本地的文件 B：原始文件-最原始的En人家原始的文件 D:最新新的文件
	 */
	public String contrastLanguageProperies() {
		// Three-way merge. The zip entries outside old_zip are the newest texts, the entries
		// inside are the original ones, and the stored resources are the local edits. Example: old
		// "Save", local "Save", new "Store" gives "Store" and counts one modify. Old "Save", local
		// "Keep", new "Store" keeps "Keep" and records "Store" as a conflict.
		Map<String, String> newFileMap = null;// 最新文件
		Map<String, String> oldFileMap = null;// 老的文件
		Map<String, String> localFileMap = null;// 当前的文件
		Map<String, String> resultMap = null;
		Map<String, String> conflictMap = null;

		try {
			newFileMap = readZipFile(false);
			oldFileMap = readZipFile(true);
			localFileMap = new HashMap<String, String>();
			resultMap = new HashMap<String, String>();
			conflictMap = new HashMap<String, String>();
			Integer editLangId = (Integer) request.getSession().getAttribute("editLangId");
			BaseLanguage language = languageBiz.get(editLangId);
			for (BaseLanguageResource langRes : language.getLanguageResourceSet()) {
				// A null content is stored as "", so it compares like a missing value.
				localFileMap.put(langRes.getName(), langRes.getContent() == null ? "" : langRes.getContent());
			}
			String newValue;
			String oldValue;
			if (localFileMap != null && localFileMap.size() != 0) {

				int x = 0;
				int c = 0;
				for (Map.Entry<String, String> entry : localFileMap.entrySet()) {
					// 循环本地的，拿最新的和原始的比较
					newValue = newFileMap.get(entry.getKey());
					oldValue = oldFileMap.get(entry.getKey());
					// Comparisons go through notNull, so null equals "" and surrounding spaces are
					// ignored.
					if (!notNull(newValue).equals(notNull(entry.getValue()))) {
						// The upstream text did not change, so the local edit is kept.
						if (notNull(newValue).equals(notNull(oldValue))) {
							resultMap.put(entry.getKey(), entry.getValue());
						} else {
							// Only upstream changed, so the new text is taken.
							if (notNull(entry.getValue()).equals(notNull(oldValue))) {
								resultMap.put(entry.getKey(), newValue);
								x++;
							} else {
								resultMap.put(entry.getKey(), entry.getValue());
								// 冲突区
								conflictMap.put(entry.getKey(), newValue);
								c++;
							}
						}
					} else {
						resultMap.put(entry.getKey(), entry.getValue());
					}

				}
				// The counts go into the zip comment, for example "modify:3 Conflict:1".
				downloadResourceZipFile(language, resultMap, conflictMap, "modify:" + x + " Conflict:" + c);
			} else if (newFileMap != null && newFileMap.size() != 0) {
				resultMap = oldFileMap;
			} else {
				resultMap = newFileMap;
			}

		} catch (Exception e) {
			e.printStackTrace();
			logger.error("exception:", e);
			// The client receives status 500 with the given message key.
			writerRetResult("500", "${common_commStatus_bgAuthFailed}");
		}

		return null;

	}

	/**
	 * @param readSubZip
	 *            是否读取老的文件夹
	 * @return
	 * @throws IOException
	 * @throws ZipException
	 */
	public Map<String, String> readZipFile(boolean readSubZip) throws ZipException, IOException {
		// With readSubZip true, only entries whose name contains old_zip are read; with false,
		// only the others. Each line is split at its first '='. Keys and values are not trimmed,
		// and lines without '=' are skipped. A file that is not a zip yields an empty map.
		Map<String, String> map = new HashMap<String, String>();
		String fileFileName = this.resourcesFileName[0];
		File file = this.resources[0];
		if (fileFileName.endsWith(".zip")) {
			ZipFile zf = new ZipFile(file);
			InputStream in = new BufferedInputStream(new FileInputStream(file));
			ZipInputStream zin = new ZipInputStream(in);
			ZipEntry ze;
			while ((ze = zin.getNextEntry()) != null) {
				if (ze.getName().contains("old_zip") == readSubZip) {
					BufferedReader br = new BufferedReader(new InputStreamReader(zf.getInputStream(ze), "utf-8"));
					String line;
					while ((line = br.readLine()) != null) {
						String[] langRes = line.split("=", 2);
						if (langRes.length == 2) {
							map.put(langRes[0], langRes[1]);
						}
					}
					br.close();
				}
			}
			zin.closeEntry();
			in.close();
			zf.close();
		}
		return map;
	}

	/**
	 * Example: " Save " and "Save" both become "Save", and null becomes "".
	 */
	private String notNull(String str) {
		if (str == null) {
			return "";
		}
		return str.trim();
	}

	/**
	 * 0：是将最新的文件夹的属性文件键值生成一次；1：生成冲突的文件夹
	 * 
	 * @param language
	 * @param resultMap
	 * @param conflictMap
	 * @param comment
	 */
	private void downloadResourceZipFile(final BaseLanguage language, Map<String, String> resultMap,
			Map<String, String> conflictMap, String comment) {
		// 获取主系统的class路径
		String path = FileUtil.class.getProtectionDomain().getCodeSource().getLocation().getPath();
		logger.info("averypath--->" + path);
		// These fixed paths are the defaults. They are replaced when the code-source path of
		// FileUtil contains MainResource.
		String filePath = "d:/tempResource";
		String delFileName = "d:/resource.zip";
		// 获取主系统的MainResource文件夹
		if (path.indexOf("MainResource") > 1) {
			// substring(1, …) drops the leading character. Example:
			// "/C:/app/MainResource/lib/x.jar" becomes "C:/app/MainResource/".
			path = path.substring(1, path.indexOf("MainResource")) + "MainResource/";
			// A URL path encodes spaces as %20, and they must be real spaces for file access.
			if (path.contains("%20")) {// 防止有空格
				path = path.replaceAll("%20", " ");
			}
			filePath = path + "tempResource";
			delFileName = path + "resource.zip";
		}
		try {
			BufferedReader bufferedReader = null;
			PathMatchingResourcePatternResolver resolver = new PathMatchingResourcePatternResolver();
			// The templates are every file under a local folder on the class path whose name ends
			// in "_" plus the language code and ".properties". When none exist, the install
			// language's files are used instead.
			String proClasspath = "classpath*:**/local/*_" + language.getCode() + ".properties";
			Resource[] resources = resolver.getResources(proClasspath);
			if (resources.length == 0) {
				proClasspath = "classpath*:**/local/*_" + EnvironmentUtil.getInstallLanguage() + ".properties";
				resources = resolver.getResources(proClasspath);
			}
			String line = null;
			String[] proArray = null;
			StringBuffer stringBuffer = null;
			StringBuffer conflictStrbuf = null;
			Map<String, Object[]> map = new HashMap<String, Object[]>();
			Object[] ojectArr = null;
			// Each template becomes one output text. The map is keyed by file name, so a later
			// resource with the same name replaces an earlier one.
			for (Resource resource : resources) {
				stringBuffer = new StringBuffer();
				conflictStrbuf = new StringBuffer();
				bufferedReader = new BufferedReader(new InputStreamReader(resource.getInputStream(), "utf-8"));
				ojectArr = new Object[2];
				int c = 0;
				while ((line = bufferedReader.readLine()) != null) {
					proArray = line.split("=", 2);
					// A template line is replaced only when it has an '=' and its key is in
					// resultMap. Other lines, comments among them, are copied
					// unchanged, so the template's layout and order are kept.
					if (proArray.length == 2 && resultMap.containsKey(proArray[0])) {
						// The key text from the template is kept exactly as written, and only the
						// value after '=' is replaced.
						stringBuffer
								.append(line.substring(0, line.indexOf("=")) + "=" + resultMap.get(proArray[0]));
						if (proArray.length == 2 && conflictMap.containsKey(proArray[0])) {
							c++;
							conflictStrbuf.append(
									line.substring(0, line.indexOf("=")) + "=" + conflictMap.get(proArray[0]));
							conflictStrbuf.append("\r\n");
						}
					} else {
						stringBuffer.append(line);
					}
					stringBuffer.append("\r\n");
				}
				bufferedReader.close();
				// When conflicts exist, they follow a separator line and the output name gets a
				// "#---conflict---" prefix, so those files stand out in the zip.
				if (c > 0) {
					stringBuffer.append("\r\n");
					stringBuffer.append("#------------conflict----------------" + "\r\n");
					stringBuffer.append(conflictStrbuf);
					ojectArr[1] = "#---conflict---" + resource.getFilename();
				} else {
					ojectArr[1] = resource.getFilename();
				}
				ojectArr[0] = stringBuffer;
				map.put(resource.getFilename(), ojectArr);
			}
			// All texts are written as UTF-8 into filePath. Everything in that folder is then
			// zipped and sent with the comment.
			for (Object[] moduleFileObj : map.values()) {
				String textStr = ((StringBuffer) moduleFileObj[0]).toString();
				FileUtil.writeText(filePath, (String) moduleFileObj[1], textStr, "utf-8");
			}
			File file = new File(filePath);
			FileUtil.downLoadFiles(delFileName, file.listFiles(), request, response, comment);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Runs after success or failure, so the temporary folder and zip never outlive the
			// request.
			try {
				FileUtil.deleteDirectory(filePath);
				FileUtil.deleteFile(delFileName);
			} catch (Exception e1) {
				e1.printStackTrace();
				logger.error("exception:", e1);
			}
		}

	}

	public File[] getResources() {
		return resources;
	}

	public void setResources(File[] resources) {
		this.resources = resources;
	}

	public String[] getResourcesFileName() {
		return resourcesFileName;
	}

	public void setResourcesFileName(String[] resourcesFileName) {
		this.resourcesFileName = resourcesFileName;
	}

}
