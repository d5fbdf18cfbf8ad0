package com.pelsavia.common.util;

import java.io.Closeable;
import java.io.IOException;

/**
 * Closes streams, readers and writers quietly.
 */
public class IOCloserUtils
{
    /**
     * Closes the given object; null is allowed and errors are ignored.
     */
    public static void close(Closeable c)
    {
        if (c == null)
            return;
        try
        {
            c.close();
        }
        catch (IOException ioe)
        {
            // nothing more can be done with it
        }
    }
}
