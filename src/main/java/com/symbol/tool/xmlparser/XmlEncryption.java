/*
 * Encrypts and decrypts selected parameter values inside XML text using string and regex
 * substitution rather than a parsed tree. getEncryptParmsFromDsd collects the names of parm tags
 * flagged encrypt="1". encryptParms and decryptParms both use searchXML to find each named parm or
 * parm-error tag and its value, then swap that value in place in the XML string. A stored value is
 * a marker string, a type digit and the ciphertext: type 0 is the value encrypted directly with
 * RSA, and type 1 is AES-encrypted data preceded by its RSA-encrypted AES key. The public methods
 * return null instead of throwing when any step fails.
 */
package com.symbol.tool.xmlparser;

import android.annotation.SuppressLint;
import android.util.Base64;

import java.security.PrivateKey;
import java.security.PublicKey;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class XmlEncryption {
	/**
	 * Marker that opens every encrypted value and, in type 1, also separates the wrapped key from
	 * the data; a value counts as encrypted only when it starts with this text.
	 */
	String headerValue = "&amp;#127";
	/**
	 * Cached length, used as the offset of the type digit and of the data after the last marker.
	 */
	int headerLength = headerValue.length();

    /**
     * Returns the names of all parm tags containing encrypt="1", comma-joined in document order
     * (e.g. "A,B"); returns an empty string when none are flagged and null if parsing throws.
     */
    public String getEncryptParmsFromDsd(String dsd){
    	
    	ArrayList<String> parmNameList = new ArrayList<String>();
    	try{
			//first strip out all new lines and spaces from the xml
			dsd = dsd.replaceAll("\\s+", "");
			 
	        List<String> allMatches = new ArrayList<String>();
	        
	        //get all parm tags
	        Matcher m = 
	            Pattern.compile("(\\<parm.*?\\>)")
	                   .matcher(dsd);
	        while (m.find()) {
	        	allMatches.add(m.group());
	        }
	        
	        //now walk through the list of matches and collect the names of the parms marked with encrypt="1"
	        for(int i = 0 ; i < allMatches.size() ; i++){

	        	if(allMatches.get(i).indexOf("encrypt=\"1\"") != -1){
					// Because all whitespace was removed, the tag reads <parmname="..." and the
					// attribute is found by its text rather than by position; the name runs to the
					// next quote.
					int parmNameTag = allMatches.get(i).indexOf("name=\"");
					String sub = allMatches.get(i).substring(parmNameTag + "name=\"".length());
					
					//find the closing name quotation
					int endQuotation = sub.indexOf("\"");
					String parmName = sub.substring(0, endQuotation);
					
					parmNameList.add(parmName);
	        	}

	        }
	       
			String[] parmNamesArray = parmNameList.toArray(new String[parmNameList.size()]);
			
			StringBuilder parmNames = new StringBuilder();
			
			// The comma goes only between names, so a single name yields no comma.
			for(int j = 0 ; j < parmNamesArray.length ; j++){
				parmNames.append(parmNamesArray[j]);
				if(j < parmNamesArray.length -1){
					parmNames.append(",");
				}				
			}
			
			return parmNames.toString();
		}
		catch(Exception e){
			
		}
		return null;
    }
    
    /**
     * Encrypts the values of the listed parms in the response XML; sOriginalTLCsXML feeds the
     * XmlDoc check and, in the second branch, supplies already-encrypted values. Returns the
     * rewritten XML, or null on any exception.
     */
    public String encryptParms(String TLC, String sResponseXML, List<String> slParms, PublicKey pkPubKey, String sOriginalTLCsXML){
    	
    	XmlDoc originalXD = new XmlDoc(sOriginalTLCsXML);
    	String returnString;
    	try { 	    	
	    	returnString = sResponseXML;
	    	String[][] parmInfo = searchXML(sResponseXML, slParms);

	    	// When the original query has characteristic query types, the response holds clear
	    	// values, so each one is encrypted fresh with the public key.
	    	if(XmlHelper.getCharacteristicQueryTypes(originalXD) != null) { 	    		
		    	for(int i = 0 ; i < parmInfo.length ; i++){
		    		String parmVal = parmInfo[i][1];
		    		
		    		if(parmVal != null){
			    		byte[] parmValBytes = parmVal.getBytes();
			    		String encryptedVal;
			    		// Values under 245 bytes use type 0 (RSA alone); longer ones use type 1,
			    		// where only the AES key passes through RSA.
			    		if(parmValBytes.length < 245) {
			    			encryptedVal = getEncryptValue("0", parmInfo[i][1], pkPubKey);
			    		}
			    		else{
			    			encryptedVal = getEncryptValue("1", parmInfo[i][1], pkPubKey);
			    		}
			    		
			    		String originalParm = XmlDoc.formParm(parmInfo[i][0], parmInfo[i][1]);
			    		String originalParmError = "<parm-error name=\"" + parmInfo[i][0] + "\" value=\"" + parmInfo[i][1] + "\"";
	
		                // The value is substituted either in the full parm form built by
		                // XmlDoc.formParm or in the parm-error opening text; String.replace
		                // changes every identical occurrence.
		                if(returnString.contains(originalParm)){
		                	String newParm = XmlDoc.formParm(parmInfo[i][0], encryptedVal);
							returnString = returnString.replace(originalParm, newParm);
		                }
		                else if(returnString.contains(originalParmError)){
		                	String newParmError = "<parm-error name=\"" + parmInfo[i][0] + "\" value=\"" + encryptedVal + "\"";
		                	returnString = returnString.replace(originalParmError,  newParmError);
		                }
		    		}
		    	}
	    	}
	    	else { //take the encrypted value from the original TLCs XML, not the value returned in the response
		    	String [][] originalParmInfo = searchXML(sOriginalTLCsXML, slParms);
		    	String parmVal;
		    	int originalInfoCounter = 0;
		    	for(int i = 0 ; i < parmInfo.length ; i++){
		    		parmVal = parmInfo[i][1];

		    		//in case the number of values we get back is less than what was originally passed we need to make sure we are looking at the
		            //  correct parm even though we could possibly overwrite it
		    		String parmName = parmInfo[i][0];
		    		// Both arrays list matches grouped in slParms order, so the counter only moves
		    		// forward until the names agree; if no matching name remains, the array index
		    		// exception is caught and null is returned.
		    		String originalParmName = originalParmInfo[originalInfoCounter][0];
		    		while(!parmName.equals(originalParmName)){
		    			originalInfoCounter++;
		    			originalParmName = originalParmInfo[originalInfoCounter][0];
		    		}
		    		
		    		if(parmVal != null){
		    		
			    		originalParmInfo[originalInfoCounter][1] = originalParmInfo[originalInfoCounter][1].replaceAll("\\s+", ""); //get rid of all spaces and new lines
			    		
					    //check for the header value
					    if(originalParmInfo[originalInfoCounter][1].length() > headerLength){
				            String header = originalParmInfo[originalInfoCounter][1].substring(0, headerLength);
			
				            //verify that the substring passed in is an encrypt prefix value else it means we have an unencrypted value
				            if(header.equals(headerValue)){
					    		String originalParm = XmlDoc.formParm(parmInfo[i][0], parmInfo[i][1]);
					    		String originalParmError = "<parm-error name=\"" + parmInfo[i][0] + "\" value=\"" + parmInfo[i][1] + "\"";
	
				                if(returnString.contains(originalParm)){
				                	String newParm = XmlDoc.formParm(parmInfo[i][0], originalParmInfo[originalInfoCounter][1]);
				                	returnString = returnString.replace(originalParm, newParm);
				                }
				                else if(returnString.contains(originalParmError)){
				                	String newParmError = "<parm-error name=\"" + parmInfo[i][0] + "\" value=\"" + originalParmInfo[originalInfoCounter][1] + "\"";
				                	returnString = returnString.replace(originalParmError,  newParmError);
				                }
				            }
					    }
		    		}
		    		
		    		// Moving past the used entry keeps a repeated name from pairing with the same
		    		// original entry twice.
		    		originalInfoCounter++;
		    	}
	    	}    
    	}
    	catch (Exception e) {
    		returnString = null;
		}
    	
    	return returnString;
    }
    
    /**
     * Returns one [name, value] row per parm or parm-error tag found for each name, ordered first
     * by position in parmNames and then by position in the XML, so a name listed twice yields its
     * rows twice.
     */
    private static String[][] searchXML(String queryXml, List<String> parmNames){

        List<String> allMatches = new ArrayList<String>();
        List<String> parmNamesArray = new ArrayList<String>();
        
        //look for all parm tags with exactly the parm name, taken literally, and also parm tags that are just errors
        for(int i = 0 ; i < parmNames.size() ; i++){
	        // Quoting the name and requiring the closing quote stops a name from matching a longer
	        // name that starts with it.
	        String name = Pattern.quote(parmNames.get(i)) + "\"";
	        Matcher m = 
	            Pattern.compile("(\\<parm name=\"" + name + ".*?\\>)|(\\<parm-error name=\"" + name + ".*?\\>)")
	                   .matcher(queryXml);

	        while (m.find()) {
	        	allMatches.add(m.group());
	        	parmNamesArray.add(parmNames.get(i));
	        }

        }
        
    	//create a 2D string array where the first value will be the parm name and the second value will be the parm value
    	String [][] parmInfo = new String [allMatches.size()][2];
        
        //now walk through the list of matches and parse out the value of the parm and save that value in info
        for(int j = 0 ; j < allMatches.size() ; j++){

        	String currentMatch = allMatches.get(j);
        	//some parms have a description; cut it off so it doesn't affect finding the value
        	if(currentMatch.contains("desc=\"")){
        		// For <parm name="P" value="abc" desc="d">, the cut leaves <parm name="P"
        		// value="abc" and the value runs from after value=" to the last quote, giving abc.
        		int descIndex = currentMatch.indexOf("desc=\"");
        		currentMatch = currentMatch.substring(0, descIndex);
        	}
        	
        	//get the parm value
			int parmValueTag = currentMatch.indexOf("value=\"");
			parmValueTag += "value=\"".length();
			
			//find the closing value quotation
			int endQuotation = currentMatch.lastIndexOf("\"");
			String parmValue = currentMatch.substring(parmValueTag, endQuotation);
        		
			parmInfo[j][0] = parmNamesArray.get(j);
			parmInfo[j][1] = parmValue;
	    }

        return parmInfo;
    }
    
    /**
     * Decrypts every listed parm value in TLCsXML that starts with the marker and leaves other
     * values untouched; returns the rewritten XML, or null on any exception.
     */
    public String decryptParms(String TLC, String TLCsXML, List<String> slParms, PrivateKey rsaKey){
    	
    	String returnString;
    	try {
    		returnString = TLCsXML;
    		//get all of the encrypted values out of the xml and their values
	    	String[][] parmInfo = searchXML(TLCsXML, slParms);
	
	    	for(int i = 0 ; i < parmInfo.length ; i++){
	    		
	    		String parmVal = parmInfo[i][1];
	    		//first strip out all new lines and spaces from the data
	    		parmVal = parmVal.replaceAll("\\s+", "");
	    		
	    		//we only perform this decrypt if the first string matches the header
	            String header = "";
	            // Values shorter than the marker keep an empty header, so they are skipped rather
	            // than cut out of range.
	            if(parmVal.length() >= headerLength){
	            	header = parmVal.substring(0, headerLength);
	            }
	            if(header.equals(headerValue)){
	            	
					//strip off the encryption type value
					String type = parmVal.substring(headerLength, headerLength + 1);
					String ep = "";
					String parmValue = "";
					
					//strip out the encryption ep if it exists
					int lastHeader = parmVal.lastIndexOf(headerValue);
					// The key lies between the type digit and the last marker, and for type 0 the
					// two meet, so ep is empty. For example, with a 9-character marker M,
					// "M0Mdata" gives lastHeader 10, ep from 10 to 10, and data from 19.
					ep = parmVal.substring(headerLength + 1, lastHeader);

					//get the data value
					parmValue = parmVal.substring(headerLength + lastHeader, parmVal.length());

					String encryptedVal = getDecryptValue(type, ep, parmValue, rsaKey);
					
		    		// The tag is searched with the unstripped value so it matches the XML text as
		    		// it was found.
		    		String originalParm = XmlDoc.formParm(parmInfo[i][0], parmInfo[i][1]);
		    		String originalParmError = "<parm-error name=\"" + parmInfo[i][0] + "\" value=\"" + parmInfo[i][1] + "\"";
		    		
	                if(returnString.contains(originalParm)){
	                	String newParm = XmlDoc.formParm(parmInfo[i][0], encryptedVal);
	                	returnString = returnString.replace(originalParm, newParm);
	                }
	                else if(returnString.contains(originalParmError)){
	                	String newParmError = "<parm-error name=\"" + parmInfo[i][0] + "\" value=\"" + encryptedVal + "\"";
	                	returnString = returnString.replace(originalParmError,  newParmError);
	                }
	            }
	 
	    	}
    	}
    	catch (Exception e) {
    		returnString = null;
    	}
    	
    	return returnString;
    }


	/**
	 * Returns the marker, type and Base64 ciphertext as one line, or null if any cipher step
	 * throws; an unknown type yields an empty string.
	 */
	@SuppressLint("TrulyRandom")
	public String getEncryptValue(String encryptionType,
			String clearTextValue, PublicKey pkPubKey) {

		String s = null;

		try {
			Cipher rsaCipher = Cipher.getInstance("RSA/None/PKCS1Padding");
			rsaCipher.init(Cipher.ENCRYPT_MODE, pkPubKey);
			byte[] decodedString = clearTextValue.getBytes("UTF-8");

			String returnVal = "";
			if (encryptionType.equals("0")) {
				byte[] encryptedData = rsaCipher.doFinal(decodedString);
				String encryptedVal = Base64.encodeToString(encryptedData, Base64.DEFAULT);

				// The format is marker + " 0 " + marker + data; decryption removes the spaces
				// again.
				returnVal = headerValue + " 0 " + headerValue + encryptedVal;
			}
			else if (encryptionType.equals("1")) {
				// generate the AES key and encode it with the RSA cipher
				KeyGenerator keyGen = KeyGenerator.getInstance("AES");
				// A new random 256-bit AES key is made for each value, so the same text encrypts
				// differently each time.
				keyGen.init(256);
				SecretKey aesKey = keyGen.generateKey(); // gen aes key.

				// encrypt data using AES key
				Cipher aesCipher = Cipher.getInstance("AES");
				aesCipher.init(Cipher.ENCRYPT_MODE, aesKey);
				byte[] aesEncrypted = aesCipher.doFinal(decodedString);
				String encryptedVal = Base64.encodeToString(aesEncrypted, Base64.DEFAULT);

				// Only the encoded AES key goes through RSA, which keeps the RSA input small
				// whatever the value's length.
				byte[] rsaEncrypted = rsaCipher.doFinal(aesKey.getEncoded());

				String encryptedKey = Base64.encodeToString(rsaEncrypted, Base64.DEFAULT);

				// The format is marker + " 1 " + wrapped key + marker + data; decryptParms finds
				// the data after the last marker.
				returnVal = headerValue + " 1 " + encryptedKey + headerValue
						+ encryptedVal;

			}

			// strip out all the \r and \n
			s = returnVal.replaceAll("[\r\n]+", "");
			s = s.replaceAll("[\n]+", "");

		} catch (Exception e) {

		}

		return s;
	}


    /**
     * Reverses getEncryptValue. Type 0 RSA-decrypts encryptedValue and ignores sAESKey; type 1
     * RSA-decrypts the Base64 key, then AES-decrypts encryptedValue with it. Unknown types return
     * an empty string and failures return null.
     */
    public String getDecryptValue(String decryptionType, String sAESKey, String encryptedValue, PrivateKey privKey){
    	
    	String returnString;
		try {
			returnString = "";
			Cipher rsaCipher = Cipher.getInstance("RSA/None/PKCS1Padding");
			rsaCipher.init(Cipher.DECRYPT_MODE, privKey);

			
			if (decryptionType.equals("0")) {

				byte[] byteString = Base64.decode(encryptedValue, Base64.DEFAULT); 
				byte[] unencryptedByteArray = rsaCipher.doFinal(byteString);
				returnString = new String(unencryptedByteArray,"UTF-8");

			}
			else if (decryptionType.equals("1")) {

				byte[] byteString = Base64.decode(sAESKey, Base64.DEFAULT);
				byte[] unencryptedByteArray = rsaCipher.doFinal(byteString);

				// The RSA output is used as raw AES key bytes, matching getEncoded() on the
				// encrypt side.
				SecretKey aesKey = new SecretKeySpec(unencryptedByteArray, "AES");
				// decrypt the value with this key
				Cipher aesCipher = Cipher.getInstance("AES");
				aesCipher.init(Cipher.DECRYPT_MODE, aesKey);

				byte[] aesByteString = Base64.decode(encryptedValue, Base64.DEFAULT);
				byte[] unencryptedAESByteArray = aesCipher.doFinal(aesByteString);
				returnString = new String(unencryptedAESByteArray,"UTF-8");

			}
		} catch (Exception e) {
			returnString = null;	
		}
		
		
    	
    	return returnString;
    }


}
