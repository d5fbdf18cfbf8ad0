/*
 * Writes the bootstrap XML that the setup frame builds into the bootstrap home directory, then
 * reports the outcome back to that frame. run() wraps modifyBREBootStrapFile() so the write can
 * run on its own thread. A PhoenixException is shown in an error dialog, and any other exception
 * is printed only when output is enabled. After the write returns or one of those exceptions is
 * caught, progress is set to 100 and writeDefaultConfig receives the success flag. Callers can
 * also use modifyBREBootStrapFile() directly, since it rethrows its own I/O and security failures
 * as PhoenixException.
 */
package com.pelsavia.admintool;

import com.pelsavia.PhoenixException;
import com.pelsavia.common.BootstrapHome;
import com.pelsavia.common.util.IOCloserUtils;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ResourceBundle;

import javax.swing.JOptionPane;

/**
 * Helper class for bootstrap file processing.
 */
class BSHelper implements Runnable
{
    private ResourceBundle bundle;
    private SetupInfoFrame setupFrame;
    private boolean showOutput;
   
    /**
     * Constructor
     * @param sif SetupInfo frame that the progress is reported to
     * @param bundle The languageBundle
     * @param bShowOutput Whether or not to print stack traces
     */
    public BSHelper( SetupInfoFrame sif, final ResourceBundle bundle, boolean bShowOutput)
    {
        this.setupFrame = sif;
        this.bundle = bundle;
        this.showOutput  = bShowOutput;
    }
 
    /**
     * Writes the bootstrap file and reports the result to the setup frame.
     */
    public void run()
    {
        // Stays true unless one of the catches below clears it, and it becomes the flag passed to
        // writeDefaultConfig.
        boolean bResult = true;
        try
        {
            modifyBREBootStrapFile();
        }
        catch (PhoenixException pe)
        {
            JOptionPane.showMessageDialog(setupFrame, pe.getMessage(), bundle.getString("APP_TITLE"), JOptionPane.ERROR_MESSAGE);
            bResult = false;
        }
        
        catch (Exception e)
        {
            if (showOutput)
                e.printStackTrace();
            bResult = false;
        }
        // Both steps run after a failure as well, so the frame is told the work finished either
        // way.
        setupFrame.updateProgress(100);
        setupFrame.writeDefaultConfig(bResult);
    }

    public void modifyBREBootStrapFile()
        throws PhoenixException
    {
        String strBSFile = setupFrame.buildBootstrapXml();
        
        String strPVHome    = BootstrapHome.get();        
        String strBootStrapFileName = null;

        // Adds a separator only when the home path lacks one. For example, "/opt/pv/" becomes
        // "/opt/pv/BREBootStrap.xml", and "/opt/pv" also becomes "/opt/pv/BREBootStrap.xml".
        if ( strPVHome.endsWith (File.separator))
            strBootStrapFileName = strPVHome + "BREBootStrap.xml";
        else
            strBootStrapFileName = strPVHome + File.separator + "BREBootStrap.xml";
        
        FileWriter fw = null;
        try
        {
            // Create PV_HOME if it doesn't exist
            File f = new File(strPVHome);
            // mkdirs also creates missing parent directories. Its result is not checked, so a home
            // that could not be created shows up as the IOException from opening the writer.
            if ( !f.exists() )
                f.mkdirs();
            
            fw = new FileWriter(strBootStrapFileName);
            fw.write(strBSFile);
        }
       
        catch (SecurityException se)
        {
            se.printStackTrace();
            PhoenixException ex =
                new PhoenixException(
                    "Error creating Primavera home",se);
            throw ex;
        }
        catch (IOException ioe)
        {
            ioe.printStackTrace();
            PhoenixException ex =
                new PhoenixException(
                    "Error creating bootstrap file",ioe);
            throw ex;
        }        
        finally
        {
            // Runs on success and on both failure paths; fw is still null when the failure came
            // before the writer was opened.
            IOCloserUtils.close(fw);
        }


    }
}
