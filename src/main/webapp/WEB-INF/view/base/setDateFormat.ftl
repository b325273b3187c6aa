<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>Date format</title></head>
<body>
<form action="baseDateFormat_edit.action" method="post">
<label>System date <input type="text" name="sysDateFmt" value="${(sysDateFmt!)?html}"></label>
<label>System time <input type="text" name="sysTimeFmt" value="${(sysTimeFmt!)?html}"></label>
<label>Grid date <input type="text" name="dhxDateFmt" value="${(dhxDateFmt!)?html}"></label>
<label>Grid time <input type="text" name="dhxTimeFmt" value="${(dhxTimeFmt!)?html}"></label>
<button type="submit">OK</button>
</form>
</body>
</html>
