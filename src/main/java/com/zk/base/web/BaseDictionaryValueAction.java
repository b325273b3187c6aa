/*
 * Serves dictionary-value requests: a paged list ordered by sort, editing, deleting, loading one
 * value for the edit page with localized text, moving a value up or down, and returning the
 * dictionary selector tree as JSON. Deletes and moves are annotated for database logging keyed on
 * the request's id and the value's code, while edits log entity.code from the request.
 */
package com.zk.base.web;

import com.zk.base.biz.IBaseDictionaryBiz;
import com.zk.base.biz.IBaseDictionaryValueBiz;
import com.zk.base.entity.BaseDictionaryValue;
import com.zk.common.aop.annotation.LogDB;
import com.zk.common.aop.annotation.LogDBItem;
import com.zk.common.aop.annotation.LogProp;
import com.zk.common.aop.annotation.LogRequest;
import com.zk.common.bean.TreeBean;
import com.zk.common.util.GsonUtil;
import com.zk.common.util.PageUtil;
import com.zk.common.web.CrudAction;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;

/**
 * 数据字典值前端控制器.
 */
@Controller
@Scope("prototype")
public class BaseDictionaryValueAction extends CrudAction<BaseDictionaryValue,IBaseDictionaryValueBiz> {

	/**
	 * Only its accessors read or write this field.
	 */
	private String dictId;
	
	@Autowired
	private IBaseDictionaryBiz baseDictionaryBiz;
	
	@Override
	public String getAll() {
		// Ordering by sort makes the list follow the positions that moveUp and moveDown change.
		pager.setOrderBy("sort");
		authPageBiz.responsePagerData(request,response,pager,entity,null);
		return null;
	}
	
	/**
	 * 编辑数据字典值
	 * @return
	 */
	@LogRequest(requestParams="entity.code")
	public String editValue() {
		this.biz.edit(this.entity);
		// Sets the success code explicitly, unlike delValue, which writes whatever retStr already
		// holds.
		this.retStr = "ok";
		this.writerRetResult(retStr, msgStr);
		return null;
	}
	
	/**
	 * 删除数据字典值
	 * @return
	 */
	@LogDB(items={@LogDBItem(entityClass="BaseDictionaryValue",entityFields="code",idsNameInReq="id")})
	public String delValue() {
		this.biz.delete(this.id);
		this.writerRetResult(retStr, msgStr);
		return null;
	}
	
	/**
	 * 获取字典树Json数据
	 * @return
	 */
	public String getSelect  (){
		// The tree comes from the dictionary service, not from the value service.
		TreeBean tree = this.baseDictionaryBiz.getSelect();
		this.printWriter(GsonUtil.toJson(tree));
		return null;
	}
	
	/**
	 * 根据id获取字典值
	 * @return
	 */
	public String getById() {
		this.entity = this.biz.get(this.id);
		
		// The display value is passed through PageUtil.i18n before the edit page shows it.
		this.entity.setDictValue(PageUtil.i18n(this.request, this.entity.getDictValue()));
		
		request.setAttribute("editPage", true);
		return "editPage";
	}
	
	@LogDB(items={@LogDBItem(entityClass="BaseDictionaryValue",entityFields="code",idsNameInReq="id")})
	@LogProp
	public String moveUp() {
		// true moves the value up and false moves it down; the response body is the literal true
		// once editPosition returns.
		this.biz.editPosition(this.id, true);
		this.printWriter(true);
		return null;
	}
	
	@LogDB(items={@LogDBItem(entityClass="BaseDictionaryValue",entityFields="code",idsNameInReq="id")})
	@LogProp
	public String moveDown() {
		this.biz.editPosition(this.id, false);
		this.printWriter(true);
		return null;
	}
	
	public String getDictId() {
		return dictId;
	}

	public void setDictId(String dictId) {
		this.dictId = dictId;
	}
}
