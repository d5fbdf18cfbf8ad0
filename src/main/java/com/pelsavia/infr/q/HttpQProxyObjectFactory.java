package com.pelsavia.infr.q;

import com.pelsavia.PhoenixException;
import com.pelsavia.common.util.IOCloserUtils;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The factory of a client whose services run on a server: each object is a
 * proxy of the interface that posts every call of the interface's methods to
 * the server URL, in the form QRequestHandler reads, and returns the server's
 * answer or throws a PhoenixException with the message of the server's failure.
 */
public class HttpQProxyObjectFactory extends QProxyObjectFactory
{
    private final URL serverUrl;

    /**
     * @param serverUrl the URL that answers the calls
     */
    public HttpQProxyObjectFactory(URL serverUrl)
    {
        this.serverUrl = serverUrl;
    }

    @Override
    protected Object createObject(final Class<?> iface)
    {
        return Proxy.newProxyInstance(iface.getClassLoader(), new Class<?>[] { iface },
            new InvocationHandler()
            {
                // Only PhoenixException is thrown. Each interface method must declare it, or the
                // proxy wraps it in UndeclaredThrowableException.
                public Object invoke(Object proxy, Method method, Object[] args)
                    throws PhoenixException
                {
                    // hashCode, equals and toString are the proxy's own
                    if (method.getDeclaringClass() == Object.class)
                    {
                        // These are answered locally. hashCode uses System.identityHashCode
                        // because calling proxy.hashCode() would come back through this handler.
                        if (method.getName().equals("equals"))
                            return Boolean.valueOf(proxy == args[0]);
                        if (method.getName().equals("hashCode"))
                            return Integer.valueOf(System.identityHashCode(proxy));
                        // The proxy's toString is the interface name, " at " and the server URL,
                        // with no server call.
                        return iface.getName() + " at " + serverUrl;
                    }
                    return call(iface, method, args);
                }
            });
    }

    private Object call(Class<?> iface, Method method, Object[] args)
        throws PhoenixException
    {
        Class<?>[] aTypes = method.getParameterTypes();
        String[] astrTypes = new String[aTypes.length];
        for (int i = 0; i < aTypes.length; i++)
            astrTypes[i] = aTypes[i].getName();

        ObjectOutputStream oos = null;
        ObjectInputStream ois = null;
        boolean bSuccess;
        Object answer;
        try
        {
            // Each call opens its own connection; nothing is shared between calls.
            HttpURLConnection conn = (HttpURLConnection) serverUrl.openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", QRequestHandler.CONTENT_TYPE);
            oos = new ObjectOutputStream(conn.getOutputStream());
            oos.writeObject(iface.getName());
            oos.writeObject(method.getName());
            oos.writeObject(astrTypes);
            // For a method without parameters args is null, and the server's Method.invoke accepts
            // null for zero arguments.
            oos.writeObject(args);
            // Closing the stream ends the request body, which must be complete before the answer
            // is read. ObjectOutputStream buffers, so an unflushed request would never reach the
            // server.
            oos.close();

            // The constructor blocks until the server has written its answer's stream header.
            ois = new ObjectInputStream(conn.getInputStream());
            bSuccess = ois.readBoolean();
            answer = ois.readObject();
        }
        catch (IOException ioe)
        {
            throw new PhoenixException(QRequestHandler.messageOf(ioe), ioe);
        }
        catch (ClassNotFoundException cnfe)
        {
            throw new PhoenixException(QRequestHandler.messageOf(cnfe), cnfe);
        }
        finally
        {
            // On success oos is already closed. This covers a failure while writing, and a second
            // close has no effect.
            IOCloserUtils.close(oos);
            IOCloserUtils.close(ois);
        }
        // bSuccess is always set here, since every catch above throws. A failed call's answer is
        // the String message the server wrote.
        if (!bSuccess)
            throw new PhoenixException((String) answer);
        return answer;
    }
}
