/*
 * Supplies the initial area data: a single BaseArea with code "1" whose two texts are resolved
 * through PageUtil.i18n, with init order 41.
 */
package com.zk.base.init.db;

import com.zk.base.entity.BaseArea;
import com.zk.common.bean.InitDBDataRunnable;
import com.zk.common.util.PageUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Class Name: BaseAreaInit <br>
 * Description: initialization area data
 */
public class BaseAreaInit implements InitDBDataRunnable {

    @Override
    public List<BaseArea> getInitDBData() {
        List<BaseArea> areaList = new ArrayList<BaseArea>();
        areaList.add(new BaseArea("1", PageUtil
                .i18n("${base_area_name}"), PageUtil
                .i18n("${common_default}")));
        return areaList;
    }

    @Override
    public int getInitOrder() {
        // Lowest order among the shown init classes, which return 41 to 44.
        return 41;
    }

}
