package com.zk.base.innerinvoke.impl;

import com.zk.base.innerinvoke.BaseAreaInnerInvokeAbstract;
import com.zk.base.innerinvoke.bean.BaseAreaBean;
import com.zk.common.aop.annotation.SameSuperClassAnnotation;

import org.springframework.stereotype.Component;

/**
 * 地域信息内部调用接口实现类, 外部程序可以针对此类方法进行覆盖, 系统内部将在对地域信息进行相关操作时使用此类中的方法.
 * 
 * 此类实现的为空实现, 不使用任何操作, 外部程序实现此类或父类, 可以自定义自己的实现方式, 系统内部将使用外部程序的实现方式
 *
 */
@SameSuperClassAnnotation
@Component
public class BaseAreaInnerInvoke extends BaseAreaInnerInvokeAbstract {
	
	/**
	 * 修改某条地域信息
	 * 
	 * @param baseAreaBean
	 */
	@Override
    public void edit(BaseAreaBean baseAreaBean) {
		
	}
	
	/**
     * 删除某条地域信息
     * 
     * @param baseAreaBean
     */
	@Override
	public void del(BaseAreaBean baseAreaBean) {
		
	}
    
}
