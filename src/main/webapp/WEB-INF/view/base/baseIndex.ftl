<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>${sysName!}</title></head>
<body>
<h1>${sysName!}</h1>
<@sysMenu/>
<ul data-licensed="${moduleStr("true")}"><#list moduleList("false") as s><li>${nestedVar("{" + s.code + "_name}", s.code)}</li></#list></ul>
<@baseExtendHTML/>
<a href="baseLanguage_getAllLanguage.action">${base_language_title!}</a>
</body>
</html>
