/*
 * Upgrades a stored configuration to version 7.0. upgrade(String) reads the named configuration
 * through a CfgAccessMgr, parses it, and passes the document to upgrade(Document). It then stamps
 * the root with version "7.0", serializes the document and stores it back under that version.
 * upgrade(Document) parses the configuration schema, runs XSDEnforcer over the document, then
 * applies every registered mutator. Mutators must therefore be added before either upgrade method
 * is called.
 */
package com.pelsavia.admintool;

import com.pelsavia.common.util.IOCloserUtils;
import com.pelsavia.common.util.XSDEnforcer;
import com.pelsavia.infr.admin.AdminSchema;
import com.pelsavia.infr.admin.CfgAccessMgr;
import com.pelsavia.infr.admin.MetaCfg;

import java.io.InputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.HashSet;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;

public class ConfigUpgrader {

	/**
	 * A HashSet keeps one entry per mutator object, but the order in which mutators run is
	 * unspecified.
	 */
	Set<ConfigMutator> configMutators = new HashSet<ConfigMutator>();
	
	public void addConfigMutator(ConfigMutator mutator)
	{
		configMutators.add(mutator);
	}
	
    public boolean upgrade(String configurationName)
    {
        try {
            MetaCfg         metaCfg        = new MetaCfg();
            CfgAccessMgr    cam            = new CfgAccessMgr(metaCfg);
    	
            String config = cam.readConfig(configurationName);
            
        	DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        	dbf.setCoalescing(true);
        	// stored configurations must not pull in external entities
        	dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
        	dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        	DocumentBuilder db = dbf.newDocumentBuilder();
        	
        	Document xml = db.parse(new InputSource(new StringReader(config)));
        	
        	upgrade(xml);

            TransformerFactory tf = TransformerFactory.newInstance();
            Transformer t = tf.newTransformer();
            
            StringWriter sw = new StringWriter();
            
            xml.getDocumentElement().setAttribute("version", "7.0"); 
            t.transform(new DOMSource(xml), new StreamResult(sw));
            
            cam.updateConfiguration(configurationName, sw.toString(), "7.0");
            return true;
		} catch (Exception e) {
			System.out.println("Failed upgrading configuration: " + configurationName);
			e.printStackTrace();
			return false;
		}
    }
    
	public void upgrade(Document config) throws Exception
	{
        InputStream xsdStream = null;
    	
        try {
        	DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        	dbf.setCoalescing(true);
        	DocumentBuilder db = dbf.newDocumentBuilder();
        	xsdStream = AdminSchema.getCfgSchema(); 
        	Document xsd = db.parse(new InputSource(xsdStream));

            XSDEnforcer enforcer = new XSDEnforcer(config, xsd);
            // Mutators receive the enforcer's document rather than the one passed in.
            config = enforcer.getDocument();
            
            for(ConfigMutator mutator: configMutators)
            {
            	mutator.mutate(config);
            }
        } finally {
           // The schema stream is closed even when parsing, enforcement or a mutator throws.
           IOCloserUtils.close( xsdStream );
        }
	}	
}
