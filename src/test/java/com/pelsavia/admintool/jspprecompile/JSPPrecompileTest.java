/*
 * Checks JSPPrecompile against a local HTTP server that records each request it gets. The three
 * cases are a page list file, an EAR of WARs, and a port that nothing listens on. The compiler's
 * appendOutput is overridden to collect each reported line into output, which the tests then
 * search for failure and progress lines.
 */
package com.pelsavia.admintool.jspprecompile;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class JSPPrecompileTest
{
    @TempDir
    Path dir;

    /**
     * Lines passed to appendOutput, in order.
     */
    private final List<String> output = new ArrayList<>();

    private JSPPrecompile compiler(String strBaseUrl, String... astrPages) throws Exception
    {
        // One page path per line; with no pages the file is empty.
        Path list = Files.write(dir.resolve("pages.txt"), List.of(astrPages));
        // The anonymous subclass captures output in place of the default appendOutput.
        JSPPrecompile compiler = new JSPPrecompile()
        {
            public void appendOutput(String string)
            {
                output.add(string);
            }
        };
        compiler.setBaseURL(strBaseUrl);
        // Points the compiler at the page list; callers may set another input afterwards.
        compiler.setInputFile(list.toString());
        return compiler;
    }

    /** A server that notes each request and has every page but missing.jsp. */
    private static HttpServer server(List<String> requested) throws Exception
    {
        // Binds to loopback on port 0 so the system picks a free port, read back through
        // getAddress.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/app", exchange ->
        {
            requested.add(exchange.getRequestURI().toString());
            // Length -1 means no response body; any path containing missing gets 404, and the rest
            // get 200.
            exchange.sendResponseHeaders(exchange.getRequestURI().getPath().contains("missing") ? 404 : 200, -1);
            exchange.close();
        });
        server.start();
        return server;
    }

    @Test
    void requestsEveryListedPageAndReportsTheMissingOne() throws Exception
    {
        List<String> requested = new ArrayList<>();
        HttpServer server = server(requested);
        try
        {
            compiler("http://127.0.0.1:" + server.getAddress().getPort() + "/app",
                     "index.jsp", "missing.jsp", "WEB-INF/jsp/home.jsp").startPrecompile();
        }
        finally
        {
            server.stop(0);
        }
        // Every request carries the jsp_precompile query, the order follows the list, and the
        // WEB-INF/jsp page is asked for under /app/precomp.
        assertEquals(List.of("/app/index.jsp?jsp_precompile", "/app/missing.jsp?jsp_precompile",
                             "/app/precomp/home.jsp?jsp_precompile"), requested);
        // Exactly one failure line, and it names missing.jsp.
        assertEquals(1, output.stream().filter(s -> s.contains("could not be compiled")).count());
        assertTrue(output.stream().anyMatch(s -> s.contains("could not be compiled-") && s.contains("/missing.jsp")));
    }

    @Test
    void requestsThePagesOfEveryWarInAnEar() throws Exception
    {
        List<String> requested = new ArrayList<>();
        HttpServer server = server(requested);
        // Each WAR is written straight into its EAR entry by a ZipOutputStream wrapped around the
        // EAR stream.
        try (ZipOutputStream ear = new ZipOutputStream(Files.newOutputStream(dir.resolve("app.ear"))))
        {
            for (String strPage : List.of("a", "b"))
            {
                ear.putNextEntry(new ZipEntry("jspprecompile-test-" + strPage + ".war"));
                ZipOutputStream war = new ZipOutputStream(ear);
                war.putNextEntry(new ZipEntry(strPage + ".jsp"));
                // finish, not close, ends the WAR and leaves the EAR stream open for the next
                // entry.
                war.finish();
            }
        }
        try
        {
            // The page list is empty; the input is then replaced by the EAR.
            JSPPrecompile compiler = compiler("http://127.0.0.1:" + server.getAddress().getPort() + "/app");
            compiler.setInputFile(dir.resolve("app.ear").toString());
            compiler.startPrecompile();
        }
        finally
        {
            server.stop(0);
        }
        // One request per page, in the order of the WARs in the EAR.
        assertEquals(List.of("/app/a.jsp?jsp_precompile", "/app/b.jsp?jsp_precompile"), requested);
    }

    @Test
    void stopsAtTheFirstPageWhenTheServerIsNotListening() throws Exception
    {
        int iPort;
        // Opens a socket on a free port and closes it, leaving a port with nothing listening.
        try (ServerSocket socket = new ServerSocket(0))
        {
            iPort = socket.getLocalPort();
        }
        compiler("http://127.0.0.1:" + iPort + "/app", "a.jsp", "b.jsp").startPrecompile();

        // Only one Precompiling line appears: after the first page cannot connect, the run ends
        // and never reaches b.jsp.
        assertEquals(1, output.stream().filter(s -> s.startsWith("Precompiling")).count());
        assertTrue(output.contains("Application Server could not be contacted...exiting"), output.toString());
    }
}
