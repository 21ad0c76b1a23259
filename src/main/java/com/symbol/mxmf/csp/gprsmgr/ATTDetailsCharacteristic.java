/*
 * Collects the AT&T access point, user name and password one parameter at a time, then builds one
 * APN record from them and adds or replaces it on the device through ApnOperation. handleParameter
 * only stores values in instance fields. commitAPN must run after all parameters are handled: it
 * reads those fields together with the static APN_NAME, REPLACE_IF_EXISTING and MAKE_DEFAULT
 * settings of GPRSDetailsCharacteristic. Failures return Characteristic.ERROR and leave an XML
 * description in lastError.
 */
package com.symbol.mxmf.csp.gprsmgr;

import android.content.Context;

import com.symbol.mxmf.csp.apnmngr.ApnMngrService;
import com.symbol.tool.xmlparser.XmlDoc;
import com.symbol.tool.xmlparser.XmlHelper;

import java.util.Locale;

public class ATTDetailsCharacteristic extends Characteristic {
    public static String GPRS = "GprsMgr";
    /**
     * Status handed back by handleParameter; commitAPN sets it back to SUCCESS at its start.
     */
    private int returnVal = Characteristic.SUCCESS;
    private ApnOperation mApnOperation;
    /**
     * These fields stay null until their parameter arrives. A null ACCESS_POINT makes commitAPN
     * fail, while a user name or password that was never supplied reaches the APN record as null.
     */
    private String ACCESS_POINT = null;
    private String USER_NAME = null;
    private String PASSWORD = null;

    /**
     * The position of each name in this array is the case label that handleParameter switches on,
     * so reordering the array changes which field a parameter fills.
     */
    private String[] validParmNames = {"ATTACCESSPOINT", "ATTUSERNAME", "ATTPASSWORD"};

    public ATTDetailsCharacteristic(Context appContext){
        initializeParameterNames(validParmNames);
        mApnOperation = new ApnOperation(appContext);
    }

    public int handleParameter(String parmName, String parmValue, XmlDoc doc) throws Exception {
        lastError = "ERR_SUCCESS"; 
        String[] returnKeyNameArray = new String[1]; 
        String[] returnValueArray = new String[1]; 
        String[] returnerror = new String[1];
        
        // Names are matched without regard to case by upper-casing them with Locale.ROOT, so
        // "AttUserName" finds index 1 whatever the device locale is.
        if (validParmNamesList.contains(parmName.toUpperCase(Locale.ROOT))) {
            switch (validParmNamesList.indexOf(parmName.toUpperCase(Locale.ROOT))){
                case 0: // ATTACCESSPOINT
                	// A missing or empty access point is rejected at once and is not stored, so an
                	// earlier value kept by this instance is left unchanged.
                	if(parmValue != null && !parmValue.isEmpty()) {
                		ACCESS_POINT = parmValue;
                    }else {
     					returnKeyNameArray[0] = parmName;
                        returnValueArray[0] = parmValue;
                        returnerror[0] = "Param value is null";
                        lastError = XmlHelper.genReturnXMLDoc(null, GPRS, "invalid", returnKeyNameArray, returnValueArray, returnerror).toXmlWholeDoc(false);
                        return Characteristic.ERROR;
                    }
                    break;
                case 1: // ATTUSERNAME
                	if(parmValue != null && !parmValue.isEmpty()) {
                		USER_NAME = parmValue;
                    }else {
                    	// Empty or null input sets the user name to an empty string, so the APN is
                    	// written with a blank user name instead of null.
                    	USER_NAME = "";
                    }
                    break;
                case 2: // ATTPASSWORD
                	if(parmValue != null && !parmValue.isEmpty()) {
                		PASSWORD = parmValue;
                    }else {
                    	PASSWORD = "";
                    }
                    break;
                default:
                    returnKeyNameArray[0] = parmName;
                    returnValueArray[0] = parmValue;
                    returnerror[0] = "Param value is unknown";
                    lastError = XmlHelper.genReturnXMLDoc(null, GPRS, "unknown", returnKeyNameArray, returnValueArray, returnerror).toXmlWholeDoc(false);
                    returnVal = Characteristic.ERROR;
                    break;
            }
        } else {
            // For an unrecognised name, the parameter name fills both the key slot and the value
            // slot of the error document.
            returnKeyNameArray[0] = parmName;
            returnValueArray[0] = parmName;
            returnerror[0] = "Param type is not supported";
            lastError = XmlHelper.genReturnXMLDoc(null, GPRS, "unknown", returnKeyNameArray, returnValueArray, returnerror).toXmlWholeDoc(false);
            return Characteristic.ERROR;
        }
        return returnVal;
    }

    public int commitAPN(XmlDoc doc) {
    	returnVal = Characteristic.SUCCESS;
    	String[] returnKeyNameArray = new String[1]; 
        String[] returnValueArray = new String[1]; 
        String[] returnerror = new String[1];
        
        // The record is named with the shared GPRSDetailsCharacteristic.APN_NAME, which is also
        // the name that the existing-entry lookup below uses.
        ApnMngrService.ApnValues newApn = new ApnMngrService.ApnValues();
        newApn.NAME = GPRSDetailsCharacteristic.APN_NAME;
        newApn.APN = ACCESS_POINT;
        newApn.USER = USER_NAME;
        newApn.PASSWORD = PASSWORD;
        // The access point is mandatory, so a document without it adds or replaces nothing.
        if(ACCESS_POINT == null){
            returnKeyNameArray[0] = "AttAccessPoint";
            returnValueArray[0] = ACCESS_POINT;
            returnerror[0] = "Param value is null";
            lastError = XmlHelper.genReturnXMLDoc(null, GPRS, "invalid", returnKeyNameArray, returnValueArray, returnerror).toXmlWholeDoc(false);
            return Characteristic.ERROR;
        }
        // A result of -1 from getApnID is treated as no APN having that name. Any other ID means
        // one exists, and it may only be replaced when REPLACE_IF_EXISTING is set.
        int ID = mApnOperation.getApnID(newApn.NAME);
    	if(ID != -1 && !GPRSDetailsCharacteristic.REPLACE_IF_EXISTING){
    		returnKeyNameArray[0] = newApn.NAME;
            returnValueArray[0] = newApn.APN;
            returnerror[0] = "APN Name Already exist";
            lastError = XmlHelper.genReturnXMLDoc(null, GPRS, "invalid", returnKeyNameArray, returnValueArray, returnerror).toXmlWholeDoc(false);
            returnVal = Characteristic.ERROR;
    		return returnVal;
    	}
    	
		// The old entry is deleted once the new one is added, so only one APN carries the name and
		// a failed add keeps the old one. addAPN returns the new ID.
		int oldID = ID;
		ID = mApnOperation.addAPN(newApn);
		if(ID!=-1 && oldID!=-1){
			mApnOperation.deleteAPN(oldID);
		}
		if(ID == -1){
			returnKeyNameArray[0] = newApn.NAME;
            returnValueArray[0] = newApn.APN;
            returnerror[0] = "Error in Adding APN";
            lastError = XmlHelper.genReturnXMLDoc(null, GPRS, "invalid", returnKeyNameArray, returnValueArray, returnerror).toXmlWholeDoc(false);
            returnVal = Characteristic.ERROR;
		}else{
			returnVal = Characteristic.SUCCESS;
		}
		
		// Making the APN preferred is tried only after a successful add, and a failure turns the
		// result into ERROR even though the APN stays added. Example: old ID 5, replace allowed,
		// addAPN returns 9, so 5 is deleted and 9 is made preferred.
		if(GPRSDetailsCharacteristic.MAKE_DEFAULT && ID!=-1){
			if( !mApnOperation.setPreferredApn(ID)){
				returnKeyNameArray[0] = newApn.NAME;
	            returnValueArray[0] = newApn.APN;
	            returnerror[0] = "Error in making default APN";
	            lastError = XmlHelper.genReturnXMLDoc(null, GPRS, "invalid", returnKeyNameArray, returnValueArray, returnerror).toXmlWholeDoc(false);
	            returnVal = Characteristic.ERROR;
			}else{
				returnVal = Characteristic.SUCCESS;
			}
		}
       return returnVal;
    }
}
