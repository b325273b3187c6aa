<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>${Session.editLangCode}</title></head>
<body>
<form action="baseLanguageResource_loadModuleLangResource.action">
<select name="viewCheck">
<option value="">${base_language_viewAll!}</option>
<option value="1">${base_language_viewUntranslated!}</option>
<option value="2">${base_language_viewTranslated!}</option>
<option value="3">${base_language_review!}</option>
</select>
<button>OK</button>
</form>
<form method="post" action="baseLanguageResource_saveChangedLangRes.action">
<table border="1">
<thead><tr><th>${base_language_key!}</th><th>${Session.referenceLanguage}</th><th>${Session.editLangCode}</th><th>${base_language_review!}</th></tr></thead>
<#list Request.langResMap?keys as key><#assign res = Request.langResMap[key]>
<tr><td>${key}<input type="hidden" name="langResList[${key_index}].name" value="${key}"></td><td>${res[0]?html}</td>
<#if res?size == 2><td><textarea name="langResList[${key_index}].content" rows="20" cols="80">${res[1]?html}</textarea></td><td></td>
<#else><td><input name="langResList[${key_index}].content" value="${res[1]?html}"></td><td>${res[2]}</td></#if></tr>
</#list>
</table>
<button>${base_language_save!}</button>
<button name="confirmBack" value="true">${base_language_saveBack!}</button>
</form>
</body>
</html>
