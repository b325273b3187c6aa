/*
 * Loads the message files found on the classpath into the language tables at web startup, and
 * keeps an MD5 signature for each file in the system-parameter table. init first compares the
 * stored signatures with the current files through checkSignMatch. On any difference, deleteTable
 * empties the language data, so the built-in language list comes back empty and init reloads it
 * through the language business object, then stores fresh signatures with
 * writeSignatureToCheckFile. Finally it publishes the configured language and a right-to-left flag
 * as application attributes. The business objects must be injected through the setters before init
 * runs.
 */
package com.zk.base.init;

import com.zk.base.biz.IBaseLanguageBiz;
import com.zk.base.biz.IBaseLanguageResourceStisBiz;
import com.zk.base.biz.IBaseModuleBiz;
import com.zk.base.biz.IBaseSysParamBiz;
import com.zk.base.entity.BaseLanguage;
import com.zk.base.entity.BaseLanguageResource;
import com.zk.base.entity.BaseLanguageResourceStatistic;
import com.zk.base.entity.BaseModule;
import com.zk.base.entity.BaseSysParam;
import com.zk.base.util.BaseFileMD5Signature;
import com.zk.common.bean.InitRunnable;
import com.zk.common.util.ApplicationContextUtil;
import com.zk.common.util.ClassUtil;
import com.zk.common.util.FileUtil;
import com.zk.common.util.PropertiesUtil;

import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.sql.Timestamp;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.springframework.core.io.Resource;
import org.springframework.core.io.support.PathMatchingResourcePatternResolver;

/**
 * Class Name: I18NLoadResourceInit <br>
 * Description: load properties file to database
 */
public class I18NLoadResourceInit implements InitRunnable {
    private Logger logger = Logger.getLogger(I18NLoadResourceInit.class);
    /**
     * Caches each module by the name part of a file name, so all files of one module share one
     * BaseModule during a load; the map is never cleared.
     */
    private Map<String, BaseModule> moduleMap = new HashMap<String, BaseModule>();
    /**
     * Caches each language by code, so a language is created and saved only once, when its code is
     * first seen.
     */
    private Map<String, BaseLanguage> languageMap = new HashMap<String, BaseLanguage>();
    
    /**
     * Injected through the setters below; init and the helpers use these without null checks.
     */
    private IBaseLanguageBiz languageBiz;
    private IBaseModuleBiz moduleBiz;
    private IBaseLanguageResourceStisBiz resStisBiz;
    private IBaseSysParamBiz sysParamBiz;
    
    /**
     * Suffix of the system-parameter names that hold signatures, e.g.
     * base_en_US.properties.lang.check.
     */
    private static final String LANG_CHECK_FILE_NAME = "lang.check";
    
    /**
     * classpath*: collects matches from every classpath root and jar, so the signature check
     * covers message files from all modules.
     */
    private static String PATH_PATTERN = "classpath*:**/local/*.properties";

    @Override
    public void init() {
        // Outside a web environment nothing is checked, loaded or published.
        if (ApplicationContextUtil.isWebEnv()) {
            // A mismatch means a message file was added, removed or edited since the signatures
            // were written; wiping the tables makes the built-in check below trigger a reload.
            if (!checkSignMatch()) {
                logger.info("lang sign no match, delete tables");
                deleteTable();
            }

            // An empty built-in list, after a wipe or on a fresh database, triggers the load;
            // otherwise the existing data is kept.
            if (languageBiz.getBuildInLangs().size() == 0) {
                logger.info("loadPropertiesToDb....");
                languageBiz.loadPropertiesToDb();

                // Signatures are stored after the load, so the next startup sees a match and skips
                // it.
                writeSignatureToCheckFile();
            }

            // toString throws if system.language is not set.
            String lang = PropertiesUtil.getValue("system.language")
                    .toString();
            ApplicationContextUtil.getApplication().setAttribute("currentLanguage", lang);
            
            // "ar" or "ar_SA" turn RTL on; the test matches "ar_" anywhere in the code.
            if(lang.equals("ar") || lang.indexOf("ar_") != -1) {
                ApplicationContextUtil.getApplication().setAttribute("enableRTL", "true");
            }else {
                ApplicationContextUtil.getApplication().setAttribute("enableRTL", "false");
            }
            
            // An explicit system.enableRTL value, when present, overrides the flag derived from
            // the language.
            Object  enableRTL=PropertiesUtil.getValue("system.enableRTL");
            
            if( enableRTL!= null) {
                ApplicationContextUtil.getApplication().setAttribute("enableRTL", enableRTL.toString());
            }
        }
    }
    
    /**
     *checkSignMatch: check about language resource signature match which existed in check resource .
     *
     */
    private boolean checkSignMatch() {
        PathMatchingResourcePatternResolver resolver = new PathMatchingResourcePatternResolver();
        try {
            Resource[] resources = resolver.getResources(PATH_PATTERN);

            boolean signMatch = true;
            // Loads every stored signature keyed by its parameter name, so each file can be looked
            // up by its own name.
            List<BaseSysParam> baseSysParamList = sysParamBiz
                    .findEntity(
                            "select baseSysParam from BaseSysParam baseSysParam where baseSysParam.paramName like ?",
                            new Object[] { "%.properties." + LANG_CHECK_FILE_NAME });

            Map<String, String> signatureMap = new HashMap<String, String>();

            for (BaseSysParam baseSysParam : baseSysParamList) {
                signatureMap.put(baseSysParam.getParamName(), baseSysParam.getParamValue());
            }

            for (Resource resource : resources) {
                // A new file has no stored entry, so existsMd5Str is null and the comparison fails
                // unless the computed signature is null too.
                String existsMd5Str = signatureMap.get(resource.getFilename() + "." + LANG_CHECK_FILE_NAME);
                String md5Str = BaseFileMD5Signature.getFileSignature(resource);
                if (!StringUtils.equals(existsMd5Str, md5Str)) {
                    logger.info("lang sign no match, file: " + resource.getFilename());
                    signMatch = false;
                    break;
                }
            }

            // Comparing counts catches removed files: three files against four stored signatures
            // fail even when all three match.
            int resourcesLen = resources == null ? 0 : resources.length;
            int signLen = signatureMap.size();
            return (resourcesLen == signLen) && signMatch;
        } catch (Exception e) {
            // Any resolver or database failure aborts init rather than being treated as a match.
            throw new RuntimeException(e);
        }
    }
    
    private void writeSignatureToCheckFile() {
        try {
            logger.info("write signature to check file....");
            // delete stored lang.check signatures
            sysParamBiz.excuteHql(
                    "delete from BaseSysParam baseSysParam where baseSysParam.paramName like ?",
                    new Object[] { "%.properties." + LANG_CHECK_FILE_NAME });

            // Resolves the same pattern as checkSignMatch, so the names written here are the ones
            // the check later looks up.
            PathMatchingResourcePatternResolver resolver = new PathMatchingResourcePatternResolver();
            Resource[] resources = resolver.getResources(PATH_PATTERN);

            for (Resource resource : resources) {
                BaseSysParam baseSysParam = new BaseSysParam();
                // The name must stay <filename>.lang.check to match both the like filter and the
                // lookup key in checkSignMatch.
                baseSysParam.setParamName(resource.getFilename() + "." + LANG_CHECK_FILE_NAME);
                baseSysParam.setParamValue(BaseFileMD5Signature.getFileSignature(resource));
                baseSysParam.setDescription(LANG_CHECK_FILE_NAME);
                // Each file gets one invisible parameter row with a creation time.
                baseSysParam.setVisible(false);
                baseSysParam.setCreateTime(new Timestamp((new Date()).getTime()));
                sysParamBiz.save(baseSysParam);
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
    
    /**
     *loadPropertiesToDb: load properties file to database .
     *
     */
    private void loadPropertiesToDb() {
        try {
            PathMatchingResourcePatternResolver resolver = new PathMatchingResourcePatternResolver();
            // Same pattern as PATH_PATTERN; the system-*.xml files supply each module's sort
            // order.
            Resource[] resources = resolver
                    .getResources("classpath*:**/local/*.properties");
            Resource[] systemModuleResources = resolver
                    .getResources("classpath*:conf/system-*.xml");

            String propertiesName=null;
            String moduleName=null;
            String languageCode=null;
            BaseLanguage language=null;
            BaseModule module = null;
            for (Resource resource : resources) {
                logger.info("load i18n properties..." + resource.getFilename());
                
                propertiesName = resource.getFilename();
                // Strips the 11-character ".properties" suffix: base_en_US.properties becomes
                // base_en_US, giving module base and language en_US below. A name with no
                // underscore makes indexOf return -1, so substring throws and the catch ends the
                // whole load.
                propertiesName = propertiesName.substring(0,
                        propertiesName.length() - 11);
                moduleName = propertiesName.substring(0,
                        propertiesName.indexOf("_"));

                // Reuses the cached module, so every language file of one module adds to the same
                // entity.
                if (moduleMap.containsKey(moduleName)) {
                    module = moduleMap.get(moduleName);
                } else {
                    module = new BaseModule();
                    module.setName(moduleName);
                    module.setAbbr(moduleName + "_module");
                    moduleMap.put(moduleName, module);
                }

                languageCode = propertiesName.substring(propertiesName
                        .indexOf("_") + 1);
                
                if (languageMap.containsKey(languageCode)) {
                    language = languageMap.get(languageCode);
                } else {
                    // New languages are marked built-in and saved at once, so their id exists when
                    // initStatistic runs.
                    language = new BaseLanguage();
                    language.setCode(languageCode);
                    language.setBuildInFlag(true);
                    languageBiz.save(language);

                    languageMap.put(languageCode, language);
                }

                // Attaches this file's entries to the module before the module is saved below.
                readResourcePro(resource, language, module);
                // load order value
                String fileName = "system-" + moduleName + ".xml";
                for (Resource systemModuleResource : systemModuleResources) {
                    // Only system-<module>.xml matches. Its root sort attribute must be present
                    // and a valid short, or the exception ends the load.
                    if (fileName.equals(systemModuleResource.getFilename())) {
                        SAXReader reader = new SAXReader();
                        InputStream ins = systemModuleResource.getInputStream();
                        Document document = reader.read(ins);

                        Element root = document.getRootElement();
                        String sort = root.attribute("sort").getValue();
                        module.setSort(Short.valueOf(sort));
                        ins.close();
                    }
                }

                // Saving before initStatistic gives the module an id for the count query. A module
                // with several language files is saved once per file.
                moduleBiz.save(module);
                initStatistic(language, module);
            }
            // init module with modifyConf
            Resource[] licenseResources = resolver.getResources("classpath*:modifyConf/license_*.txt");
            // License texts such as license_en.txt split like the properties files, giving module
            // license and language en.
            for (Resource licenseResource : licenseResources) {
                logger.info("load i18n license text..." + licenseResource.getFilename());
                
                propertiesName = licenseResource.getFilename();
                propertiesName = propertiesName.substring(0,
                        propertiesName.length() - ".txt".length());
                moduleName = propertiesName.substring(0,
                        propertiesName.indexOf("_"));

                if (moduleMap.containsKey(moduleName)) {
                    module = moduleMap.get(moduleName);
                } else {
                    module = new BaseModule();
                    module.setName(moduleName);
                    module.setAbbr(moduleName + "_module");
                    moduleMap.put(moduleName, module);
                }
                moduleBiz.save(module);

                languageCode = propertiesName.substring(propertiesName
                        .indexOf("_") + 1);
                
                
                // Only languages already created from a properties file get a statistic; a license
                // text counts as one finished entry out of one.
                if (languageMap.containsKey(languageCode)) {
                    language = languageMap.get(languageCode);
                    BaseLanguageResourceStatistic staticstic = new BaseLanguageResourceStatistic();
                    staticstic.setLanguage(language);
                    staticstic.setTotalQuantity(1);
                    staticstic.setFinishedQuantity(1);
                    staticstic.setModule(module);
                    module.getLanguageResourceStatistics().add(staticstic);
                    
                    resStisBiz.save(staticstic);
                }
            }

        } catch (Exception e) {
            // Errors are logged, not rethrown, so a failure keeps whatever was saved before it.
            logger.error("exception", e);
        }
    }

    /**
     * readResourcePro: read properties file
     *
     */
    private void readResourcePro(Resource fileResource, BaseLanguage language,
            BaseModule module) {
        try {
            // OrderedProperties keeps the order in which load meets the keys, and that order
            // becomes proOrder.
            Properties properties = new OrderedProperties();

            InputStream ins = fileResource.getInputStream();
            properties.load(new InputStreamReader(ins, "utf-8"));

            Set<String> keys = properties.stringPropertyNames();
            BaseLanguageResource resource;
            // proOrder starts at 1 and follows file order, so the third distinct key gets 3; a
            // repeated key keeps its first position and its last value.
            int i = 1;
            for (String key : keys) {
                resource = new BaseLanguageResource();
                resource.setName(key);
                resource.setContent(properties.getProperty(key));
                resource.setLanguage(language);
                resource.setModule(module);
                resource.setProOrder(i);
                // Entries are only attached to the module here; this method saves nothing.
                module.getLanguageResources().add(resource);
                i++;
            }
            
        } catch (Exception e) {
            // A read failure is logged, and the module keeps the entries attached so far.
            logger.error("exception", e);
        }
    }

    /**
     * initStatistic: initialization statistic entity table
     *
     */
    public void initStatistic(BaseLanguage language, BaseModule module) {
        // Slot 0 holds the total and slot 1 the finished count for this language and module, so
        // both ids must already be set.
        Integer[] countSum = moduleBiz.countTranslateSum(language.getId(),
                module.getId());
        BaseLanguageResourceStatistic staticstic = new BaseLanguageResourceStatistic();
        staticstic.setLanguage(language);
        staticstic.setTotalQuantity(countSum[0]);
        staticstic.setFinishedQuantity(countSum[1]);
        staticstic.setModule(module);
        module.getLanguageResourceStatistics().add(staticstic);
        
        resStisBiz.save(staticstic);
    }

    /**
     * deleteTable: delete data table
     */
    private void deleteTable() {
        // Files of languages not marked built-in are deleted from modifyConf before the rows that
        // list them are removed.
        List<BaseLanguage> languageList=languageBiz.getAll();
        for(BaseLanguage baseLanguage:languageList){
            if(!baseLanguage.getBuildInFlag()){
                FileUtil.deleteFile(ClassUtil.getClassPath() + "modifyConf" + File.separator+"license_"+baseLanguage.getCode()+".txt");
            }
        }
         // Resource and statistic rows go first because they reference languages and modules.
         languageBiz.excuteSQL("delete from base_lang_res", new Object[] {});
         languageBiz.excuteSQL("delete from base_lang_res_statistic", new Object[] {});
         languageBiz.excuteSQL("delete from base_language", new Object[] {});
         languageBiz.excuteSQL("delete from base_module", new Object[] {});
    }

    /**
     * Properties that keep the keys in file order.
     */
    @SuppressWarnings("serial")
    class OrderedProperties extends Properties {
        /**
         * Tracks keys in first-insertion order; only put adds to it.
         */
        private final LinkedHashSet<Object> keys = new LinkedHashSet<>();

        @Override
        public Set<String> stringPropertyNames() {
            // Copies into a new set; a key that is not a String would throw ClassCastException.
            Set<String> set = new LinkedHashSet<String>();
            for (Object key : keys) {
                set.add((String) key);
            }
            return set;
        }

        @Override
        public Set<Object> keySet() {
            return keys;
        }

        @Override
        public synchronized Enumeration<Object> keys() {
            return Collections.<Object> enumeration(
                    keys);
        }

        /**
         * Properties.load stores each entry through put, which is how keys learns the file order.
         */
        @Override
        public synchronized Object put(Object key, Object value) {
            keys.add(key);
            return super.put(key, value);
        }
    }

    /**
     * setLanguageBiz < IBaseLanguageBiz >
     * @param languageBiz the languageBiz to set
     */
    public void setLanguageBiz(IBaseLanguageBiz languageBiz) {
        this.languageBiz = languageBiz;
    }

    /**
     * setModuleBiz < IBaseModuleBiz >
     * @param moduleBiz the moduleBiz to set
     */
    public void setModuleBiz(IBaseModuleBiz moduleBiz) {
        this.moduleBiz = moduleBiz;
    }

    /**
     * setResStisBiz < IBaseLanguageResourceStisBiz >
     * @param resStisBiz the resStisBiz to set
     */
    public void setResStisBiz(IBaseLanguageResourceStisBiz resStisBiz) {
        this.resStisBiz = resStisBiz;
    }

    /**
     * setSysParamBiz < IBaseSysParamBiz >
     * @param sysParamBiz the sysParamBiz to set
     */
    public void setSysParamBiz(IBaseSysParamBiz sysParamBiz) {
        this.sysParamBiz = sysParamBiz;
    }
}
