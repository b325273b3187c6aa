/*
 * A template directive that prints the value of a variable whose name may itself come from another
 * variable. execute reads the exp and optional defaultValue parameters and writes what genContent
 * resolves. genContent counts the brace layers around exp and follows that many lookups through
 * the template environment.
 */
package com.zk.common.freemarker;

import freemarker.core.Environment;
import freemarker.template.TemplateDirectiveBody;
import freemarker.template.TemplateDirectiveModel;
import freemarker.template.TemplateException;
import freemarker.template.TemplateModel;
import freemarker.template.TemplateModelException;
import freemarker.template.TemplateScalarModel;

import java.io.IOException;
import java.io.Writer;
import java.util.Map;

/**
 * 嵌套变量的指令，在形参 exp 中，允许变量嵌套变量
 *
 */
public class NestedVariableDirective implements TemplateDirectiveModel {

    public static final String PARAM_EXP_KEY = "exp";
    public static final String PARAM_DEFAULT_STRING_KEY = "defaultValue";
    public static final String DEFAULT_VALUE = "";

    public void execute(Environment env, Map params, TemplateModel[] loopVars, TemplateDirectiveBody body) throws TemplateException, IOException {

        // Both parameters must be string scalars, or the casts fail. A missing exp is an error
        // rather than empty output.
        if (params != null && params.containsKey(PARAM_EXP_KEY)) {
            TemplateScalarModel expModel = (TemplateScalarModel) params.get(PARAM_EXP_KEY);
            TemplateScalarModel defaultValueModel = (TemplateScalarModel) params.get(PARAM_DEFAULT_STRING_KEY);
            String defaultValue = defaultValueModel == null ? DEFAULT_VALUE : defaultValueModel.toString();
            String content = genContent(env, expModel.toString(), defaultValue);
            Writer out = env.getOut();
            out.write(content);
            out.flush();
        } else {
            throw new RuntimeException("exp param not found in nestedVar");
        }
    }

    /**
     * 生成模版变量中的值,如果存在嵌套的变量,则逐层解析直到找到最终的输出值;变量有格式要求，例如1重变量：{name} ; 2重变量：{{address_name}} .
     */
    public String genContent(Environment env, String exp, String defaultValue) throws TemplateModelException {
        int expLength = 0;
        // All spaces are removed first, so "{ name }" is treated like "{name}".
        String _exp = exp.replaceAll(" ", "");
        while (_exp.startsWith("{") && _exp.endsWith("}")) {
            _exp = _exp.substring(1, _exp.length() - 1);
            expLength++;
        }
        if (expLength < 1) {
            throw new RuntimeException("uncollect exp param value in nestedVar");
        }
        String value = _exp;
        // Each brace layer is one lookup. For {{a}}, the variable a is read, its text is taken as
        // a second variable name, and that variable's text is returned. If any lookup finds
        // nothing, defaultValue is returned.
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
