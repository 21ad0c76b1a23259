/*
 * Checked exception that always carries the message passed to its only constructor.
 */
package com.symbol.tool.xmlparser;

public class XmlManagerException extends Exception {

    private static final long serialVersionUID = 1L;
    
    public XmlManagerException(String s) {
          super(s);
    }

}
