/*
 * Holds the default extension HTML hook, which returns an empty string.
 */
package com.zk.base.innerinvoke;

public class BaseExtendInnerInvokeAbstract {
	
	/**
	 * 获取扩展的HTML内容, 默认为空
	 * @return
	 */
	public Object getExtendHTML(){
	    return "";
	}
}
