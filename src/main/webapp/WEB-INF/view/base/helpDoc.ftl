<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>Help</title></head>
<body>
<a href="${helpDocument?html}">${helpDocument?html}</a>
</body>
</html>
