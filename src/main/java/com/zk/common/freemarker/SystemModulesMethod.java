/*
 * Returns to a template the SystemBean list from SystemXMLInit, optionally filtered and truncated.
 * The first argument, parsed by SystemsStrMethod.isFilter, turns filtering on; then only systems
 * that are licensed and for which the Shiro subject holds "code:sys" are kept. The second
 * argument, via SystemsStrMethod.getModuleCount, limits how many filtered systems come back.
 */
package com.zk.common.freemarker;

import com.google.common.collect.Lists;
import com.zk.auth.entity.AuthUser;
import com.zk.base.entity.BaseSysParam;
import com.zk.base.util.BaseSysParamUtil;
import com.zk.common.guard.LicenseUtil;
import com.zk.common.init.SystemXMLInit;
import com.zk.common.util.EncrypAESUtil;

import freemarker.template.TemplateMethodModel;
import freemarker.template.TemplateModelException;

import java.util.List;

import org.apache.shiro.SecurityUtils;
import org.apache.struts2.ServletActionContext;

public class SystemModulesMethod implements TemplateMethodModel {
    @Override
    public Object exec(List arguments) throws TemplateModelException {
        boolean filter = SystemsStrMethod.isFilter(arguments);
        List<SystemXMLInit.SystemBean> systems = SystemXMLInit.getSystemList();
        // Without filtering the count argument is ignored and the whole list is returned.
        if (!filter)
            return systems;
        List<SystemXMLInit.SystemBean> systemsFilter  = Lists.newArrayList();
        for (SystemXMLInit.SystemBean system : systems) {
            String sysPermisionStr = system.getCode() + ":sys";
            if (LicenseUtil.getLicenseContext().isModuleLicensed(system.getCode()) && SecurityUtils.getSubject().isPermitted(sysPermisionStr))
                systemsFilter.add(system);
        }

        // -1 (second argument absent or not digits) returns every filtered system, a positive
        // count returns at most that many, and 0 uses a per-user setting or falls back to 4.
        int count = SystemsStrMethod.getModuleCount(arguments);
        if(count == 0){
            AuthUser authUser = null;
            // The session user is read only when a Struts action context exists.
            if(ServletActionContext.getContext() != null){
                authUser = (AuthUser)SecurityUtils.getSubject().getSession().getAttribute("user");
            }
            if(authUser != null){
                // The per-user setting is stored under "module_menu_" plus the username, as an
                // AES-encrypted integer; if it decrypts to 3 with 5 allowed systems, the first 3
                // are returned.
                BaseSysParam param = new BaseSysParamUtil().getSysParam("module_menu_" + authUser.getUsername());
                if(param != null){
                    int len = Integer.parseInt(EncrypAESUtil.decryptToString(param.getParamValue()));
                    return systemsFilter.subList(0, systemsFilter.size() > len ? len : systemsFilter.size());
                }
            }
            //默认显示4个模块id
            return systemsFilter.subList(0, systemsFilter.size() > 4 ? 4 : systemsFilter.size());
        } else if(count > 0){
            return systemsFilter.subList(0, systemsFilter.size() > count ? count : systemsFilter.size());
        }else{
            return systemsFilter;
        }
    }
}
