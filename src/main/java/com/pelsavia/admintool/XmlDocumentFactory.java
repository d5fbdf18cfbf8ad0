/*
 * Serializes a tree of admin nodes into XML text, recursing from the given node. Each folder
 * becomes an element named by its actual value, with attributes taken from its attribute map.
 * Child folders become nested elements, and an element's text comes from its first leaf child.
 * Password leaves are written either encrypted or masked with asterisks.
 */
package com.pelsavia.admintool;

import com.pelsavia.PhoenixException;
import com.pelsavia.common.PasswordCipher;
import com.pelsavia.infr.admin.common.AdminNode;
import com.pelsavia.infr.admin.common.AdminNodeEventingConfigLeaf;
import com.pelsavia.infr.admin.common.AdminNodeFolder;
import com.pelsavia.infr.admin.common.AdminNodeNewLeaf;

import java.util.Iterator;
import java.util.Map;

public class XmlDocumentFactory
{
  public static String createTextDocument(AdminNode an, boolean bEncryptPassword)
  {
    StringBuilder sb = new StringBuilder();
    appendNode(sb, an, bEncryptPassword);
    return sb.toString();
  }
  
  /**
   * The node is cast to AdminNodeFolder, so it must be a folder. A newline is written before every
   * start tag.
   */
  private static void appendNode(StringBuilder sb, AdminNode an, boolean bEncryptPassword)
  {
    sb.append('\n');
    sb.append('<').append(an.getActualValue()).append(attributesString(an)).append('>');
    int iNumChildren = ((AdminNodeFolder)an).getChildCount();
    for (int i = 0; i < iNumChildren; i++)
    {
      AdminNode anChild = ((AdminNodeFolder)an).getChildAt(i);
      // Folder children are recursed into and the loop continues; the first leaf ends the loop, so
      // any children after it are not written.
      if (anChild.isFolder())
      {
        appendNode(sb, anChild, bEncryptPassword);
        continue;
      }
      else if (anChild instanceof AdminNodeEventingConfigLeaf)
      {
        // Eventing configuration values go into CDATA without escaping.
        sb.append("<![CDATA[").append(anChild.getActualValue()).append("]]>");
      }
      else if (anChild instanceof AdminNodeNewLeaf)
      {
        String strPass = "";
        // Password leaves are either encrypted or replaced by one asterisk per character, so "abc"
        // becomes "***". If encryption fails, the stack trace is printed and an empty CDATA
        // section is written.
        if (bEncryptPassword)
        {
          try
          {
            strPass = PasswordCipher.encrypt(anChild.getUserReadableValue());
          }
          catch (PhoenixException pe)
          {
            pe.printStackTrace();
          }        
        }
        else
        {
          int iLen = anChild.getUserReadableValue().length();
          StringBuilder sbp = new StringBuilder(iLen);
          for (int j = 0; j < iLen; j++)
            sbp.append('*');
          strPass = sbp.toString();
        }
        sb.append("<![CDATA[").append(strPass).append("]]>");
      }
      else
        sb.append(StringUtil.escapeXml(anChild.getActualValue()));
      // A leaf node carries the element's only value
      break;
    }
    sb.append('<').append('/').append(an.getActualValue()).append('>');
  }

  
  /**
   * Each attribute is written as key="value" in the map's iteration order. The value is
   * XML-escaped and its quotes become &quot;, while the key is written as it is. A null or empty
   * map gives an empty string.
   */
  private static String attributesString(AdminNode an)
  {
    Map<String, String> hm = an.getAttributes();
    if ((hm == null) || hm.isEmpty())
      return "";
    StringBuilder sb = new StringBuilder();
    Iterator<Map.Entry<String, String>> it = hm.entrySet().iterator();
    String strKey, strValue;
    while (it.hasNext())
    {
      Map.Entry<String, String> entry = it.next();
      strKey = entry.getKey();
      strValue = entry.getValue();
      sb.append(' ').append(strKey).append("=\"")
        .append(StringUtil.escapeXml(strValue).replace("\"", "&quot;")).append('"');
    }
    return sb.toString();
  }
}
