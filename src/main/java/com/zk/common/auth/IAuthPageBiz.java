package com.zk.common.auth;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.shiro.subject.Subject;
import org.dom4j.Element;

import com.zk.common.web.Pager;

/**
 * 列表分页输出与按权限过滤菜单
 */
public interface IAuthPageBiz {

	/**
	 * 以example的非空属性为条件, 按pager分页排序查询, 写回 {"total":n,"rows":[...]}
	 * @param hql 基础查询(别名e), 为null时为 from 实体 e
	 */
	void responsePagerData(HttpServletRequest request, HttpServletResponse response, Pager pager, Object example, String hql);

	/**
	 * 同上, 每行再加上converter算出的列: columns为"字段:方法", 方法(该行字段值, request)的结果以方法名为列名
	 */
	void responsePagerData(HttpServletRequest request, HttpServletResponse response, Pager pager, Object example, String hql,
			Object converter, String... columns);

	/**
	 * 删除root下shiro属性所需权限当前用户不具备的子元素
	 * @param subject 为null时取当前用户
	 */
	void filterXMLByShiro(Element root, Subject subject);
}
