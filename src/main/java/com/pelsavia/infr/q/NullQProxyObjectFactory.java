package com.pelsavia.infr.q;

import com.pelsavia.bre.Application;

/**
 * The factory of a program that runs its services itself: it hands out the
 * objects the Application created, with no proxy in between.
 */
public class NullQProxyObjectFactory extends QProxyObjectFactory
{
    private final boolean applicationStarted;
    private Application application;

    /**
     * @param bApplicationStarted true when the Application has been started
     *            already; otherwise init starts it
     */
    public NullQProxyObjectFactory(boolean bApplicationStarted)
    {
        this.applicationStarted = bApplicationStarted;
    }

    @Override
    public synchronized void init()
    {
        super.init();
        application = Application.getInstance();
        if (!applicationStarted)
            application.start();
    }

    @Override
    protected Object createObject(Class<?> iface)
    {
        return application.getService(iface);
    }
}
