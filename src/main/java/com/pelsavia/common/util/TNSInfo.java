package com.pelsavia.common.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Host and port of an Oracle net service name, looked up in tnsnames.ora.
 * The file is taken from the folder the system property oracle.net.tns_admin
 * names, else from $TNS_ADMIN, else from $ORACLE_HOME/network/admin. Host and
 * port are null when there is no such file or no such name in it.
 */
public class TNSInfo
{
    private String strHost;
    private String strPort;

    /**
     * Looks the alias up; case does not matter, as for Oracle.
     */
    public TNSInfo(String alias)
    {
        File fTns = getTNSFile();
        if (fTns == null || !fTns.isFile())
            return;
        Reader reader = null;
        try
        {
            reader = new InputStreamReader(new FileInputStream(fTns), StandardCharsets.ISO_8859_1);
            StringBuilder sbFile = new StringBuilder();
            char[] acBuffer = new char[4096];
            int iRead;
            while ((iRead = reader.read(acBuffer)) != -1)
                sbFile.append(acBuffer, 0, iRead);
            String strEntry = findEntry(sbFile.toString(), alias.trim());
            if (strEntry != null)
            {
                strHost = getValue(strEntry, "HOST");
                strPort = getValue(strEntry, "PORT");
            }
        }
        catch (IOException ioe)
        {
            // an unreadable file holds no names
        }
        finally
        {
            IOCloserUtils.close(reader);
        }
    }

    public String getTNSHost()
    {
        return strHost;
    }

    public String getTNSPort()
    {
        return strPort;
    }

    private static File getTNSFile()
    {
        String strDir = System.getProperty("oracle.net.tns_admin");
        if (strDir == null)
            strDir = System.getenv("TNS_ADMIN");
        if (strDir == null)
        {
            String strHome = System.getenv("ORACLE_HOME");
            if (strHome == null)
                return null;
            strDir = new File(new File(strHome, "network"), "admin").getPath();
        }
        return new File(strDir, "tnsnames.ora");
    }

    /**
     * Returns the description of the alias: the text after "names =" up to
     * the parenthesis that closes it, or null.
     */
    private static String findEntry(String strFile, String strAlias)
    {
        String strText = strFile.replaceAll("#[^\\r\\n]*", "");
        int iDepth = 0;
        int iStart = 0;
        String strNames = null;
        for (int i = 0; i < strText.length(); i++)
        {
            char c = strText.charAt(i);
            if (c == '(')
                iDepth++;
            else if (c == ')')
            {
                iDepth--;
                if (iDepth == 0 && strNames != null)
                {
                    for (String strName : strNames.split(","))
                    {
                        if (strName.trim().equalsIgnoreCase(strAlias))
                            return strText.substring(iStart, i + 1);
                    }
                    strNames = null;
                    iStart = i + 1;
                }
            }
            else if (c == '=' && iDepth == 0)
            {
                strNames = strText.substring(iStart, i);
                iStart = i + 1;
            }
        }
        return null;
    }

    private static String getValue(String strEntry, String strKey)
    {
        Matcher m = Pattern.compile("\\(\\s*" + strKey + "\\s*=\\s*([^)\\s]+)\\s*\\)", Pattern.CASE_INSENSITIVE)
            .matcher(strEntry);
        return m.find() ? m.group(1) : null;
    }
}
