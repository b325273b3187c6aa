/*
 * Base for timers that push to pages through DWR reverse calls. A page calls toggle to switch
 * pushing on or off, which records or forgets its script session. Subclass tasks read active and
 * sessions.
 */
package com.zk.common.util;

import java.util.Collection;
import java.util.concurrent.CopyOnWriteArraySet;

import org.directwebremoting.ScriptSession;
import org.directwebremoting.WebContext;
import org.directwebremoting.WebContextFactory;

/**
 * DWR反向推送定时器的基类: 页面经DWR调用toggle开关推送, 子类的定时任务在active为true时推送;
 * sessions为开启推送的页面脚本会话, 没有页面开启过时为null
 */
public class ClockUtil {

	/** 是否推送 */
	protected volatile boolean active = false;

	/** 开启了推送的脚本会话 */
	protected volatile Collection<ScriptSession> sessions;

	/**
	 * 页面(DWR远程调用)切换推送开关; 开启时记下当前页面的脚本会话, 关闭时移除
	 */
	public synchronized void toggle() {
		// The flag flips even when there is no DWR context, so a call outside a DWR request
		// changes active without touching sessions.
		active = !active;
		WebContext webContext = WebContextFactory.get();
		if (webContext == null) {
			return;
		}
		ScriptSession scriptSession = webContext.getScriptSession();
		if (sessions == null) {
			// The copy-on-write set lets push threads iterate sessions while toggle adds or
			// removes entries, and holds each session only once.
			sessions = new CopyOnWriteArraySet<ScriptSession>();
		}
		if (active) {
			sessions.add(scriptSession);
		} else {
			sessions.remove(scriptSession);
		}
	}
}
