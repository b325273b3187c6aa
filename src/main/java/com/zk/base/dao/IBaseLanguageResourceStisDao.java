package com.zk.base.dao;

import com.zk.base.entity.BaseLanguageResourceStatistic;
import com.zk.common.dao.generic.IBaseDao;

/**
 * The BaseLanguageResourceStatistic's dao layer interface
 */
public interface IBaseLanguageResourceStisDao extends IBaseDao<BaseLanguageResourceStatistic>{

}
