/*
 * Spring-managed default for the extension HTML hook, marked with SameSuperClassAnnotation.
 * getExtendHTML returns an empty string, as the parent does.
 */
package com.zk.base.innerinvoke.impl;

import com.zk.base.innerinvoke.BaseExtendInnerInvokeAbstract;
import com.zk.common.aop.annotation.SameSuperClassAnnotation;

import org.springframework.stereotype.Component;

@SameSuperClassAnnotation
@Component
public class BaseExtendInnerInvoke extends BaseExtendInnerInvokeAbstract {
	
	/**
	 * 获取扩展的HTML内容, 默认为空
	 * @return
	 */
	@Override
	public Object getExtendHTML(){
		return "";
	}
}
