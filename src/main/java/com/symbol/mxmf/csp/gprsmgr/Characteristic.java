/*
 * Base class for every GprsMgr node. It keeps the lists of accepted parameter and query names, the
 * shared status codes and the last error text. The default handlers succeed without doing
 * anything, so subclasses override only what they support.
 */
package com.symbol.mxmf.csp.gprsmgr;

import android.content.pm.PackageManager;

import com.symbol.tool.xmlparser.XmlDoc;

import java.util.ArrayList;

public class Characteristic {

    /**
     * Subclasses switch on the index of a name in these lists, so the order in which names are
     * added is meaningful.
     */
    public ArrayList<String> validParmNamesList = new ArrayList<String>();
    public ArrayList<String> validQueryNamesList = new ArrayList<String>();
    public static final String DSD_VERSION = "6.1";
    /**
     * Status codes returned by the handlers: SUCCESS is 0, ERROR is -1 and EXCEPTION is 1.
     */
    public static int SUCCESS = 0;
    public static int ERROR = -1;
    public static int EXCEPTION = 1;
    public String lastError = "ERR_SUCCESS";/** Description of the error    */

    /**
     * Appends the names in array order. On a fresh list, each name's list index therefore equals
     * its array index.
     */
    public void initializeParameterNames(String[] list)
    {
        for (int i=0; i<list.length; i++) {
            validParmNamesList.add(list[i]);
        }
    }

    public void initializeQueryNames(String[] list)
    {
        for (int i=0; i<list.length; i++) {
            validQueryNamesList.add(list[i]);
        }
    }
    public String getLastError() {
        return lastError;
    }

    public int handleParameter(String parmName, String parmValue, XmlDoc doc) throws Exception {
        return Characteristic.SUCCESS;
    }

    public int handleQuery(String parmName, XmlDoc doc) throws PackageManager.NameNotFoundException {
        return Characteristic.SUCCESS;
    }

    public void commit() {
    }

    /**
     * Returning null means this node has no sub-characteristics.
     */
    public Characteristic createSubCharacteristic(String identifier) {
        return null;
    }
}
