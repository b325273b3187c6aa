<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>${base_dataClean_title!}</title></head>
<body>
<p id="totalCount">${totalCount}</p>
<form action="baseDataClean_edit.action" method="post">
<#assign i = 0>
<#list xmlMap?keys as xml>
<h3>${xmlViewMap[xml]!}</h3>
<#list xmlMap[xml] as item>
<p>${item.textI18N!} <input type="hidden" name="dataCleanList[${i}].id" value="${item.id}">
<input name="dataCleanList[${i}].time" value="${item.time!}">
<select name="dataCleanList[${i}].keptMonth"><#list item.selectKeptMonthList as m><option<#if m == item.keptMonth> selected</#if>>${m}</option></#list></select>
<a href="baseDataClean_immediateClean.action?name=${item.name!}&amp;columnName=${item.columnName!}&amp;keptMonth=${item.keptMonth!}" title="${item.immeCleanTipI18N!}">${base_dataClean_immediateClean!}</a></p>
<#assign i = i + 1>
</#list>
</#list>
<button type="submit">${base_dataClean_save!}</button>
</form>
</body>
</html>
