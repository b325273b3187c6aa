// Stand-in for the chart library's XML helper: finds a chart definition by name in a dom4j tree.
package com.zk.echarts.util;

import java.util.List;

import org.dom4j.Element;

public final class EchartsXMLUtil {

    private EchartsXMLUtil() {
    }

    /**
     * Depth-first search from root (root included) for the first element whose "name" attribute
     * equals name.
     *
     * @return the element, or null when name is null or nothing matches
     */
    public static Element getChartElement(Element root, String name) {
        if (root == null || name == null)
            return null;
        if (name.equals(root.attributeValue("name")))
            return root;
        List<?> children = root.elements();
        for (Object child : children) {
            Element found = getChartElement((Element) child, name);
            if (found != null)
                return found;
        }
        return null;
    }
}
