/*
 * Collects every field of a user-defined APN (access point, credentials, proxies and ports, MMS
 * settings, server, type, MCC and MNC) one parameter at a time, then writes them as one APN record
 * through ApnOperation. handleParameter stores each value in a package-visible field. commitAPN,
 * called after all parameters, copies those fields into an ApnMngrService.ApnValues and applies
 * the static APN_NAME, REPLACE_IF_EXISTING and MAKE_DEFAULT settings of GPRSDetailsCharacteristic.
 * The access point is the only required value; failures return Characteristic.ERROR with an XML
 * description in lastError.
 */
package com.symbol.mxmf.csp.gprsmgr;

import android.content.Context;

import com.symbol.mxmf.csp.apnmngr.ApnMngrService;
import com.symbol.tool.xmlparser.XmlDoc;
import com.symbol.tool.xmlparser.XmlHelper;

import java.util.Locale;

public class CUSTOMDetailsCharacteristic extends Characteristic {
    public static String GPRS = "GprsMgr";
    /**
     * Status returned by handleParameter; commitAPN sets it back to SUCCESS before doing any work.
     */
    private int returnVal = Characteristic.SUCCESS;
    ApnOperation mApnOperation;

    /**
     * Each field holds the value last given for its parameter on this instance and is null until
     * then. commitAPN reads them but does not clear them.
     */
    String ACCESS_POINT = null;
	String USER_NAME = null;
	String PASSWORD = null;
	String PROXY = null;
	String PORT = null;
	String MMSPROXY = null;
	String MMSPORT = null;
	String SERVER = null;
	String MMSC = null;
	String TYPE = null;
	String MCC = null;
	String MNC = null;
	String NUMERIC = null;
	String CURRENT = null;

    /**
     * Array positions are the case labels in handleParameter. For example, "CUSTOMMMSC" sits at
     * index 8, so it fills MMSC. New names must be appended together with a matching case.
     */
    private String[] validParmNames = {"CUSTOMACCESSPOINT", "CUSTOMUSERNAME", "CUSTOMPASSWORD", "CUSTOMPROXY",
            "CUSTOMPORT", "CUSTOMMMSPROXY", "CUSTOMMMSPORT", "CUSTOMSERVER", "CUSTOMMMSC", "CUSTOMTYPE", "CUSTOMMCC",
            "CUSTOMMNC"};

    public CUSTOMDetailsCharacteristic(Context appContext){
        initializeParameterNames(validParmNames);
        mApnOperation = new ApnOperation(appContext);
    }

    public int handleParameter(String parmName, String parmValue, XmlDoc doc) throws Exception {
        lastError = "ERR_SUCCESS"; 
        String[] returnKeyNameArray = new String[1]; 
        String[] returnValueArray = new String[1]; 
        String[] returnerror = new String[1];
        
        // The incoming name is upper-cased with Locale.ROOT before the lookup, so "CustomMmsPort"
        // matches index 6 on any device locale.
        if (validParmNamesList.contains(parmName.toUpperCase(Locale.ROOT))) {
            switch (validParmNamesList.indexOf(parmName.toUpperCase(Locale.ROOT))){
                case 0: // CUSTOMACCESSPOINT
                	// An empty or null access point is refused immediately with ERROR. Every other
                	// field accepts blank input.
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
				case 1: // CUSTOMUSERNAME
					// For this field and all the optional ones below, a null or empty value is
					// stored as an empty string, so that field is written blank instead of null.
					if(parmValue != null && !parmValue.isEmpty()) {
                		USER_NAME = parmValue;
                    }else {
                    	USER_NAME = "";
                    }
					break;
				case 2: // CUSTOMPASSWORD
					if(parmValue != null && !parmValue.isEmpty()) {
                		PASSWORD = parmValue;
                    }else {
                    	PASSWORD = "";
                    }
					break;
				case 3: // CUSTOMPROXY
					if(parmValue != null && !parmValue.isEmpty()) {
                		PROXY = parmValue;
                    }else {
                    	PROXY = "";
                    }
					break;
				case 4: // CUSTOMPORT
					if(parmValue != null && !parmValue.isEmpty()) {
                		PORT = parmValue;
                    }else {
                    	PORT = "";
                    }
					break;
				case 5: // CUSTOMMMSPROXY
					if(parmValue != null && !parmValue.isEmpty()) {
                		MMSPROXY = parmValue;
                    }else {
                    	MMSPROXY = "";
                    }
					break;
				case 6: // CUSTOMMMSPORT
					if(parmValue != null && !parmValue.isEmpty()) {
                		MMSPORT = parmValue;
                    }else {
                    	MMSPORT = "";
                    }
					break;
				case 7: // CUSTOMSERVER
					if(parmValue != null && !parmValue.isEmpty()) {
                		SERVER = parmValue;
                    }else {
                    	SERVER = "";
                    }
					break;
				case 8: // CUSTOMMMSC
					if(parmValue != null && !parmValue.isEmpty()) {
                		MMSC = parmValue;
                    }else {
                    	MMSC = "";
                    }
					break;
				case 9: // CUSTOMTYPE
					if(parmValue != null && !parmValue.isEmpty()) {
                		TYPE = parmValue;
                    }else {
                    	TYPE = "";
                    }
					break;
				case 10: // CUSTOMMCC
					if(parmValue != null && !parmValue.isEmpty()) {
                		MCC = parmValue;
                    }else {
                    	MCC = "";
                    }
					break;
				case 11: // CUSTOMMNC
					if(parmValue != null && !parmValue.isEmpty()) {
                		MNC = parmValue;
                    }else {
                    	MNC = "";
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
            // Unsupported names return ERROR at once, and the name is placed in both the key slot
            // and the value slot of the error document.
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
        
        // Fields whose parameter never arrived are copied as null into the record, while fields
        // that were sent blank are copied as empty strings.
        ApnMngrService.ApnValues newApn = new ApnMngrService.ApnValues();

        newApn.NAME = GPRSDetailsCharacteristic.APN_NAME;
        newApn.APN = ACCESS_POINT;
    	newApn.USER = USER_NAME;
    	newApn.PASSWORD = PASSWORD;
    	newApn.PROXY = PROXY;
    	newApn.PORT = PORT;
    	newApn.MMSPROXY = MMSPROXY;
    	newApn.MMSPORT = MMSPORT;
    	newApn.SERVER = SERVER;
    	newApn.MMSC = MMSC;
    	newApn.TYPE = TYPE;
    	newApn.MCC = MCC;
    	newApn.MNC = MNC;
        // The access point is mandatory, so a document without it adds or replaces nothing.
        if(ACCESS_POINT == null){
            returnKeyNameArray[0] = "CustomAccessPoint";
            returnValueArray[0] = ACCESS_POINT;
            returnerror[0] = "Param value is null";
            lastError = XmlHelper.genReturnXMLDoc(null, GPRS, "invalid", returnKeyNameArray, returnValueArray, returnerror).toXmlWholeDoc(false);
            return Characteristic.ERROR;
        }
        // A value of -1 means no APN carries APN_NAME. Any other ID is an existing entry, and it
        // causes an "APN Name Already exist" error unless REPLACE_IF_EXISTING allows replacing it.
        int ID = mApnOperation.getApnID(newApn.NAME);
    	if(ID != -1 && !GPRSDetailsCharacteristic.REPLACE_IF_EXISTING){
    		returnKeyNameArray[0] = newApn.NAME;
            returnValueArray[0] = newApn.APN;
            returnerror[0] = "APN Name Already exist";
            lastError = XmlHelper.genReturnXMLDoc(null, GPRS, "invalid", returnKeyNameArray, returnValueArray, returnerror).toXmlWholeDoc(false);
            returnVal = Characteristic.ERROR;
    		return returnVal;
    	}
    	
		// The old entry is deleted once the new one is added, so two APNs never share the name and
		// a failed add keeps the old one. The ID used afterwards is the one returned by addAPN.
		int oldID = ID;
		ID = mApnOperation.addAPN(newApn);
		if(ID!=-1 && oldID!=-1){
			mApnOperation.deleteAPN(oldID);
		}
		// Only a failed add yields ERROR here. A successful add yields SUCCESS, which the
		// preferred-APN step below can still change.
		if(ID == -1){
			returnKeyNameArray[0] = newApn.NAME;
            returnValueArray[0] = newApn.APN;
            returnerror[0] = "Error in Adding APN";
            lastError = XmlHelper.genReturnXMLDoc(null, GPRS, "invalid", returnKeyNameArray, returnValueArray, returnerror).toXmlWholeDoc(false);
            returnVal = Characteristic.ERROR;
		}else{
			returnVal = Characteristic.SUCCESS;
		}
		
		// Setting the preferred APN uses the newly returned ID. Example: existing ID 3, addAPN
		// returns 12, so 3 is deleted and 12 becomes preferred when MAKE_DEFAULT is set. If
		// setPreferredApn returns false, the result is ERROR and APN 12 remains.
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
