/*
 * Loads built-in translations from the classpath into the database and keeps, for each language
 * and module, a statistic of how many resources exist and how many have text. loadPropertiesToDb
 * reads files named <module>_<language>.properties, builds one module per name and one built-in
 * language per code, stores each key as a resource in file order and counts totals;
 * license_<language>.txt files add a 1/1 statistic under the license module. saveLanguageCascade
 * uses the first built-in language as a template for a new language, and updateLanguageCascade
 * writes edited text and recounts translated rows. driverClassName, read once, decides how empty
 * text is excluded from the counts.
 */
package com.zk.base.biz.impl;

import com.zk.base.biz.IBaseLanguageBiz;
import com.zk.base.dao.IBaseLanguageDao;
import com.zk.base.dao.IBaseLanguageResourceStisDao;
import com.zk.base.dao.IBaseModuleDao;
import com.zk.base.entity.BaseLanguage;
import com.zk.base.entity.BaseLanguageResource;
import com.zk.base.entity.BaseLanguageResourceStatistic;
import com.zk.base.entity.BaseModule;
import com.zk.common.biz.generic.BaseBiz;
import com.zk.common.util.ClassUtil;
import com.zk.common.util.FileUtil;
import com.zk.common.util.PropertiesUtil;

import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.apache.log4j.Logger;
import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.io.Resource;
import org.springframework.core.io.support.PathMatchingResourcePatternResolver;
import org.springframework.stereotype.Service;

@Service
public class BaseLanguageBiz extends BaseBiz<BaseLanguage, IBaseLanguageDao> implements
        IBaseLanguageBiz {

    private Logger logger = Logger.getLogger(BaseLanguageBiz.class);

    @Autowired
    private IBaseModuleDao moduleDao;



    @Autowired
    private IBaseLanguageResourceStisDao resStisDao;

    /**
     * Read once when the class loads. If it contains "oracle", the translated-count queries test
     * only for null, since Oracle stores an empty string as null; otherwise they also exclude ''.
     */
    private static String driverClassName = PropertiesUtil
            .getValue("datasource.driverClassName");

    public BaseLanguage getLanguageByCode(String code) {
        return this.dao.findUniqueBy("code", code);
    }

    /* (non-Javadoc)
     * @see com.zk.base.biz.IBaseLanguageBiz#deleteLanguagesByIds(java.lang.String[])
     */
    public void deleteLanguagesByIds(String[] ids) {
        // Each id must be numeric: a non-numeric id throws NumberFormatException and the loop
        // stops there.
        for (String id : ids) {
            BaseLanguage baseLanguage = this.dao.get(Integer.parseInt(id));
            this.dao.delete(baseLanguage);
            // Also removes the language's license text, for example code en gives
            // modifyConf/license_en.txt under the class path.
            FileUtil.deleteFile(ClassUtil.getClassPath() + "modifyConf"
                    + File.separator + "license_" + baseLanguage.getCode()
                    + ".txt");
        }
    }

    /* (non-Javadoc)
     * @see com.zk.base.biz.IBaseLanguageBiz#getBuildInLangs()
     */
    public List<BaseLanguage> getBuildInLangs() {
        // Built-in languages are the ones loadPropertiesToDb creates with buildInFlag set to true.
        return this.dao.findBy("buildInFlag", true);
    }

    /* (non-Javadoc)
     * @see com.zk.base.biz.IBaseLanguageBiz#saveLanguageCascade(com.zk.base.entity.BaseLanguage)
     */
    public void saveLanguageCascade(BaseLanguage newLanguage) {
        List<BaseLanguage> langList = this.getBuildInLangs();
        // The first built-in language is the template; if there is none, get(0) throws
        // IndexOutOfBoundsException.
        BaseLanguage buildInlanguage = langList.get(0);
        BaseLanguageResource newLangRes = null;
        for (BaseLanguageResource buildInLangRes : buildInlanguage
                .getLanguageResourceSet()) {
            // Copies name, module and order but not content, so every copied resource of the new
            // language starts untranslated.
            newLangRes = new BaseLanguageResource();
            newLangRes
                    .setName(buildInLangRes.getName());
            newLangRes.setModule(buildInLangRes.getModule());
            newLangRes.setLanguage(newLanguage);
            newLangRes.setProOrder(buildInLangRes.getProOrder());
            newLanguage.getLanguageResourceSet().add(newLangRes);
        }
        BaseLanguageResourceStatistic newStatis = null;
        for (BaseLanguageResourceStatistic statistic : buildInlanguage
                .getLanguageResourceStatistics()) {
            // Each template statistic is copied with the same total and a finished count of 0;
            // this includes the license statistic, which gets total 1 and finished 0.
            newStatis = new BaseLanguageResourceStatistic();
            newStatis.setLanguage(newLanguage);
            newLanguage.getLanguageResourceStatistics().add(newStatis);
            newStatis.setModule(statistic.getModule());
            newStatis.setFinishedQuantity(0);
            newStatis.setTotalQuantity(statistic.getTotalQuantity());
        }
        this.dao.save(newLanguage);
    }

    /* (non-Javadoc)
     * @see com.zk.base.biz.IBaseLanguageBiz#updateLanguageCascade(java.lang.Integer, java.util.Map)
     */
    public void updateLanguageCascade(Integer editLangId, Map<String, String> map) {
        BaseLanguage language = this.dao.get(editLangId);
        for (BaseLanguageResource langRes : language.getLanguageResourceSet()) {
            // A key present in the map overwrites the content. The resource is flagged as
            // unconformity only when its old content was non-empty and differs, e.g. old "Save",
            // new "Store" is flagged, while old null is not. The flag is never cleared here.
            if (map.containsKey(langRes.getName())) {
                String content = map.get(langRes
                        .getName());
                if (langRes.getContent() == null
                        || "".equals(langRes.getContent())) {
                } else {
                    if (!langRes.getContent().equals(content)) {
                        langRes.setIsUnconformity(true);
                    }
                }
                langRes.setContent(content);
            } else {
                // Resources missing from the map keep their content but are flagged.
                langRes.setIsUnconformity(true);
            }
        }
        // Only finished counts are recomputed; totals stay as they were.
        for (BaseLanguageResourceStatistic sta : language.getLanguageResourceStatistics()) {
            // The license module has no resource rows: its count follows the license text file.
            if ("license".equals(sta.getModule().getName())) {
                continue;
            }
            // Counts this language's resources in the statistic's module whose content is present,
            // using the driver-dependent empty test described at driverClassName.
            String commHql = "select count(*) from BaseLanguageResource t where";
            commHql += (" t.language.id=" + sta.getLanguage().getId());
            commHql += (" and t.module.id=" + sta.getModule().getId());
            if (driverClassName.contains("oracle")) {
                commHql += (" and t.content is not null");
            } else {
                commHql += (" and t.content is not null and t.content!=''");
            }
            Integer countTranslated = this.moduleDao.countTranslateSum(commHql,
                    true);

            sta.setFinishedQuantity(countTranslated);
        }
        // Sends the pending content, flag and statistic changes to the database.
        this.dao.flush();

    }


    /* (non-Javadoc)
     * @see com.zk.base.biz.IBaseLanguageBiz#loadPropertiesToDb()
     */
    public void loadPropertiesToDb() {

        // Keyed by module name so every properties and license file of one module shares a single
        // BaseModule object during this load.
        Map<String, BaseModule> moduleMap = new HashMap<String, BaseModule>();
        // 模块含有需要加载的语言，存放不重复的语言对象
        Map<String, BaseLanguage> languageMap = new HashMap<String, BaseLanguage>();

        try {
            PathMatchingResourcePatternResolver resolver = new PathMatchingResourcePatternResolver();
            Resource[] resources = resolver
                    .getResources("classpath*:**/local/*.properties");
            Resource[] systemModuleResources = resolver
                    .getResources("classpath*:conf/system-*.xml");

            String propertiesName = null;
            String moduleName = null;
            String languageCode = null;
            BaseLanguage language = null;
            BaseModule module = null;

            for (Resource resource : resources) {
                logger.info("load i18n properties..." + resource.getFilename());
                propertiesName = resource.getFilename();

                // Drops the 11 characters of ".properties": "base_en_US.properties" becomes
                // "base_en_US", giving module "base" (text before the first underscore) and
                // language "en_US" (the rest). A name with no underscore makes indexOf return -1,
                // the substring throws, and the outer catch ends the whole load.
                propertiesName = propertiesName.substring(0,
                        propertiesName.length() - 11);

                moduleName = propertiesName.substring(0,
                        propertiesName.indexOf("_"));

                // 查询模块是否存在，不存在，新建模块对象
                if (moduleMap.containsKey(moduleName)) {
                    module = moduleMap.get(moduleName);
                } else {
                    module = new BaseModule();
                    module.setName(moduleName);
                    module.setAbbr(moduleName + "_module");
                    moduleMap.put(moduleName, module);
                }
                languageCode = propertiesName
                        .substring(propertiesName.indexOf("_") + 1);

                // 查询语言是否存在
                if (languageMap.containsKey(languageCode)) {
                    language = languageMap.get(languageCode);
                } else {
                    language = new BaseLanguage();
                    language.setCode(languageCode);
                    language.setBuildInFlag(true);
                    // Saved at once, so the language has an id when initStatistic filters the
                    // count by language id.
                    this.dao.save(language);
                    languageMap.put(languageCode, language);
                }

                // Adds resources to the module's collection only; they are not saved one by one
                // here.
                readResourcePro(resource, language, module);

                // 设置模块的排序字段
                String fileName = "system-" + moduleName + ".xml";
                // The module's sort order comes from the root "sort" attribute of
                // system-<module>.xml. A missing attribute throws NullPointerException and a
                // non-numeric value throws NumberFormatException, both ending the load in the
                // outer catch.
                for (Resource systemModuleResource : systemModuleResources) {
                    if (fileName.equals(systemModuleResource.getFilename())) {
                        SAXReader reader = new SAXReader();
                        InputStream ins = systemModuleResource.getInputStream();
                        try {
                            Document document = reader.read(ins);
                            Element root = document.getRootElement();
                            String sort = root.attribute("sort").getValue();
                            module.setSort(Short.valueOf(sort));
                        } finally {
                            ins.close();
                        }
                    }
                }

                // Saved before initStatistic, which reads the module id for its query. A module is
                // saved again for each language file it has.
                this.moduleDao.save(module);
                // 初始化语言资源统计表
                this.initStatistic(language, module);
            }

            Resource[] licenseResources = resolver
                    .getResources("classpath*:modifyConf/license_*.txt");
            for (Resource licenseResource : licenseResources) {
                logger.info("load i18n license text..."
                        + licenseResource.getFilename());
                propertiesName = licenseResource.getFilename();
                // "license_en.txt" gives module "license" and language "en".
                propertiesName = propertiesName.substring(0, propertiesName
                        .length()
                        - ".txt".length());

                moduleName = propertiesName.substring(0,
                        propertiesName.indexOf("_"));
                // 查询模块是否存在，不存在，新建模块对象
                if (moduleMap.containsKey(moduleName)) {
                    module = moduleMap.get(moduleName);
                } else {
                    module = new BaseModule();
                    module.setName(moduleName);
                    module.setAbbr(moduleName + "_module");
                    moduleMap.put(moduleName, module);
                }
                this.moduleDao.save(module);
                languageCode = propertiesName
                        .substring(propertiesName.indexOf("_") + 1);

                // 查询语言是否存在
                if (languageMap.containsKey(languageCode)) {
                    language = languageMap.get(languageCode);
                    // 设置license资源对象的数量为1,,此时该对象需要在页面中需要进行显示
                    BaseLanguageResourceStatistic staticstic = new BaseLanguageResourceStatistic();
                    staticstic.setLanguage(language);
                    staticstic.setTotalQuantity(1);
                    staticstic.setFinishedQuantity(1);
                    staticstic.setModule(module);
                    module.getLanguageResourceStatistics().add(staticstic);
                    this.resStisDao.save(staticstic);
                }

            }
        } catch (Exception e) {
            // Any failure is logged and swallowed, and the files after it are not processed.
            logger.error("exception", e);
        }

    }


    /**
     * Reads one properties file and attaches each key as a resource of the given language and
     * module, numbering proOrder from 1 in file order. The file is read as UTF-8 through a Reader,
     * not as the ISO-8859-1 that Properties.load(InputStream) uses. A read failure is logged and
     * no resources are added, because load completes before the loop.
     */
    private void readResourcePro(Resource fileResource,
            BaseLanguage language, BaseModule module) {
        try (InputStream ins = fileResource.getInputStream()) {
            Properties properties = new OrderedProperties();
            properties.load(new InputStreamReader(ins, "utf-8"));

            Set<String> keys = properties.stringPropertyNames();

            BaseLanguageResource resource = null;
            Iterator<String> it = keys.iterator();
            String key;
            int i = 1;
            while (it.hasNext()) {
                key = it.next();
                resource = new BaseLanguageResource();
                resource.setName(key);
                resource.setContent(properties.getProperty(key));
                resource.setLanguage(language);
                resource.setModule(module);
                resource.setProOrder(i);
                module.getLanguageResources().add(resource);
                i++;
            }

        } catch (Exception e) {
            logger.error("exception", e);
        }
    }

    /**
     * Properties is a hash table with no key order. Overriding put, which load calls for every
     * entry, records keys in a LinkedHashSet in the order they first appear. A key repeated in a
     * file keeps its first position and its last value.
     */
    class OrderedProperties extends Properties {

        private final LinkedHashSet<Object> keys = new LinkedHashSet<Object>();

        /**
         * Returns a new set of the recorded keys in load order; default properties are not
         * included.
         */
        public Set<String> stringPropertyNames() {
            Set<String> set = new LinkedHashSet<String>();

            for (Object key : this.keys) {
                set.add((String) key);
            }

            return set;
        }

        /**
         * Returns the live internal set, so callers see later additions.
         */
        public Set<Object> keySet() {
            return this.keys;
        }

        public synchronized Enumeration<Object> keys() {
            return Collections.enumeration(this.keys);
        }

        public synchronized Object put(Object key, Object value) {
            keys.add(key);
            return super.put(key, value);
        }
    }


    /**
     * 初始化语言资源统计表
     */
    private void initStatistic(BaseLanguage language, BaseModule module) {
        // Index 0 holds the total number of rows and index 1 the number with text; both become the
        // module's statistic for this language.
        Integer[] countSum = countTranslateSum(language.getId(), module.getId());
        BaseLanguageResourceStatistic staticstic = new BaseLanguageResourceStatistic();
        staticstic.setLanguage(language);
        staticstic.setTotalQuantity(countSum[0]);
        staticstic.setFinishedQuantity(countSum[1]);
        staticstic.setModule(module);
        module.getLanguageResourceStatistics().add(staticstic);

        this.resStisDao.save(staticstic);
    }

    /**
     * 统计语言资源总数，已翻译总数
     */
    private Integer[] countTranslateSum(Integer languageId, Integer moduleId) {
        // The "1=1" lets each optional filter start with "and". A null id leaves that filter out.
        // The same query runs twice, first unrestricted and then with the content test; for
        // example 10 rows of which 3 have null content give {10, 7}.
        String commHql = "select count(*) from BaseLanguageResource t where 1=1";
        if (languageId != null) {
            commHql += (" and t.language.id = " + languageId);
        }
        if (moduleId != null) {
            commHql += (" and t.module.id =" + moduleId);
        }

        Integer countSum = this.moduleDao.countTranslateSum(commHql, true);
        if (driverClassName.contains("oracle")) {
            commHql += (" and t.content is not null");
        } else {
            commHql += (" and t.content is not null and t.content!=''");
        }
        Integer counTranslatedSum = this.moduleDao.countTranslateSum(commHql,
                true);

        return new Integer[] { countSum, counTranslatedSum };
    }

}
