/*
 * Runs JSQLConnectURLMutator over a small parsed DOM holding three URL elements and checks each
 * element's text afterwards, which shows that the mutator edits the document in place.
 */
package com.pelsavia.admintool;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

class JSQLConnectURLMutatorTest
{
    @Test
    void rewritesJSQLConnectUrlsAndLeavesOthers() throws Exception
    {
        // Two JSQLConnect URLs, one with a port and a trailing user segment and one with neither,
        // then an Oracle URL of another driver.
        String xml = "<MyPrimavera><URL>jdbc:JSQLConnect://dbhost:1500/database=pmdb/user=x</URL>"
            + "<URL>jdbc:JSQLConnect://other/database=wf</URL>"
            + "<URL>jdbc:oracle:thin:@db1:1521:ORCL</URL></MyPrimavera>";
        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
            .parse(new InputSource(new StringReader(xml)));

        new JSQLConnectURLMutator().mutate(doc);

        NodeList urls = doc.getElementsByTagName("URL");
        // The host and port 1500 are kept, database=pmdb becomes ;databaseName=pmdb, and the
        // /user=x segment is dropped.
        assertEquals("jdbc:sqlserver://dbhost:1500;databaseName=pmdb", urls.item(0).getTextContent());
        // With no port in the source URL, the result gets 1433.
        assertEquals("jdbc:sqlserver://other:1433;databaseName=wf", urls.item(1).getTextContent());
        assertEquals("jdbc:oracle:thin:@db1:1521:ORCL", urls.item(2).getTextContent());
    }
}
