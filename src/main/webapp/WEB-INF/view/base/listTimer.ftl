<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>Timers</title></head>
<body>
<table border="1">
<tr><th>Module</th><th>Timer</th><th>Description</th><th>State</th><th>Next fire time</th><th>Cron</th></tr>
<#list timerList as timer>
<tr><td>${timer.moduleName}</td><td>${timer.triggerName}</td><td>${timer.description}</td><td>${timer.state}</td><td>${timer.nextFireTime}</td>
<td><#if timer.cronExpression != ""><form method="post" action="baseEchart_resetTrigger.action"><input type="hidden" name="triggerName" value="${timer.triggerName?html}"><input name="cron" value="${timer.cronExpression?html}"><button type="submit">OK</button></form></#if></td></tr>
</#list>
</table>
</body>
</html>
