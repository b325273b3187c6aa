/*
 * Calls an operation on a remote SOAP service through a CXF dynamic client and parses its reply as
 * JSON. The WSDL address is built from the given host part and service name, and a client is
 * created per call from the one shared static factory, then destroyed in finally. WEBSERVICEIP
 * holds the integate.path property for callers to pass as the host part.
 */
package com.zk.common.util;

import org.apache.cxf.endpoint.Client;
import org.apache.cxf.jaxws.endpoint.dynamic.JaxWsDynamicClientFactory;
import org.apache.cxf.transport.http.HTTPConduit;
import org.apache.cxf.transports.http.configuration.ConnectionType;
import org.apache.cxf.transports.http.configuration.HTTPClientPolicy;
import org.apache.log4j.Logger;
import org.codehaus.jettison.json.JSONObject;

public class WebServiceOpUtil {
    private static Logger logger = Logger.getLogger(WebServiceOpUtil.class);
    private static JaxWsDynamicClientFactory jDcf = JaxWsDynamicClientFactory.newInstance();
    public static final String WEBSERVICEIP =PropertiesUtil.getValue("integate.path");
    /**
     * For a service named X the result is ipAndPort + "/webservice/rpc/X/soap/description".
     */
    private static String getWsdlUrl(String ipAndPort, String serviceName){
        String wsdlUrl = ipAndPort + "/webservice/rpc/";
        String urlEnd = "/soap/description";
        return new StringBuffer(wsdlUrl).append(serviceName).append(urlEnd).toString();
    }
    /**
     * @return 返回值解析成的json对象，调用失败时为null
     */
    public static JSONObject sendCommand(String ipAndPort, String serviceName, String invokeMethod, Object... otherParams) {
        String wsdlUrl = getWsdlUrl(ipAndPort, serviceName);

        long start = System.currentTimeMillis();
        long end = System.currentTimeMillis();
        // Creating the client fetches and compiles the WSDL, which is why its duration is logged.
        Client client = jDcf.createClient(wsdlUrl);

        HTTPConduit http = (HTTPConduit) client.getConduit();
        HTTPClientPolicy httpClientPolicy = new HTTPClientPolicy();
        // Each call closes its connection and sends unchunked bodies.
        httpClientPolicy.setConnection(ConnectionType.CLOSE);
        httpClientPolicy.setAllowChunking(false);

        // In CXF a receive timeout of 0 means the call waits for the reply without a limit.
        httpClientPolicy.setReceiveTimeout(0L);
        http.setClient(httpClientPolicy);

        end = System.currentTimeMillis();
        logger.debug("创建client实例花费的时间" + (end - start) + "毫秒");

        JSONObject jsonObject = null;
        try {
            start = System.currentTimeMillis();
            Object[] retValue = client.invoke(invokeMethod, otherParams);
            end = System.currentTimeMillis();
            logger.debug("调用webservice方法获得返回值花费的时间" + (end - start) + "毫秒");
            // The first return value is parsed as JSON text. If "ret" is missing, getString
            // throws; the exception is logged and the already parsed object is still returned,
            // while a failed invoke or parse leaves null.
            jsonObject = new JSONObject(retValue[0].toString());
            String ret = jsonObject.getString("ret");
            System.out.print("---返回值的状态为---" + ret);
            logger.debug("");
        } catch (Exception e) {
            logger.error("", e);
        } finally {
            // Runs on success and failure alike, so each per-call client is released.
            client.destroy();
        }
        return jsonObject;
    }


}
