/*
 * Lists and deletes SMS records through the inherited CRUD support. When the request gives no
 * order, the list is sorted by commit time, newest first.
 */
package com.zk.base.web;

import com.zk.base.biz.IBaseSMSBiz;
import com.zk.base.entity.BaseSMS;
import com.zk.common.web.CrudAction;

import org.apache.log4j.Logger;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;

@Controller
@Scope("prototype")
public class BaseSMSAction extends CrudAction<BaseSMS, IBaseSMSBiz> {

    private static Logger logger = Logger.getLogger(BaseSMSAction.class);

    private BaseSMS baseSMS = new BaseSMS();

    @Override
    public String getAll() {
        if ("".equals(pager.getOrderBy())) {
            pager.setOrderBy("commitTime");
            pager.setOrderType("desc");
        }
        return super.getAll();
    }

    public String delByIds() {
        // idsArr is filled by the inherited action. The result is written directly to the
        // response, and null stops view rendering.
        biz.deleteByIds(idsArr);
        writerRetResult(retStr, msgStr);
        return null;
    }

	/* --------Getter-and-Setter-------- */

    public BaseSMS getBaseSMS() {
        return baseSMS;
    }

    public void setBaseSMS(BaseSMS baseSMS) {
        this.baseSMS = baseSMS;
    }

}
