package com.pelsavia.infr.admin;

import com.pelsavia.infr.q.QProxyObjectFactory;

/**
 * Gives the BREAdministrator of the running program, local or on a server,
 * as the current QProxyObjectFactory serves it.
 */
public class BREAdministratorFactory
{
    public static BREAdministrator getBREAdministrator()
    {
        return QProxyObjectFactory.getFactory().getObject(BREAdministrator.class);
    }
}
