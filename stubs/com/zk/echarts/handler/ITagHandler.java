// Stand-in for the chart library's tag handler contract. A handler answers one tag type: the
// chart action lists handlers with their JavaScript parameter names and asks a handler for the
// value of a tag built from request parameters.
package com.zk.echarts.handler;

import org.dom4j.Element;

public interface ITagHandler {

    /**
     * Comma-separated parameter names of the generated JavaScript helper, for example
     * "name,#type"; "#" marks a name that is dropped from the JS identifier. Null or "" means none.
     */
    String getJSFunctionParams();

    /**
     * Computes the value of a tag.
     *
     * @param tag  the tag element (name = tag type, attributes / children from the request)
     * @param args caller arguments; the chart action passes one Map of request parameters,
     *             including "request" and "response"
     * @return a value that Gson can serialise
     */
    Object handle(Element tag, Object[] args);
}
