// Live refresh of a page: include after /dwr/engine.js and /dwr/interface/BaseRTDataMonitorClock.js
// in a page that defines freshEventGrid(). The server then calls freshEventGrid every 4 seconds
// until BaseRTDataMonitorClock.toggle() switches the clock off again.
dwr.engine.setActiveReverseAjax(true);
BaseRTDataMonitorClock.toggle();
