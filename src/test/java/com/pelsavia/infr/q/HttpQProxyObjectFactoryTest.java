package com.pelsavia.infr.q;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.pelsavia.PhoenixException;
import com.pelsavia.infr.admin.BREAdministrator;
import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

class HttpQProxyObjectFactoryTest
{
    @Test
    void callsReachTheServerObjectAndBringBackItsAnswerOrFailure() throws Exception
    {
        QProxyObjectFactory local = new QProxyObjectFactory()
        {
            protected Object createObject(Class<?> iface)
            {
                return Proxy.newProxyInstance(iface.getClassLoader(), new Class<?>[] { iface },
                    (proxy, method, args) ->
                    {
                        if (method.getName().equals("testConnection"))
                            throw new PhoenixException("refused " + ((Map<?, ?>) args[0]).get("URL"));
                        return new HashMap<>(Map.of("A", "7.0"));
                    });
            }
        };
        local.init();
        QProxyObjectFactory.setFactory(local);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/adminBRE", exchange ->
        {
            exchange.sendResponseHeaders(200, 0);
            QRequestHandler.handle(exchange.getRequestBody(), exchange.getResponseBody());
            exchange.close();
        });
        server.start();
        try
        {
            HttpQProxyObjectFactory remote = new HttpQProxyObjectFactory(
                new URL("http://127.0.0.1:" + server.getAddress().getPort() + "/adminBRE"));
            remote.init();
            BREAdministrator admin = remote.getObject(BREAdministrator.class);

            assertEquals(Map.of("A", "7.0"), admin.getConfigurationNames());
            PhoenixException pe = assertThrows(PhoenixException.class,
                () -> admin.testConnection(new HashMap<>(Map.of("URL", "jdbc:x"))));
            assertEquals("refused jdbc:x", pe.getMessage());
        }
        finally
        {
            server.stop(0);
            QProxyObjectFactory.setFactory(null);
        }
    }
}
