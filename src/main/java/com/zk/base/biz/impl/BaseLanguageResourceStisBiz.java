/*
 * Spring service for language resource statistics; it declares nothing of its own and relies on
 * what BaseBiz offers with this DAO.
 */
package com.zk.base.biz.impl;

import com.zk.base.biz.IBaseLanguageResourceStisBiz;
import com.zk.base.dao.IBaseLanguageResourceStisDao;
import com.zk.base.entity.BaseLanguageResourceStatistic;
import com.zk.common.biz.generic.BaseBiz;

import org.springframework.stereotype.Service;

@Service
public class BaseLanguageResourceStisBiz extends
        BaseBiz<BaseLanguageResourceStatistic, IBaseLanguageResourceStisDao>
        implements
        IBaseLanguageResourceStisBiz {

}
