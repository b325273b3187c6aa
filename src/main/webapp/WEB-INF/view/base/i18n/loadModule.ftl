<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>${Session.editLangCode}</title></head>
<body>
<h1>${Session.editLangCode}</h1>
<a href="baseLanguage_getAllLanguage.action">${base_language_title!}</a>
<a href="baseLanguage_uploadResource.action">${base_language_upload!}</a>
<a href="baseLanguage_downloadResource.action">${base_language_download!}</a>
<label>${base_language_reference!} <select id="reference"><#list Session.languageMap?values as lang><#if lang.code != Session.editLangCode || lang.buildInFlag><option value="${lang.code}"<#if lang.code == (Session.currentLanguage!"")>selected</#if>>${lang.i18nName!lang.code}</option></#if></#list></select></label>
<table border="1">
<thead><tr><th>${base_language_module!}</th><th>${base_language_progress!}</th></tr></thead>
<tbody id="modules"></tbody>
</table>
<script>
fetch('baseModule_getAll.action?pager.pageSize=0').then(function (r) { return r.json(); }).then(function (grid) {
	grid.rows.forEach(function (m) {
		document.getElementById('modules').insertAdjacentHTML('beforeend', '<tr><td><a href="#" onclick="edit(' + m.id + ')">'
			+ m.convertModuleI18NNameByCode + '</a></td><td>' + m.convertModuleProgress + '</td></tr>');
	});
});
function edit(id) {
	location = 'baseLanguageResource_loadModuleLangResource.action?moduleId=' + id + '&referenceLanguage='
		+ document.getElementById('reference').value;
}
</script>
</body>
</html>
