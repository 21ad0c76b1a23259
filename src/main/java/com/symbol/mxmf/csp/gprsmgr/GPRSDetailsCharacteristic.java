/*
 * Collects the details of an APN (its name, whether to replace an existing one, a connect wait
 * time, and whether to make it the default) from name/value pairs. The values go into public
 * static fields, and TMobileDetailsCharacteristic.commitAPN reads them when it builds and adds the
 * APN. Each handleParameter call checks the name, rejects an empty value, a bad boolean or a bad
 * number, and then stores the value. If GPRSCharacteristic's action is delete, an APN name deletes
 * that APN straight away.
 */
package com.symbol.mxmf.csp.gprsmgr;

import android.content.Context;

import com.symbol.tool.xmlparser.XmlDoc;
import com.symbol.tool.xmlparser.XmlHelper;

import java.util.Locale;

public class GPRSDetailsCharacteristic extends Characteristic {

    public static int NetworkAction;
    public static String GPRS = "GprsMgr";

    /**
     * These are static, so every instance and other classes share them; the constructor puts them
     * back to these defaults.
     */
    public static String APN_NAME = "";
    public static boolean MAKE_DEFAULT = false;
    public static boolean REPLACE_IF_EXISTING = true;
    public static int CONNECT_WAIT_TIME = 0;


    private int returnVal = SUCCESS;
    ApnOperation mApnOperation;
    /**
     * The switch in handleParameter picks its case by a name's position in validParmNamesList, so
     * this order has to match the case numbers.
     */
    private String[] validParmNames = {"APNNAME", "REPLACEIFEXISTING", "CONNECTWAITTIME", "MAKEDEFAULT"};


    public GPRSDetailsCharacteristic(Context appContext) {
        initializeParameterNames(validParmNames);


        // Resetting here stops values from an earlier document carrying into the next one that
        // creates an instance.
        APN_NAME = "";
        MAKE_DEFAULT = false;
        REPLACE_IF_EXISTING = true;
        CONNECT_WAIT_TIME = 0;
        mApnOperation = new ApnOperation(appContext);

    }

    @Override
    public int handleParameter(String parmName, String parmValue, XmlDoc doc) throws Exception {

        // Cleared on each call so a success leaves no stale error; each failure below replaces it
        // with a generated XML document.
        lastError = "ERR_SUCCESS";
        String[] returnKeyNameArray = new String[1];
        String[] returnValueArray = new String[1];
        String[] returnerror = new String[1];

        // The match ignores case, so "apnName" upper-cases to APNNAME and is accepted.
        if (!validParmNamesList.contains(parmName.toUpperCase(Locale.ROOT))) {
            returnKeyNameArray[0] = parmName;
            returnValueArray[0] = parmName;
            returnerror[0] = "Param type is not supported";
            lastError = XmlHelper.genReturnXMLDoc(null, GPRS, "unknown", returnKeyNameArray, returnValueArray, returnerror).toXmlWholeDoc(false);
            return ERROR;
        } else {

            // This check runs before the switch, so no parameter can be set to an empty value, and
            // the cases below need no null test before equalsIgnoreCase or parseInt.
            if (parmValue == null || parmValue.isEmpty())
            {
                returnKeyNameArray[0] = parmName;
                returnValueArray[0] = parmValue;
                returnerror[0] = "Param value is null";
                lastError = XmlHelper.genReturnXMLDoc(null, GPRS, "invalid", returnKeyNameArray, returnValueArray, returnerror).toXmlWholeDoc(false);
                return ERROR;

            }

            switch (validParmNamesList.indexOf(parmName.toUpperCase(Locale.ROOT))) {

                case 0:
                    APN_NAME = parmValue;
                    // In delete mode the APN is removed as soon as its name is known
                    if(GPRSCharacteristic.DELETE_APN == GPRSCharacteristic.GPRS_ACTION){
                        mApnOperation.deleteAPN(APN_NAME);
                    }
                    break;
                case 1:
                    // Only TRUE or FALSE in any case, or 1 or 0, are accepted; "yes" returns ERROR
                    // and leaves the previous value in place.
                    if(parmValue.equalsIgnoreCase("FALSE") || parmValue.equalsIgnoreCase("0") )
                        REPLACE_IF_EXISTING = false;
                    else if (parmValue.equalsIgnoreCase("TRUE") || parmValue.equalsIgnoreCase("1"))
                        REPLACE_IF_EXISTING = true;
                    else {
                        returnKeyNameArray[0] = parmName;
                        returnValueArray[0] = parmValue;
                        returnerror[0] = "Param value is incorrect";
                        lastError = XmlHelper.genReturnXMLDoc(null, GPRS, "invalid", returnKeyNameArray, returnValueArray, returnerror).toXmlWholeDoc(false);
                        return ERROR;
                    }
                    break;
                case 2:
                    try {
                        // Any int parses, negatives included: "30" gives 30 and "-5" gives -5,
                        // while "30s" throws and is reported as incorrect.
                        CONNECT_WAIT_TIME = Integer.parseInt(parmValue);
                    } catch (Exception e) {
                        returnKeyNameArray[0] = parmName;
                        returnValueArray[0] = parmValue;
                        returnerror[0] = "Param value is incorrect";
                        lastError = XmlHelper.genReturnXMLDoc(null, GPRS, "invalid", returnKeyNameArray, returnValueArray, returnerror).toXmlWholeDoc(false);
                        return ERROR;
                    }
                    break;
                case 3:
                    // Same accepted values as REPLACEIFEXISTING; commitAPN only acts on
                    // MAKE_DEFAULT when its add succeeds.
                    if (parmValue.equalsIgnoreCase("TRUE") || parmValue.equalsIgnoreCase("1"))
                        MAKE_DEFAULT = true;
                    else if (parmValue.equalsIgnoreCase("FALSE") || parmValue.equalsIgnoreCase("0"))
                        MAKE_DEFAULT = false;
                    else {

                        returnKeyNameArray[0] = parmName;
                        returnValueArray[0] = parmValue;
                        returnerror[0] = "Param value is incorrect";
                        lastError = XmlHelper.genReturnXMLDoc(null, GPRS, "invalid", returnKeyNameArray, returnValueArray, returnerror).toXmlWholeDoc(false);
                        return ERROR;
                    }
                    break;
                default:
                    returnKeyNameArray[0] = parmName;
                    returnValueArray[0] = parmValue;
                    returnerror[0] = "Param err unknown";
                    lastError = XmlHelper.genReturnXMLDoc(null, GPRS, "unknown", returnKeyNameArray, returnValueArray, returnerror).toXmlWholeDoc(false);
                    returnVal = ERROR;

            }
        }
        // returnVal starts as SUCCESS and only the default case sets it to ERROR.
        return returnVal;
    }

}
