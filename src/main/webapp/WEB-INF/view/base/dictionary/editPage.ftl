<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"></head>
<body>
<form method="post" action="baseDictionary_edit.action">
<input type="hidden" name="entity.id" value="${(entity.id?c)!}"/>
<input type="hidden" name="entity.code" value="${(entity.code?html)!}"/>
<p>Code: ${(entity.code?html)!}</p>
<p>Name: <input type="text" name="entity.name" value="${(entity.name?html)!}"/></p>
<p>Allow modify: <input type="checkbox" name="entity.allowModify" value="true"<#if entity.allowModify?? && entity.allowModify> checked="checked"</#if>/></p>
<input type="submit"/>
</form>
</body>
</html>
