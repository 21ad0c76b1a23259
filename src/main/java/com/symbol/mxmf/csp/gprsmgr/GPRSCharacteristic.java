/*
 * Validates the GprsAction and GprsCarrier parameters and turns their codes into the static action
 * and carrier values, and answers a Version query. A GprsAction of "3" deletes every APN right
 * away, while handling the parameter. The other actions and the carrier value only record a
 * choice, which the details characteristics read later. Errors are reported as ERROR with XML in
 * lastError.
 */
package com.symbol.mxmf.csp.gprsmgr;

import android.content.Context;
import android.content.pm.PackageManager;

import com.symbol.tool.xmlparser.XmlDoc;
import com.symbol.tool.xmlparser.XmlHelper;

import java.util.Locale;

/**
 * Top-level GprsMgr node. It records the chosen action and carrier in public static fields, which
 * the details characteristics read; each new instance, one per request, resets them.
 */
public class GPRSCharacteristic extends Characteristic {
    public static String GPRS = "GprsMgr";
    /*Exposing  GPRS and CARRIER SETTING as Public */
    public static int GPRS_ACTION = 0;
    /**
     * Values stored in GPRS_ACTION; 0, set by the constructor, means no action was given.
     */
    public static int ADD_REPLACE_APN = 1;
    public static int DELETE_APN = 2;
    public static int DELETE_ALL_APN = 3;
    
    /*Exposing Carrier Settings as Public*/
    public static int GPRS_CARRIER = 0;
    /**
     * Values stored in GPRS_CARRIER. They are one higher than the numeric codes accepted by
     * GprsCarrier, so "0" is stored as CUSTOM (1) and "2" as T_MOBILE (3); 0 means no carrier was
     * given.
     */
    public static int CUSTOM = 1;
    public static int ATT = 2;
    public static int T_MOBILE = 3;
    
    private int returnVal = GPRSCharacteristic.SUCCESS;
    private Context context;
    private String[] validParmNames = {"GPRSACTION", "GPRSCARRIER"};
    /**
     * The only query supported; its answer is returned through lastError.
     */
    private String[] validQueryNames = {"VERSION"};

    public static int NetworkAction;
    ApnOperation mApnOperation;
    public GPRSCharacteristic(Context appContext){
        initializeParameterNames(validParmNames);
        initializeQueryNames(validQueryNames);
        context = appContext;
        // A document that leaves out GprsAction or GprsCarrier does not take an earlier one's.
        GPRS_ACTION = 0;
        GPRS_CARRIER = 0;
    }

    public int handleParameter(String parmName, String parmValue, XmlDoc doc) throws Exception {
        lastError = "ERR_SUCCESS"; 
        String[] returnKeyNameArray = new String[1]; 
        String[] returnValueArray = new String[1]; 
        String[] returnerror = new String[1];
        
        // Names are upper-cased with Locale.ROOT, so the matching ignores case and does not depend
        // on the device locale.
        if (validParmNamesList.contains(parmName.toUpperCase(Locale.ROOT))) {
        	// Both parameters need a value, and a null or empty one is rejected before the switch
        	// runs.
        	if(parmValue == null || parmValue.isEmpty()) {
 					returnKeyNameArray[0] = parmName;
                    returnValueArray[0] = parmValue;
                    returnerror[0] = "Param value is null";
                    lastError = XmlHelper.genReturnXMLDoc(null, GPRS, "invalid", returnKeyNameArray, returnValueArray, returnerror).toXmlWholeDoc(false);
        
                return Characteristic.ERROR;
            }
        	
            switch (validParmNamesList.indexOf(parmName.toUpperCase(Locale.ROOT))) {
                case 0: /*GprsAction*/
                	// Only the exact strings "1", "2" and "3" are accepted; anything else, such as
                	// "add", returns ERROR and leaves GPRS_ACTION unchanged.
                	if(parmValue.equalsIgnoreCase("1")) {
            			GPRS_ACTION = ADD_REPLACE_APN;
                		returnVal = Characteristic.SUCCESS;
                	}else if(parmValue.equalsIgnoreCase("2")) {
            			GPRS_ACTION = DELETE_APN;
                		returnVal = Characteristic.SUCCESS;
                	}else if(parmValue.equalsIgnoreCase("3")) {
            			GPRS_ACTION = DELETE_ALL_APN;
                		// ApnOperation is created only on this path, and deleteAllAPN runs at once
                		// instead of waiting for a later commit.
                		mApnOperation = new ApnOperation(context);
                		mApnOperation.deleteAllAPN();
                		returnVal = Characteristic.SUCCESS;
                	}else {
                		lastError = XmlHelper.createParmErrorString(XmlHelper.createCharErrorDoc(doc, GPRS, "unsupported"), GPRS, parmName, parmValue, "Wrong value of param-value");
                        return Characteristic.ERROR;
                	}
                    break;
                case 1: /*GprsCarrier*/
                	// Each carrier accepts a numeric code or a name, and the name is compared
                	// without regard to case. For example, "att" and "1" both set GPRS_CARRIER to
                	// ATT (2).
                	if(parmValue.equalsIgnoreCase("0") || parmValue.equalsIgnoreCase("Custom")) {
                		GPRS_CARRIER = CUSTOM;
                		returnVal = Characteristic.SUCCESS;                	
                    }else if(parmValue.equalsIgnoreCase("1") || parmValue.equalsIgnoreCase("ATT")) {
                    	GPRS_CARRIER = ATT;
                		returnVal = Characteristic.SUCCESS;                    	
                    }else if(parmValue.equalsIgnoreCase("2") || parmValue.equalsIgnoreCase("T-Mobile")) {
                    	GPRS_CARRIER = T_MOBILE;
                		returnVal = Characteristic.SUCCESS;                    	
                    }else {
                		lastError = XmlHelper.createParmErrorString(XmlHelper.createCharErrorDoc(doc, GPRS, "unsupported"), GPRS, parmName, parmValue, "Wrong value of param-value");
                        return Characteristic.ERROR;                    	
                    }
                	
                    break;
                default:
                    lastError = XmlHelper.createParmErrorString(XmlHelper.createCharErrorDoc(doc, GPRS, "unknown"), GPRS, parmName, parmValue, "unknown");
                    returnVal = Characteristic.EXCEPTION;
                    break;
            }
        } else {
			// An unsupported parameter name is reported with that name in both the key slot and
			// the value slot.
			returnKeyNameArray[0] = parmName;
            returnValueArray[0] = parmName;
            returnerror[0] = "Param type is not supported";
            lastError = XmlHelper.genReturnXMLDoc(null, GPRS, "unknown", returnKeyNameArray, returnValueArray, returnerror).toXmlWholeDoc(false);

            return Characteristic.ERROR;
        }
        return returnVal;
    }

    /**
     * On success the answer is carried in lastError, not in the returned status.
     */
    public int handleQuery(String parmName, XmlDoc doc) throws PackageManager.NameNotFoundException {
        lastError = "ERR_SUCCESS"; 
        String[] returnKeyNameArray = new String[1]; 
        String[] returnValueArray = new String[1]; 
        String[] returnerror = new String[1];
        
        if (validQueryNamesList.contains(parmName.toUpperCase(Locale.ROOT))) {
            switch (validQueryNamesList.indexOf(parmName.toUpperCase(Locale.ROOT))) {
                case 0: /*Version*/
                    // The version string replaces the success marker in lastError. If the package
                    // lookup throws NameNotFoundException, it propagates to the caller.
                    lastError = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
                    returnVal = Characteristic.SUCCESS;
                    break;
                default:
                    lastError = XmlHelper.createParmErrorString(XmlHelper.createCharErrorDoc(doc, GPRS, "invalid"), GPRS, parmName, parmName, "Wrong value of param - query");
                    returnVal = Characteristic.ERROR;
                    break;
            }
        } else {
	        // Unsupported query names return ERROR without touching returnVal.
	        returnKeyNameArray[0] = parmName;
	        returnValueArray[0] = parmName;
	        returnerror[0] = "Param query is not supported";
	        lastError = XmlHelper.genReturnXMLDoc(null, GPRS, "unknown", returnKeyNameArray, returnValueArray, returnerror).toXmlWholeDoc(false);

	        return Characteristic.ERROR;
        }
        return returnVal;
    }
}
