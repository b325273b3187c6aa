<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>${Session.editLangCode}</title></head>
<body>
<form method="post" action="baseModule_uploadLanguageResourceFile.action" enctype="multipart/form-data">
<label>${base_language_importFile!} <input type="file" name="resources" accept=".properties,.txt,.zip"></label>
<label>${base_language_modifiedFile!} <input type="file" name="resources" accept=".properties,.txt,.zip"></label>
<button>${base_language_upload!}</button>
</form>
<#if Request.isBuildInFlag>
<form method="post" action="baseModule_contrastLanguageProperies.action" enctype="multipart/form-data">
<label>${base_language_contrast!} <input type="file" name="resources" accept=".zip"></label>
<button>${base_language_download!}</button>
</form>
</#if>
</body>
</html>
