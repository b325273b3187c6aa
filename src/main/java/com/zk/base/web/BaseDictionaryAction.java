/*
 * Handles data-dictionary requests on top of the inherited CRUD action: saving edits, loading one
 * entry for the edit page with a localized name, and returning the dictionary tree as JSON.
 */
package com.zk.base.web;

import com.zk.base.biz.IBaseDictionaryBiz;
import com.zk.base.entity.BaseDictionary;
import com.zk.common.aop.annotation.LogRequest;
import com.zk.common.bean.TreeBean;
import com.zk.common.util.GsonUtil;
import com.zk.common.util.PageUtil;
import com.zk.common.web.CrudAction;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;

/**
 * 数据字典前端控制器.
 */
@Controller
@Scope("prototype")
public class BaseDictionaryAction extends CrudAction<BaseDictionary,IBaseDictionaryBiz> {

	/**
	 * 修改数据字典
	 * @return
	 */
	@LogRequest(requestParams="entity.name")
	public String edit() {
		// A missing allowModify flag is saved as false rather than null.
		if (this.entity.getAllowModify() == null) {
			this.entity.setAllowModify(false);
		}
		
		this.biz.edit(this.entity);
		// retStr and msgStr are not set here, so their inherited values are sent.
		this.writerRetResult(retStr, msgStr);
		return null;
	}

	/**
	 * 根据id获取数据字典
	 * @return
	 */
	public String getById() {
		this.entity = this.biz.get(this.id);
		
		// The name is passed through PageUtil.i18n before display.
		this.entity.setName(PageUtil.i18n(this.request, this.entity.getName()));
		
		request.setAttribute("editPage", true);
		return "editPage";
	}
	
	/**
	 * 获取字典树Json数据
	 * @return
	 */
	public String getDictTreeJson  (){
		TreeBean tree = this.biz.getTree();
		this.printWriter(GsonUtil.toJson(tree));
		return null;
	}
}
