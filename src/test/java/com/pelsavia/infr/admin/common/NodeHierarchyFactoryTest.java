/*
 * Checks that the configuration text DefaultCfg produces survives a round trip: parsed into an
 * admin node tree, written back as text and parsed again, it gives a tree that describe renders
 * identically. It also checks that neither text holds the plain password, while the password node
 * in the tree still gives it back through a new-leaf child.
 */
package com.pelsavia.infr.admin.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pelsavia.admintool.XmlDocumentFactory;
import com.pelsavia.infr.admin.DefaultCfg;

import org.junit.jupiter.api.Test;

class NodeHierarchyFactoryTest
{
    @Test
    void defaultConfigurationReadsBackAsTheSameTree() throws Exception
    {
        String strXml = new DefaultCfg("jdbc:oracle:thin:@dbhost:1521:PMDB", "pubuser",
                                       "s3cret", "1", "PMDB", "PMDB Database", 0).toXMLString();
        AdminNodeFolder anfFirst = NodeHierarchyFactory.createAdminNode(strXml);
        String strText = XmlDocumentFactory.createTextDocument(anfFirst, true);
        AdminNodeFolder anfSecond = NodeHierarchyFactory.createAdminNode(strText);

        assertEquals(describe(anfFirst), describe(anfSecond));
        assertFalse(strXml.contains("s3cret"));
        assertFalse(strText.contains("s3cret"));
        // The instance folder is the first child of the root's first child, and its fifth child
        // (index 4) is the password folder.
        AdminNodeFolder anfInstance = (AdminNodeFolder) ((AdminNodeFolder) anfSecond.getChildAt(0)).getChildAt(0);
        AdminNodeFolder anfPassword = (AdminNodeFolder) anfInstance.getChildAt(4);
        assertEquals("Password", anfPassword.getActualValue());
        assertTrue(anfPassword.getLeafChild() instanceof AdminNodeNewLeaf);
        // Neither text contains the password, yet getValueOnly returns it in plain form.
        assertEquals("s3cret", anfPassword.getValueOnly());
        assertEquals("PMDB", ((AdminNodeFolder) anfInstance.getChildAt(0)).getValueOnly());
    }

    /**
     * Renders a node and, recursively, all its children in order as one nested string, so two
     * trees compare equal only when classes, values, folder attributes and order all match.
     */
    private static String describe(AdminNode an)
    {
        StringBuilder sb = new StringBuilder();
        sb.append(an.getClass().getSimpleName()).append('(').append(an.getActualValue())
            .append(' ').append(an.isFolder() ? an.getAttributes() : "");
        if (an instanceof AdminNodeFolder)
        {
            AdminNodeFolder anf = (AdminNodeFolder) an;
            for (int i = 0; i < anf.getChildCount(); i++)
            {
                sb.append(describe(anf.getChildAt(i)));
            }
        }
        return sb.append(')').toString();
    }
}
