package com.pelsavia.infr.admin;

import com.pelsavia.PhoenixException;
import com.pelsavia.common.BootstrapHome;
import com.pelsavia.common.PasswordCodec;

import java.io.File;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Where the configurations are kept: the JDBC URL and account of the
 * database, the public group id, the name of the configuration in use and
 * the log folder. Either given, or read when first needed from the bootstrap
 * file BREBootStrap.xml in the product's home folder (the document that
 * admintool/blob/bootstrap.xsl makes; its password is in PasswordCodec form).
 */
public class MetaCfg
{
    static final String BOOTSTRAP_FILE = "BREBootStrap.xml";

    private File bootstrapFile;
    private String url;
    private String userName;
    private String password;
    private String groupId;
    private String configName;
    private String logDir;

    /**
     * Values from the bootstrap file, read when first asked for.
     */
    public MetaCfg()
    {
        this.bootstrapFile = new File(BootstrapHome.get(), BOOTSTRAP_FILE);
    }

    /**
     * The given values.
     */
    public MetaCfg(String strUrl, String strUser, String strPassword, String strGroupId,
                   String strConfigName, String strLogDir)
    {
        this.url = strUrl;
        this.userName = strUser;
        this.password = strPassword;
        this.groupId = strGroupId;
        this.configName = strConfigName;
        this.logDir = strLogDir;
    }

    public String getMetaJDBCURL() throws PhoenixException
    {
        load();
        return url;
    }

    public String getUserName() throws PhoenixException
    {
        load();
        return userName;
    }

    public String getPassword() throws PhoenixException
    {
        load();
        return password;
    }

    /**
     * @return the public group id, null when the bootstrap file cannot be read
     */
    public String getGroupId()
    {
        try
        {
            load();
        }
        catch (PhoenixException pe)
        {
            return null;
        }
        return groupId;
    }

    /**
     * @return the configuration's name, null when the bootstrap file cannot be read
     */
    public String getConfigName()
    {
        try
        {
            load();
        }
        catch (PhoenixException pe)
        {
            return null;
        }
        return configName;
    }

    private synchronized void load() throws PhoenixException
    {
        if (bootstrapFile == null)
            return;
        try
        {
            Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(bootstrapFile).getDocumentElement();
            url = getText(root, "URL");
            userName = getText(root, "UserName");
            password = PasswordCodec.decode(getText(root, "Password"));
            groupId = getText(root, "PublicGroupId");
            configName = getText(root, "ConfigurationName");
            logDir = getText(root, "LogDir");
        }
        catch (Exception e)
        {
            throw new PhoenixException(e.getMessage(), e);
        }
        bootstrapFile = null;
    }

    private static String getText(Element root, String strTag)
    {
        NodeList nl = root.getElementsByTagName(strTag);
        return (nl.getLength() == 0) ? null : nl.item(0).getTextContent();
    }
}
