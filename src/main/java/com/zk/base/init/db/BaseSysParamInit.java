/*
 * Builds the initial system-parameter rows from the BaseSysParams constants. Each value is read
 * from the properties, resolved as a message key when written as ${...}, then AES-encrypted. It is
 * stored under a camel-cased name with a localized description.
 */
package com.zk.base.init.db;

import com.zk.base.entity.BaseSysParam;
import com.zk.common.bean.InitDBDataRunnable;
import com.zk.common.util.ApplicationContextUtil;
import com.zk.common.util.EncrypAESUtil;
import com.zk.common.util.PageUtil;
import com.zk.common.util.PropertiesUtil;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Class Name: BaseSysParamInit <br>
 * Description: initialization system parameters table
 */
public class BaseSysParamInit implements InitDBDataRunnable {
    private static Logger logger = Logger
            .getLogger(BaseSysParamInit.class);

    @Override
    public List<BaseSysParam> getInitDBData() {
        // When system.oem is "true", message keys get an Oem suffix, so ${x} becomes ${xOem}.
        String oem = ApplicationContextUtil.getValue("system.oem");
        List<BaseSysParam> result = new ArrayList<BaseSysParam>();
        try {
            BaseSysParams[] params = BaseSysParams.values();
            BaseSysParams param;
            for (int i = 0, length = params.length; i < length; i++) {
                param = params[i];
                BaseSysParam sysParam = new BaseSysParam();
                String paramName = param.getKey();
                // A missing property gives null and startsWith throws; the catch then returns only
                // the rows built so far.
                String paramValue = PropertiesUtil.getValue(paramName);
                if (paramValue.startsWith("${") && paramValue.endsWith("}")) {
                    if("true".equals(oem)){
                        paramValue = paramValue.substring(0,paramValue.length()-1)+"Oem"+"}";
                    }

                    paramValue = PageUtil.i18n(null, paramValue);
                }
                // Every value is stored encrypted, resolved text included.
                paramValue = EncrypAESUtil.encrytToString(paramValue);
                // "a.bc" becomes "aBc"
                int index = paramName.indexOf(".");
                // Only the first dot is removed, so system.name becomes systemName; a name ending
                // in a dot makes charAt throw.
                if (index > 0) {
                    paramName = paramName.substring(0, index)
                            + (paramName.toUpperCase().charAt(index + 1))
                            + paramName.substring(index + 2);
                }
                sysParam.setParamName(paramName);
                sysParam.setParamValue(paramValue);
                sysParam.setCreateTime(new Timestamp((new Date()).getTime()));
                // The description is looked up through the constant's message key, not its
                // property key.
                sysParam.setDescription(ApplicationContextUtil.getValue(param
                        .getI18()));
                sysParam.setVisible(param.isVisible());
                result.add(sysParam);
            }
        } catch (Exception e) {
            logger.error("exception\uff1a", e);
        }
        return result;
    }

    @Override
    public int getInitOrder() {
        return 44;
    }
}
