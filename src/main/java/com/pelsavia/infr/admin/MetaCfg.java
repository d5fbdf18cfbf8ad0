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
 * database. Either given (with the public group id, the name of the
 * configuration in use and the log folder, which the bootstrap file also
 * holds but access does not need), or read when first needed from the bootstrap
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
