package com.zk.base.init.db;

import com.zk.base.util.BaseDictionaryInitUtil;
import com.zk.common.bean.InitDBDataRunnable;

import java.util.List;

/**
 * Class Name: BaseDictionaryInit <br>
 * Description: load xml file of dictionary to database
 */
public class BaseDictionaryInit implements InitDBDataRunnable {

    /**
     * Loads the dictionary as a side effect and returns null, so the caller gets no rows to
     * insert.
     */
    @Override
    public List<?> getInitDBData() {
        BaseDictionaryInitUtil baseCodeUtil = new BaseDictionaryInitUtil();
        baseCodeUtil.loadDictionaryCode();
        return null;
    }

    @Override
    public int getInitOrder() {
        return 42;
    }

}
