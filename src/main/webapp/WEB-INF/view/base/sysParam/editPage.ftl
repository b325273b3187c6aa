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
<script>
window.showPageHint = function (data) {
	var hints = data.hints.map(function (h) {
		var hint = document.createElement('span');
		hint.textContent = ' ' + h.title + ': ' + h.content + ' ';
		document.querySelector(h.target).after(hint);
		return hint;
	});
	var close = hints[hints.length - 1].appendChild(document.createElement('button'));
	close.type = 'button';
	close.textContent = '${base_operate_doEnd!"End hints"}';
	close.onclick = function () {
		hints.forEach(function (hint) { hint.remove(); });
		fetch('baseHint_doEnd.action?targetPage=' + encodeURIComponent(data.targetPage));
	};
};
</script>
<script src="baseHint_loadScript.action?targetPage=WEB-INF/view/base/sysParam/editPage.ftl"></script>
</body>
</html>
