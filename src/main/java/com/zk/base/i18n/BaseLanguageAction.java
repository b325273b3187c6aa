/*
 * Handles language administration and locale loading for the web layer: it reads language records
 * through IBaseLanguageBiz, turns locale codes into display names with java.util.Locale, and puts
 * the results into request, session or application scope for the views. loadLanguage is the shared
 * step that builds the sorted languageMap and authLanguageMap in the session, and the init,
 * national and module actions all call it. The session attribute editLangId, set by loadModule, is
 * what uploadResource and downloadResource fall back on when no id is bound. Downloading a
 * language merges saved translations into the bundled properties files, writes them to a temporary
 * folder, sends them as one zip and then deletes the folder and the zip.
 */
package com.zk.base.i18n;

import com.zk.base.biz.IBaseLanguageBiz;
import com.zk.base.entity.BaseLanguage;
import com.zk.base.entity.BaseLanguageResource;
import com.zk.common.bean.LanguageBean;
import com.zk.common.util.ApplicationContextUtil;
import com.zk.common.util.ClassUtil;
import com.zk.common.util.EnvironmentUtil;
import com.zk.common.util.FileUtil;
import com.zk.common.util.PropertiesUtil;
import com.zk.common.web.BaseAction;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.context.annotation.Scope;
import org.springframework.core.io.Resource;
import org.springframework.core.io.support.PathMatchingResourcePatternResolver;
import org.springframework.stereotype.Controller;

/**
 * Prototype scope makes each lookup a new instance, so the bound baseLanguage and langResList
 * fields belong to one request only.
 */
@Controller
@Scope("prototype")
public class BaseLanguageAction extends BaseAction {
    private Logger logger = Logger.getLogger(BaseLanguageAction.class);

    /**
     * Bound from request parameters; getAll passes it as the query filter, and loadModule and
     * downloadResource read its id in preference to the session value.
     */
    private BaseLanguage baseLanguage = new BaseLanguage();
    private List<BaseLanguageResource> langResList = new ArrayList<BaseLanguageResource>();

    /**
     * Extra locales appended to the JVM's own list in getAllLanguage; the static block adds
     * Persian, so the list holds one entry.
     */
    private static final List<Locale> languages = new ArrayList<Locale>();

    @Autowired
    private IBaseLanguageBiz languageBiz;

    static {
        languages.add(new Locale("fa"));
    }

    public BaseLanguageAction() {
    }

    /**
     * Lets other code build the action around a bare request; languageBiz is then not injected,
     * which is why the load methods look it up from the application context when it is null.
     */
    public BaseLanguageAction(HttpServletRequest request) {
        this.request = request;
    }

    public String getAll() {

        // The paged rows are written straight to the response through authPageBiz, with
        // BaseLanguageUtil handling the id and code columns, so the method returns null instead of
        // a view name.
        authPageBiz.responsePagerData(request, response, pager, baseLanguage, null, new BaseLanguageUtil(),
                "id:convertLanguageProgress", "code:convertI18NNameByCode");

        return null;
    }

    /**
     * 
     * <p>Description: 初始化加载语言</p>
     * @return
     */
    public String initLoadLanguage() {
        try
        {
            // The install language is both stored as the session's current language and used to
            // name every language in the maps loadLanguage builds.
            String currentlanguage = EnvironmentUtil.getInstallLanguage();
            request.getSession().setAttribute("currentLanguage", currentlanguage);
            loadLanguage(currentlanguage);

        }
        catch (Exception e)
        {
            logger.error("exception:", e);
            return "login";
        }
        finally
        {
            // Set in finally so that, even after a failure, loadI18NToSession returns at once for
            // the rest of this request instead of loading resources again.
            request.setAttribute("isLoadLanguage", true);
        }

        return "login";

    }

    /**
     * 加载当前语言的资源
     * @param request
     * @param language  参数为空默认取当前语言
     */
    public void loadI18NToSession(HttpServletRequest request, String language) throws Exception {
        // Skips all work when initLoadLanguage has already run in this request.
        if (request.getAttribute("isLoadLanguage") != null) {
            return;
        }
        String currentlanguage = language;
        if (currentlanguage == null) {
            currentlanguage = BaseLanguageUtil.getCurrentLanguage(request);
        }
        HttpSession session = request.getSession();

        // In dev mode the texts come from properties files into the session; otherwise the
        // database resources of the language go into the servlet context, which all sessions
        // share.
        if (EnvironmentUtil.isDevMode())//开发环境
        {
            loadI18NToSessionByProperties(session, currentlanguage);
        }
        else
        {
            if (languageBiz == null)
            {

                ApplicationContext ac = ApplicationContextUtil.getContext();
                languageBiz = (IBaseLanguageBiz) ac.getBean("baseLanguageBiz");
            }
            // The language code must exist in the database, because the resource set of the
            // returned record is read with no null check.
            BaseLanguage baseLanguage = languageBiz.getLanguageByCode(currentlanguage);

            for (BaseLanguageResource languageResource : baseLanguage.getLanguageResourceSet())
            {
                request.getServletContext().setAttribute(languageResource.getName(),
                        languageResource.getContent());
            }
        }

        // Set on both branches so later calls to BaseLanguageUtil.getCurrentLanguage(request) see
        // the language that was just loaded.
        request.getSession().setAttribute("currentLanguage", currentlanguage);

    }

    /**
     * 从properties文件加载当前语言的资源到session中(针对开发模式)
     * @param session
     * @param currentlanguage
     */
    private void loadI18NToSessionByProperties(HttpSession session, String currentlanguage)
            throws Exception {
        PathMatchingResourcePatternResolver resolver = new PathMatchingResourcePatternResolver();
        // Finds every file named like name_<code>.properties under any local folder on the whole
        // classpath, so for code de_DE a file base_de_DE.properties in any jar is loaded.
        Resource[] resources = resolver
                .getResources("classpath*:**/local/*_" + currentlanguage + ".properties");
        for (Resource resource : resources) {
            Properties properties = new Properties();
            InputStream ins = resource.getInputStream();
            // Read as UTF-8 through a Reader, because Properties.load on a raw stream would decode
            // the bytes as ISO-8859-1.
            BufferedReader bf = new BufferedReader(new InputStreamReader(ins, "UTF-8"));
            properties.load(bf);
            bf.close();
            Set<String> keys = properties.stringPropertyNames();
            for (String key : keys)
            {
                // Each key becomes its own session attribute; when two files share a key, the file
                // read last wins.
                session.setAttribute(key, properties.getProperty(key));
            }

        } // end for
    }

    /**
     * Returns the name of locale code in the language given, or in the current language when
     * language is null; for example code zh_CN shown in en_US gives "Chinese (China)", and code fa
     * shown in en gives "Persian".
     */
    private String getI18NNameByCode(String code, String language) {
        String currentLanguage = language;
        if (currentLanguage == null) {
            currentLanguage = BaseLanguageUtil.getCurrentLanguage();
        }
        // Only the first two parts of an underscore code are used, as language and country; a code
        // with no underscore becomes a language-only locale.
        String[] langArr = currentLanguage.split("_");
        Locale locale = new Locale(currentLanguage);
        if (langArr.length >= 2) {
            locale = new Locale(langArr[0], langArr[1]);
        }
        String[] showLangArr = code.toString().split("_");
        Locale showLocale = new Locale(code.toString());
        if (showLangArr.length >= 2) {
            showLocale = new Locale(showLangArr[0], showLangArr[1]);
        }
        String returnStr = showLocale.getDisplayName(locale);
        // Spanish display names come back in lower case, so the first letter is raised. The root
        // locale's empty name is left as it is.
        if (StringUtils.startsWith(currentLanguage, "es") && !returnStr.isEmpty()) {
            returnStr = returnStr.substring(0, 1).toUpperCase() + returnStr.substring(1);
        }
        return returnStr;
    }

    /**
     * Builds two maps keyed by language code, sorted by the TreeMap, and sets each record's
     * i18nName, written in the given language, on the way.
     */
    public void loadLanguage(String language) {
        if (languageBiz == null)
        {

            ApplicationContext ac = ApplicationContextUtil.getContext();
            languageBiz = (IBaseLanguageBiz) ac.getBean("baseLanguageBiz");
        }
        List<BaseLanguage> languageList = languageBiz.getAll();

        // 将语言显示为语言名
        Map<String, BaseLanguage> languageMap = new TreeMap<String, BaseLanguage>();
        Map<String, BaseLanguage> authLanguageMap = new TreeMap<String, BaseLanguage>();
        // The license level chooses which records go into authLanguageMap; the full languageMap is
        // always filled.
        int langNewAuth = BaseLanguageUtil.getLangNewAuth();
        for (BaseLanguage baseLanguage : languageList)
        {
            languageMap.put(baseLanguage.getCode(), baseLanguage);
            baseLanguage.setI18nName(getI18NNameByCode(baseLanguage.getCode(), language));

            // Develop level offers every language; domestic keeps codes starting with zh, and
            // foreign keeps all the others; any other level leaves the auth map empty.
            if (langNewAuth == BaseLanguageUtil.developLanguage)
            {
                authLanguageMap.put(baseLanguage.getCode(), baseLanguage);

            }
            else if (langNewAuth == BaseLanguageUtil.domesticLanguage)
            {
                if (baseLanguage.getCode().startsWith("zh"))
                {
                    authLanguageMap.put(baseLanguage.getCode(), baseLanguage);

                }

            }
            else if (langNewAuth == BaseLanguageUtil.foreignLanguage)
            {
                if (!baseLanguage.getCode().startsWith("zh"))
                {
                    authLanguageMap.put(baseLanguage.getCode(), baseLanguage);

                }

            }

        }

        request.getSession().setAttribute("languageMap", languageMap);

        request.getSession().setAttribute("authLanguageMap", authLanguageMap);
    }

    public String initNational() throws Exception {
        // The chosen code is echoed to the request only when the client sent one; a missing
        // parameter falls back to en_US quietly.
        String selectLanguage = request.getParameter("selectLanguage");
        if (selectLanguage == null) {
            // 默认英文
            selectLanguage = "en_US";
        }
        else
        {
            request.setAttribute("selectLanguage", selectLanguage);
        }
        //是否开启右对齐
        String useRTL = request.getParameter("useRTL");
        // Right-to-left is switched on for an explicit useRTL=true, the bare code ar, or any code
        // containing ar_, such as ar_SA; the flag lives in application scope, so it applies to
        // every user.
        if (StringUtils.equals(useRTL, "true") || selectLanguage.equalsIgnoreCase("ar")
                || selectLanguage.indexOf("ar_") != -1)
        {
            ApplicationContextUtil.getApplication().setAttribute("enableRTL", "true");
        }
        else
        {
            ApplicationContextUtil.getApplication().setAttribute("enableRTL", "false");
        }

        Cookie cookie = new Cookie("language", selectLanguage);
        // Max age is in seconds, so 93312000 keeps the cookie for 1080 days; path "/" sends it
        // with every request to the site.
        cookie.setMaxAge(93312000);
        cookie.setPath("/");
        response.addCookie(cookie);

        // Sends the configured system.installDate value to the client in its own cookie, with the
        // same lifetime and path as the language cookie.
        Cookie installDatecookie = new Cookie("installDate",
                ApplicationContextUtil.getValue("system.installDate"));
        installDatecookie.setMaxAge(93312000);
        installDatecookie.setPath("/");
        response.addCookie(installDatecookie);

        loadLanguage(selectLanguage);

        // Writes a plain "true" to the response for the calling script, then returns null so no
        // view is rendered.
        printWriter("true");

        return null;

    }

    public String getAllLanguage() {
        List<LanguageBean> languageList = new ArrayList<LanguageBean>();
        Locale[] locales = Locale.getAvailableLocales();
        // The array has room for the JVM locales followed by the extra static ones, copied into it
        // in that order.
        Locale[] localeList = new Locale[locales.length + languages.size()];

        for (int i = 0; i < locales.length; i++) {
            localeList[i] = locales[i];
        }

        int index = locales.length;
        for (Locale loacle : languages) {
            localeList[index] = loacle;
            index++;
        }

        LanguageBean languageBean = null;
        int langNewAuth = BaseLanguageUtil.getLangNewAuth();
        // Same license levels as in loadLanguage, but here domestic and foreign split on the exact
        // code zh_CN, so zh_TW counts as foreign.
        if (langNewAuth == BaseLanguageUtil.developLanguage)
        {
            for (int i = 0; i < localeList.length; i++) {
                languageBean = new LanguageBean();
                languageBean.setLanguageId(localeList[i].toString());
                // Each option shows its name in the current language, for example ja_JP under an
                // en_US session becomes "Japanese (Japan)".
                languageBean.setLanguageName(getI18NNameByCode(localeList[i].toString(), null));

                languageList.add(languageBean);
            }

        }
        else if (langNewAuth == BaseLanguageUtil.domesticLanguage)
        {

            for (int i = 0; i < localeList.length; i++) {
                if ("zh_CN".equals(localeList[i].toString()))
                {
                    languageBean = new LanguageBean();
                    languageBean.setLanguageId(localeList[i].toString());
                    languageBean.setLanguageName(getI18NNameByCode(localeList[i].toString(), null));

                    languageList.add(languageBean);
                }
            }
        }
        else if (langNewAuth == BaseLanguageUtil.foreignLanguage)
        {

            for (int i = 0; i < localeList.length; i++) {
                if (!"zh_CN".equals(localeList[i].toString()))
                {
                    languageBean = new LanguageBean();
                    languageBean.setLanguageId(localeList[i].toString());
                    languageBean.setLanguageName(getI18NNameByCode(localeList[i].toString(), null));

                    languageList.add(languageBean);
                }
            }
        }

        request.setAttribute("allLanguage", languageList);

        return "newLanguage";
    }

    public String creatLanguage() throws IOException {
        String newLanguage = request.getParameter("newLanguage");
        List<BaseLanguage> languageList = languageBiz.getAll();
        for (BaseLanguage language : languageList)
        {
            // A code that already exists is left alone and the user simply goes back to the index.
            if (language.getCode().equals(newLanguage))
            {
                return "baseIndex";
            }
        }
        String confDirPath = ClassUtil.getClassPath() + "modifyConf";
        String licenseFilePath = confDirPath + File.separator + "license_" + newLanguage + ".txt";
        String confDirCanonical = new File(confDirPath).getCanonicalPath();
        // The license file must resolve to a path inside modifyConf; a code such as /../../a makes
        // the path end two levels up, its canonical form loses the modifyConf prefix, and nothing
        // is saved.
        if (!new File(licenseFilePath).getCanonicalPath().startsWith(confDirCanonical + File.separator))
        {
            return "baseIndex";
        }
        BaseLanguage language = new BaseLanguage();
        language.setBuildInFlag(false);
        language.setCode(request.getParameter("newLanguage"));
        language.setI18nName(getI18NNameByCode(language.getCode(), null));
        // The record is saved with its cascade before the empty license file is created, so a
        // failed save leaves no file behind.
        languageBiz.saveLanguageCascade(language);
        //创建一个空的license_newLanguage文件
        FileUtil.CreateFile(licenseFilePath);

        return "baseIndex";
    }

    public String loadModule() {

        // The session id is replaced only when the request binds a language id; the new id and
        // code are then kept for the upload and download pages.
        Integer editLangId = (Integer) request.getSession().getAttribute("editLangId");

        String editLangCode = "";
        if (baseLanguage.getId() != null)
        {
            editLangId = baseLanguage.getId();
            editLangCode = languageBiz.get(editLangId).getCode();

            request.getSession().setAttribute("editLangId", editLangId);
            request.getSession().setAttribute("editLangCode", editLangCode);

        }
        String currentlanguage = BaseLanguageUtil.getCurrentLanguage(request);

        // Refreshes the session language maps so the module page lists names in the user's current
        // language.
        loadLanguage(currentlanguage);

        return "loadModule";

    }

    public String isExitLanguage() {

        try
        {
            // Prints "true" when the code is free, and "false" when it exists or the lookup
            // throws, so a failed check is treated like a taken code.
            String newLanguage = request.getParameter("newLanguage");
            List<BaseLanguage> languageList = languageBiz.getAll();
            for (BaseLanguage language : languageList)
            {
                if (language.getCode().equals(newLanguage))
                {
                    printWriter("false");
                    return null;
                }
            }
            printWriter("true");
        }
        catch (Exception e)
        {
            printWriter("false");
            logger.error("exception:", e);
        }
        return null;
    }

    /**
     * 
     * <p>Description: 进入上传资源文件页面</p>
     * @return String
     */
    public String uploadResource() {
        // Depends on loadModule having stored editLangId in the session earlier.
        Integer editLangId = (Integer) request.getSession().getAttribute("editLangId");

        baseLanguage = languageBiz.get(editLangId);
        request.setAttribute("isBuildInFlag", baseLanguage.getBuildInFlag());
        return "uploadResource";
    }

    /**
     * Builds the properties files of the language being edited, with saved translations in place
     * of the bundled values, and streams them to the client as one zip named <language
     * name>-<version>.zip.
     */
    public String downloadResource() {
        //FileUtil所在jar包的路径
        String path = FileUtil.class.getProtectionDomain().getCodeSource().getLocation().getPath();
        BufferedReader bf = null;
        logger.info("resourcepath--->" + path);
        String filePath = "d:/tempResource";
        String delFileName = "d:/resource.zip";
        BaseLanguageUtil blu = new BaseLanguageUtil();
        try
        {
            new FileUtil();

            Integer editLangId = (Integer) request.getSession().getAttribute("editLangId");

            if (baseLanguage.getId() != null)
            {
                editLangId = baseLanguage.getId();
            }
            BaseLanguage language = languageBiz.get(editLangId);

            String code = language.getCode();

            String languageName = blu.convertI18NNameByCode(code, request);
            String version = PropertiesUtil.getValue("system.version");
            delFileName = "d:/" + languageName + "-" + version + ".zip";

            // When the jar sits under a MainResource folder, temp files go next to it; for example
            // /C:/app/MainResource/lib/x.jar becomes C:/app/MainResource/, dropping the leading
            // slash, and %20 becomes a space.
            if (path.indexOf("MainResource") > 1)
            {

                path = path.substring(1, path.indexOf("MainResource")) + "MainResource/";
                //路径中的%20转为实际空格
                if (path.contains("%20"))
                {
                    path = path.replaceAll("%20", " ");
                }
                filePath = path + "tempResource";

                delFileName = path + languageName + "-" + version + ".zip";
            }

            //key为资源名，value为翻译内容
            Map<String, String> keyMap = new HashMap<String, String>(3000);
            // Saved translations keyed by resource name; a null content becomes an empty string,
            // so such a key is written out with an empty value.
            for (BaseLanguageResource langRes : language.getLanguageResourceSet())
            {
                keyMap.put(langRes.getName(),
                        langRes.getContent() == null ? "" : langRes.getContent());
            }

            //判断是用的原文还是用安装语言的资源
            boolean isInnerLanguage = true;
            BufferedReader bufferedReader = null;
            PathMatchingResourcePatternResolver resolver = new PathMatchingResourcePatternResolver();
            String proClasspath = "classpath*:**/local/*_" + language.getCode() + ".properties";
            Resource[] resources = resolver.getResources(proClasspath);
            //找不到对应语言的资源时，使用安装语言的资源
            if (resources.length == 0)
            {
                proClasspath = "classpath*:**/local/*_" + EnvironmentUtil.getInstallLanguage() + ".properties";
                resources = resolver.getResources(proClasspath);
                isInnerLanguage = false;
            }

            String line = null;
            String[] proArray = null;
            StringBuffer stringBuffer = null;
            Map<String, Object[]> map = new HashMap<String, Object[]>();
            Object[] ojectArr = null;
            int indexOf = 0;
            for (Resource resource : resources)
            {
                //每个文件
                stringBuffer = new StringBuffer();
                bufferedReader = new BufferedReader(
                        new InputStreamReader(resource.getInputStream(), "utf-8"));
                ojectArr = new Object[2];
                while ((line = bufferedReader.readLine()) != null)
                {
                    // Only the text before the first "=" is looked up; for example
                    // login.title=Sign in with a saved value Anmelden becomes
                    // login.title=Anmelden, while comments, blank lines and unknown keys are
                    // copied as they are.
                    proArray = line.split("=");
                    indexOf = line.indexOf("=");
                    //key已保存翻译时，用保存的内容替换原值
                    if (indexOf > 0 && keyMap.containsKey(proArray[0]))
                    {
                        stringBuffer
                                .append(line.substring(0, indexOf) + "=" + keyMap.get(proArray[0]));

                    }
                    else
                    {
                        stringBuffer.append(line);
                    }
                    //换行符
                    stringBuffer.append("\r\n");

                }
                bufferedReader.close();
                ojectArr[0] = stringBuffer;
                //替换文件名中的安装语言为对应的语言代码
                ojectArr[1] = resource.getFilename().replace(EnvironmentUtil.getInstallLanguage(),
                        language.getCode());

                // Entries are keyed by the original file name; each value holds the text and the
                // name to write it under.
                map.put(resource.getFilename(), ojectArr);
            }

            //垫一个license
            StringBuffer content = new StringBuffer("");
            String fileName = "license_" + language.getCode() + ".txt";
            // A translated license, when one is on the classpath under modifyConf, is added to the
            // archive under its license_<code>.txt name.
            Resource[] licenseTranslatedResources = resolver
                    .getResources("classpath*:modifyConf/" + fileName);
            //key是原始文件名；value:[内容,替换后的文件名]
            if (licenseTranslatedResources != null && licenseTranslatedResources.length > 0)
            {
                Resource resource = licenseTranslatedResources[0];
                InputStream ins = resource.getInputStream();
                bf = new BufferedReader(new InputStreamReader(ins, "utf-8"));
                //readline一次读一行，返回String,直到末尾返回null
                String readLine = null;
                while ((readLine = bf.readLine()) != null)
                {
                    content.append(readLine).append("\n");
                }
                Object[] objArr = new Object[] { content,
                        fileName };
                map.put(resource.getFilename(), objArr);
            }

            // =======================写入文件============================
            for (Object[] moduleFileObj : map.values())
            {
                // Every entry, properties and license alike, is written as UTF-8 into the
                // temporary folder.
                String textStr = ((StringBuffer) moduleFileObj[0]).toString();

                FileUtil.writeText(filePath, (String) moduleFileObj[1], textStr, "utf-8");
            }

            // =======================处理原文件===============
            if (isInnerLanguage)
                zipFiles(resources, filePath);

            File file = new File(filePath);
            //设置下载文件名和目录
            FileUtil.downLoadFiles(delFileName, file.listFiles(), request, response);

        }
        catch (Exception e)
        {
            logger.error("exception:", e);
        }
        finally
        {
            // Runs whether or not the download worked, so the temporary folder and zip are removed
            // after each call.
            try
            {
                //关闭流并删除临时文件
                if (bf != null) {
                    bf.close();
                }
                FileUtil.deleteDirectory(filePath);
                FileUtil.deleteFile(delFileName);
            }
            catch (Exception e)
            {
                logger.error("exception:", e);
            }

        }

        return null;
    }

    /**
     * 
     * <p>Description: 将原始多语言文件复制到old_zip目录</p>
     * @param resources
     * @param filePath
     * @throws IOException void
     */
    private void zipFiles(Resource[] resources, String filePath) throws IOException {

        String oldFilePath = "old_zip";
        String file = filePath + File.separator + oldFilePath;
        FileUtil.createDir(file);
        for (Resource resource : resources)
        {
            BufferedInputStream bufferInput = new BufferedInputStream(resource.getInputStream(), 512);
            BufferedOutputStream out = new BufferedOutputStream(
                    new FileOutputStream(new File(file + File.separator + resource.getFilename())));
            byte[] buffer = new byte[512];
            int index;
            while ((index = bufferInput.read(buffer)) != -1)
            {
                out.write(buffer, 0, index);
            }

            out.flush();
            out.close();
            bufferInput.close();
            bufferInput = null;
        }
    }

    public String delete() {

        // The ids come as one comma-separated string, for example "3,7" gives ["3","7"], and are
        // handed on as strings.
        String[] deleteLanguages = request.getParameter("ids").split(",");
        if (deleteLanguages.length > 0)
        {
            languageBiz.deleteLanguagesByIds(deleteLanguages);
        }

        // Answers "true" once the delete call returns; an exception from the delete goes up to the
        // caller instead.
        printWriter("true");
        return null;
    }

    public List<BaseLanguageResource> getLangResList() {
        return langResList;
    }

    public void setLangResList(List<BaseLanguageResource> langResList) {
        this.langResList = langResList;
    }

    public BaseLanguage getBaseLanguage() {
        return baseLanguage;
    }

    public void setBaseLanguage(BaseLanguage baseLanguage) {
        this.baseLanguage = baseLanguage;
    }

}
