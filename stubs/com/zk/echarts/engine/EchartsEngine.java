// Stand-in for the chart library's engine: reads a chart definition file and turns the chart
// element into JSON, letting registered tag handlers compute the value of their tags.
package com.zk.echarts.engine;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.SAXException;

import com.zk.echarts.handler.ITagHandler;
import com.zk.echarts.util.EchartsGsonUtil;
import com.zk.echarts.util.EchartsTagHandlerUtil;
import com.zk.echarts.util.EchartsXMLUtil;

public class EchartsEngine {

    /** Key of the text content of an element that also has attributes or children. */
    private static final String TEXT_KEY = "text";

    EchartsEngine() {
    }

    /**
     * Builds the JSON of one chart.
     *
     * @param params "path": file system path of the chart definition XML (required);
     *               "name": name of the chart element, the root element when absent;
     *               every entry is handed to tag handlers as args[0]
     * @param type   source format; only "xml" is supported
     * @return JSON of the chart element: attributes and child elements become entries (repeated
     *         child names become lists), a child whose name has a tag handler is replaced by the
     *         handler's value, and a leaf without attributes becomes its trimmed text
     * @throws IllegalArgumentException for another type, a missing path or an unknown chart name
     * @throws IllegalStateException    when the file cannot be read or parsed
     */
    public String createCharts(Map<String, Object> params, String type) {
        if (!"xml".equalsIgnoreCase(type))
            throw new IllegalArgumentException("Unsupported chart source type: " + type);
        Object path = params.get("path");
        if (path == null || path.toString().trim().isEmpty())
            throw new IllegalArgumentException("No chart definition path");
        Element root = read(new File(path.toString())).getRootElement();
        Object name = params.get("name");
        Element chart = root;
        if (name != null && !name.toString().isEmpty()) {
            chart = EchartsXMLUtil.getChartElement(root, name.toString());
            if (chart == null)
                throw new IllegalArgumentException("No chart named: " + name);
        }
        Map<String, ITagHandler> handlers = EchartsTagHandlerUtil.getHandles();
        return EchartsGsonUtil.format(toValue(chart, handlers, new Object[] { params }));
    }

    private static Document read(File file) {
        SAXReader reader = new SAXReader();
        try {
            reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
            reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            return reader.read(file);
        } catch (SAXException e) {
            throw new IllegalStateException("Cannot configure XML reader", e);
        } catch (DocumentException e) {
            throw new IllegalStateException("Cannot read chart definition: " + file, e);
        }
    }

    @SuppressWarnings("unchecked")
    private static Object toValue(Element element, Map<String, ITagHandler> handlers, Object[] args) {
        List<Attribute> attributes = element.attributes();
        List<Element> children = element.elements();
        String text = element.getTextTrim();
        if (attributes.isEmpty() && children.isEmpty())
            return text;
        Map<String, Object> map = new LinkedHashMap<String, Object>();
        for (Attribute attribute : attributes)
            map.put(attribute.getName(), attribute.getValue());
        for (Element child : children) {
            ITagHandler handler = handlers.get(child.getName());
            Object value = handler != null ? handler.handle(child, args) : toValue(child, handlers, args);
            put(map, child.getName(), value);
        }
        if (!text.isEmpty())
            put(map, TEXT_KEY, text);
        return map;
    }

    @SuppressWarnings("unchecked")
    private static void put(Map<String, Object> map, String key, Object value) {
        if (!map.containsKey(key)) {
            map.put(key, value);
            return;
        }
        Object existing = map.get(key);
        List<Object> list;
        if (existing instanceof RepeatedValues) {
            list = (List<Object>) existing;
        } else {
            list = new RepeatedValues();
            list.add(existing);
            map.put(key, list);
        }
        list.add(value);
    }

    /** Marks a list built from repeated child names, so a handler's own list is not merged into. */
    private static final class RepeatedValues extends ArrayList<Object> {
        private static final long serialVersionUID = 1L;
    }
}
