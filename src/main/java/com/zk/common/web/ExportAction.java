/*
 * Builds a report export from a caller-supplied row list and request parameters, and lets a client
 * poll for the outcome. exportNew claims a class-wide static flag so only one export runs at a
 * time across every instance. It then picks the file name from request parameters, checks the
 * column JSON and the data, and encodes the name for the browser. Finally it hands one parameter
 * map to ExportUtil.exportReportToFile. getExportResult reads the flag kept by ExportCrudAction,
 * not this class's own, and getDataSource turns the exportType request parameter into a row window
 * for ExportUtil.getDataSource.
 */
package com.zk.common.web;

import com.zk.common.util.ApplicationContextUtil;
import com.zk.common.util.ExportUtil;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.codehaus.jettison.json.JSONObject;
import org.springframework.context.annotation.Scope;

/**
 * 输出Excel\CSV等报表
 */
@Deprecated
@Scope("session")
public class ExportAction extends BaseAction
{
  protected String actionName;
  /**
   * Static, so one value is shared by every instance and session: 0 is idle and 3 marks a running
   * export. exportNew claims it under the class lock and resets it in its finally block.
   */
  protected static int exportResult = 0;
  /**
   * Flag value for a failed export; getExportResult treats it like a finished export and reports
   * it as 0.
   */
  protected final int EXPORT_FAIIL = 2;
  private static Logger logger = Logger.getLogger(ExportAction.class);

  /**
   * 输出Excel\CSV等
   * <li>参数值tableNameSearch和tableNameParam中取一个作为导出的文件名称</li>
   * @throws Exception
   */
  public String exportNew(List<?> dataSource,Map<String,String> fieldConstraint,Map<String,List<String>> converContent,Map<String,Object> other) throws Exception{
    try {
        // The check and the claim happen inside one lock on the class object, so two concurrent
        // requests cannot both see 0 and start exporting.
        synchronized (ExportAction.class) {
            if (exportResult != 0) {
                retStr = "500";
                // Reply messages are looked up by key as servlet-context attributes.
                msgStr = (String)ApplicationContextUtil.getApplication().getAttribute("common_report_exportNotSameTime");
                writerRetResult(retStr, msgStr);
                return null;
            }
            exportResult = 3;
        }
        String tableName = "";
        // tableNameSearch wins when it is non-empty, then tableNameParam; if both are missing or
        // empty the name stays empty and is used as the file name prefix as is.
        if ((request.getParameter("tableNameSearch") != null)&&(!"".equals(request.getParameter("tableNameSearch")))) {
            tableName = request.getParameter("tableNameSearch");
        } else if ((request.getParameter("tableNameParam") != null)&&(!"".equals(request.getParameter("tableNameParam")))) {
            tableName = request.getParameter("tableNameParam");
        }
        JSONObject jsonColumn = null;
        if ((request.getParameter("jsonColumn") == null) || ("".equals(request.getParameter("jsonColumn")))) {
            exportResult = this.EXPORT_FAIIL;
            retStr = "400";
            msgStr = (String)ApplicationContextUtil.getApplication().getAttribute(
                                                                                  "common_report_columnError");
        }
        // Malformed column JSON makes the JSONObject constructor throw, and this catch ends the
        // request with a 400 reply.
        try {
            jsonColumn = new JSONObject(request.getParameter("jsonColumn"));
        } catch (Exception e1) {
            retStr = "400";
            msgStr = (String)ApplicationContextUtil.getApplication().getAttribute(
                                                                                  "common_report_columnError");
            writerRetResult(retStr, msgStr);
            return null;
        }
        List<String> pageHeaderParam = null;
        if (request.getParameter("queryConditions") != null) {
            pageHeaderParam = ExportUtil.getPageHeaderParam(request.getParameter("queryConditions"),
                                                            jsonColumn);
            msgStr = (String)ApplicationContextUtil.getApplication().getAttribute(
                                                                                  "common_report_columnError");
        }
        // Checked after the column parsing, so an empty or null list is answered with the
        // data-source message and status 500.
        if ((dataSource == null) || (dataSource.size() == 0)) {
            exportResult = this.EXPORT_FAIIL;
            retStr = "500";
            msgStr = (String)ApplicationContextUtil.getApplication().getAttribute(
                                                                                  "common_report_dataSourceNull");
            writerRetResult(retStr, msgStr);
            return null;
        }

        String reportType = request.getParameter("reportType");
        String templateNum = "4";

        String agent = request.getHeader("User-Agent");
        // Only the MSIE token is checked here, so a User-Agent that carries only Trident takes the
        // non-IE branch.
        boolean isMSIE = (agent != null) && (agent.indexOf("MSIE") != -1);
        
        String fileNamePrefix = tableName;
        if (isMSIE) {
            // IE gets a percent-encoded name; URLEncoder writes spaces as '+', so they are turned
            // back, e.g. "sales report" becomes "sales+report" and then "sales report" again.
            fileNamePrefix = URLEncoder.encode(fileNamePrefix, "UTF-8");
            fileNamePrefix = fileNamePrefix.replaceAll("\\+", " ");//fix in ie '+'

        } else {
            // Other browsers get the UTF-8 bytes re-read as ISO-8859-1, one char per byte, so a
            // Latin-1 header writer emits the original UTF-8 bytes unchanged.
            fileNamePrefix = new String(fileNamePrefix.getBytes("UTF-8"), "ISO-8859-1");
        }
        Map<String,Object> params = new HashMap<String,Object>();
        // A caller-supplied map replaces all the defaults in the else branch, and the caller's own
        // map then receives the entries put below.
        if(other!=null){
            params = other;
        }else{
            params.put("pageHeaderParam", pageHeaderParam);
            params.put("jsonColumn", jsonColumn);
            params.put("templateNum", templateNum);
            params.put("response", response);
            params.put("request", request);
            params.put("exportType", "common");
            params.put("contentConver", converContent);
            if(fieldConstraint==null)
            	fieldConstraint = new HashMap<String,String>();
            if(converContent==null)
            	converContent = new HashMap<String,List<String>>();
            params.put("fieldConstraint", fieldConstraint);
        }
        params.put("fileNamePrefix", fileNamePrefix);
        params.put("tableName", tableName);
        params.put("dataSource", dataSource);
        params.put("reportType", reportType);
        ExportUtil.exportReportToFile(params);
    } catch (Exception e) {
        throw new RuntimeException(e);
    } finally {
        // Runs on every exit from the try block, early returns included, and sets the shared flag
        // back to idle.
        exportResult = 0;
    }
    return null;
  }

  /**
   * Waits two seconds, then writes a code based on ExportCrudAction's flag: 0 there is written as
   * 3, 1 or 2 is cleared and written as 0, and any other value, such as 3, is written as is.
   */
  public String getExportResult(){
    try {
        Thread.sleep(2000);
        if (ExportCrudAction.exportResult == 0) {
            getPrintWriter().write(String.valueOf(3));
    } else if ((ExportCrudAction.exportResult == 1) || (ExportCrudAction.exportResult == EXPORT_FAIIL)) {
            ExportCrudAction.exportResult = 0;
            getPrintWriter().write(String.valueOf(0));
    } else {
            getPrintWriter().write(String.valueOf(ExportCrudAction.exportResult));
    }
    } catch (InterruptedException e) {
        logger.error("exception：", e);
    }
    return null;
  }

  /**
   * 获得导出报表dataSource
   * <li>导出报表模板的游标是获取当前查询页面到页面查询条件全部数据的开始行数和结束行数</li>
   * @param hql	 hql语句
   * @return List<?> dataSource
   * @throws Exception
   */
  public List<?> getDataSource(String hql) throws Exception{
    // Integer.parseInt throws NumberFormatException when exportType is absent or not numeric, and
    // that propagates to the caller.
    int exportType = Integer.parseInt(request.getParameter("exportType"));
    int start = 0;
    int end = 0;
    // exportType 1 asks for a fixed window of 0 to 40000. exportType 3 shifts the client's 1-based
    // recordstart down by one, e.g. recordstart 21 and recordcount 20 give start 20 and end 20.
    // Any other value leaves both at 0.
    if (exportType == 1) {
        start = 0;
        end = 40000;
    } else if (exportType == 3) {
        start = Integer.parseInt(request.getParameter("recordstart")) - 1;
        end = Integer.parseInt(request.getParameter("recordcount"));
    }
    return ExportUtil.getDataSource(hql, start, end);
  }

  public void setActionName(String actionName) {
    this.actionName = actionName;
  }

  public String getActionName() {
    return actionName;
  }

}
