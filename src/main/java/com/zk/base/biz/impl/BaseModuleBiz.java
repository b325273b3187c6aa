/*
 * Finds modules by name, saves one language's edited translations into a module, and recounts that
 * language's total and translated resources with HQL count queries. saveBaseModuleCascade matches
 * incoming resources by key name and language code, updating existing rows or appending new ones,
 * then refreshes the matching statistic and returns its translated count. countTranslateSum gives
 * the same pair of counts for any language and module filter. driverClassName, read once, picks
 * the empty-text test used in both count paths.
 */
package com.zk.base.biz.impl;

import com.zk.base.biz.IBaseModuleBiz;
import com.zk.base.dao.IBaseLanguageDao;
import com.zk.base.dao.IBaseModuleDao;
import com.zk.base.entity.BaseLanguageResource;
import com.zk.base.entity.BaseLanguageResourceStatistic;
import com.zk.base.entity.BaseModule;
import com.zk.common.biz.generic.BaseBiz;
import com.zk.common.util.PropertiesUtil;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class BaseModuleBiz extends BaseBiz<BaseModule, IBaseModuleDao> implements
        IBaseModuleBiz {

    @Autowired
    private IBaseLanguageDao languageDao;

    @Autowired
    private IBaseModuleDao moduleDao;

    /**
     * If it contains "oracle", the translated counts test only for null, since Oracle stores '' as
     * null; otherwise '' is excluded as well.
     */
    private static String driverClassName = PropertiesUtil
            .getValue("datasource.driverClassName");

    /* (non-Javadoc)
     * @see com.zk.base.biz.IBaseModuleBiz#loadBaseModuleByCode(java.lang.String)
     */
    public BaseModule loadBaseModuleByCode(String code){
        return this.moduleDao.findUniqueBy("name", code);
    }


    /* (non-Javadoc)
     * @see com.zk.base.biz.IBaseModuleBiz#saveBaseModuleCascade(java.lang.Integer, java.lang.String, java.util.List)
     */
    public Integer saveBaseModuleCascade(Integer moduleId,
            String editLanguage, List<BaseLanguageResource> langResList) {
        boolean createFlag;
        BaseModule module = this.dao.get(moduleId);
        Integer finishedQuantity = 0;
        for (BaseLanguageResource newLangRes : langResList) {
            createFlag = true;
            for (BaseLanguageResource oldLangRes : module.getLanguageResources()) {
                // A row matches only if it has the same key name and belongs to the edited
                // language; the first match is used.
                if (oldLangRes.getName()
                        .equals(newLangRes.getName())
                        && editLanguage.equals(oldLangRes.getLanguage()
                                .getCode())) {
                    String content = newLangRes.getContent();
                    // Non-empty new content that differs from the stored text clears the
                    // unconformity flag, e.g. stored "Open" and new "Opened". Empty or unchanged
                    // content leaves the flag as it is, but the content is still overwritten.
                    if (content != null && !"".equals(content)) {
                        if (!content.equals(oldLangRes.getContent())) {
                            oldLangRes.setIsUnconformity(false);
                            // 不一致，去掉冲突
                        }
                    }
                    oldLangRes.setContent(content);
                    createFlag = false;
                    break;
                }
            }
            // A key with no existing row becomes a new resource of this module. The language is
            // looked up by code for each insert, and proOrder is left unset.
            if (createFlag) {
                // 插入新的res对象
                BaseLanguageResource insertLangRes = new BaseLanguageResource();
                insertLangRes.setContent(newLangRes.getContent());
                insertLangRes.setName(newLangRes.getName());
                insertLangRes.setLanguage(this.languageDao.findUniqueBy(
                        "code", editLanguage));
                insertLangRes.setModule(module);
                module.getLanguageResources().add(insertLangRes);
            }
        }
        for (BaseLanguageResourceStatistic sta : module.getLanguageResourceStatistics()) {
            // Picks the statistic for the edited language in this module and recomputes both its
            // total and its translated count.
            if (editLanguage.equals(sta.getLanguage().getCode())
                    && module.getName().equals(
                            sta.getModule().getName())) {
                String commHql = "select count(*) from BaseLanguageResource t where";
                commHql += (" t.language.id=" + sta.getLanguage().getId());
                commHql += (" and t.module.id=" + sta.getModule().getId());

                Integer countSum = this.moduleDao
                        .countTranslateSum(commHql, true);

                if (driverClassName.contains("oracle")) {
                    commHql += (" and t.content is not null");
                } else {
                    commHql += (" and t.content is not null and t.content!=''");
                }

                Integer counTranslatedSum = this.moduleDao
                        .countTranslateSum(commHql, true);

                sta.setTotalQuantity(countSum);
                sta.setFinishedQuantity(counTranslatedSum);
                // The returned value stays 0 when no statistic matches the edited language.
                finishedQuantity = counTranslatedSum;
                break;
            }
        }
        // Sends the content, new rows and statistic changes to the database before returning.
        this.moduleDao.flush();
        return finishedQuantity;
    }

    /* (non-Javadoc)
     * @see com.zk.base.biz.IBaseModuleBiz#countTranslateSum(java.lang.Integer, java.lang.Integer)
     */
    public Integer[] countTranslateSum(Integer languageId, Integer moduleId) {
        // The "1=1" lets each optional filter start with "and", and a null id leaves that filter
        // out. For example, 8 rows of which 2 have empty content give {8, 6} on non-Oracle
        // drivers.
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
