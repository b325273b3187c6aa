<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>${(entity.description!)?html}</title></head>
<body>
<#assign sysParamUtil = struts.bean("com.zk.base.util.BaseSysParamUtil")>
<#assign editable = sysParamUtil.isShow(entity.id, request)>
<form action="baseSysParam_edit.action" method="post">
<input type="hidden" name="entity.id" value="${entity.id?c}">
<input type="hidden" name="entity.paramName" value="${(entity.paramName!)?html}">
<input type="hidden" name="entity.description" value="${(entity.description!)?html}">
<input type="hidden" name="entity.visible" value="${(entity.visible!false)?c}">
<input type="hidden" name="entity.createTime" value="${(entity.createTime?string.short_medium + entity.createTime?string(".SSS"))!}">
<label for="paramValue">${(entity.description!)?html}</label>
<input type="text" id="paramValue" name="entity.paramValue" value="${(entity.paramValue!)?html}"<#if !editable> readonly</#if>>
<#if editable><button type="submit">OK</button></#if>
</form>
</body>
</html>
