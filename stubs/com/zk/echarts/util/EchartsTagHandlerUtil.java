// Stand-in for the chart library's tag handler registry. Handlers are the Spring beans that
// implement ITagHandler, each registered under its bean name as the tag type.
package com.zk.echarts.util;

import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;

import org.dom4j.Element;
import org.springframework.context.ApplicationContext;

import com.zk.common.util.ApplicationContextUtil;
import com.zk.echarts.handler.ITagHandler;

public final class EchartsTagHandlerUtil {

    private static volatile Map<String, ITagHandler> handlers;

    private EchartsTagHandlerUtil() {
    }

    /**
     * Read-only map of tag type to handler, sorted by tag type. Loaded from the Spring context
     * on first use; while the context is not up the map is empty and loading is retried later.
     */
    public static Map<String, ITagHandler> getHandles() {
        Map<String, ITagHandler> current = handlers;
        if (current != null)
            return current;
        synchronized (EchartsTagHandlerUtil.class) {
            if (handlers != null)
                return handlers;
            ApplicationContext context = ApplicationContextUtil.getContext();
            if (context == null)
                return Collections.emptyMap();
            Map<String, ITagHandler> loaded = new TreeMap<String, ITagHandler>(context.getBeansOfType(ITagHandler.class));
            handlers = Collections.unmodifiableMap(loaded);
            return handlers;
        }
    }

    /**
     * Runs the handler registered for the tag's element name.
     *
     * @throws IllegalArgumentException when the tag is null or no handler has its name
     */
    public static Object doTagHandler(Element tag, Object[] args) {
        if (tag == null)
            throw new IllegalArgumentException("No tag given");
        ITagHandler handler = getHandles().get(tag.getName());
        if (handler == null)
            throw new IllegalArgumentException("No tag handler for: " + tag.getName());
        return handler.handle(tag, args);
    }
}
