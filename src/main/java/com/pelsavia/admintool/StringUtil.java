/*
 * Escapes &, < and > for XML text and measures strings by their escaped length, so callers can
 * check a limit before escaping.
 */
package com.pelsavia.admintool;

public class StringUtil
{
  /**
   * Null for either string gives false. Example: "a&" and "<b" count 6 + 5 = 11, which fits an
   * iMaxLength of 11.
   */
  static boolean fitsLength(String strCurrent, String strNew, int iMaxLength)
  {
    if ((strCurrent == null) || (strNew == null))
      return false;
    int iLen = 0;
    char[] curr = strCurrent.toCharArray();
    for (int i = 0; i < curr.length; i++)
      iLen += escapedLength(curr[i]);
    char[] newstr = strNew.toCharArray();
    for (int i = 0; i < newstr.length; i++)
      iLen += escapedLength(newstr[i]);
    return (iLen <= iMaxLength);
  }
  
  /**
   * Each count equals the length of the text escapeXml emits for that character.
   */
  static int escapedLength(char c)
  {
    if (c == '&')
      return 5;
    else if (c == '<')
      return 4;
    else if (c == '>')
      return 4;
    else
      return 1;
  }
  
  static String escapeXml(String strOld)
  {
    if (strOld == null)
      return null;
    
    StringBuilder sbx = new StringBuilder(32);
    char[] xml = strOld.toCharArray();
    for (int j = 0; j < xml.length; j++)
    {
      char c = xml[j];
      if (c == '&')
        sbx.append("&amp;");
      else if (c == '<')
        sbx.append("&lt;");
      else if (c == '>')
        sbx.append("&gt;");
      else
        sbx.append(c);
    }
    return sbx.toString();
  }
  
}
