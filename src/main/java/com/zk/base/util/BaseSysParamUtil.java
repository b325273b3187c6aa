/*
 * Helpers over system parameters, read through the IBaseSysParamBiz bean that is looked up in the
 * application context when the instance is created. The Object arguments must print as an integer
 * id. getParamValue returns the decrypted stored value, and isShow hides three fixed parameter
 * names.
 */
package com.zk.base.util;

import com.zk.base.biz.IBaseSysParamBiz;
import com.zk.base.biz.impl.BaseSysParamBiz;
import com.zk.base.entity.BaseSysParam;
import com.zk.common.util.ApplicationContextUtil;
import com.zk.common.util.EncrypAESUtil;

import javax.servlet.http.HttpServletRequest;

/**
 * sys参数 工具类
 */
public class BaseSysParamUtil {
    private IBaseSysParamBiz baseSysParamBiz = ApplicationContextUtil.getBean(BaseSysParamBiz.class);

    public String getParamValue(Object value, HttpServletRequest request) {
        // An unknown id returns an empty string; a decryption failure is rethrown unchecked.
        BaseSysParam baseSysParam = baseSysParamBiz.get(Integer.parseInt(value.toString()));
        String decodeStr = "";
        if (baseSysParam != null) {
            try {
                decodeStr = EncrypAESUtil.decryptToString(baseSysParam.getParamValue());
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
        return decodeStr;
    }

    public BaseSysParam getSysParam(String paramName) {
        return baseSysParamBiz.findUniqueBy("paramName", paramName);
    }

    /**
     * An unknown id counts as shown; only systemVersion, databaseVersion and companyName are
     * hidden.
     */
    public boolean isShow(Object value, HttpServletRequest request) {
        BaseSysParam baseSysParam = baseSysParamBiz.get(Integer.parseInt(value.toString()));
        if (baseSysParam != null) {
            String paramName = baseSysParam.getParamName();
            if (paramName.equals("systemVersion")
                    || paramName.equals("databaseVersion")
                    || paramName.equals("companyName"))
                return false;
        }
        return true;
    }

    public boolean isIniBaseArea(Object[] value) {
        // Returns false only when the first element prints as "1"; an empty array throws.
        return !"1".equals(value[0].toString());
    }

}
