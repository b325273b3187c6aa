<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>${base_db_backupPlan!}</title></head>
<body>
<form action="baseDbBackup_planBackup.action" method="post">
${base_db_startTime!} <input name="startTime" value="${dbBackupStartTime}">
${base_db_intervalTime!} <input name="intervalTime" value="${dbBackupIntervalTime}">
<button type="submit">${base_db_planBackup!}</button>
</form>
<p>${base_db_lastBackupTime!} <span id="lastBackup">${lastdbBackupTime!}</span></p>
<p>${base_db_nextBackupTime!} <span id="nextBackup">${nextdbBackupTime}</span></p>
<p>${base_db_leftTime!} <span id="leftTime">${backupday}:${backuphour}:${backupmin}:${backupsed}</span></p>
<form action="baseDbBackup_immeBackup.action" method="post"><button type="submit">${base_db_immeBackup!}</button></form>
</body>
</html>
