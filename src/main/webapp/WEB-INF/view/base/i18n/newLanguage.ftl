<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>${base_language_title!}</title></head>
<body>
<table border="1">
<thead><tr><th>${base_language_code!}</th><th>${base_language_name!}</th><th>${base_language_progress!}</th><th></th></tr></thead>
<tbody id="languages"></tbody>
</table>
<form method="post" action="baseLanguage_creatLanguage.action" onsubmit="return create(this)">
<select name="newLanguage"><#list Request.allLanguage as lang><#if lang.languageId?has_content><option value="${lang.languageId?html}">${lang.languageName?html} (${lang.languageId?html})</option></#if></#list></select>
<button>${base_language_new!}</button>
</form>
<script>
fetch('baseLanguage_getAll.action?pager.pageSize=0').then(function (r) { return r.json(); }).then(function (grid) {
	grid.rows.forEach(function (l) {
		var links = '<a href="baseLanguage_loadModule.action?baseLanguage.id=' + l.id + '">${base_language_translate!}</a> '
			+ '<a href="baseLanguage_downloadResource.action?baseLanguage.id=' + l.id + '">${base_language_download!}</a>'
			+ (l.buildInFlag ? '' : ' <button onclick="del(' + l.id + ')">${base_language_delete!}</button>');
		document.getElementById('languages').insertAdjacentHTML('beforeend', '<tr><td>' + l.code + '</td><td>'
			+ l.convertI18NNameByCode + '</td><td>' + l.convertLanguageProgress + '</td><td>' + links + '</td></tr>');
	});
});
function del(id) {
	fetch('baseLanguage_delete.action?ids=' + id).then(function () { location.reload(); });
}
function create(form) {
	fetch('baseLanguage_isExitLanguage.action?newLanguage=' + form.newLanguage.value).then(function (r) { return r.text(); })
		.then(function (free) { if (free == 'true') form.submit(); else alert('${base_language_exists!}'); });
	return false;
}
</script>
</body>
</html>
