package com.pelsavia.bre;

import com.pelsavia.common.util.IOCloserUtils;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * The services of the running program. A configuration resource names each
 * service interface and the class that implements it; init loads those
 * classes and start creates one object of each.
 */
public class Application
{
    private static Application instance;

    private final Map<Class<?>, Class<?>> implementations;
    private final Map<Class<?>, Object> services = new HashMap<Class<?>, Object>();

    private Application(Map<Class<?>, Class<?>> implementations)
    {
        this.implementations = implementations;
    }

    /**
     * Reads the configuration resource, whose service elements name an
     * interface and an implementation, and loads the classes it names.
     *
     * @param strResource the class path resource, e.g. /com/pelsavia/admintool/adminconf.xml
     * @throws ClassNotFoundException when a class or the resource itself cannot be loaded
     */
    public static void init(String strResource) throws ClassNotFoundException
    {
        InputStream in = Application.class.getResourceAsStream(strResource);
        if (in == null)
            throw new ClassNotFoundException("Application configuration not found: " + strResource);
        Document doc;
        try
        {
            doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
        }
        catch (IOException ioe)
        {
            throw new ClassNotFoundException("Unable to read " + strResource, ioe);
        }
        catch (SAXException se)
        {
            throw new ClassNotFoundException("Unable to read " + strResource, se);
        }
        catch (ParserConfigurationException pce)
        {
            throw new ClassNotFoundException("Unable to read " + strResource, pce);
        }
        finally
        {
            IOCloserUtils.close(in);
        }

        Map<Class<?>, Class<?>> impls = new HashMap<Class<?>, Class<?>>();
        NodeList nlServices = doc.getElementsByTagName("service");
        for (int i = 0; i < nlServices.getLength(); i++)
        {
            Element service = (Element) nlServices.item(i);
            impls.put(Class.forName(service.getAttribute("interface")),
                      Class.forName(service.getAttribute("implementation")));
        }
        instance = new Application(impls);
    }

    /**
     * @return the application that init made
     */
    public static Application getInstance()
    {
        return instance;
    }

    /**
     * Creates the implementation of each service.
     */
    public synchronized void start()
    {
        for (Map.Entry<Class<?>, Class<?>> entry : implementations.entrySet())
        {
            try
            {
                services.put(entry.getKey(), entry.getValue().getDeclaredConstructor().newInstance());
            }
            catch (NoSuchMethodException nsme)
            {
                throw new IllegalStateException("Unable to create " + entry.getValue().getName(), nsme);
            }
            catch (InstantiationException ie)
            {
                throw new IllegalStateException("Unable to create " + entry.getValue().getName(), ie);
            }
            catch (IllegalAccessException iae)
            {
                throw new IllegalStateException("Unable to create " + entry.getValue().getName(), iae);
            }
            catch (InvocationTargetException ite)
            {
                throw new IllegalStateException("Unable to create " + entry.getValue().getName(), ite);
            }
        }
    }

    /**
     * @param iface a service interface
     * @return the object start created for it, or null when there is none
     */
    public synchronized <T> T getService(Class<T> iface)
    {
        return iface.cast(services.get(iface));
    }
}
