/*
 * Serves paged list data as JSON and prunes XML menus by Shiro permission. A page request builds
 * one HQL from clause plus the DAO's example conditions, runs it as a count and then as a page,
 * and serializes the rows with GsonUtil. It can add converter-computed columns before writing
 * total and rows. Menu pruning walks the element tree recursively.
 */
package com.zk.common.auth.impl;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.shiro.SecurityUtils;
import org.apache.shiro.subject.Subject;
import org.dom4j.Element;
import org.hibernate.Hibernate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.zk.common.auth.IAuthPageBiz;
import com.zk.common.dao.generic.CommonGenericDao;
import com.zk.common.util.GsonUtil;
import com.zk.common.web.Pager;

@Service("authPageBiz")
public class AuthPageBiz implements IAuthPageBiz {

	@Autowired
	private CommonGenericDao commonGenericDao;

	@Override
	public void responsePagerData(HttpServletRequest request, HttpServletResponse response, Pager pager,
			Object example, String hql) {
		responsePagerData(request, response, pager, example, hql, null);
	}

	@Override
	public void responsePagerData(HttpServletRequest request, HttpServletResponse response, Pager pager,
			Object example, String hql, Object converter, String... columns) {
		List<Object> values = new ArrayList<Object>();
		// Without hql the clause is built from the example's real class, with Hibernate.getClass
		// unwrapping a proxy, and alias e, which the conditions and the ordering rely on.
		String from = hql != null ? hql : "from " + Hibernate.getClass(example).getName() + " e";
		from += commonGenericDao.exampleWhere(example, values) + pager.getConnectHql();
		Object[] params = values.toArray();
		long total = ((Number) commonGenericDao.find("select count(*) " + from, params).get(0)).longValue();
		String order = "";
		// Only dotted identifiers pass, such as authUser.name, which gives order by
		// e.authUser.name asc. Any other value leaves the page unordered, and any type but desc
		// sorts ascending.
		if (pager.getOrderBy() != null && pager.getOrderBy().matches("\\w+(\\.\\w+)*")) {
			order = " order by e." + pager.getOrderBy() + ("desc".equalsIgnoreCase(pager.getOrderType()) ? " desc" : " asc");
		}
		// The page index is 1-based: pageIndex 3 with pageSize 20 starts at row 40.
		List<?> rows = commonGenericDao.findPage(from + order, (pager.getPageIndex() - 1) * pager.getPageSize(),
				pager.getPageSize(), params);
		JsonArray json = JsonParser.parseString(GsonUtil.toJson(rows)).getAsJsonArray();
		try {
			for (JsonElement row : json) {
				for (String column : columns) {
					String[] fieldMethod = column.split(":");
					// With no columns the converter is never touched, so the five-argument
					// overload can pass null. Otherwise a column status:statusText calls public
					// statusText(Object, HttpServletRequest) with the row's status as a string;
					// the row's status field must be present.
					Object value = converter.getClass().getMethod(fieldMethod[1], Object.class, HttpServletRequest.class)
							.invoke(converter, row.getAsJsonObject().get(fieldMethod[0]).getAsString(), request);
					row.getAsJsonObject().addProperty(fieldMethod[1], String.valueOf(value));
				}
			}
			response.setContentType("application/json;charset=UTF-8");
			response.getWriter().write("{\"total\":" + total + ",\"rows\":" + json + "}");
		} catch (IOException | ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	public void filterXMLByShiro(Element root, Subject subject) {
		Subject user = subject != null ? subject : SecurityUtils.getSubject();
		// Iterates over a copy because denied children are removed from root during the loop; a
		// removed child's subtree is not visited.
		for (Object o : new ArrayList<Object>(root.elements())) {
			Element element = (Element) o;
			String permission = element.attributeValue("shiro");
			if (permission != null && !user.isPermitted(permission)) {
				root.remove(element);
			} else {
				filterXMLByShiro(element, user);
			}
		}
	}
}
