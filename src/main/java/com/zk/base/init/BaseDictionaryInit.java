/*
 * Reloads the dictionary through the injected IBaseDictionaryBiz on init, so the setter must have
 * been called first.
 */
package com.zk.base.init;

import com.zk.base.biz.IBaseDictionaryBiz;
import com.zk.common.bean.InitRunnable;

public class BaseDictionaryInit implements InitRunnable{
	private IBaseDictionaryBiz baseDictionaryBiz;
	
	public void init(){
		baseDictionaryBiz.reloadDictionary();
	}
	
	public void setBaseDictionaryBiz(IBaseDictionaryBiz baseDictionaryBiz) {
		this.baseDictionaryBiz = baseDictionaryBiz;
	}
}
