/*
 * Copies XML attribute values onto a Java object by reflection: each attribute name becomes a
 * setter name, and that setter is called with the value as a String.
 */
package com.sellania.android.framework.util;

import java.lang.reflect.Method;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class MethodUtils {

    public static boolean setValue(Node item, Object output) {
        NamedNodeMap nnm = item.getAttributes();
        if (nnm != null) {
            for (int n = 0; n < nnm.getLength(); n++) {
                Node attr = nnm.item(n);
                String attrName = attr.getNodeName();
                String attrValue = attr.getNodeValue();
                try {
                    // Example: attribute "name" gives "setName"; an empty name makes substring
                    // throw, and the catch skips it.
                    String setMethodName = "set"
                            + attrName.substring(0, 1).toUpperCase()
                            + attrName.substring(1);
                    // Only public setters taking exactly one String parameter match; for any other
                    // attribute, getMethod throws and the attribute is skipped.
                    Method setMethodPtr = output.getClass().getMethod(
                            setMethodName,
                            new Class[] { String.class });
                    setMethodPtr.invoke(output, new Object[] { attrValue });
                } catch (Exception e) {
                    // attributes without a matching String setter are skipped
                }
            }
            // True only means the node had an attribute map, not that any setter ran.
            return true;
        }
        // Non-element nodes such as text have no attribute map.
        return false;
    }

    public static boolean setValue(String attrName, String attrValue, Object output) {
        try {
            String setMethodName = "set"
                    + attrName.substring(0, 1).toUpperCase()
                    + attrName.substring(1);
            Method setMethodPtr = output.getClass().getMethod(setMethodName,
                    new Class[] { String.class });
            setMethodPtr.invoke(output, new Object[] { attrValue });
        } catch (Exception e) {
            // False when the setter is missing, not public, or throws when called.
            return false;
        }
        return true;
    }

}
