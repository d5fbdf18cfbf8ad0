package com.pelsavia.infr.q;

import java.util.HashMap;
import java.util.Map;

/**
 * Hands out the object that serves a service interface: the local object
 * itself or a proxy that reaches it on a server. The program sets the one
 * factory it uses with setFactory; each object is made once and kept.
 */
public abstract class QProxyObjectFactory
{
    private static volatile QProxyObjectFactory factory;

    private Map<Class<?>, Object> objects;

    /**
     * Makes the given factory the one the program uses.
     */
    public static void setFactory(QProxyObjectFactory qpof)
    {
        factory = qpof;
    }

    /**
     * @return the factory the program uses
     */
    public static QProxyObjectFactory getFactory()
    {
        return factory;
    }

    /**
     * Readies the factory; call it before getObject.
     */
    public synchronized void init()
    {
        objects = new HashMap<Class<?>, Object>();
    }

    /**
     * @param iface a service interface
     * @return the object that serves it
     */
    public synchronized <T> T getObject(Class<T> iface)
    {
        Object obj = objects.get(iface);
        if (obj == null)
        {
            obj = createObject(iface);
            objects.put(iface, obj);
        }
        return iface.cast(obj);
    }

    /**
     * Makes the object that serves the interface.
     */
    protected abstract Object createObject(Class<?> iface);
}
