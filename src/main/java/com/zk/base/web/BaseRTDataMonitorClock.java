/*
 * Pushes a periodic refresh call to browser pages. A background task fires every four seconds and,
 * while the inherited active flag is set, calls freshEventGrid in the script sessions held in the
 * inherited sessions collection.
 */
package com.zk.base.web;

import com.zk.common.util.ClockUtil;

import java.util.Date;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;
import org.directwebremoting.Browser;
import org.directwebremoting.ScriptSessions;
import org.directwebremoting.impl.DaemonThreadFactory;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;

/**
 * 实时数据监测Timer-动态推送类
 *
 */
@Controller
@Scope("prototype")
public class BaseRTDataMonitorClock extends ClockUtil implements Runnable {

    private static Logger logger = Logger.getLogger(BaseRTDataMonitorClock.class);

    public BaseRTDataMonitorClock() {
        // Each construction starts its own single-thread daemon scheduler. The first run comes one
        // second after creation, then one every four seconds; daemon threads do not keep the JVM
        // alive.
        ScheduledThreadPoolExecutor service = new ScheduledThreadPoolExecutor(1,new DaemonThreadFactory());
        service.scheduleAtFixedRate(this, 1, 4, TimeUnit.SECONDS);
    }

    @Override
    public void run() {
        String newTimeString =new Date().toString() ;
        logger.debug("Pushing run O(∩_∩)O~ " + newTimeString);
        if(active&&sessions!=null){
            // Call the JavaScript function on every tick, in the pages that switched the clock on.
            Browser.withAllSessionsFiltered(session -> sessions.contains(session), () -> ScriptSessions.addFunctionCall("freshEventGrid", active));
        }
    }
}
