/*
 * Serves system-parameter list, edit and detail requests. Each value is stored AES-encrypted
 * through EncrypAESUtil and decrypted again for the edit page.
 */
package com.zk.base.web;

import com.zk.base.biz.IBaseSysParamBiz;
import com.zk.base.entity.BaseSysParam;
import com.zk.base.util.BaseSysParamUtil;
import com.zk.common.aop.annotation.LogRequest;
import com.zk.common.exception.ZKBusinessException;
import com.zk.common.util.ApplicationContextUtil;
import com.zk.common.util.EncrypAESUtil;
import com.zk.common.web.CrudAction;

import org.apache.log4j.Logger;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;

/**
 * 系统参数
 *
 */
@Controller(value = "baseSysParam")
@Scope("prototype")
public class BaseSysParamAction extends CrudAction<BaseSysParam, IBaseSysParamBiz> {

    private static Logger logger = Logger.getLogger(BaseSysParamAction.class);

    @Override
    public String getAll() {
        // Only parameters flagged visible are listed. authPageBiz writes the pager response
        // itself, so null is returned.
        entity.setVisible(true);
        authPageBiz.responsePagerData(request, response, pager, entity, null, new BaseSysParamUtil(), "id:getParamValue");
        return null;
    }

    @LogRequest(requestParams = {"entity.paramValue"})
    public String edit() {
        try {
            String value = entity.getParamValue();
            // The plain value is kept in a local so that the systemName case below can publish it
            // unencrypted.
            entity.setParamValue(EncrypAESUtil.encrytToString(value));
            biz.save(entity);
            if(entity.getParamName()!=null&&entity.getParamName().equals("systemName")){
                // Saving systemName also updates the sysName application attribute, so pages
                // reading it see the new name at once.
                ApplicationContextUtil.getApplication().setAttribute("sysName", value);
            }
            writerRetResult(retStr, msgStr);
            return null;
        } catch (Exception e) {
            throw new ZKBusinessException(e);
        }
    }
    
    public String getById() {
    	try{
			entity = biz.get(id);
			// The stored ciphertext is decrypted before the entity is shown on the editPage
			// result.
			entity.setParamValue(EncrypAESUtil.decryptToString(entity.getParamValue()));
			request.setAttribute("editPage", true);
			return "editPage";
    	}catch (Exception e) {
    		throw new ZKBusinessException(e);
    	}    	
    }

}
