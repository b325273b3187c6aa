<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>${base_login_entity!"Login"}</title></head>
<body>
<#if Request.shiroLoginFailure??><p>${base_login_failed!"Wrong user name or password."}</p></#if>
<form method="post" action="baseLanguage_initLoadLanguage.action">
<label>${base_login_username!"User name"} <input name="username"></label>
<label>${base_login_password!"Password"} <input type="password" name="password"></label>
<button>${base_login_entity!"Login"}</button>
</form>
<label>${base_login_language!"Language"}
<select onchange="fetch('baseLanguage_initNational.action?selectLanguage=' + this.value).then(function () { location.reload(); })">
<option>${Session.currentLanguage}</option>
<#if Session.authLanguageMap??><#list Session.authLanguageMap?values as lang><option value="${lang.code}">${lang.i18nName!lang.code}</option></#list></#if>
</select></label>
</body>
</html>
