package com.pelsavia.infr.events;

import com.pelsavia.enm.JobType;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Reads and writes the EventingConfig setting, an XML text of this form:
 * <pre>
 * &lt;EventConfig&gt;
 *   &lt;BusinessObjects&gt;
 *     &lt;BusinessObject name="Project" create="true" update="false"/&gt; ...
 *   &lt;/BusinessObjects&gt;
 *   &lt;Processes&gt;
 *     &lt;Process name="SCHEDULE" enabled="true"/&gt; ...
 *   &lt;/Processes&gt;
 * &lt;/EventConfig&gt;
 * </pre>
 */
public class EventConfigParser
{
    private static final String BUSINESS_OBJECT = "BusinessObject";
    private static final String PROCESS = "Process";

    /**
     * Reads the setting; a null or blank one has no event enabled.
     *
     * @throws IllegalArgumentException when the text is not well-formed XML
     */
    public static EventConfig getEventConfig(String xml)
    {
        EventConfig config = new EventConfig();
        if (xml == null || xml.trim().length() == 0)
            return config;

        Document doc;
        try
        {
            doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new InputSource(new StringReader(xml)));
        }
        catch (Exception e)
        {
            throw new IllegalArgumentException("Bad eventing configuration: " + e.getMessage(), e);
        }

        NodeList nl = doc.getElementsByTagName(BUSINESS_OBJECT);
        for (int i = 0; i < nl.getLength(); i++)
        {
            Element el = (Element)nl.item(i);
            String strName = el.getAttribute("name");
            config.setBOCreateEnabled(strName, Boolean.parseBoolean(el.getAttribute("create")));
            config.setBOUpdateEnabled(strName, Boolean.parseBoolean(el.getAttribute("update")));
        }
        nl = doc.getElementsByTagName(PROCESS);
        for (int i = 0; i < nl.getLength(); i++)
        {
            Element el = (Element)nl.item(i);
            config.setProcessEventEnabled(JobType.valueOf(el.getAttribute("name")),
                Boolean.parseBoolean(el.getAttribute("enabled")));
        }
        return config;
    }

    /**
     * Writes the setting, every business object and process with its flags.
     */
    public static String toXMLString(EventConfig config)
    {
        StringBuilder sb = new StringBuilder("<EventConfig><BusinessObjects>");
        for (String strBO : EventConfig.BO_EVENTS)
        {
            sb.append('<').append(BUSINESS_OBJECT).append(" name=\"").append(strBO)
                .append("\" create=\"").append(config.isBOCreateEnabled(strBO))
                .append("\" update=\"").append(config.isBOUpdateEnabled(strBO)).append("\"/>");
        }
        sb.append("</BusinessObjects><Processes>");
        for (JobType jt : EventConfig.PROCESS_EVENTS)
        {
            sb.append('<').append(PROCESS).append(" name=\"").append(jt.name())
                .append("\" enabled=\"").append(config.isProcessEventEnabled(jt)).append("\"/>");
        }
        sb.append("</Processes></EventConfig>");
        return sb.toString();
    }
}
