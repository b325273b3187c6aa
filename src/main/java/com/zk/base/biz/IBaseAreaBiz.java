package com.zk.base.biz;

import com.zk.auth.entity.AuthUser;
import com.zk.base.entity.BaseArea;
import com.zk.common.bean.TreeBean;
import com.zk.common.biz.generic.IBaseBiz;

/**
 * 区域业务接口
 */
public interface IBaseAreaBiz extends IBaseBiz<BaseArea> {

	/**
	 * 区域树: 根节点(id "0")下为各根区域, 再逐级挂子区域
	 * @param user 当前用户
	 * @return
	 */
	TreeBean getAreaTree(AuthUser user);

	/**
	 * 按id删除区域, 删除前逐个通知区域内部调用接口
	 * @param ids
	 */
	void deleteAreaByIds(Integer[] ids);
}
