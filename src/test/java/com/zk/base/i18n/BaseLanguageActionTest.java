/*
 * Integration tests of the language actions run through ActionTestCase: the login language and
 * cookies, creating, listing and deleting languages, translating a module and its licence text,
 * uploading, downloading and merging resource files, and the start-up loader. The helpers call,
 * create and upload drive actions, while row and finished read grid JSON and translation
 * statistics. Each test that creates a language deletes it in a finally block, so the next test
 * again sees only the built-in languages.
 */
package com.zk.base.i18n;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpSession;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.springframework.core.io.support.PathMatchingResourcePatternResolver;
import org.springframework.mock.web.MockHttpServletResponse;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.opensymphony.xwork2.ActionProxy;
import com.zk.base.biz.IBaseLanguageBiz;
import com.zk.base.biz.IBaseLanguageResourceBiz;
import com.zk.base.biz.IBaseModuleBiz;
import com.zk.base.biz.IBaseSysParamBiz;
import com.zk.base.entity.BaseLanguage;
import com.zk.base.entity.BaseLanguageResource;
import com.zk.base.entity.BaseLanguageResourceStatistic;
import com.zk.base.entity.BaseModule;
import com.zk.base.init.I18NLoadResourceInit;
import com.zk.common.util.ClassUtil;
import com.zk.test.ActionTestCase;

public class BaseLanguageActionTest extends ActionTestCase {

	/**
	 * Directory under the class path where per-language licence texts such as license_it.txt are
	 * written.
	 */
	static final String MODIFY_CONF = ClassUtil.getClassPath() + "modifyConf" + File.separator;

	IBaseLanguageBiz langs;

	IBaseModuleBiz modules;

	@Before
	public void beans() {
		langs = bean(IBaseLanguageBiz.class);
		modules = bean(IBaseModuleBiz.class);
	}

	/** Runs the URL with only the given parameters. */
	String call(String uri, String... params) throws Exception {
		// Clears parameters left by the previous call so the action sees only the name/value pairs
		// passed here.
		request.removeAllParameters();
		return run(uri, params);
	}

	BaseLanguage create(String code) throws Exception {
		// Reads the language back by code, so a refused code yields null.
		call("/baseLanguage_creatLanguage.action", "newLanguage", code);
		return langs.getLanguageByCode(code);
	}

	/** A row of a grid by the value of one of its fields. */
	static JsonObject row(String grid, String field, Object value) {
		// Compares the field's string form to value.toString(), so numeric and text fields match
		// alike; the first match wins, and null means no row matched.
		for (JsonElement row : JsonParser.parseString(grid).getAsJsonObject().getAsJsonArray("rows")) {
			if (row.getAsJsonObject().get(field).getAsString().equals(value.toString())) {
				return row.getAsJsonObject();
			}
		}
		return null;
	}

	/**
	 * Finished translation count for the language in the module's statistics; -1 means the module
	 * has no statistic for it.
	 */
	static int finished(BaseModule module, BaseLanguage language) {
		for (BaseLanguageResourceStatistic sta : module.getLanguageResourceStatistics()) {
			if (sta.getLanguage().getId().equals(language.getId())) {
				return sta.getFinishedQuantity();
			}
		}
		return -1;
	}

	/** Runs an upload action of BaseModuleAction with the given files as the multipart form gives them. */
	String upload(String uri, File... files) throws Exception {
		// A fresh response makes the returned text hold only this upload's output.
		request.removeAllParameters();
		response = new MockHttpServletResponse();
		HttpSession session = request.getSession();
		ActionProxy proxy = getActionProxy(uri);
		// Restoring the old session keeps attributes set earlier, such as currentLanguage, visible
		// to the upload.
		request.setSession(session); // getActionProxy starts a new session
		BaseModuleAction action = (BaseModuleAction) proxy.getAction();
		String[] names = new String[files.length];
		for (int i = 0; i < files.length; i++) {
			names[i] = files[i].getName();
		}
		// Files and names are set on the action directly under the resources/resourcesFileName
		// pair that Struts file upload binds, before execute runs it.
		action.setResources(files);
		action.setResourcesFileName(names);
		proxy.execute();
		return response.getContentAsString();
	}

	/**
	 * Files made by file and answeredZip live here and are removed after each test.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Runs after every test, failing ones included, so no download zip is left for the next test.
	 */
	@After
	public void removeDownloadDir() {
		// downloadResource builds its zip under the relative path d:/
		FileUtils.deleteQuietly(new File("d:"));
	}

	@Test
	public void loginLanguageAndCookies() throws Exception {
		String login = call("/baseLanguage_initLoadLanguage.action");
		assertTrue(login.contains("action=\"baseLanguage_initLoadLanguage.action\""));
		// zh_CN is absent here yet present in languageMap below: the login list shows the allowed
		// set, not every language.
		assertTrue(login.contains("<option value=\"en_US\">English (United States)</option>") && !login.contains("value=\"zh_CN\""));
		assertEquals("en_US", request.getSession().getAttribute("currentLanguage"));
		assertEquals("true", call("/baseLanguage_initNational.action", "selectLanguage", "ar"));
		assertEquals("ar", response.getCookie("language").getValue());
		assertEquals("2026-12-01", response.getCookie("installDate").getValue());
		assertEquals("true", servletContext.getAttribute("enableRTL"));
		Map<?, ?> allowed = (Map<?, ?>) request.getSession().getAttribute("authLanguageMap");
		assertTrue(allowed.containsKey("en_US") && !allowed.containsKey("zh_CN"));
		assertTrue(((Map<?, ?>) request.getSession().getAttribute("languageMap")).containsKey("zh_CN"));
		// Selecting a left-to-right language clears enableRTL again.
		call("/baseLanguage_initNational.action", "selectLanguage", "en_US");
		assertEquals("false", servletContext.getAttribute("enableRTL"));

		BaseLanguage fr = create("fr");
		String en = langs.getLanguageByCode("en_US").getId().toString();
		try {
			// Each row is language cookie, installDate cookie and expected name; only fr together
			// with the installDate the action wrote gives the French name, while another
			// installDate or zh_CN falls back to English.
			String[][] cookies = { { "fr", "2026-12-01", "anglais (États-Unis)" }, { "fr", "2020-01-01", "English (United States)" },
					{ "zh_CN", "2026-12-01", "English (United States)" } };
			for (String[] c : cookies) {
				request.setCookies(new Cookie("language", c[0]), new Cookie("installDate", c[1]));
				call("/baseLanguage_loadModule.action", "baseLanguage.id", en);
				Map<?, ?> shown = (Map<?, ?>) request.getSession().getAttribute("languageMap");
				assertEquals(c[2], ((BaseLanguage) shown.get("en_US")).getI18nName());
			}
		} finally {
			// Removes fr even when an assertion fails, so later tests start from the built-in
			// languages.
			langs.deleteLanguagesByIds(new String[] { fr.getId().toString() });
		}
	}

	@Test
	public void createsListsAndDeletesLanguages() throws Exception {
		String page = call("/baseLanguage_getAllLanguage.action");
		// The picker offers codes not yet created and has no empty option.
		assertTrue(page.contains("value=\"fr_FR\"") && !page.contains("value=\"zh_CN\"") && !page.contains("value=\"\""));
		// The check answers false for an existing code and true for a free one.
		assertEquals("false", call("/baseLanguage_isExitLanguage.action", "newLanguage", "en_US"));
		assertEquals("true", call("/baseLanguage_isExitLanguage.action", "newLanguage", "it"));
		// A code with path segments is refused; had it been used,
		// modifyConf/license_x/../../it.txt would resolve to it.txt at the class path root, which
		// must not exist.
		assertNull(create("x/../../it"));
		assertFalse(new File(ClassUtil.getClassPath() + "it.txt").exists());

		// A new language gets an empty licence file, no built-in flag and one resource, without
		// content, for each resource of a built-in language.
		BaseLanguage it = create("it");
		File license = new File(MODIFY_CONF + "license_it.txt");
		assertTrue(license.exists() && license.length() == 0);
		assertFalse(it.getBuildInFlag());
		assertEquals(langs.getBuildInLangs().get(0).getLanguageResourceSet().size(), it.getLanguageResourceSet().size());
		for (BaseLanguageResource res : it.getLanguageResourceSet()) {
			assertNull(res.getContent());
		}
		String grid = call("/baseLanguage_getAll.action", "pager.pageSize", "0");
		// Progress is coloured HTML: red for 0 finished out of the total for the new language,
		// green for the fully translated en_US.
		assertTrue(row(grid, "code", "it").get("convertLanguageProgress").getAsString().startsWith("<font color='red'>0/"));
		assertEquals("Italian", row(grid, "code", "it").get("convertI18NNameByCode").getAsString());
		assertTrue(row(grid, "code", "en_US").get("convertLanguageProgress").getAsString().startsWith("<font color='green'>"));

		// Deleting removes both the row and the licence file.
		assertEquals("true", call("/baseLanguage_delete.action", "ids", it.getId().toString()));
		assertNull(langs.getLanguageByCode("it"));
		assertFalse(license.exists());

		BaseLanguage es = create("es");
		// With an es language cookie the picker names the languages in Spanish.
		request.setCookies(new Cookie("language", "es"), new Cookie("installDate", "2026-12-01"));
		try {
			assertTrue(call("/baseLanguage_getAllLanguage.action").contains(">Francés (Francia) (fr_FR)<"));
		} finally {
			langs.deleteLanguagesByIds(new String[] { es.getId().toString() });
		}
	}

	@Test
	public void translatesAModuleAndItsLicence() throws Exception {
		// Translates one base key and the licence text into it, checking progress counts, session
		// attributes and the reload filters.
		BaseLanguage it = create("it");
		BaseLanguage en = langs.getLanguageByCode("en_US");
		BaseModule base = modules.loadBaseModuleByCode("base");
		BaseModule license = modules.loadBaseModuleByCode("license");
		try {
			String page = call("/baseLanguage_loadModule.action", "baseLanguage.id", it.getId().toString());
			// The edit page names the edited language and leaves it out of the reference options.
			assertTrue(page.contains("<h1>it</h1>") && !page.contains("<option value=\"it\""));
			assertEquals(it.getId(), request.getSession().getAttribute("editLangId"));
			// A servlet context attribute keyed by the module code supplies the module's display
			// name in the grid.
			servletContext.setAttribute("base", "Base");
			String grid = call("/baseModule_getAll.action");
			JsonObject first = JsonParser.parseString(grid).getAsJsonObject().getAsJsonArray("rows").get(0).getAsJsonObject();
			assertEquals("Base", first.get("convertModuleI18NNameByCode").getAsString());
			assertTrue(first.get("convertModuleProgress").getAsString().startsWith("<font color='red'>0/"));

			page = call("/baseLanguageResource_loadModuleLangResource.action", "moduleId", base.getId().toString(),
					"referenceLanguage", "en_US");
			assertTrue(page.contains("langResList[0].name\" value=\"base_name\"></td><td>Base Platform</td>"));
			String save = "/baseLanguageResource_saveChangedLangRes.action";
			// Saving one key raises the count for base to 1, and in languageMap every other module
			// of it stays at 0.
			assertEquals("true", call(save, "langResList[0].name", "base_name", "langResList[0].content", "Piattaforma"));
			assertEquals(1, finished(modules.get(base.getId()), it));
			Map<?, ?> shown = (Map<?, ?>) request.getSession().getAttribute("languageMap");
			for (BaseLanguageResourceStatistic sta : ((BaseLanguage) shown.get("it")).getLanguageResourceStatistics()) {
				assertEquals(sta.getModule().getId().equals(base.getId()) ? 1 : 0, sta.getFinishedQuantity().intValue());
			}
			String reload = "/baseLanguageResource_reloadLangResForAjax.action";
			// viewCheck 2 returns only translated keys as name to [reference, translation, flag],
			// 1 leaves translated keys out, and 3 yields an empty object here.
			JsonObject translated = JsonParser.parseString(call(reload, "viewCheck", "2")).getAsJsonObject();
			assertEquals(1, translated.size());
			assertEquals("[\"Base Platform\",\"Piattaforma\",\"false\"]", translated.get("base_name").toString());
			assertFalse(call(reload, "viewCheck", "1").contains("\"base_name\""));
			assertEquals("{}", call(reload, "viewCheck", "3"));

			assertTrue(call("/baseLanguageResource_loadModuleLangResource.action", "moduleId", license.getId().toString())
					.contains("Licence agreement of the platform."));
			// Saving an empty licence text leaves en_US's licence count at 1.
			call(save, "langResList[0].name", "license_text", "langResList[0].content", "");
			assertEquals(1, finished(modules.get(license.getId()), en));
			// With confirmBack the reply is the module page again, the text lands in
			// license_it.txt and the licence counts as finished.
			assertTrue(call(save, "langResList[0].name", "license_text", "langResList[0].content", "Licenza", "confirmBack", "true")
					.contains("<h1>it</h1>"));
			assertEquals("Licenza", FileUtils.readFileToString(new File(MODIFY_CONF + "license_it.txt"), "UTF-8"));
			assertEquals(1, finished(modules.get(license.getId()), it));
			request.getSession().setAttribute("currentLanguage", "it");
			// Uploading a base file for it leaves the licence count unchanged.
			upload("/baseModule_uploadLanguageResourceFile.action", file("base_it.properties", "base_name=Piattaforma\n"));
			assertEquals(1, finished(modules.get(license.getId()), it));

			File text = new File(MODIFY_CONF + "license_it.txt");
			// A directory in place of the licence file makes the write fail, so the save must not
			// answer true; the directory is removed afterwards.
			assertTrue(text.delete() && text.mkdir());
			try {
				assertNotEquals("true", call(save, "langResList[0].name", "license_text", "langResList[0].content", "Altra"));
			} finally {
				text.delete();
			}
		} finally {
			langs.deleteLanguagesByIds(new String[] { it.getId().toString() });
		}
	}

	File file(String name, String... entries) throws Exception {
		// A .zip name takes entries as name/content pairs, e.g. ("a.properties", "k=v") gives one
		// entry; any other name takes entries[0] as its UTF-8 text.
		File file = tmp.newFile(name);
		if (name.endsWith(".zip")) {
			try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
				for (int i = 0; i < entries.length; i += 2) {
					zip.putNextEntry(new ZipEntry(entries[i]));
					zip.write(entries[i + 1].getBytes("UTF-8"));
				}
			}
		} else {
			FileUtils.writeStringToFile(file, entries[0], "UTF-8");
		}
		return file;
	}

	/** The answered zip: entry name to text, and its comment under "". */
	Map<String, String> answeredZip() throws Exception {
		// The reply bytes go to a file because ZipFile reads the comment and entries from a file.
		File file = tmp.newFile();
		FileUtils.writeByteArrayToFile(file, response.getContentAsByteArray());
		Map<String, String> entries = new HashMap<String, String>();
		try (ZipFile zip = new ZipFile(file)) {
			entries.put("", zip.getComment());
			for (ZipEntry entry : Collections.list(zip.entries())) {
				entries.put(entry.getName(), IOUtils.toString(zip.getInputStream(entry), "UTF-8"));
			}
		}
		return entries;
	}

	@Test
	public void downloadsUploadsAndMergesFiles() throws Exception {
		// Uploads translations, downloads them as a zip, then merges a release zip against the
		// stored texts.
		BaseLanguage it = create("it");
		Integer base = modules.loadBaseModuleByCode("base").getId();
		try {
			call("/baseLanguage_loadModule.action", "baseLanguage.id", it.getId().toString());
			assertFalse(call("/baseLanguage_uploadResource.action").contains("baseModule_contrastLanguageProperies.action"));
			request.getSession().setAttribute("currentLanguage", "it");
			// Only base_it.properties is imported: base_name is stored, base_nameOem stays null
			// despite the other file's value, and the unknown key is dropped.
			assertEquals("true", upload("/baseModule_uploadLanguageResourceFile.action",
					file("base_it.properties", "base_name=Piattaforma\nbase_nameOem=Piattaforma OEM\nunknown=x\n"),
					file("modified.properties", "base_name=Base Platform\nbase_nameOem=Changed\n")));
			Map<String, String> contents = new HashMap<String, String>();
			for (BaseLanguageResource res : langs.getLanguageByCode("it").getLanguageResourceSet()) {
				contents.put(res.getName(), res.getContent());
			}
			assertEquals("Piattaforma", contents.get("base_name"));
			assertNull(contents.get("base_nameOem"));
			assertFalse(contents.containsKey("unknown"));
			// The imported value is also put in the session under its key.
			assertEquals("Piattaforma", request.getSession().getAttribute("base_name"));

			call("/baseLanguage_downloadResource.action");
			assertTrue(response.getHeader("Content-Disposition").contains("Italian-1.0.0.zip"));
			Map<String, String> zip = answeredZip();
			// Entries use CRLF line ends and empty values for untranslated keys; the empty licence
			// file is included and no old_zip folder.
			assertTrue(zip.get("base_it.properties").startsWith("base_name=Piattaforma\r\nbase_nameOem=\r\n"));
			assertEquals("", zip.get("license_it.txt"));
			assertFalse(zip.containsKey("old_zip/"));

			BaseLanguageResource oem = new BaseLanguageResource();
			oem.setName("base_nameOem");
			oem.setContent("Mia");
			BaseLanguageResource login = new BaseLanguageResource();
			login.setName("base_login_entity");
			login.setContent("Entra");
			// Stored values before the merge: base_nameOem is Mia and base_login_entity is Entra.
			modules.saveBaseModuleCascade(base, "it", Arrays.asList(oem, login));
			// The release holds new files and, under old_zip/, their previous versions: base_name
			// changed only in the release, base_nameOem did not change, and base_login_entity
			// changed while a stored translation exists.
			upload("/baseModule_contrastLanguageProperies.action", file("release.zip",
					"base_en_US.properties", "base_name=Piattaforma=Nuova\nbase_nameOem=Piattaforma\nbase_login_entity=Login!\n",
					"old_zip/base_en_US.properties", "base_name=Piattaforma\nbase_nameOem=Piattaforma\nbase_login_entity=Accedi\n"));
			zip = answeredZip();
			// Hence one modify and one conflict: the marked file takes the release's base_name,
			// keeps Mia and Entra, and lists the release's base_login_entity after a conflict
			// marker at the end.
			assertEquals("modify:1 Conflict:1", zip.get(""));
			String merged = zip.get("#---conflict---base_en_US.properties");
			assertTrue(merged.startsWith("base_name=Piattaforma=Nuova\r\nbase_nameOem=Mia\r\n"));
			assertTrue(merged.contains("base_login_entity=Entra\r\n"));
			assertTrue(merged.endsWith("#------------conflict----------------\r\nbase_login_entity=Login!\r\n"));
		} finally {
			langs.deleteLanguagesByIds(new String[] { it.getId().toString() });
		}
	}

	@Test
	public void startUpLoadKeepsRowsUntilAFileChanges() throws Exception {
		I18NLoadResourceInit init = bean(I18NLoadResourceInit.class);
		init.init();
		assertEquals("en_US", servletContext.getAttribute("currentLanguage"));
		assertEquals("false", servletContext.getAttribute("enableRTL"));
		BaseLanguage en = langs.getLanguageByCode("en_US");
		assertTrue(en.getBuildInFlag() && langs.getLanguageByCode("zh_CN").getBuildInFlag());
		BaseModule base = modules.loadBaseModuleByCode("base");
		assertEquals(1, base.getSort().intValue());
		Properties file = new Properties();
		file.load(getClass().getResourceAsStream("/com/zk/base/local/base_en_US.properties"));
		BaseLanguageResource first = bean(IBaseLanguageResourceBiz.class).getListByLangAndModule("en_US",
				base.getId()).get(0);
		assertEquals("base_name", first.getName());
		// Every key of the built-in base file counts as finished for en_US.
		assertEquals(file.size(), finished(base, en));
		assertEquals(1, finished(modules.loadBaseModuleByCode("license"), en));
		IBaseSysParamBiz params = bean(IBaseSysParamBiz.class);
		String signatures = "select p from BaseSysParam p where p.paramName like '%.lang.check'";
		assertEquals(new PathMatchingResourcePatternResolver().getResources("classpath*:**/local/*.properties").length,
				params.findEntity(signatures).size());

		init.init();
		assertEquals(en.getId(), langs.getLanguageByCode("en_US").getId());
		// Changing one stored check value makes the next init treat that file as changed.
		params.excuteHql("update BaseSysParam p set p.paramValue = ? where p.paramName = ?", "changed",
				"base_en_US.properties.lang.check");
		init.init();
		assertNotEquals(en.getId(), langs.getLanguageByCode("en_US").getId());
		// After the reload no check value is still 'changed'.
		assertEquals(params.findEntity(signatures).size(), params.findEntity(signatures + " and p.paramValue <> 'changed'").size());
	}
}
