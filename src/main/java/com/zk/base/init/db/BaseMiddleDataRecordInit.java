package com.zk.base.init.db;

import com.zk.base.entity.BaseMiddleDataRecord;
import com.zk.common.bean.InitDBDataRunnable;

import java.util.List;

/**
 * Class Name: BaseMiddleDataRecordInit
 */
public class BaseMiddleDataRecordInit implements InitDBDataRunnable {

    /**
     * Returns null, so no rows are supplied; only the init order is registered.
     */
    @Override
    public List<BaseMiddleDataRecord> getInitDBData() {
        return null;
    }

    @Override
    public int getInitOrder() {
        return 43;
    }
}
