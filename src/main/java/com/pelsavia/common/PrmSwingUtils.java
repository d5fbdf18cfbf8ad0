package com.pelsavia.common;

import java.awt.Dimension;

import javax.swing.JComponent;

/**
 * Swing helpers shared by the product's dialogs.
 */
public class PrmSwingUtils
{
    /**
     * Gives every component the same preferred size, the largest preferred
     * width and height among them, so that rows of labels or buttons line up.
     * The maximum size is set the same, as box layouts size by it.
     */
    public static void sizeUniformly(JComponent[] comps)
    {
        int iWidth = 0;
        int iHeight = 0;
        for (JComponent comp : comps)
        {
            Dimension d = comp.getPreferredSize();
            iWidth = Math.max(iWidth, d.width);
            iHeight = Math.max(iHeight, d.height);
        }
        for (JComponent comp : comps)
        {
            comp.setPreferredSize(new Dimension(iWidth, iHeight));
            comp.setMaximumSize(new Dimension(iWidth, iHeight));
        }
    }
}
