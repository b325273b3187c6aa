<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>Mail settings</title></head>
<body>
<form method="post" action="baseMail_edit.action">
SMTP host <input name="serverHost" value="${mailServerHost!}"><br>
Port <input name="serverPort" value="${mailServerPort!}"><br>
User (sender address) <input name="userName" value="${mailUserName!}"><br>
Password <input type="password" name="password" value="${mailPassword!}"><br>
Show name <input name="mailName" value="${showMailName!}"><br>
<label><input type="checkbox" name="SSLSelect" value="1"<#if (mailSSLSelect!) == "1"> checked</#if>> SSL</label>
<label><input type="checkbox" name="TLSSelect" value="1"<#if (mailTLSSelect!) == "1"> checked</#if>> TLS</label><br>
<button type="submit">Save</button>
<button type="submit" formaction="baseMail_testSend.action">Send test mail</button>
</form>
</body>
</html>
