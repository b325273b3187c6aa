/*
 * Business interface for SMS records, with only the generic IBaseBiz operations.
 */
package com.zk.base.biz;

import com.zk.base.entity.BaseSMS;
import com.zk.common.biz.generic.IBaseBiz;

public interface IBaseSMSBiz extends IBaseBiz<BaseSMS> {

}
