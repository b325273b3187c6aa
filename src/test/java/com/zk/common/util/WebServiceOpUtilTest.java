package com.zk.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URL;

import javax.jws.WebService;
import javax.xml.ws.Endpoint;

import org.apache.commons.io.IOUtils;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

public class WebServiceOpUtilTest {

	/** The integrated program's service. */
	@WebService(serviceName = "PersonService")
	public static class PersonService {
		public String getPerson(String pin, int age) {
			if (pin.isEmpty()) {
				throw new IllegalArgumentException("no pin");
			}
			return "{\"ret\":\"ok\",\"pin\":\"" + pin + "\",\"age\":" + age + "}";
		}
	}

	@Test
	public void invokesTheServiceDescribedAtTheHostAndAnswersItsJson() throws Exception {
		int soapPort;
		// Binding port 0 and closing at once picks a free loopback port, since Endpoint.publish
		// needs a concrete address.
		try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			soapPort = socket.getLocalPort();
		}
		String soap = "http://127.0.0.1:" + soapPort + "/soap";
		Endpoint endpoint = Endpoint.publish(soap, new PersonService());
		// the host describes the service at <address>/webservice/rpc/<service>/soap/description
		byte[] wsdl = IOUtils.toByteArray(new URL(soap + "?wsdl"));
		HttpServer host = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		// The WSDL keeps the endpoint's own soap address, so this host only describes the service
		// and the calls themselves go to the endpoint.
		host.createContext("/webservice/rpc/PersonService/soap/description", exchange -> {
			exchange.sendResponseHeaders(200, wsdl.length);
			exchange.getResponseBody().write(wsdl);
			exchange.close();
		});
		host.start();
		try {
			String address = "http://127.0.0.1:" + host.getAddress().getPort();
			assertEquals("{\"ret\":\"ok\",\"pin\":\"7\",\"age\":30}",
					WebServiceOpUtil.sendCommand(address, "PersonService", "getPerson", "7", 30).toString());
			// An empty pin makes the service throw; sendCommand then answers null.
			assertNull(WebServiceOpUtil.sendCommand(address, "PersonService", "getPerson", "", 30));
		} finally {
			// Stopped in finally so a failed assertion does not leave either server bound to its
			// port.
			host.stop(0);
			endpoint.stop();
		}
	}
}
