/*
 * STAND-IN, not part of the product: replaces the Java-enabled browser that
 * hosts AdminApplet. It does the host's part only: an AppletStub with a local
 * document base and the testport parameter (first argument, default 7001),
 * init and start, and a frame; the status line goes to the frame's title.
 */
package com.pelsavia.stubs;

import com.pelsavia.admintool.AdminApplet;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Image;
import java.io.File;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

@SuppressWarnings("removal")
public class AppletHost implements AppletStub, AppletContext
{
    private final String port;
    private final JFrame frame = new JFrame("Primavera Administrator (applet)");

    AppletHost(String strPort)
    {
        port = strPort;
    }

    public static void main(String[] args)
    {
        final AppletHost host = new AppletHost(args.length > 0 ? args[0] : "7001");
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run()
            {
                AdminApplet applet = new AdminApplet();
                applet.setStub(host);
                host.frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
                host.frame.getContentPane().add(applet);
                applet.init();
                host.frame.setSize(800, 600);
                host.frame.setVisible(true);
                applet.start();
            }
        });
    }

    /**
     * Only testport is answered and every other name gives null, whereas a browser returns the
     * value of the matching param element of the applet tag.
     */
    public String getParameter(String strName)
    {
        return "testport".equalsIgnoreCase(strName) ? port : null;
    }

    public URL getDocumentBase()
    {
        try
        {
            return new File(System.getProperty("user.dir")).toURI().toURL();
        }
        catch (MalformedURLException mue)
        {
            throw new IllegalStateException(mue);
        }
    }

    public URL getCodeBase()
    {
        return getDocumentBase();
    }

    public boolean isActive()
    {
        return frame.isVisible();
    }

    public AppletContext getAppletContext()
    {
        return this;
    }

    public void appletResize(int iWidth, int iHeight)
    {
        frame.setSize(iWidth, iHeight);
    }

    public void showStatus(String strStatus)
    {
        frame.setTitle("Primavera Administrator (applet) " + strStatus);
    }

    // A plain host offers no media, documents, streams or other applets.
    public AudioClip getAudioClip(URL url) { return null; }
    public Image getImage(URL url) { return null; }
    public Applet getApplet(String strName) { return null; }
    public Enumeration<Applet> getApplets() { return Collections.emptyEnumeration(); }
    public void showDocument(URL url) { showStatus(url.toString()); }
    public void showDocument(URL url, String strTarget) { showStatus(url.toString()); }
    /**
     * This throws, unlike the AppletContext contract, under which the stream is kept under its key
     * for getStream.
     */
    public void setStream(String strKey, InputStream stream) { throw new UnsupportedOperationException(); }
    public InputStream getStream(String strKey) { return null; }
    public Iterator<String> getStreamKeys() { return Collections.emptyIterator(); }
}
