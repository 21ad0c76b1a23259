/*
 * Checked exception with an optional message, which callers must declare or catch.
 */
package com.symbol.tool.xmlparser;

public class BadNodeException extends Exception{
	private static final long serialVersionUID = 1L;
	public BadNodeException(){super();}
    public BadNodeException(String message) { super(message); }

}
