package com.zk.base.init.db;

import com.zk.base.entity.BaseMiddleDataRecord;
import com.zk.common.bean.InitDBDataRunnable;

import java.util.Collections;
import java.util.List;

/**
 * Class Name: BaseMiddleDataRecordInit
 */
public class BaseMiddleDataRecordInit implements InitDBDataRunnable {

    /**
     * The one record row, where the middle data listener keeps the id of the last row it sent.
     */
    @Override
    public List<BaseMiddleDataRecord> getInitDBData() {
        return Collections.singletonList(new BaseMiddleDataRecord());
    }

    @Override
    public int getInitOrder() {
        return 43;
    }
}
