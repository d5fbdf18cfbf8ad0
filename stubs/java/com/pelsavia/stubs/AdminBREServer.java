/*
 * STAND-IN, not part of the product: replaces the application server's
 * adminBRE servlet, which the applet talks to. A small HTTP server on the
 * port it is given (default 7001, the applet's test port) that serves the
 * path /adminBRE with the project's own local BREAdministrator, made as
 * AdminApp makes it: Application and NullQProxyObjectFactory.
 */
package com.pelsavia.stubs;

import com.pelsavia.bre.Application;
import com.pelsavia.infr.q.NullQProxyObjectFactory;
import com.pelsavia.infr.q.QProxyObjectFactory;
import com.pelsavia.infr.q.QRequestHandler;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;

public class AdminBREServer
{
    public static void main(String[] args) throws Exception
    {
        int iPort = args.length > 0 ? Integer.parseInt(args[0]) : 7001;
        Application.init("/com/pelsavia/admintool/adminconf.xml");
        Application.getInstance().start();
        QProxyObjectFactory factory = new NullQProxyObjectFactory(true);
        factory.init();
        QProxyObjectFactory.setFactory(factory);

        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("localhost"), iPort), 0);
        server.createContext("/adminBRE", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException
            {
                exchange.getResponseHeaders().set("Content-Type", QRequestHandler.CONTENT_TYPE);
                exchange.sendResponseHeaders(200, 0);
                QRequestHandler.handle(exchange.getRequestBody(), exchange.getResponseBody());
                exchange.close();
            }
        });
        server.start();
        System.out.println("adminBRE stand-in listening on http://localhost:" + iPort + "/adminBRE");
    }
}
