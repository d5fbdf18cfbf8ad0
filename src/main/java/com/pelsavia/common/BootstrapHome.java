package com.pelsavia.common;

import java.io.File;

/**
 * The product's home folder, where BREBootStrap.xml is kept: the system
 * property primavera.home, else the folder .primavera under user.home.
 */
public class BootstrapHome
{
    public static final String PROPERTY = "primavera.home";

    public static String get()
    {
        String strHome = System.getProperty(PROPERTY);
        if (strHome == null || strHome.trim().length() == 0)
            strHome = new File(System.getProperty("user.home"), ".primavera").getPath();
        return strHome;
    }
}
