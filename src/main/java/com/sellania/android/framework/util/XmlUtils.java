/*
 * Reads and searches DOM trees and writes a Document to a file. The getAttribute overloads return
 * an attribute value or a fallback. findElement and findFirstChildId walk the tree depth-first and
 * match an id attribute or a tag name without regard to case. write2Xml serializes a whole
 * Document through a Transformer with no stylesheet.
 */
package com.sellania.android.framework.util;

import java.io.File;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Xml工具
 *
 */
public class XmlUtils {

    /**
     * Returns null when the node is null, has no attribute map, or lacks the key.
     */
    public static String getAttribute(Node node, String key) {
        String value =  null;
        if (node != null) {
            NamedNodeMap nnm = node.getAttributes();
            if (nnm != null) {
                Node item = node.getAttributes().getNamedItem(key);
                if (item != null){
                    value = item.getNodeValue();
                }
            }
        }
        return value;
    }

    /**
     * Same lookup, but defValue replaces null in every missing case; an attribute present with an
     * empty value still returns the empty string.
     */
    public static String getAttribute(Node node, String key, String defValue) {
        String value = defValue;
        if (node != null) {
            NamedNodeMap nnm = node.getAttributes();
            if (nnm != null) {
                Node item = node.getAttributes().getNamedItem(key);
                if (item != null){
                    value = item.getNodeValue();
                }
            }
        }
        return value;
    }

    public static String getNodeName(Node node) {
        // A null node gives an empty string, not null.
        String value = "";
        if (node != null) {
            value = node.getNodeName();
        }
        return value;
    }

    /**
     * Pre-order depth-first search: the node itself is checked first, then each element child
     * before its descendants, so the first match in document order wins.
     */
    public static Node findElement(Node node, String id) {
        Node retNode = null;
        // The node must not be null, because getChildNodes is called before any check.
        NodeList nodelist = node.getChildNodes();

        // With id "", a node that has no id attribute matches, because its default is empty.
        String componentId = getAttribute(node, "id", "");

        if (componentId.equalsIgnoreCase(id))
            return node;

        for (int i = 0; i < nodelist.getLength(); i++) {
            Node childNode = nodelist.item(i);
            // Only element children are tested and searched, so text and comment nodes are
            // skipped.
            if (childNode.getNodeType() == Node.ELEMENT_NODE) {
                if (getAttribute(childNode, "id", "").equalsIgnoreCase(id))
                    return childNode;

                retNode = findElement(childNode, id);
                if (retNode != null)
                    return retNode;
            }
        }
        return null;

    }

    /**
     * Returns the id of the first node whose tag equals tag without regard to case, starting with
     * the node itself; "" if that node has no id, null if nothing matches.
     */
    public static String findFirstChildId(Node node, String tag) {
        NodeList nodelist = node.getChildNodes();

        String tagName = node.getNodeName();

        if (tagName.equalsIgnoreCase(tag))
            return getAttribute(node, "id", "");

        for (int i = 0; i < nodelist.getLength(); i++) {
            Node childNode = nodelist.item(i);
            tagName = childNode.getNodeName();

            // Unlike in findElement, every child's tag is tested, not just element children, but
            // only elements are searched deeper.
            if (tagName.equalsIgnoreCase(tag))
                return getAttribute(childNode, "id", "");

            String result = null;
            if (childNode.getNodeType() == Node.ELEMENT_NODE) {
                result = findFirstChildId(childNode, tag);
                if (result != null)
                    return result;
            }
        }

        return null;

    }

    public static boolean write2Xml(Document document, File file) {
        boolean result = false;
        TransformerFactory transformerFactory = TransformerFactory.newInstance();
        try {
            // A transformer with no stylesheet copies the DOM unchanged to the file.
            Transformer transformer = transformerFactory.newTransformer();
            DOMSource domSource = new DOMSource(document);
            StreamResult xmlResult = new StreamResult(file);
            transformer.transform(domSource, xmlResult);
            // False covers configuration and transform failures, and both are only printed.
            result = true;
        } catch (TransformerConfigurationException e) {
            e.printStackTrace();
        } catch (TransformerException e) {
            e.printStackTrace();
        }
        return result;
    }

}
