package com.pelsavia.infr.q;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;

/**
 * The server side of HttpQProxyObjectFactory: reads one call from a request
 * body, runs it on the current factory's object for the interface and writes
 * the answer.
 * <p>
 * A request is four Java-serialized objects: the interface name, the method
 * name, the parameter type names (String[]) and the arguments (Object[]). An
 * answer is a boolean, true when the call succeeded, followed by the return
 * value, or by the failure's message when it did not. A request holding a
 * class that no call carries is not read.
 */
public class QRequestHandler
{
    /** The content type of requests and answers. */
    public static final String CONTENT_TYPE = "application/x-java-serialized-object";

    /**
     * The classes the calls carry: the names and the arguments, Strings,
     * booleans, and HashMap, ArrayList or List.of and Map.of collections of them.
     */
    private static final ObjectInputFilter REQUEST_FILTER = ObjectInputFilter.Config.createFilter(
        "java.lang.String;java.lang.Object;java.lang.Boolean;java.util.HashMap;java.util.Map$Entry;"
        + "java.util.ArrayList;java.util.CollSer;java.util.ImmutableCollections$*;!*");

    /**
     * Answers one call.
     *
     * @param in the request body
     * @param out where the answer is written
     * @throws IOException when the request cannot be read or the answer not written
     */
    public static void handle(InputStream in, OutputStream out) throws IOException
    {
        // The constructor reads the stream header, so a body that is not Java serialization fails
        // here as an IOException.
        ObjectInputStream ois = new ObjectInputStream(in);
        // The filter must be set before the first readObject, since ObjectInputStream refuses a
        // new filter once reading has begun. A class the filter rejects ends the read with an
        // InvalidClassException, which leaves handle as an IOException with no answer written.
        ois.setObjectInputFilter(REQUEST_FILTER);
        boolean bSuccess = false;
        Object answer;
        try
        {
            String strInterface = (String) ois.readObject();
            String strMethod = (String) ois.readObject();
            String[] astrTypes = (String[]) ois.readObject();
            Object[] args = (Object[]) ois.readObject();

            // The interface is loaded by this class's loader, so it must be visible to the server.
            Class<?> iface = Class.forName(strInterface);
            Object target = QProxyObjectFactory.getFactory().getObject(iface);
            // With no object for the interface, the answer stays a failure and carries this
            // message.
            if (target == null)
                answer = "No service for " + strInterface;
            else
            {
                answer = findMethod(iface, strMethod, astrTypes).invoke(target, args);
                bSuccess = true;
            }
        }
        catch (InvocationTargetException ite)
        {
            // The client gets the message of the service's own exception, not that of the
            // reflection wrapper.
            answer = messageOf(ite.getCause());
        }
        catch (ClassNotFoundException cnfe)
        {
            answer = messageOf(cnfe);
        }
        catch (NoSuchMethodException nsme)
        {
            answer = messageOf(nsme);
        }
        catch (IllegalAccessException iae)
        {
            answer = messageOf(iae);
        }

        // The answer is written even when the call failed, since every caught failure leaves its
        // message in answer. out is only flushed, not closed, because the caller owns it; without
        // the flush the buffered boolean might never leave.
        ObjectOutputStream oos = new ObjectOutputStream(out);
        oos.writeBoolean(bSuccess);
        oos.writeObject(answer);
        oos.flush();
    }

    /**
     * Overloads are told apart by the parameter type names the client sent. For example, a method
     * taking (String, boolean) matches {"java.lang.String", "boolean"}.
     */
    private static Method findMethod(Class<?> iface, String strName, String[] astrTypes)
        throws NoSuchMethodException
    {
        // getMethods gives the public methods only, including those the interface inherits.
        for (Method method : iface.getMethods())
        {
            if (!method.getName().equals(strName))
                continue;
            Class<?>[] aTypes = method.getParameterTypes();
            String[] astrNames = new String[aTypes.length];
            for (int i = 0; i < aTypes.length; i++)
                astrNames[i] = aTypes[i].getName();
            if (Arrays.equals(astrNames, astrTypes))
                return method;
        }
        throw new NoSuchMethodException(iface.getName() + "." + strName);
    }

    /**
     * @return the throwable's message, or its description when it has none
     */
    static String messageOf(Throwable t)
    {
        // When the message is null, toString gives at least the exception's class name.
        String strMessage = t.getMessage();
        return (strMessage != null) ? strMessage : t.toString();
    }
}
