/*
 * Business interface for system parameters, with only the generic IBaseBiz operations.
 */
package com.zk.base.biz;

import com.zk.base.entity.BaseSysParam;
import com.zk.common.biz.generic.IBaseBiz;

public interface IBaseSysParamBiz extends IBaseBiz<BaseSysParam> {

}
