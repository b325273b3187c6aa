/*
 * Renders a form control inside a FreeMarker template from a dictionary type. If
 * DictionaryMemoryUtils has a map for the given type nickname, a select with one option per entry
 * is written; otherwise a plain text input is written. execute writes the markup built by
 * getContent to the template output. getContent reads the current servlet request through Spring's
 * RequestContextHolder only to pass it to PageUtil.i18n, which translates the finished markup.
 */
package com.zk.common.freemarker;

import com.zk.common.util.DictionaryMemoryUtils;
import com.zk.common.util.PageUtil;

import freemarker.core.Environment;
import freemarker.template.TemplateDirectiveBody;
import freemarker.template.TemplateDirectiveModel;
import freemarker.template.TemplateException;
import freemarker.template.TemplateModel;

import java.io.IOException;
import java.io.Writer;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;
import org.springframework.web.util.HtmlUtils;

public class BaseCodeDirective implements TemplateDirectiveModel {

    private static Logger logger = Logger.getLogger(BaseCodeDirective.class);

    public void execute(Environment env, Map params, TemplateModel[] loopVars, TemplateDirectiveBody body) throws TemplateException, IOException {
        for (TemplateModel templateModel : loopVars) {
            templateModel.toString();
        }
        Writer out = env.getOut();
        out.write(getContent(params));
        out.flush();
    }

    private String getContent(Map<?, ?> params) {
        StringBuffer textBuffer = new StringBuffer();
        // currentRequestAttributes needs a request bound to the thread, so this directive works
        // only while a web request is being served.
        ServletRequestAttributes servletRequestAttributes = (ServletRequestAttributes) RequestContextHolder.currentRequestAttributes();
        HttpServletRequest request = servletRequestAttributes.getRequest();
        try {
            DictionaryMemoryUtils dictionary = DictionaryMemoryUtils.getInstance();
            // A missing type parameter raises an exception here, which the catch below turns into
            // the text error.
            Map<String, String> typeMap = dictionary.getMapByNickName(params.get("type").toString());
            if (typeMap == null) {
                textBuffer.append("<input type='text' ");
                if (params.get("name") != null) {
                    textBuffer.append("name='" + params.get("name") + "' ");
                }
                if (params.get("id") != null) {
                    textBuffer.append("id='" + params.get("id") + "' ");
                }
                if (params.get("value") != null) {
                    textBuffer.append("value='" + HtmlUtils.htmlEscape(params.get("value").toString()) + "' ");
                }
                textBuffer.append("/>");
                logger.debug("getContent:" + textBuffer.toString());
            } else {
                textBuffer.append("<select ");
                if (params.get("name") != null) {
                    textBuffer.append("name='" + params.get("name") + "' ");
                }
                if (params.get("id") != null) {
                    textBuffer.append("id='" + params.get("id") + "' ");
                }
                if (params.get("onchange") != null) {
                    textBuffer.append("onchange='" + params.get("onchange") + "' ");
                }
                // An absent value leaves this empty. It is compared with each key to choose the
                // selected option.
                String value = "";
                if (params.get("value") != null) {
                    value = params.get("value").toString();
                }
                textBuffer.append(">");
                // The blank placeholder option is added when needDefault is absent or "false". Any
                // other value, such as "true", leaves it out.
                if (params.get("needDefault") == null || params.get("needDefault").toString().equals("false")) {
                    textBuffer.append("<option value=''>---------</option>");
                }
                for (Map.Entry<String, String> entry : typeMap.entrySet()) {
                    String key = entry.getKey().toString();
                    String text = entry.getValue().toString();
                    // Options follow the map's own iteration order. The entry whose key equals
                    // value gets selected='selected'.
                    textBuffer.append("<option value='" + HtmlUtils.htmlEscape(key) + "'" + (key.equals(value) ? "selected='selected'" : "") + ">" + HtmlUtils.htmlEscape(text) + "</option>");
                }
                textBuffer.append("</select>");
            }
        } catch (Exception e) {
            logger.error("getContent", e);
            // On failure any partly built markup is discarded, and the literal text error is
            // rendered instead.
            textBuffer.setLength(0);
            textBuffer.append("error");
        }
        // The finished markup, including the error text, goes through PageUtil.i18n with this
        // request before being returned.
        return PageUtil.i18n(request, textBuffer.toString());
    }

}
