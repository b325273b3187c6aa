<html><body>
<h3>${title!}</h3>
<p>${content!}</p>
</body></html>
