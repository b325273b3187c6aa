/*
 * Builds the FreeMarker configuration used by Struts views and registers the application's
 * template helpers on it as shared variables. The fixed set of directives and methods is added
 * first. Then addExtendDirective scans the classpath for classes marked with ZKUIDirective and
 * registers one instance of each.
 */
package com.zk.common.freemarker;

import com.jagregory.shiro.freemarker.ShiroTags;
import com.opensymphony.xwork2.util.ValueStack;
import com.zk.common.aop.annotation.ZKUIDirective;
import com.zk.common.util.ClassUtil;

import freemarker.template.Configuration;
import freemarker.template.TemplateException;

import java.util.Set;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.apache.struts2.views.freemarker.FreemarkerManager;
import org.apache.struts2.views.freemarker.ScopesHashModel;

/**
 * 扩展Struts2默认的 FreemarkerManager类， 在初始化时加载我们定义的标签
 *
 */

public class ExtendFreemarkerManager extends FreemarkerManager {

    private Logger logger = Logger.getLogger(this.getClass());

    @Override
    protected Configuration createConfiguration(ServletContext servletContext) throws TemplateException {
        logger.info("load  ExtendFreemarkerManager ...");
        Configuration configuration = super.createConfiguration(servletContext);
        // Auto-detect lets each template choose angle-bracket or square-bracket tag syntax by its
        // first tag.
        configuration.setTagSyntax(Configuration.AUTO_DETECT_TAG_SYNTAX);
        configuration.setSharedVariable("shiro", new ShiroTags());
        configuration.setSharedVariable("sysMenu", new SysMenuDirective());
        configuration.setSharedVariable("baseCode", new BaseCodeDirective());
        configuration.setSharedVariable("nestedVar", new NestedVarviableMethod());
        configuration.setSharedVariable("moduleStr", new SystemsStrMethod());
        configuration.setSharedVariable("moduleList", new SystemModulesMethod());
        configuration.setSharedVariable("baseExtendHTML", new BaseExtendDirective());
        // Scanned directives are registered last, so one whose name matches a built-in name above
        // replaces it.
        addExtendDirective(configuration);
        return configuration;
    }

    /**
     * 添加自定义指令
     * @param configuration
     */
    private void addExtendDirective(Configuration configuration) {
        Set<Class<?>> tags = ClassUtil.getTypesAnnotatedWith(ZKUIDirective.class);
        for (Class<?> tag : tags) {
            String tagName = tag.getAnnotation(ZKUIDirective.class).value();
            // An empty annotation value falls back to the class's simple name as the template
            // variable name.
            if ("".equals(tagName)) {
                tagName = tag.getSimpleName();
            }
            try {
                // Each class needs a public no-argument constructor. A class that fails to
                // instantiate or register is logged and skipped, and the rest still load.
                configuration.setSharedVariable(tagName, tag.newInstance());
            } catch (Exception e) {
                logger.error(e);
            }
        }
    }

    @Override
    protected void populateContext(ScopesHashModel model, ValueStack stack, Object action, HttpServletRequest request, HttpServletResponse response) {
        super.populateContext(model, stack, action, request, response);
    }
}
