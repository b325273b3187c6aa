/*
 * Handles listing, clearing and exporting operation-log records. Each entry point checks whether
 * the current user from authInfo is a superuser. Superusers see or act on every row; anyone else
 * only on rows whose opUserId matches their own id. getAll and export translate the filter text
 * through PageUtil.i18n before querying, and export also translates the loaded rows before handing
 * them to exportNew.
 */
package com.zk.base.web;

import com.zk.auth.entity.AuthUser;
import com.zk.base.biz.IBaseOpLogBiz;
import com.zk.base.entity.BaseOpLog;
import com.zk.common.aop.annotation.LogProp;
import com.zk.common.auth.IAuthInfo;
import com.zk.common.util.ExportUtil;
import com.zk.common.util.PageUtil;
import com.zk.common.util.SQLUtil;
import com.zk.common.web.ExportCrudAction;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;

/**
 * 日志管理
 */
@Controller
@Scope("prototype")
public class BaseOpLogAction extends ExportCrudAction<BaseOpLog, IBaseOpLogBiz> {

    private static Logger logger = Logger.getLogger(BaseOpLogAction.class);

    @Autowired
    private IAuthInfo authInfo;

    /**
     * 默认排序：日期
     */
    @Override
    public String getAll() {
        // An empty orderBy means the page sent no sort column, so the newest entries are listed
        // first; a non-empty value from the request is kept.
        if ("".equals(pager.getOrderBy())) {
            pager.setOrderBy("opTime");
            pager.setOrderType("desc");
        }
        //国际化
        entity.setOpSys(PageUtil.i18n(entity.getOpSys()));
        entity.setOpObject(PageUtil.i18n(entity.getOpObject()));
        entity.setOpType(PageUtil.i18n(entity.getOpType()));
        //判断是不是超级用户，如果不是查询用户操作历史需添加用户id查询
        if (authInfo.getCurrentUser().getIsSuperuser() != true) {
            // This is appended to the inherited paging query, so a non-superuser's list only
            // contains their own operations.
            pager.putConnectHql(" and e.opUserId = " + authInfo.getUserId());
        }
        return super.getAll();
    }

    @LogProp
    public String clearData() {
        AuthUser user = authInfo.getCurrentUser();
        // Superusers empty the whole log; everyone else only removes the rows tied to their own
        // id.
        if (user.getIsSuperuser()) {
            biz.deleteAll();
        } else {
            //普通用户只删除本用户的操作日志
            biz.deleteAllByUserId(user.getId());
        }
        // The outcome is written straight to the response, so returning null means no view result
        // is rendered.
        writerRetResult(retStr, msgStr);
        return null;
    }

    /**
     * 导出日志数据
     */
    @LogProp
    public String export() {
        try{
            //获取导出条件
            String queryConditions = request.getParameter("queryConditions");
            //国际化
            queryConditions = PageUtil.i18n(queryConditions);
            // The base HQL comes from a named entry. The user filter is appended before packageHQL
            // adds the request's conditions.
            String hql = SQLUtil.getHQL("base.opLogAction.exportDataByUser");
            //判断是不是超级用户，如果不是查询用户操作历史需添加用户id查询
            if(authInfo.getCurrentUser().getIsSuperuser()!=true){
                hql +=" and e.opUserId = "+authInfo.getUserId();
            }
            //模糊查询条件属性（设置前缀）
            List<String> params = new ArrayList<>();
            // These property names, with the entity prefix, are passed to packageHQL as the
            // fuzzy-match fields.
            params.add("entity.opSys");
            params.add("entity.opObject");
            params.add("entity.opType");

            //如果没有排序条件,则按操作时间进行排序.
            if (!queryConditions.contains("sort")) {
                // Any occurrence of "sort" in the condition string counts as a sort already given.
                // Otherwise opTime descending is added, matching getAll's default.
                queryConditions = queryConditions + "&sortName=opTime&sortOrder=desc";
            }

            //拼接hql语句
            hql = ExportUtil.packageHQL(queryConditions, params, hql);
            //获取数据
            List<BaseOpLog> baseOpLogList = (List<BaseOpLog>) this.getDataSource(hql);
            //设置结果转换器
            Map<String,String> map = new HashMap<>();
            // opTime is rendered through the dateLong converter in the exported file.
            map.put("opTime","dateLong");
            //国际化
            i18nList(baseOpLogList);
            //下拉	exportConverters
            Map<String,List<String>> conVerMap = new HashMap<>();
            List<String> listResult = new ArrayList<>();
            // The opResult codes 0 and 1 are mapped to translated success and failure labels.
            listResult.add(PageUtil.i18n("0=${common_succeed}"));
            listResult.add(PageUtil.i18n("1=${common_failed}"));
            conVerMap.put("opResult",listResult);
            return exportNew(baseOpLogList, map, conVerMap,null);
        } catch (Exception e) {
            // On any failure the export is flagged with result 2 and status 400, the response is
            // written, and the exception is rethrown unchecked.
            exportResult = 2;
            retStr = "400";
            logger.error("", e);
            writerRetResult(retStr, msgStr);
            throw new RuntimeException(e);
        }
    }

    private void i18nList (List<BaseOpLog> list)
    {
        // A null or empty list is left as it is. In each row only the non-null text fields are
        // translated, in place.
        if(list==null||list.size()==0)
            return;
        for(BaseOpLog bo:list){
            if(bo.getOpType()!=null){bo.setOpType(PageUtil.i18n(bo.getOpType()));}
            if(bo.getOpObject()!=null){bo.setOpObject(PageUtil.i18n(bo.getOpObject()));}
            if(bo.getOpSys()!=null){bo.setOpSys(PageUtil.i18n(bo.getOpSys()));}
            if(bo.getContent()!=null){bo.setContent(PageUtil.i18n(bo.getContent()));}

        }

    }

}
