/*
 * Produces a comma-joined string of system codes from SystemXMLInit for templates, optionally kept
 * to systems that are licensed and permitted as "code:sys" for the current Shiro subject. Its
 * static helpers isFilter and getModuleCount parse the template arguments and are also used by
 * SystemModulesMethod.
 */
package com.zk.common.freemarker;

import com.google.common.collect.Lists;
import com.zk.common.auth.IAuthPageBiz;
import com.zk.common.guard.LicenseUtil;
import com.zk.common.init.SystemXMLInit;

import freemarker.template.TemplateMethodModel;
import freemarker.template.TemplateModelException;

import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.shiro.SecurityUtils;
import org.springframework.util.Assert;

public class SystemsStrMethod implements TemplateMethodModel {
    private static IAuthPageBiz authPageBiz = null;
    @Override
    public Object exec(List arguments) throws TemplateModelException {
        boolean filter = isFilter(arguments);

        List<String> sysStrList = Lists.newArrayList();
        List<SystemXMLInit.SystemBean> systems = SystemXMLInit.getSystemList();

        for (SystemXMLInit.SystemBean system : systems) {
            if (!filter)
                sysStrList.add(system.getCode());
            else {
                String sysPermisionStr = system.getCode() + ":sys";
                if (LicenseUtil.getLicenseContext().isModuleLicensed(system.getCode()) && SecurityUtils.getSubject().isPermitted(sysPermisionStr))
                    sysStrList.add(system.getCode());
            }
        }
        // E.g. codes att and acc join to "att,acc"; an empty list joins to an empty string.
        return StringUtils.join(sysStrList, ",");
    }

    /**
     * Reads the second template argument as a count only when it is all digits; a missing argument
     * or a value such as "-2" gives -1.
     */
    public static int getModuleCount(List<?> arguments){
        if(arguments != null && arguments.size() > 1 && arguments.get(1).toString().matches("[\\d]+")){
            return Integer.parseInt(arguments.get(1).toString());
        }else{
            return -1;
        }
    }

    /**
     * The first argument must be a String equal to "true" or "false", otherwise Assert throws
     * IllegalArgumentException; a null first argument counts as "false", and a null or empty list
     * gives false.
     */
    public static boolean isFilter(List arguments) {
        boolean filter = false;
        if (arguments != null && !arguments.isEmpty()) {
            Object param = arguments.get(0);
            String f =  StringUtils.defaultString((String)param, "false");
            Assert.isTrue("true".equals(f) || "false".equals(f), "no expected param value, expected true or false, but " + f);
            filter = Boolean.parseBoolean(f);
        }
        return filter;
    }
}
