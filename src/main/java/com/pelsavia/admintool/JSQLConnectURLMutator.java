package com.pelsavia.admintool;

import com.pelsavia.common.db.DatabaseURLBuilder;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Rewrites the URLs of an old configuration that use the JSQLConnect SQL Server
 * driver (jdbc:JSQLConnect://host[:port]/database=name[/...]) into URLs of the
 * SQL Server driver in use now.
 */
public class JSQLConnectURLMutator implements ConfigMutator
{
    private static final Pattern JSQLCONNECT_URL =
        Pattern.compile("jdbc:JSQLConnect://([^:/]+)(?::(\\d+))?/database=([^/]+)(?:/.*)?");

    private static final String DEFAULT_PORT = "1433";

    public void mutate(Document config)
    {
        NodeList nlURLs = config.getElementsByTagName("URL");
        for (int i = 0; i < nlURLs.getLength(); i++)
        {
            Element elURL = (Element)nlURLs.item(i);
            Matcher m = JSQLCONNECT_URL.matcher(elURL.getTextContent().trim());
            if (m.matches())
            {
                String strPort = (m.group(2) != null) ? m.group(2) : DEFAULT_PORT;
                elURL.setTextContent(DatabaseURLBuilder.getSqlServerURL(m.group(1), strPort, m.group(3), false));
            }
        }
    }
}
