/*
 * Returns one language's translation resources for one module, first resolving the language code
 * to its id and then querying by both ids.
 */
package com.zk.base.biz.impl;

import com.zk.base.biz.IBaseLanguageResourceBiz;
import com.zk.base.dao.IBaseLanguageDao;
import com.zk.base.dao.IBaseLanguageResourceDao;
import com.zk.base.entity.BaseLanguage;
import com.zk.base.entity.BaseLanguageResource;
import com.zk.common.biz.generic.BaseBiz;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class BaseLanguageResourceBiz extends
        BaseBiz<BaseLanguageResource, IBaseLanguageResourceDao> implements
        IBaseLanguageResourceBiz {

    @Autowired
    private IBaseLanguageResourceDao languageResDao;

    @Autowired
    private IBaseLanguageDao languageDao;

    /* (non-Javadoc)
     * @see com.zk.base.biz.IBaseLanguageResourceBiz#getListByLangAndModule(java.lang.String, java.lang.Integer)
     */
    public List<BaseLanguageResource> getListByLangAndModule(String langCode,
            Integer moduleId) {
        BaseLanguage baseLang = this.languageDao
                .findUniqueBy("code", langCode);
        // Parameters bind in order, language id then module id. Ascending proOrder returns the
        // keys in the order of their properties file.
        String hql = "from BaseLanguageResource t"
                + " where t.language.id=? and t.module.id" + "=? order by t.proOrder asc";
        return this.languageResDao.find(hql, baseLang.getId(), moduleId);
    }

}
