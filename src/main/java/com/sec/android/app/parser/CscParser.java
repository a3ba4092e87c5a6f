/*
 * Loads an XML configuration file with the DOM parser, looks up values by dot-separated element
 * paths, and picks which customer configuration file to load. The constructor parses the file once
 * and keeps its document element in mRoot. If the file is missing or parsing fails, mRoot stays
 * null and any non-empty path lookup returns null. search(String) walks the path one name at a
 * time, each step taking the first direct child with that node name, and get returns the text of
 * the found node's first child.
 */
package com.sec.android.app.parser;

import android.os.SemSystemProperties;
import android.text.TextUtils;

import com.samsung.android.util.SemLog;

import java.io.File;
import java.io.IOException;
import java.util.StringTokenizer;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class CscParser {
	private static final String TAG = "CscParser";
	private static final String OMC_PATH  = "persist.sys.omc_path";
    private Node mRoot;

    /**
     * Exceptions are printed and swallowed, so callers only see a failed parse as lookups
     * returning null.
     */
    public CscParser(String fileName) {
        try {
            update(fileName);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void update(String fileName) throws ParserConfigurationException, SAXException, IOException {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        DocumentBuilder builder = factory.newDocumentBuilder();
        Document doc;

        File file = new File(fileName);
        if(file.exists())
        {
            doc = builder.parse(file);
            mRoot = doc.getDocumentElement();
        }
        else
        {
            SemLog.secE(TAG, "update(" + fileName + "): file not exist");
        }
    }

    public String get(String path) {
        Node node = search(path);

        // Null when the node is missing or has no children; for <A>5</A> the first child is the
        // text node, so the result is "5".
        return node != null && node.getFirstChild() != null ? node.getFirstChild().getNodeValue() : null;
    }

    /**
     * Segments start below the root element, so "A.B" finds child A of the root and then child B
     * of A; a path with no segments, such as "" or ".", returns the root itself.
     */
    public Node search(String path) {
        Node node;

        if (path == null)
            return null;

        node = mRoot;
        StringTokenizer tokenizer = new StringTokenizer(path, ".");
        while (tokenizer.hasMoreTokens()) {
            String token = tokenizer.nextToken();

            if (node == null) return null;

            node = search(node, token);
        }

        return node;
    }

    public Node search(Node parent, String name) {
        if (parent == null)
            return null;

        NodeList children = parent.getChildNodes();
        if (children == null)
            return null;

        int n = children.getLength();
        for (int i = 0; i < n; i++) {
            Node node = children.item(i);
            if (node.getNodeName().equals(name))
                return node;
        }

        return null;
    }
    
    /**
     * Uses the directory in the OMC path system property, or /system/csc when that property is
     * empty, and within it prefers customer.xml over others.xml; returns null when neither file
     * exists.
     */
    public static String getCscFilePath()
    {
    	String cscFilePath;    	
        String omcPath = SemSystemProperties.get(OMC_PATH);

        if (!TextUtils.isEmpty(omcPath)) {
        	cscFilePath = omcPath + "/customer.xml";
    	} else {
    		cscFilePath = "/system/csc/customer.xml";
    	}
        
        SemLog.secD(TAG, "cscFilePath(customer.xml) = " + cscFilePath);
        
        File filesystem_file = new File(cscFilePath);       // use customer.xml if it exists, otherwise fall back to others.xml
        
        if (!filesystem_file.exists()){
        	if (!TextUtils.isEmpty(omcPath)) {
        		cscFilePath = omcPath + "/others.xml";
        	} else {
        		cscFilePath = "/system/csc/others.xml";
        	}
        	
        	SemLog.secD(TAG, "cscFilePath(others.xml) = " + cscFilePath);
        	
            filesystem_file = new File(cscFilePath);        // others.xml - null if it does not exist either
            
            if(filesystem_file.exists()) {
            	return cscFilePath;
            } else {
            	cscFilePath = null;
            }
        }

        return cscFilePath;
    }
}
