/*
 * Reads an uploaded Excel or CSV file and serves it to a grid in three steps that share instance
 * fields. getFileHeader parses the file into result and sends the header cells as value/text pairs
 * plus a row count. getGridHeader builds the column definitions from the client's chosen columns
 * and stores those choices in selectedCellHeads. getGridData then emits the chosen cells of each
 * data row, HTML-escaped, so it must follow the other two calls on the same instance.
 */
package com.zk.common.web;

import com.zk.common.bean.GridBean;
import com.zk.common.biz.generic.IBaseBiz;
import com.zk.common.exception.ZKBusinessException;
import com.zk.common.util.ImportUtil;
import com.zk.common.util.JsonUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jettison.json.JSONArray;
import org.codehaus.jettison.json.JSONObject;

public class ImportCrudAction<T, Biz extends IBaseBiz<T>> extends CrudAction<T, Biz>
{
    /**
     * The uploaded file, set through setFile before getFileHeader reads it.
     */
    protected File file;

    /**
     * Parsed cells, rows by columns; getFileHeader fills it and sets the header row to null, and
     * getGridData reads rows from index 1 on.
     */
    protected String[][] result;

    /**
     * Column indexes chosen on the client, split from a "-"-separated string in getGridHeader;
     * empty entries are skipped in both getGridHeader and getGridData.
     */
    protected String[] selectedCellHeads;

    protected String[] selectedRows;

    protected String startRowStr;

    /**
     * 获取导入文件中的列标题
     */
    public String getFileHeader()
    {
        try
        {
            String type = request.getParameter("fileType");
            startRowStr = request.getParameter("ignoreRows");
            // A missing or empty ignoreRows counts as 0, and the parsers receive one less, e.g.
            // ignoreRows 3 is passed as 2 and the default as -1.
            int ignoreRows = (startRowStr!=null&&!"".equals(startRowStr))?Integer.parseInt(startRowStr):0;
            // A null fileType throws here and ends in the error reply below; any value other than
            // "Excel" is read as CSV with the given delimiter.
            if (type.equals("Excel"))
            {
                result = ImportUtil.getExcelData(file, ignoreRows - 1);
            }
            else
            {
                result = ImportUtil.getCsvData(file, ignoreRows - 1,request.getParameter("delimiter"));
            }
            JSONArray jsonArray = new JSONArray();
            // Scans for the first non-null row and emits each of its non-null cells as value (the
            // column index) and text.
            for (int i = 0; i < result.length; i++)
            {
                if (result[i] != null)
                {
                    boolean isQiut = false;
                    for (int j = 0; j < result[i].length; j++)
                    {
                        if (result[i][j] != null)
                        {
                            JSONObject jsonObjectHead = new JSONObject();
                            jsonObjectHead.put("value", String.valueOf(j));
                            jsonObjectHead.put("text", result[i][j].toString());
                            jsonArray.put(jsonObjectHead);
                            // A row counts as the header only when its last cell is non-null: it
                            // is then cleared from result and the scan stops. Otherwise the next
                            // row is scanned as well, and its cells are added too.
                            if(j==result[i].length-1){
                                isQiut = true;
                            }
                        }
                    }
                    if(isQiut){
                        result[i]=null;
                        break;
                    }
                }
            }
            JSONObject jsonObject = new JSONObject();
            
            //由于已经将标题去掉，实际导入数据为result.length-1
            jsonObject.put("dataSize", result.length-1);
            
            // The row-count object is appended as the last array element, after the header
            // entries; clearing the header row does not shorten result, which is why one is
            // subtracted.
            jsonArray.put(jsonObject);
            printWriter(jsonArray);
        }
        catch (Exception e)
        {
            try{
                JSONObject jsonObject = new JSONObject();
                // A parse failure is answered with an error-state object whose data is a message
                // placeholder; only a failure while writing that reply becomes a
                // ZKBusinessException.
                jsonObject.put("data", "${common_prompt_fileOrNumberError}");
                jsonObject.put("state", "error");
                printWriter(jsonObject);
            }catch(Exception e1){
                throw new ZKBusinessException("400",e);
            }
        }
        return null;
    }

    /**
     * 获取GridHeader
     */
    public String getGridHeader(Map<Integer,String> map)
    {
        try
        {

            Map<String,String> headerMap = new HashMap<String,String>();
            List<GridBean> columnList = new ArrayList<GridBean>();

            StringBuffer minWidthBuffer = new StringBuffer();
            StringBuffer headerMenuBuffer = new StringBuffer();
            GridBean gridBean = null;

            gridBean = new GridBean();
            // The first grid column is always a select-all checkbox, 35 wide with a minimum width
            // of 40.
            gridBean.setLabel("<input type=checkbox id=impHeadCheckBox class=checkClass />");
            gridBean.setId("#checkbox");
            gridBean.setWidth("35");
            gridBean.setType("ro");
            gridBean.setSort("na");
            gridBean.setAlign("center");
            gridBean.setValign("middle");
            columnList.add(gridBean);
            minWidthBuffer.append("40,");
            headerMenuBuffer.append("false,");
            String selectedCellHeadStr = request.getParameter("selectedCellHeadStr");
            // Example: "0-2" gives two columns labelled map.get(1) and map.get(2), minimum widths
            // "40,60,60" and header menu flags "false,false,false".
            selectedCellHeads = selectedCellHeadStr.split("-");

            for (int j = 0; j < selectedCellHeads.length; j++)
            {
                if (!"".equals(selectedCellHeads[j]))
                {
                    //表头
                    gridBean = new GridBean();
                    // The label is looked up by position j+1, not by the selected column index.
                    gridBean.setLabel(map.get(j + 1));
                    gridBean.setId("cell0");
                    // Only the last position stretches with "*"; if that last entry is empty, no
                    // column gets it.
                    gridBean.setWidth((j == selectedCellHeads.length - 1) ? "*" : "83");
                    gridBean.setType("ro");
                    gridBean.setSort("na");
                    gridBean.setAlign("left");
                    gridBean.setValign("middle");
                    columnList.add(gridBean);
                    minWidthBuffer.append("60,");
                    headerMenuBuffer.append("false,");
                }
            }

            headerMap.put("columnList", JsonUtil.listToJson(columnList));
            // Every append ends in a comma, so the last character is cut off; the checkbox entry
            // keeps both buffers from being empty.
            headerMap.put("minWidthBuffer", minWidthBuffer.substring(0, minWidthBuffer.length() - 1));
            headerMap.put("headerMenuBuffer", headerMenuBuffer.substring(0, headerMenuBuffer.length() - 1));

            printWriter(net.sf.json.JSONObject.fromObject(headerMap));
        }catch (Exception e) {
            throw new ZKBusinessException("400",e);
        }
        return null;
    }

    /**
     * 获取Grid数据
     */
    public String getGridData()
    {
        try
        {
            int cellNum = 0;

            JSONObject allDataJSONObject = new JSONObject();

            JSONArray rowsJSONArray = new JSONArray();
            JSONObject rowJSONObject = null;
            JSONArray dataJsonArray = null;
            //从第二行开始，不显示标题行
            for (int i = 1; i < result.length; i++)
            {
                rowJSONObject = new JSONObject();
                // Row ids are offset by 1000, e.g. data row 1 gets id 1001, while the checkbox
                // value carries the plain row index i.
                rowJSONObject.put("id", i + 1000);//起个id
                dataJsonArray = new JSONArray();
                //checked
                dataJsonArray.put("<input type='checkbox' onclick=isCheckedAll('impIds','impHeadCheckBox','count',checkedValidButton,noCheckedValidButton) name='impIds' class='checkClass' value='"
                        + i + "'/>");

                // Cells follow the order of selectedCellHeads, each entry parsed as a column index
                // into result; an index out of range or a null row throws and becomes a
                // ZKBusinessException.
                for (int j = 0; j < selectedCellHeads.length; j++)
                {
                    if (!"".equals(selectedCellHeads[j]))
                    {
                        cellNum = Integer.parseInt(selectedCellHeads[j]);
                        // Cell text is escaped because the grid renders it as HTML next to the
                        // checkbox markup.
                        dataJsonArray.put(escapeHtml(result[i][cellNum]));
                    }
                }
                rowJSONObject.put("data", dataJsonArray);
                rowsJSONArray.put(rowJSONObject);
            }
            allDataJSONObject.put("rows", rowsJSONArray);
            printWriter(allDataJSONObject);
            retStr = "ok";
        }
        catch (Exception e)
        {
            throw new ZKBusinessException("400",e);
        }
        return null;
    }

    /**
     * Replaces the five HTML-special characters with entities, e.g. a<b becomes a&lt;b; null is
     * returned as null.
     */
    private static String escapeHtml(String value)
    {
        if (value == null)
        {
            return null;
        }
        StringBuilder sb = new StringBuilder(value.length());
        for (int k = 0; k < value.length(); k++)
        {
            char c = value.charAt(k);
            switch (c)
            {
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '&': sb.append("&amp;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    public File getFile()
    {
        return file;
    }

    public void setFile(File file)
    {
        this.file = file;
    }
}
