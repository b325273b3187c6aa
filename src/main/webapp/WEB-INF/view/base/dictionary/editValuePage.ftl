<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"></head>
<body>
<form method="post" action="baseDictionaryValue_editValue.action">
<input type="hidden" name="entity.id" value="${(entity.id?c)!}"/>
<input type="hidden" name="entity.dictionary.id" value="${(entity.dictionary.id?c)!}"/>
<p>Code: <input type="text" name="entity.code" value="${(entity.code?html)!}"/></p>
<p>Value: <input type="text" name="entity.dictValue" value="${(entity.dictValue?html)!}"/></p>
<input type="submit"/>
</form>
</body>
</html>
