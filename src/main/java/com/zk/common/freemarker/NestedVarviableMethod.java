/*
 * The function form of the nested-variable lookup, called as nestedVar(exp) or nestedVar(exp,
 * default). It resolves the brace-wrapped expression against the template environment active on
 * the calling thread.
 */
package com.zk.common.freemarker;

import freemarker.core.Environment;
import freemarker.template.TemplateMethodModel;
import freemarker.template.TemplateModel;
import freemarker.template.TemplateModelException;

import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * 嵌套变量的函数
 *
 */
public class NestedVarviableMethod implements TemplateMethodModel {

	public static final String DEFAULT_VALUE = "";

	@SuppressWarnings("unchecked")
	public Object exec(List arguments) throws TemplateModelException {
		Environment env = Environment.getCurrentEnvironment();
		if (arguments != null && arguments.size() != 0) {
			// A null first argument becomes an empty string, which then fails the brace check
			// below.
			String exp = StringUtils.defaultString((String) arguments.get(0));
			
			// The default is used only when exactly two arguments are given; with three or more it
			// stays empty.
			String defaultValue = arguments.size() == 2 ? StringUtils.defaultString((String) arguments.get(1)) : DEFAULT_VALUE;
			return genContent(env, exp, defaultValue);
		}
		throw new RuntimeException("param not found in nestedVar");
	}

	/**
	 * 生成模版变量中的值,如果存在嵌套的变量,则逐层解析直到找到最终的输出值;变量有格式要求，例如1重变量：{name} ; 2重变量：{{address_name}} .
	 */
	private String genContent(Environment env, String exp, String defaultValue) throws TemplateModelException {
		int expLength = 0;
		String _exp = exp.replaceAll(" ", "");
		while (_exp.startsWith("{") && _exp.endsWith("}")) {
			_exp = _exp.substring(1, _exp.length() - 1);
			expLength++;
		}
		
		if (expLength < 1) {
			throw new RuntimeException("uncollect exp param value in nestedVar");
		}
		String value = _exp;
		// The loop runs once per stripped brace layer, for example twice for {{x}}. It returns the
		// default as soon as a name is undefined.
		for (; expLength >= 1; expLength--) {
			TemplateModel model = env.getVariable(value);
			if (model == null) {
				return defaultValue;
			}
			value = model.toString();
		}
		return value;
	}
}
