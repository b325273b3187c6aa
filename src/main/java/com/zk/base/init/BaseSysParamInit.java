package com.zk.base.init;

import com.zk.base.biz.IBaseSysParamBiz;
import com.zk.base.entity.BaseSysParam;
import com.zk.common.bean.InitRunnable;
import com.zk.common.util.ApplicationContextUtil;
import com.zk.common.util.EncrypAESUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.log4j.Logger;

public class BaseSysParamInit implements InitRunnable{
 private static Logger logger = Logger.getLogger(BaseSysParamInit.class);
    private IBaseSysParamBiz baseSysParamBiz;
	
	public void init(){
		logger.info("BaseSysParamInit start");
		long startTime = System.currentTimeMillis();
		try{
			if(ApplicationContextUtil.isWebEnv()){
				String sysName = "";
				BaseSysParam sysParam = baseSysParamBiz.findUniqueBy("paramName","systemName");
				if(sysParam!=null){
					sysName = EncrypAESUtil.decryptToString(sysParam.getParamValue());
				}
				String oem = ApplicationContextUtil.getValue("system.oem");
				String oemPostfix = "";
				//如果是OEM版本,则区分标签
				if (oem.equals("true")){
					oemPostfix = "Oem";
				}
				String copLabel = "base_login_copyright" + oemPostfix;
				ApplicationContextUtil.getApplication().setAttribute("sysName", sysName);
				ApplicationContextUtil.getApplication().setAttribute("oem", oemPostfix);
				SimpleDateFormat yearFormat = new SimpleDateFormat("yyyy");
				String copInfo = String.format(ApplicationContextUtil.getValue(copLabel),
						yearFormat.format(new Date()));
				ApplicationContextUtil.getApplication().setAttribute("copyright", copInfo);
			}else{
				logger.warn("no web env, don't init BaseSysParam");
			}
		} catch (Exception e) {
			logger.error("exception：" , e);
			// Any error is logged and rethrown wrapped, so the caller sees init fail and the
			// closing timing line is skipped.
			throw new RuntimeException("BaseSysParamInit exception", e);
		}
		logger.info("BaseSysParamInit end, costs:" + (System.currentTimeMillis() - startTime) + " ms");
	}
	public void setBaseSysParamBiz(IBaseSysParamBiz baseSysParamBiz) {
		this.baseSysParamBiz = baseSysParamBiz;
	}
}
