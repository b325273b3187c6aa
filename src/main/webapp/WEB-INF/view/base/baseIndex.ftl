<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>${sysName!}</title></head>
<body>
<h1>${sysName!}</h1>
<a href="baseLanguage_getAllLanguage.action">${base_language_title!}</a>
</body>
</html>
