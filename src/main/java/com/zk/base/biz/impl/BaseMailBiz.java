/*
 * Stores outgoing mail records, checks whether mail server settings are filled in, and marks mails
 * that waited too long as failed.
 */
package com.zk.base.biz.impl;

import com.zk.base.biz.IBaseMailBiz;
import com.zk.base.dao.IBaseMailDao;
import com.zk.base.entity.BaseMail;
import com.zk.base.util.BaseConstUtil;
import com.zk.common.biz.generic.BaseBiz;
import com.zk.common.util.ApplicationContextUtil;
import com.zk.common.util.PropertiesUtil;

import java.util.Date;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.time.DateUtils;
import org.springframework.stereotype.Service;

@Service
public class BaseMailBiz extends BaseBiz<BaseMail, IBaseMailDao> implements IBaseMailBiz{

	@Override
	public void save(BaseMail baseMail){
		//截取附件
		if(baseMail.getAttachments() != null && baseMail.getAttachments().length() > 550){
			baseMail.setAttachments(baseMail.getAttachments().substring(0, 550)+ "...");
		}
		super.save(baseMail);
	}

	/**
	 * Returns true only when host, port, user name and password are all non-null and not blank;
	 * the first missing one returns false.
	 */
	@Override
    public boolean completeMailInfo() {
        // mail服务器
        String serverHost = PropertiesUtil
                .getValue("base.mailServerHost");
        if (serverHost == null || "".equals(serverHost.trim())) {
            return false;
        }

        String serverPort = PropertiesUtil
                .getValue("base.mailServerPort");
        if (serverPort == null || "".equals(serverPort.trim())) {
            return false;
        }
        //邮箱地址
        String userName = PropertiesUtil
                .getValue("base.mailUserName");
        if (userName == null || "".equals(userName.trim())) {
            return false;
        }
        //邮箱密码
        String password = PropertiesUtil
                .getValue("base.mailPassword");
        if (password == null || "".equals(password.trim())) {
            return false;
        }
        return true;
    }

	public void cleanExpiredMail(){
		String mailExpiredMins = StringUtils.trimToEmpty(ApplicationContextUtil.getValue("base.mailExpiredMins"));
		// A missing or blank setting means 30 minutes; a non-numeric value throws
		// NumberFormatException.
		Integer expiredMins = Integer.parseInt(mailExpiredMins.equals("") ? "30" : mailExpiredMins);

		Date now = new Date();
        // The cutoff is now minus the limit, e.g. at 10:30 with 30 minutes it is 10:00. Which
        // mails count as waiting and expired is decided by listExpiredWaitMail.
        Date sinceDate = DateUtils.addMinutes(now, -expiredMins);
		List<BaseMail> expiredMails = dao.listExpiredWaitMail(new java.sql.Date(sinceDate.getTime()));
		if(expiredMails != null && expiredMails.size() > 0){
			for(BaseMail mail : expiredMails){
				mail.setRet(BaseConstUtil.SEND_FAILED);
				// The message is stored as a placeholder key rather than readable text.
				mail.setRetMessage("${base_mail_sendTimeout}");
				// Goes through this class's save, so the attachment truncation applies again.
				save(mail);
			}
		}
	}
}
