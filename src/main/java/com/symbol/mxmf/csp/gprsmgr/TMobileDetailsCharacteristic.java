/*
 * Gathers an APN's access point, user name and password. commitAPN then combines them with the
 * name and flags held in GPRSDetailsCharacteristic's static fields and adds the APN through
 * ApnOperation. handleParameter stores values in instance fields, so commitAPN sees only what
 * earlier calls on the same instance stored. commitAPN looks up an existing APN by name and either
 * refuses it or replaces it, depending on REPLACE_IF_EXISTING; it then adds the new entry, deletes
 * the old one and can make the new one preferred. Each failure returns ERROR and puts an XML
 * description in lastError.
 */
package com.symbol.mxmf.csp.gprsmgr;

import android.content.Context;

import com.symbol.mxmf.csp.apnmngr.ApnMngrService;
import com.symbol.tool.xmlparser.XmlDoc;
import com.symbol.tool.xmlparser.XmlHelper;

import java.util.Locale;

public class TMobileDetailsCharacteristic extends Characteristic
{

    public static String GPRS = "GprsMgr";
    private int returnVal = SUCCESS;

    /**
     * These stay null until their parameters arrive; only a null ACCESS_POINT stops commitAPN, and
     * a null user name or password is copied into the APN as it is.
     */
    String ACCESS_POINT = null;
    String USER_NAME  = null;
    String PASSWORD = null;

    private String[] validParmNames = {"TMOBILEACCESSPOINT", "TMOBILEUSERNAME", "TMOBILEPASSWORD"};
    ApnOperation mApnOperation;

    public TMobileDetailsCharacteristic(Context appContext)
    {
        initializeParameterNames(validParmNames);
        mApnOperation = new ApnOperation(appContext);

    }

    @Override
    public int handleParameter(String parmName, String parmValue, XmlDoc doc) throws Exception
    {
        String[] returnKeyNameArray = new String[1];
        String[] returnValueArray = new String[1];
        String[] returnerror = new String[1];

        lastError = "ERR_SUCCESS";

        // There is no shared empty-value check here; each case makes its own choice, and only the
        // access point rejects an empty value.
        if(!validParmNamesList.contains(parmName.toUpperCase(Locale.ROOT)))
        {
            returnKeyNameArray[0] = parmName;
            returnValueArray[0] = parmName;
            returnerror[0] = "Param type is not supported";
            lastError = XmlHelper.genReturnXMLDoc(null, GPRS, "unknown",returnKeyNameArray,returnValueArray,returnerror).toXmlWholeDoc(false);
            return ERROR;
        }
        else
        {
            switch(validParmNamesList.indexOf(parmName.toUpperCase(Locale.ROOT)))
            {

                case 0:

                    // A null or empty access point returns ERROR, and ACCESS_POINT keeps any value
                    // stored earlier.
                    if(parmValue != null && ! parmValue.isEmpty()) {
                        ACCESS_POINT = parmValue;
                    }
                    else {
                        returnKeyNameArray[0] = parmName;
                        returnValueArray[0] = parmValue;
                        returnerror[0] = "Param value is null";
                        lastError = XmlHelper.genReturnXMLDoc(null, GPRS, "invalid",returnKeyNameArray,returnValueArray,returnerror).toXmlWholeDoc(false);
                        return ERROR;
                    }
                    break;
                case 1:
                    // A null or empty user name becomes an empty string instead of an error; the
                    // password case below follows the same rule.
                    if(parmValue != null &&  ! parmValue.isEmpty()) {
                        USER_NAME = parmValue;
                    }
                    else
                        USER_NAME = "";

                    break;
                case 2:
                    if(parmValue != null && ! parmValue.isEmpty()) {
                        PASSWORD = parmValue;
                    }
                    else
                        PASSWORD = "";

                    break;

                default:
                    returnKeyNameArray[0] = parmName;
                    returnValueArray[0] = parmValue;
                    returnerror[0] = "Param value is unknown";
                            lastError = XmlHelper.genReturnXMLDoc(null, GPRS, "unknown",returnKeyNameArray,returnValueArray,returnerror).toXmlWholeDoc(false);
                    returnVal = ERROR;
            }
        }

        // An ERROR set by the default case stays in returnVal until commitAPN resets it.
        return returnVal;
    }

    /**
     * Reads values stored by earlier handleParameter calls of both characteristics; the name comes
     * from GPRSDetailsCharacteristic.APN_NAME, which is empty if no APNNAME parameter arrived
     * after the last constructor reset.
     */
    public int  commitAPN(XmlDoc doc)
    {
        // Reset so an ERROR left by handleParameter or an earlier commit does not decide this
        // result.
        returnVal = SUCCESS;
        String[] returnKeyNameArray = new String[1];
        String[] returnValueArray = new String[1];
        String[] returnerror = new String[1];

        ApnMngrService.ApnValues newApn = new ApnMngrService.ApnValues();
        newApn.NAME = GPRSDetailsCharacteristic.APN_NAME;
        newApn.APN = ACCESS_POINT;

        newApn.USER = USER_NAME;
        newApn.PASSWORD = PASSWORD;

        // The access point is mandatory, so a document without it adds or replaces nothing.
        if(ACCESS_POINT == null){
            returnKeyNameArray[0] = "TMobileAccessPoint";
            returnValueArray[0] = ACCESS_POINT;
            returnerror[0] = "Param value is null";
            lastError = XmlHelper.genReturnXMLDoc(null, GPRS, "invalid", returnKeyNameArray, returnValueArray, returnerror).toXmlWholeDoc(false);
            return ERROR;
        }

        // A result of -1 is treated as no existing APN with this name; an existing ID such as 7
        // with REPLACE_IF_EXISTING false returns ERROR and leaves entry 7 untouched.
        int ID = mApnOperation.getApnID(newApn.NAME);
        if(ID != -1 && !GPRSDetailsCharacteristic.REPLACE_IF_EXISTING)
        {
            returnKeyNameArray[0] = newApn.NAME;
            returnValueArray[0] = newApn.APN;
            returnerror[0] = "APN Name Already exist";
            lastError = XmlHelper.genReturnXMLDoc(null, GPRS, "invalid",returnKeyNameArray,returnValueArray,returnerror).toXmlWholeDoc(false);
            returnVal = ERROR;
            return returnVal;
        }

        // The old entry is deleted once the new one is added, so a failed add keeps the old APN.
        int oldID = ID;
        // With an existing ID of 7 and an add that returns 12, entry 7 is deleted next and 12 is
        // used from then on; if the add returns -1, entry 7 stays and ERROR is returned.
        ID = mApnOperation.addAPN(newApn);
        if (ID != -1 && oldID != -1)
        {
            mApnOperation.deleteAPN(oldID);
        }
        if(ID == -1) {
            returnKeyNameArray[0] = newApn.NAME;
            returnValueArray[0] = newApn.APN;
            returnerror[0] = "Error in Adding APN";
            lastError = XmlHelper.genReturnXMLDoc(null, GPRS, "invalid",returnKeyNameArray,returnValueArray,returnerror).toXmlWholeDoc(false);
            returnVal = ERROR;
        }
        else
            returnVal = SUCCESS;

        // Skipped when the add failed, so the add's ERROR stands; if setPreferredApn fails, the
        // result is ERROR but the newly added APN stays in place.
        if(GPRSDetailsCharacteristic.MAKE_DEFAULT && ID != -1)
        {
            if(mApnOperation.setPreferredApn(ID) == false) {
                returnKeyNameArray[0] = newApn.NAME;
                returnValueArray[0] = newApn.APN;
                returnerror[0] = "Error in making default APN";
                lastError = XmlHelper.genReturnXMLDoc(null, GPRS, "invalid",returnKeyNameArray,returnValueArray,returnerror).toXmlWholeDoc(false);
                returnVal = ERROR;
            }
            else
                returnVal = SUCCESS;

        }

        if(GPRSDetailsCharacteristic.CONNECT_WAIT_TIME > 0 && returnVal == SUCCESS ) {
        }


        return returnVal;
    }


}
