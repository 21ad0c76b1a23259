/*
 * Static helpers that read, build, query and edit XML documents held as XmlDoc objects. Most query
 * and edit methods check the document with isValid, wrap it in a new XmlParser and forward the
 * call, turning any exception into null or false so callers see one failure value rather than an
 * exception. The builders assemble markup from XmlDoc's form* fragment methods. The append
 * variants take the whole text of an existing document, cut it before its last '<', splice in the
 * new characteristic, close the root again, and usually reparse and revalidate the result. The
 * class has no fields, so no state carries from one call to the next.
 */
package com.symbol.tool.xmlparser;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.util.Base64;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Node;

/**
 * Every member is static and there are no fields, so each call works only on its arguments and on
 * the objects it creates.
 */
public class XmlHelper {
	 /**
	  * Parses the string with the XmlDoc constructor and keeps the result only when isValid
	  * reports true. A constructor exception and an invalid document both give null, so null means
	  * the text is not usable without saying why.
	  */
	 public static XmlDoc getXmlDocByInputString(String fromSource)
	 {
		 try {
			XmlDoc testDoc = new XmlDoc(fromSource);
			
			if (testDoc.isValid()) 
				return testDoc;
			else
				return null;
		} 
		 catch (Exception ex) { return null; }
	 }
	 
	 public static String getXmlStringByFilepath(String fromFilePath)
	 {
		 StringBuilder sb = new StringBuilder();
		 // Each line is trimmed and joined with no separator, so line breaks and indentation
		 // vanish. Text that spans lines is run together: "a" then "  b" becomes "ab". Any read
		 // error returns null, and the file is closed either way.
		 try (BufferedReader br = new BufferedReader(new FileReader(new File(fromFilePath)))) {
			String line;
			while ((line = br.readLine()) != null)
				sb.append(line.trim());
			
			// An empty file reaches this point with nothing appended, so it gives an empty string
			// rather than null.
			return sb.toString();			
		} 
		 catch (Exception e) { return null; }
		 
	 }
	 
	 /**
	  * A read failure hands null on to the XmlDoc constructor. The document is returned only if
	  * that constructor does not throw and isValid passes; every other outcome gives null.
	  */
	 public static XmlDoc getXmlDocByFilepath(String fromFilePath)
	 {
		 try {
			String result = getXmlStringByFilepath(fromFilePath);
			
			XmlDoc testDoc = new XmlDoc(result);
			if (testDoc.isValid()) 
				return testDoc;
			else
				return null;
		} 
		 catch (Exception e) { return null; }
	 }
	 
	 /**
	  * A null document throws on the isValid call, and the catch absorbs it, so nothing is written
	  * and nothing is reported.
	  */
	 public static void writeXmlDocToFile(String filepath, XmlDoc fromXmlDoc)
	 {
		 try {
			if (fromXmlDoc.isValid())
			{
				// FileWriter without append truncates an existing file. Errors are swallowed and
				// an invalid document writes nothing, so the caller cannot tell whether the file
				// was written. The file is closed either way.
				try (PrintWriter output = new PrintWriter(new FileWriter(filepath))) {
					output.print(fromXmlDoc.toXmlWholeDoc(true));
				}
				 
			}
		} catch (Exception e) {
			e.getMessage();
		}
	 }
	 
	 /**
	  * Uses toString rather than toXmlWholeDoc for the text. A null document throws into the empty
	  * catch, and an invalid one skips the return, so both fall through to the final null.
	  */
	 public static String xmlDocToString(XmlDoc checkXmlDoc) 
	 {
		try {
			if (checkXmlDoc.isValid())
				return checkXmlDoc.toString();
		} catch (Exception e) { }
		return null;
	 }
	 
	 /**
	  * Both documents must be valid before a parser built on the existing document combines them.
	  * The new document goes first in the array and the existing one second, and that is the order
	  * combineXmlDocs receives them in. Any parse or combine failure gives null.
	  */
	 public static XmlDoc appendStringToXmlDoc(String newXmlString, XmlDoc toAppendXmlDoc)
	 {
		 try {
			XmlDoc newDoc = new XmlDoc(newXmlString);
			
			if (newDoc.isValid() && toAppendXmlDoc.isValid()) 
			{
				XmlParser parser = new XmlParser(toAppendXmlDoc);
				XmlDoc [] toCombine = new XmlDoc [2];
				toCombine[0] = newDoc;
				toCombine[1] = toAppendXmlDoc;
				return parser.combineXmlDocs(toCombine);
			}
		} catch (Exception ex) { return null; }
		
		return null;
	 }
	 
	 /**
	  * Forwards to the parser. A null or invalid document and any exception all give null, so
	  * callers cannot tell a failure from a document with no characteristics unless the parser
	  * returns an empty array for the latter.
	  */
	 public static String [] getCharacteristicTypes(XmlDoc fromXmlDoc)
	 {
		 try {
			if (fromXmlDoc != null && fromXmlDoc.isValid())
			{
				XmlParser parser = new XmlParser(fromXmlDoc);
				return parser.getCharacteristicTypes();
			}
		} catch (Exception ex) { return null; }
		 
		 return null;
	 }

	 /**
	  * Uses the same guard-and-forward pattern as getCharacteristicTypes, but returns only the
	  * single type the parser reports as first.
	  */
	 public static String getFirstCharacteristicType(XmlDoc fromXmlDoc)
	 {
		 try {
			if (fromXmlDoc != null && fromXmlDoc.isValid())
			{
				XmlParser parser = new XmlParser(fromXmlDoc);
				return parser.getFirstCharacteristicType();
			}
		} catch (Exception ex) { return null; }
		 return null;
	 }
	 
	 /**
	  * Walks the top-level characteristics from getFirstCharacteristic(null) through
	  * getNextCharacteristic. It keeps the nodes whose local element name is "characteristic",
	  * ignoring case, and collects each one's type in document order.
	  */
	 public static String[] getNormalCharacteristicTypes(XmlDoc fromXmlDoc)
	 {		 
		 try {
			 // Records whether anything matched, so a document with no matching node gives null
			 // rather than an empty array. Duplicate types are kept as separate entries.
			 boolean result = false;
			 ArrayList<String> alNames = new ArrayList<String>();
			 
			 if (fromXmlDoc != null && fromXmlDoc.isValid()) {
					for (Node node = fromXmlDoc.getFirstCharacteristic(null); node != null; node = fromXmlDoc.getNextCharacteristic(node)) {
						// The match compares the whole name, not a prefix, so
						// "characteristic-error" and "characteristic-query" nodes are skipped
						// here. A node whose getLocalName is null makes this call throw, and the
						// catch then returns null for the whole result.
						if (node.getLocalName().equalsIgnoreCase("characteristic"))
						{
							result = true;
							alNames.add(fromXmlDoc.getCharacteristicType(node));
						}
					}
				}
			 
			if (result) {
				return alNames.toArray(new String [alNames.size()]);
			}
			else return null;
			
		} catch (Exception ex) { return null; }		 
	 }
	 
 
	 /**
	  * Uses the same walk as getNormalCharacteristicTypes, but collects the types of
	  * "characteristic-query" nodes. No match gives null.
	  */
	 public static String[] getCharacteristicQueryTypes(XmlDoc fromXmlDoc)
	 {		 
		 try {
			 boolean result = false;
			 ArrayList<String> alNames = new ArrayList<String>();
			 
			 if (fromXmlDoc != null && fromXmlDoc.isValid()) {
					for (Node node = fromXmlDoc.getFirstCharacteristic(null); node != null; node = fromXmlDoc.getNextCharacteristic(node)) {
						// The comparison covers the whole name, so a "characteristic-query-error"
						// node does not count as a query here.
						if (node.getLocalName().equalsIgnoreCase("characteristic-query"))
						{
							result = true;
							alNames.add(fromXmlDoc.getCharacteristicType(node));
						}
					}	
				}
			 
			if (result) {
				return alNames.toArray(new String [alNames.size()]);
			}
			else return null;
			
		} catch (Exception ex) { return null; }
		 
	 }
	 
	 /**
	  * Uses the same walk again and keeps only "characteristic-query-error" nodes. Duplicates
	  * stay, and no match gives null.
	  */
	 public static String[] getCharacteristicQueryErrorTypes(XmlDoc fromXmlDoc)
	 {		 
		 try {
			 boolean result = false;
			 ArrayList<String> alNames = new ArrayList<String>();
			 
			 
			 if (fromXmlDoc != null && fromXmlDoc.isValid()) {
					for (Node node = fromXmlDoc.getFirstCharacteristic(null); node != null; node = fromXmlDoc.getNextCharacteristic(node)) {
						if (node.getLocalName().equalsIgnoreCase("characteristic-query-error"))
						{
							result = true;
							alNames.add(fromXmlDoc.getCharacteristicType(node));
						}
					}
				}
			 
			if (result) {
				return alNames.toArray(new String [alNames.size()]);
			}
			else return null;
			
		} catch (Exception ex) { return null; }
		 
	 }
	 
	 /**
	  * Collects the types of "characteristic-error" nodes in document order. An empty result gives
	  * null, not an empty array.
	  */
	 public static String[] getCharacteristicErrorTypes(XmlDoc fromXmlDoc)
	 {		 
		 try {
			 boolean result = false;
			 ArrayList<String> alNames = new ArrayList<String>();
			 
			 
			 if (fromXmlDoc != null && fromXmlDoc.isValid()) {
					for (Node node = fromXmlDoc.getFirstCharacteristic(null); node != null; node = fromXmlDoc.getNextCharacteristic(node)) {
						if (node.getLocalName().equalsIgnoreCase("characteristic-error"))
						{
							result = true;
							alNames.add(fromXmlDoc.getCharacteristicType(node));
						}
					}
				}
			 
			if (result) {
				return alNames.toArray(new String [alNames.size()]);
			}
			else return null;
			
		} catch (Exception ex) { return null; }
	 }
	 
	 /**
	  * Passes the document both to the parser's constructor and as the first argument of
	  * getParmErrors. The next two methods follow the same shape for parm queries and parm query
	  * errors.
	  */
	 public static String [] getParmErrorTypes(XmlDoc fromXmlDoc, String characteristic)
	 {
		 try {
			if (fromXmlDoc != null && fromXmlDoc.isValid())
			{
				XmlParser parser = new XmlParser(fromXmlDoc);
				return parser.getParmErrors(fromXmlDoc, characteristic);
			}
		} catch (Exception ex) { return null; }
		 return null;
	 }
	 
	 public static String [] getParmQueryTypes(XmlDoc fromXmlDoc, String characteristic)
	 {
		 try {
			if (fromXmlDoc != null && fromXmlDoc.isValid())
			{
				XmlParser parser = new XmlParser(fromXmlDoc);
				return parser.getParmQueries(fromXmlDoc, characteristic);
			}
		} catch (Exception ex) { return null; }
		 return null;
	 }	 
	 
	 public static String[] getParmQueryErrorTypes( XmlDoc fromXmlDoc, String characteristic)
	 {
		 try {
			if (fromXmlDoc != null && fromXmlDoc.isValid())
			{
				XmlParser parser = new XmlParser(fromXmlDoc);
				return parser.getParmQueryErrors(fromXmlDoc, characteristic);
			}
		} catch (Exception ex) { return null; }
		 return null;
	 }	 
	 
	 /**
	  * Finds the first top-level characteristic whose type matches, ignoring case, and collects
	  * the names of its direct children that isParm accepts. Later characteristics with the same
	  * type are never looked at.
	  */
	 public static String [] getParmNamesByCharacteristic(XmlDoc fromXmlDoc, String characteristic)
	 {
		 try {
			ArrayList<String> parms = new ArrayList<String>();
			Node child;
			String c;
			
			if (fromXmlDoc != null && fromXmlDoc.isValid())
			{
				for (Node node = fromXmlDoc.getFirstCharacteristic(null); node != null; node = fromXmlDoc.getNextCharacteristic(node)) {
					   		c = fromXmlDoc.getCharacteristicType(node);
					   	if(c.equalsIgnoreCase(characteristic)){
							for (child = fromXmlDoc.getFirstSubNode(node); child != null; child = fromXmlDoc.getNextSubNode(child))  { 					
								if(fromXmlDoc.isParm(child)){
								
									parms.add(fromXmlDoc.getParmName(child));
								}
							}								
						   // Returns as soon as the first match has been scanned. A matching
						   // characteristic with no parms gives an empty array, while no matching
						   // characteristic gives null.
						   return parms.toArray(new String[parms.size()]);
					   }
				}	
			}
		 } catch (Exception ex) { return null; }	 
		 return null;
	 }
	 
	 /**
	  * Uses the same first-match search as getParmNamesByCharacteristic, but also requires the
	  * child element itself to be named "parm". Other node kinds that isParm accepts are left out
	  * of the result.
	  */
	 public static String[] getNormalParmNamesByCharacteristic( XmlDoc fromXmlDoc, String characteristic)
	 {
		 try {
				ArrayList<String> parms = new ArrayList<String>();
				Node child;
				String c;
				
				if (fromXmlDoc != null && fromXmlDoc.isValid())
				{
					for (Node node = fromXmlDoc.getFirstCharacteristic(null); node != null; node = fromXmlDoc.getNextCharacteristic(node)) {
						   		c = fromXmlDoc.getCharacteristicType(node);
						   	if(c.equalsIgnoreCase(characteristic)){
								for (child = fromXmlDoc.getFirstSubNode(node); child != null; child = fromXmlDoc.getNextSubNode(child))  { 					
									// equals is case-sensitive here, unlike the type match above,
									// so an element named "PARM" is skipped.
									if(fromXmlDoc.isParm(child) && child.getLocalName().equals("parm")){									
										parms.add(fromXmlDoc.getParmName(child));
									}
								}								
							   return parms.toArray(new String[parms.size()]);
						   }
					}	
				}
			 } catch (Exception ex) { return null; }	 
			 return null;
		 
	 }	 
	 /**
	  * Looks the value up by both characteristic type and parm name through the parser. The
	  * two-argument overload further down ignores the characteristic.
	  */
	 public static String getParmValue(XmlDoc fromXmlDoc, String characteristic, String parmName)
	 {
		 try {
			if (fromXmlDoc != null && fromXmlDoc.isValid())
			{
				XmlParser parser = new XmlParser(fromXmlDoc);
				return parser.getParmValue(fromXmlDoc, characteristic, parmName);
			}
		} catch (Exception ex) { return null; }
		 return null;
	 }
	 
	 public static String [] getParmValueByCharacteristic(XmlDoc fromXmlDoc, String characteristic)
	 {
		 try {
			if (fromXmlDoc != null && fromXmlDoc.isValid())
			{
				XmlParser parser = new XmlParser(fromXmlDoc);
				return parser.getParmValueByCharacteristic(characteristic);
			}
		} catch (Exception ex) { return null; }
		 return null;
	 }
	 
	 /**
	  * This overload takes several characteristic types at once and forwards the array unchanged
	  * to the parser.
	  */
	 public static String [] getParmValueByCharacteristic(XmlDoc fromXmlDoc, String [] characteristics)
	 {
		 try {
			if (fromXmlDoc != null && fromXmlDoc.isValid())
			{
				XmlParser parser = new XmlParser(fromXmlDoc);
				return parser.getParmValueByCharacteristic(characteristics);
			}
		} catch (Exception ex) { return null; }
		 return null;
	 }
	 
	 /**
	  * Searches every top-level characteristic in order, and within each one its direct children,
	  * returning the value of the first parm whose name matches ignoring case. For example, if "x"
	  * appears under the second and fourth characteristics, the second one's value is returned. No
	  * match gives null.
	  */
	 public static String getParmValue(XmlDoc fromXmlDoc, String parmName)
	 {
		 try {
			if (fromXmlDoc != null && fromXmlDoc.isValid())
			{								
				Node child;
				for (Node node = fromXmlDoc.getFirstCharacteristic(null); node != null; node = fromXmlDoc.getNextCharacteristic(node)) {
						for (child = fromXmlDoc.getFirstSubNode(node); child != null; child = fromXmlDoc.getNextSubNode(child))  { 					
							if(fromXmlDoc.isParm(child) && fromXmlDoc.getParmName(child).equalsIgnoreCase(parmName))
								return fromXmlDoc.getParmValue(child);
						}				
				}								
			}
		} catch (Exception ex) { return null; }
		 return null;
	 }
	 
	 /**
	  * Returns a single string from the parser rather than an array, unlike the getInnerChar*
	  * methods below.
	  */
	 public static String getInnerCharacteristicTypes(XmlDoc fromXmlDoc, String characteristic)
	 {
		 try {
			if (fromXmlDoc != null && fromXmlDoc.isValid())
			{
				XmlParser parser = new XmlParser(fromXmlDoc);
				return parser.getInnerCharacteristicTypes(characteristic);
			}
		} catch (Exception ex) { return null; }
		 return null;
	 }
	 
	 public static String [] getInnerCharQueries(XmlDoc fromXmlDoc, String characteristic)
	 {
		 try {
			if (fromXmlDoc != null && fromXmlDoc.isValid())
			{
				XmlParser parser = new XmlParser(fromXmlDoc);
				return parser.getInnerCharQueries(characteristic);
			}
		} catch (Exception ex) { return null; }
		 return null;
	 }
	 
	 public static String [] getInnerCharQueryErrors(XmlDoc fromXmlDoc, String characteristic)
	 {
		 try {
			if (fromXmlDoc != null && fromXmlDoc.isValid())
			{
				XmlParser parser = new XmlParser(fromXmlDoc);
				return parser.getInnerCharQueryErrors(characteristic);
			}
		} catch (Exception ex) { return null; }
		 return null;
	 }
	 
	 /**
	  * The parser decides how deep to look; this wrapper only adds the null, validity and
	  * exception guards.
	  */
	 public static String [] getInnerCharTypesOneLvl(XmlDoc fromXmlDoc, String characteristic)
	 {
		 try {
			if (fromXmlDoc != null && fromXmlDoc.isValid())
			{
				XmlParser parser = new XmlParser(fromXmlDoc);
				return parser.getInnerCharTypesOneLvl(characteristic);
			}
		} catch (Exception ex) { return null; }
		 return null;
	 }
	 
	 public static String getCharactericticContents(XmlDoc fromXmlDoc, String characteristic)
	 {
		 try {
			if (fromXmlDoc != null && fromXmlDoc.isValid())
			{
				XmlParser parser = new XmlParser(fromXmlDoc);
				return parser.getCharactericticContents(characteristic);
			}
		} catch (Exception ex) { return null; }
		 return null;
	 }
	 
	 /**
	  * The array overload returns one string per requested characteristic as the parser builds
	  * them. The overload below takes a single type.
	  */
	 public static String [] getXmlStringForCharacteristics(XmlDoc fromXmlDoc, String [] characteristics)
	 {
		 try {
			if (fromXmlDoc != null && fromXmlDoc.isValid())
			{
				XmlParser parser = new XmlParser(fromXmlDoc);
				return parser.getXmlStringForCharacteristics(characteristics);
			}
		} catch (Exception ex) { return null; }
		 return null;
	 }
	 
	 public static String getXmlStringForCharacteristics(XmlDoc fromXmlDoc, String characteristic)
	 {
		 try {
			if (fromXmlDoc != null && fromXmlDoc.isValid())
			{
				XmlParser parser = new XmlParser(fromXmlDoc);
				return parser.getXmlStringForCharacteristics(characteristic);
			}
		} catch (Exception ex) { return null; }
		 return null;
	 }
	 
	 /**
	  * Same pairing as the getXmlStringForCharacteristics overloads, but the parser returns parsed
	  * XmlDoc objects instead of text.
	  */
	 public static XmlDoc [] getXmlDocForCharacteristics(XmlDoc fromXmlDoc, String [] characteristics)
	 {
		 try {
			if (fromXmlDoc != null && fromXmlDoc.isValid())
			{
				XmlParser parser = new XmlParser(fromXmlDoc);
				return parser.getXmlDocForCharacteristics(characteristics);
			}
		} catch (Exception ex) { return null; }
		 return null;
	 }
	 
	 public static XmlDoc getXmlDocForCharacteristics(XmlDoc fromXmlDoc, String characteristic)
	 {
		 try {
			if (fromXmlDoc != null && fromXmlDoc.isValid())
			{
				XmlParser parser = new XmlParser(fromXmlDoc);
				return parser.getXmlDocForCharacteristics(characteristic);
			}
		} catch (Exception ex) { return null; }
		 return null;
		 
	 }
	 
	 /**
	  * Builds a complete one-parm document as text: document open, characteristic open with
	  * CHAR_TYPE, the parm, then the two closes in reverse order. The text is not parsed here, so
	  * bad input only shows up when the caller parses it.
	  */
	 public static String genSetParm(String CHAR_TYPE, String PARM, String SET_VALUE)
	 {
		 try {
			StringBuilder sb = new StringBuilder();
			sb.append(XmlDoc.formDocOpen());
			sb.append(XmlDoc.formCharOpen(CHAR_TYPE));
			sb.append(XmlDoc.formParm(PARM, SET_VALUE));
			sb.append(XmlDoc.formCharClose());
			sb.append(XmlDoc.formDocClose());
			
			return sb.toString();
		} catch (Exception ex) { return null; }
	 }
	 
	 /**
	  * Same layout as genSetParm, with a parm query fragment from formParmQuery in place of a parm
	  * with a value.
	  */
	 public static String genParmQuery(String CHAR_TYPE,String PARM)
	 {
		 try {
			StringBuilder sb = new StringBuilder();
			sb.append(XmlDoc.formDocOpen());
			sb.append(XmlDoc.formCharOpen(CHAR_TYPE));
			sb.append(XmlDoc.formParmQuery(PARM));
			sb.append(XmlDoc.formCharClose());
			sb.append(XmlDoc.formDocClose());
			
			return sb.toString();
		} catch (Exception ex) { return null; }
	 }
	 
	 
	 /**
	  * Only builds a path string; no file is created or checked. With an external storage root R
	  * and fileName "request", it gives R, the platform separator, then "request.xml".
	  */
	 public static String getXmlFile(Context c, String fileName)
	 {
		 String s;
		 try {
			 s = Environment.getExternalStorageDirectory().getPath();
			 s += File.separator + fileName + ".xml";
			 return s;
		} catch (Exception ex) { return null; }
	 }
	 
	 /**
	  * Returns the path for the fixed name "request". The next three methods do the same for
	  * "result", "query" and "response".
	  */
	 public static String getRequestFile(Context c)
	 {
		 try {
			return getXmlFile(c, "request");
		} catch (Exception ex) { return null; }
	 }
	 
	 public static String getResultFile(Context c)
	 {
		 try {
			return getXmlFile(c, "result");
		} catch (Exception ex) { return null; }
	 }
	 
	 public static String getQueryFile(Context c)
	 {
		 try {
			 return getXmlFile(c, "query");
		} catch (Exception ex) { return null; }
	 }
	 
	 public static String getResponseFile(Context c)
	 {
		 try {
			return getXmlFile(c, "response");
		} catch (Exception ex) { return null; }
	 }
	 
	 public static Intent genNotifyIntent(Context c, String ACTION_NOTIFY)
	 {
		 try 
		 {
			// Targets the caller's own class, so the intent is delivered back to that same
			// component.
			Intent intent = new Intent(c, c.getClass());
			intent.setAction(ACTION_NOTIFY);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			// FLAG_ACTIVITY_NEW_TASK lets startActivity be called with this intent from a Context
			// that is not an Activity.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// Stores the integer 2 under the key "IntentType", so readers must fetch it as an int,
			// not as a string.
			intent.putExtra("IntentType", 2);
			
			return intent;
		} catch (Exception ex) { return null; }		
	 }
		
		/**
		 * 
		 * genXMLDoc
		 * 
		 * Generates or appends to an XmlDoc object
		 * 
		 * To generate, pass it a valid string as TLC, and a valid list of arrays KeyList and ValueList
		 * 
		 * To append, pass it a valid string as TLC, an XmlDoc object, and a valid list of array KeyList and ValueList
		 * 
		 * Not passing the proper data will return null
		 * 
		 * @param input_doc
		 * @param TLC
		 * @param KeyList
		 * @param ValueList
		 * @return XmlDoc
		 */
		public static XmlDoc genXMLDoc(
				XmlDoc input_doc,
				String TLC,
				String [] KeyList,
				String [] ValueList
				
				)
		{
			try {
				XmlDoc newDoc;
				
				
				// A non-null input selects the append branch, and a null input builds a new
				// one-characteristic document. Both branches reparse their text and return the
				// result only if it is valid.
				if (input_doc != null)
				{
					String existingXMLDoc, xmlAppend, tempString; 
					
					if((input_doc != null) && !(input_doc.isValid()))
					{
						return null;
					}
					else
					{
						// toXmlWholeDoc(false) gives the current text. Cutting at the last '<'
						// removes the root's closing tag, so the new characteristic becomes the
						// root's last child. For example, "<r><a/></r>" becomes "<r><a/>", then
						// the node and formDocClose are appended. The text must end with that
						// closing tag; with no '<' at all, substring(0, -1) throws and the result
						// is null.
						existingXMLDoc = input_doc.toXmlWholeDoc(false);
						// Key and value arrays of unequal length make this return "", so the
						// existing content is reparsed and returned without any addition.
						xmlAppend = createCharacteristicNode(TLC, KeyList, ValueList);
						tempString = existingXMLDoc.substring(0, existingXMLDoc.lastIndexOf("<"));
						tempString += xmlAppend;
						tempString += XmlDoc.formDocClose();
						
						newDoc = new XmlDoc(tempString);
						if (!(newDoc != null && newDoc.isValid()))					
							return null;						
						else
							return newDoc;	
					}
				}
				else 
				{
					
					// With no existing document, the characteristic is wrapped in a fresh document
					// open and close.
					StringBuilder sbReturnXML = new StringBuilder();
					sbReturnXML.append(XmlDoc.formDocOpen());
					sbReturnXML.append(createCharacteristicNode(TLC, KeyList, ValueList));
					sbReturnXML.append(XmlDoc.formDocClose());
	
					newDoc = new XmlDoc(sbReturnXML.toString());
					if (!(newDoc != null && newDoc.isValid()))					
					{	
						return null;
						
					}
					else return newDoc;					
				
				}
			} 
			catch (Exception ex) { return null; }		
		}

		
		/**
		 * Emits the characteristic open with TLC, then one formParm per index pairing KeyList[i]
		 * with ValueList[i], then the close. For example, keys {"a","b"} and values {"1","2"} give
		 * open, parm a=1, parm b=2, close. Unequal lengths give "", and a null array throws and
		 * gives null.
		 */
		private static String createCharacteristicNode(String TLC, String [] KeyList, String [] ValueList)
		{
			try 
			{
				StringBuilder sb = new StringBuilder();				
				
				if (KeyList.length == ValueList.length)
				{
					sb.append(XmlDoc.formCharOpen(TLC));
					
					for (int i = 0; i < KeyList.length; i++) 
						sb.append(XmlDoc.formParm(KeyList[i], ValueList[i]));
					
					sb.append(XmlDoc.formCharClose());
					
					return sb.toString();
				}
				else 
					return "";
			} catch (Exception ex) { return null; }
			
		}
		
		
		/**
		 * 
		 * genXMLDoc
		 * 
		 * Generates or appends to an XmlDoc object
		 * 
		 * To generate, pass it a valid string as TLC, and a valid list of arrays KeyList and ValueList, and an HARDWARE_ERROR_LOC string
		 * 
		 * To append, pass it a valid string as TLC, an XmlDoc object, and a valid list of array KeyList and ValueList, and a HARDWARE_ERROR_LOC string
		 * 
		 * Not passing the proper data will return null
		 * 
		 * @param input_doc
		 * @param TLC
		 * @param HARDWARE_ERROR_LOC
		 * @param KeyList
		 * @param ValueList
		 * @param Errors
		 * @return XmlDoc
		 */
		public static XmlDoc genXMLDoc(
				XmlDoc input_doc,				
				String TLC,
				String HARDWARE_ERROR_LOC,
				String [] KeyList,
				String [] ValueList,
				boolean [] Errors
				)
		{
			try {
				XmlDoc newDoc;
				
				// This overload marks individual parms as errors through the boolean array. It
				// uses the same cut-and-append splice and the same validation as the overload
				// above.
				if (input_doc != null)
				{				
					if (!(input_doc.isValid()))
						return null;
					
					String existingXMLDoc;
					existingXMLDoc = input_doc.toXmlWholeDoc(false);
					// The boolean[] argument selects the overload that switches the
					// characteristic's opening to its error form once any parm is flagged.
					String xmlAppend = createCharatersticNode(TLC, HARDWARE_ERROR_LOC, KeyList, ValueList, Errors);
					String tempString;
					tempString = existingXMLDoc.substring(0, existingXMLDoc.lastIndexOf("<"));
					tempString += xmlAppend;
					tempString += XmlDoc.formDocClose();				
					
					// The spliced text is reparsed, so a malformed addition makes the whole call
					// return null instead of returning partial text.
					newDoc = new XmlDoc(tempString);
					if(!(newDoc != null && newDoc.isValid()))
						return null;
					else
						return newDoc;				
				}
				else // no input document: build a new one
				{
					StringBuilder sb = new StringBuilder();
					sb.append(XmlDoc.formDocOpen());
					sb.append(createCharatersticNode(TLC, HARDWARE_ERROR_LOC, KeyList, ValueList, Errors));
					sb.append(XmlDoc.formDocClose());
					
					
					newDoc = new XmlDoc(sb.toString());
					if(!(newDoc != null && newDoc.isValid()))
					{
						return null;
					}
					else
					{
						return newDoc;
					}
				}
			} catch (Exception ex) { return null; }
			
		}
		
		/**
		 * Errors must have at least KeyList.length entries. A shorter array throws inside the
		 * loop, and the catch returns null. Extra entries are ignored.
		 */
		private static String createCharatersticNode(String TLC, String HARDWARE_ERROR_LOC, String [] KeyList, String [] ValueList, boolean [] Errors)
		{
			try 
			{
				boolean blnHasParmError = false;
				StringBuilder sb = new StringBuilder();
				
				if (KeyList.length == ValueList.length)
				{
					sb.append(XmlDoc.formCharOpen(TLC));
					
					// Length of the opening tag written so far. Once a parm error turns up, the
					// first iChars characters can be swapped for the error-form opening.
					int iChars = sb.length();
					
					for (int i = 0; i < KeyList.length; i++) 
					{
						if (Errors[i] == false)
							sb.append(XmlDoc.formParm(KeyList[i], ValueList[i]));	
						else 
						{
							// A flagged parm is written in its error form, with HARDWARE_ERROR_LOC
							// as the error detail instead of a per-parm description.
							sb.append(XmlDoc.formParmError(KeyList[i], ValueList[i], HARDWARE_ERROR_LOC));
							String errorOpen = XmlDoc.formCharErrorOpen(TLC, null, HARDWARE_ERROR_LOC);
							// Replaces the opening tag with the error-form opening. Because iChars
							// is updated to the new length, a second flagged parm swaps that exact
							// prefix for an identical string. For example, a 20-character opening
							// becomes a 35-character one, and later replacements cover exactly
							// those 35 characters.
							sb.replace(0, iChars, errorOpen);
							iChars = errorOpen.length();
							blnHasParmError = true;
						}
					}
					
					// The closing tag must match the opening chosen above, so a single flagged
					// parm makes the whole characteristic close with formCharErrorClose.
					if (blnHasParmError == false)
						sb.append(XmlDoc.formCharClose());
					else
						sb.append(XmlDoc.formCharErrorClose());
			
					return sb.toString();
				}
				else 
					return "";
			} catch (Exception ex) { return null; }
			
		}
		
		/**
		 * 
		 * genReturnXMLString
		 * 
		 * Generates or appends to an XmlDoc object in String format
		 * 
		 * To generate, pass it a valid string as TLC, and a valid list of arrays KeyList and ValueList, HARDWARE_ERROR_LOC string and errors
		 * 
		 * To append, pass it a valid string as TLC, an XmlDoc object, and a valid list of array KeyList and ValueList, HARDWARE_ERROR_LOC string and errors
		 * 
		 * Not passing the proper data will return null
		 * 
		 * @param input_doc
		 * @param TLC
		 * @param HARDWARE_ERROR_LOC
		 * @param KeyList
		 * @param ValueList
		 * @param Errors
		 * @return String
		 */
		public static String genReturnXMLString(
				XmlDoc input_doc,
				String TLC,
				String HARDWARE_ERROR_LOC,
				String [] KeyList,
				String [] ValueList,
				String [] Errors				
				)
		{
			try {
				
				String newXMLString = null; 
				String existingXMLDoc; 
				String xmlAppend;
				
				// Builds the same kind of text as the genXMLDoc overloads but never parses it.
				// Per-parm error descriptions come from the String array.
				if(input_doc != null)
				{
					// A non-null but invalid input document leaves the result null.
					if((input_doc != null) && !(input_doc.isValid()))
					{
						newXMLString = null;
					}
					else
					{
						existingXMLDoc = input_doc.toXmlWholeDoc(false);
						// The String[] argument selects the overload in which each non-null entry
						// is that parm's error description.
						xmlAppend = createCharatersticNode(TLC, HARDWARE_ERROR_LOC, KeyList, ValueList, Errors);
						
						// Uses the same splice as genXMLDoc: the text before the last '<', then
						// the new node, then the document close. A document text with no '<'
						// throws, and the catch returns null.
						newXMLString = existingXMLDoc.substring(0, existingXMLDoc.lastIndexOf("<")) + xmlAppend + XmlDoc.formDocClose();
						
					}
				}
				else 
				{
					
					StringBuilder sbReturnXML = new StringBuilder();
					sbReturnXML.append(XmlDoc.formDocOpen());
					sbReturnXML.append(createCharatersticNode(TLC, HARDWARE_ERROR_LOC, KeyList, ValueList, Errors));
					sbReturnXML.append(XmlDoc.formDocClose());
					
					newXMLString = sbReturnXML.toString();					
				
				}
				
				// The text is returned unchecked and may be malformed. genReturnXMLDoc is the
				// variant that parses and validates it.
				return newXMLString;
			} 
			catch (Exception ex) { return null; }
		}
		
		
		/**
		 * 
		 * genReturnXMLDoc
		 * 
		 * Genereates or appends to an XmDoc object and returns it
		 * 
		 * To generate see genReturnXMLString
		 * 
		 * See genReturnXMLString for more details
		 * 
		 * @param input_doc
		 * @param TLC
		 * @param HARDWARE_ERROR_LOC
		 * @param KeyList
		 * @param ValueList
		 * @param Errors
		 * @return XmlDoc
		 */
		public static XmlDoc genReturnXMLDoc(
				XmlDoc input_doc,
				String TLC,
				String HARDWARE_ERROR_LOC,
				String [] KeyList,
				String [] ValueList,
				String [] Errors				
				)
		{
			try
			{	
				// Rejects an invalid input document before any text is built. A null input is
				// allowed through and leads to a new document.
				if((input_doc != null) && !(input_doc.isValid()))
				{
					return null;
				}
				else
				{					
					String newXMLString = genReturnXMLString(input_doc, TLC, HARDWARE_ERROR_LOC, KeyList, ValueList, Errors);
					// If genReturnXMLString failed, null reaches the XmlDoc constructor here. The
					// result is returned only when construction does not throw and isValid passes.
					XmlDoc newDoc = new XmlDoc(newXMLString);
					if(!(newDoc != null && newDoc.isValid()))
					{
						return null;
					}
					else
					{
						return newDoc;
					}
				}
			} catch (Exception ex) { return null; }
		}
			
		/**
		 * Unlike the boolean overload, the characteristic-level error form depends only on
		 * HARDWARE_ERROR_LOC being non-null, not on whether any parm carries an error.
		 */
		private static String createCharatersticNode( String TLC, String HARDWARE_ERROR_LOC, String [] KeyList,
				String [] ValueList, String [] Errors)
		{
			try {
				String retval = null;
				StringBuilder sb = new StringBuilder();		
				
				// All three arrays must have the same length, and the last test follows from the
				// first two. For example, two keys, two values and three errors give "".
				if ((KeyList.length == ValueList.length) && (Errors.length == KeyList.length) && (Errors.length == ValueList.length))
				{
					
					if (HARDWARE_ERROR_LOC != null)
					{
						sb.append(XmlDoc.formCharErrorOpen(TLC, null, HARDWARE_ERROR_LOC));
					}
					else
					{
						sb.append(XmlDoc.formCharOpen(TLC));
					}
					
					for (int i = 0; i < KeyList.length; i++) 
					{					
						// A null entry means the parm has no error. Any other value, including "",
						// becomes that parm's error description.
						if (Errors[i] == null)
						{
							sb.append(XmlDoc.formParm(KeyList[i], ValueList[i]));
						}
						else
						{
							sb.append(XmlDoc.formParmError(KeyList[i], ValueList[i], Errors[i]));
						}
					}
		
					// The closing tag mirrors the opening choice above, so the open and close
					// forms always match.
					if (HARDWARE_ERROR_LOC != null)
						sb.append(XmlDoc.formCharErrorClose());
					else
						sb.append(XmlDoc.formCharClose());
					
					retval = sb.toString();
				}
				else 
				{
					retval = "";
				} 
				
				return retval;
			} catch (Exception ex) { return null; }
			
		}	
		
		public static XmlDoc combineXmlDocs(XmlDoc [] xmlDocs)
		{
			try {
				ArrayList<XmlDoc> xmlDocsArray = new ArrayList<XmlDoc>();
				
				// Drops null and invalid entries while keeping the order of the rest.
				for (int i = 0; i < xmlDocs.length; i++) {
					if(xmlDocs[i] != null)
					{
						if(xmlDocs[i].isValid())
							xmlDocsArray.add(xmlDocs[i]);
					}
				}			
				
				XmlDoc [] tmp = xmlDocsArray.toArray(new XmlDoc [xmlDocsArray.size()]);
				// The parser is built on the first entry of the original array. An empty array
				// makes this index throw, and the catch returns null.
				XmlParser parser = new XmlParser(xmlDocs[0]);
				return parser.combineXmlDocs(tmp);
				
			} catch (Exception ex) { return null; }
		}
		
	 
		 /**
		  * Builds error text from the given characteristic type and error type through the parser.
		  * createCharErrorDoc below returns the parser's XmlDoc form instead.
		  */
		 public static String createCharErrorString(XmlDoc fromXmlDoc, String characteristicType, String errorType)
		 {
			 try {
				if (fromXmlDoc != null && fromXmlDoc.isValid()) 
				{
					XmlParser parser = new XmlParser(fromXmlDoc);
					return parser.createCharErrorString(fromXmlDoc, characteristicType, errorType);
				}
				
			} catch (Exception e) { return null; }
			return null;
		}
		
		 public static XmlDoc createCharErrorDoc(XmlDoc fromXmlDoc, String characteristicType, String errorType)
		 {
			 try {
				if (fromXmlDoc != null && fromXmlDoc.isValid()) 
				{
					XmlParser parser = new XmlParser(fromXmlDoc);
					return parser.createCharErrorDoc(fromXmlDoc, characteristicType, errorType);
				}
				
			} catch (Exception e) { return null; }
			return null;
		}
		
		 /**
		  * Unlike most wrappers here, this one and createParmErrorDoc return null from an explicit
		  * else branch, with the same effect for callers.
		  */
		 public static String createParmErrorString(XmlDoc fromXmlDoc, String characteristicType, String parmName, String parmValue, String errorType)
		 {
			 try {
				
				if (fromXmlDoc != null && fromXmlDoc.isValid()) 
				{
					XmlParser parser = new XmlParser(fromXmlDoc);
					return parser.createParmErrorString(fromXmlDoc, characteristicType, parmName, parmValue, errorType);
				}
				else 
					return null;
				
			} catch (Exception e) { return null; }
			
		}
		
		 public static XmlDoc createParmErrorDoc(XmlDoc fromXmlDoc, String characteristicType, String parmName, String parmValue, String errorType)
		 {
			 try {
				
				if (fromXmlDoc != null && fromXmlDoc.isValid()) 
				{
					XmlParser parser = new XmlParser(fromXmlDoc);
					return parser.createParmErrorDoc(fromXmlDoc, characteristicType, parmName, parmValue, errorType);
				}
				else 
					return null;
				
			} catch (Exception e) { return null; }
			
		}
		
		 public static String createParmQueryErrorString(XmlDoc fromXmlDoc, String parmName, String errorType)
		 {
			 try {
				if (fromXmlDoc != null && fromXmlDoc.isValid()) 
				{
					XmlParser parser = new XmlParser(fromXmlDoc);
					return parser.createParmQueryErrorString(fromXmlDoc, parmName, errorType);
				}
				
			} catch (Exception e) { return null; }
			return null;
		}
		
		 public static XmlDoc createParmQueryErrorDoc(XmlDoc fromXmlDoc, String parmName, String errorType)
		 {
			 try {
				// Builds the text with createParmQueryErrorString and parses it. The new document
				// is returned without an isValid check, and null text from a failed build goes
				// straight into the constructor.
				return (fromXmlDoc != null && fromXmlDoc.isValid()) ? new XmlDoc(createParmQueryErrorString(fromXmlDoc, parmName, errorType)) : null;
			} catch (Exception e) { return null; }
		 }
		
		 /**
		  * Reads the error description of a characteristic through the parser. getParmErrorDesc
		  * below does the same for one named parm inside it.
		  */
		 public static String getCharErrorDesc(XmlDoc fromXmlDoc, String characteristicType)
		 {
			 try {
				if (fromXmlDoc != null && fromXmlDoc.isValid()) 
				{
					XmlParser parser = new XmlParser(fromXmlDoc);
					return parser.getCharErrorDesc(fromXmlDoc, characteristicType);
				}
				
			} catch (Exception e) { return null; }
			
			return null;
		}
		
		 public static String getParmErrorDesc(XmlDoc fromXmlDoc, String characteristicType, String parmName)
		 {
			 try {			
				if (fromXmlDoc != null && fromXmlDoc.isValid()) 
				{
					XmlParser parser = new XmlParser(fromXmlDoc);
					return parser.getParmErrorDesc(fromXmlDoc, characteristicType, parmName);
				}
				
			} catch (Exception e) { return null; }
			
			return null;
		}
		
		 /**
		  * These status checks skip the null and validity guard. A null document or any parser
		  * exception gives false, so false covers both "no error" and "could not check".
		  */
		 public static boolean getCharStatusError(XmlDoc fromXmlDoc, String characteristicType)
		 {
			 try {
				return new XmlParser(fromXmlDoc).getCharStatusError(fromXmlDoc, characteristicType);
			} catch (Exception e) { return false; }
		}
		
		 /**
		  * Same shape as getCharStatusError. The remaining status methods differ only in which
		  * parser check they call and whether they take a parm name.
		  */
		 public static boolean getCharStatusQueryError(XmlDoc fromXmlDoc, String characteristicType)
		 {
			 try {
				return new XmlParser(fromXmlDoc).getCharStatusQueryError(fromXmlDoc, characteristicType);
			} catch (Exception e) { return false; }
		}
		
		 public static boolean getParmStatusError(XmlDoc fromXmlDoc, String characteristicType, String parmName)
		 {
			 try {
				return new XmlParser(fromXmlDoc).getParmStatusError(fromXmlDoc, characteristicType, parmName);
			} catch (Exception e) { return false; }
		}
		
		 public static boolean getCharStatusQuery(XmlDoc fromXmlDoc, String characteristicType)
		 {
			 try {
				return new XmlParser(fromXmlDoc).getCharStatusQuery(fromXmlDoc, characteristicType);
			} catch (Exception e) { return false; }
		}
		
		 public static boolean getParmStatusQuery(XmlDoc fromXmlDoc, String characteristicType, String parmName)
		 {
			 try {
				return new XmlParser(fromXmlDoc).getParmStatusQuery(fromXmlDoc, characteristicType, parmName);
			} catch (Exception e) { return false; }
		}
		
		 public static boolean getParmStatusQueryError(XmlDoc fromXmlDoc, String characteristicType, String parmName)
		 {
			 
			 try {
				return new XmlParser(fromXmlDoc).getParmStatusQueryError(fromXmlDoc, characteristicType, parmName);
				
			} catch (Exception e) { return false; }
		}
		 
		 /**
		  * Runs outside any try block, relying on the called helpers to catch their own exceptions
		  * and return null.
		  */
		 public static String[] getAllQueries(XmlDoc doc)
		 {
			//  get all top level char queries, if any
			//  get all parmQueries of all top level chars, if any
			
			if (doc != null && doc.isValid()) 
			{
				ArrayList<String> allQueries = new ArrayList<String>();
				// Characteristic query types are listed first, then the parm queries of each
				// top-level characteristic, so the order is fixed and duplicates are kept.
				String [] charQueries = getCharacteristicQueryTypes(doc);
				
				if (charQueries != null) {
					for (int i = 0; i < charQueries.length; i++) 
						allQueries.add(charQueries[i]);
				}
				
				
				String [] chars = getCharacteristicTypes(doc);
				String [] parmQueries;
				
				if (chars != null) {
					for (int i = 0; i < chars.length; i++) 
					{
						 // A characteristic type that appears more than once is looked up once for
						 // each occurrence, so its parm queries can appear repeatedly.
						 parmQueries = getParmQueryTypes(doc, chars [i]);
						 if (parmQueries != null) {
							 for (int l = 0; l < parmQueries.length; l++)  {
								 allQueries.add(parmQueries [l]);
							 }
						 }
					}
				}
				
				// A valid document with no queries gives an empty array here, whereas
				// getCharacteristicQueryTypes gives null.
				return allQueries.toArray(new String [allQueries.size()]);
				
			}
			else return null;
		}
	
	 /**
	  * The three methods from here forward to the parser's inner-characteristic calls behind the
	  * usual guard. They return a value list, text pieces and parsed documents respectively.
	  */
	 public static String[] getInnerParmValueList(XmlDoc fromXmlDoc,String characteristic)
	 {
		 try {
				if (fromXmlDoc != null && fromXmlDoc.isValid())
				{
					XmlParser parser = new XmlParser(fromXmlDoc);
					return parser.getInnerParmValueList(characteristic);
				}
			} catch (Exception ex) { return null; }
			 return null;
	 }
	 
	 public static String[] getXmlStringForInnerCharacteristics(XmlDoc fromXmlDoc, String characteristic)
	 {
		 try {
				if (fromXmlDoc != null && fromXmlDoc.isValid())
				{
					XmlParser parser = new XmlParser(fromXmlDoc);
					return parser.getXmlStringForInnerCharacteristics(characteristic);
				}
			} catch (Exception ex) { return null; }
			 return null;
	 }
	 
	 public static XmlDoc [] getXmlDocForInnerCharacteristics(XmlDoc fromXmlDoc, String characteristic)
	 {
		 try {
				if (fromXmlDoc != null && fromXmlDoc.isValid())
				{
					XmlParser parser = new XmlParser(fromXmlDoc);
					return parser.getXmlDocForInnerCharacteristics(characteristic);
				}
			} catch (Exception ex) { return null; }
			 return null;
	 }
	 
	 /**
	  * Pairs each entry of charTypes with the matching entry of charParmQueries inside the parser.
	  * The Doc variant below returns parsed output instead of text.
	  */
	 public static String convertParmQueriesString(XmlDoc doc,  String [] charTypes, String [] charParmQueries)
		{
		 try {
				if (doc != null && doc.isValid())
				{
					XmlParser parser = new XmlParser(doc);
					return parser.convertParmQueriesString(charTypes, charParmQueries);
				}
			} catch (Exception ex) { return null; }
			 return null;
		}
	 
	 public static XmlDoc convertParmQueriesDoc(
				XmlDoc doc,
				String [] charTypes,
				String [] charParmQueries
				)
		{
		 try {
				if (doc != null && doc.isValid())
				{
					XmlParser parser = new XmlParser(doc);
					return parser.convertParmQueriesDoc(charTypes, charParmQueries);
				}
			} catch (Exception ex) { return null; }
			 return null;
		}
	 
	 /**
	  * Returns the parser's text after adding the parm error, not a new XmlDoc.
	  */
	 public static String addParmError(XmlDoc doc, String charType, String parmname, String errorDesc)
	 {
		 try { 
				if (doc != null && doc.isValid())
				{
					XmlParser parser = new XmlParser(doc);
					return parser.addParmError(charType, parmname, errorDesc);
				}
		 } catch (Exception ex) { return null; }
			 return null;
	 }
	 /**
	  * The parser returns several strings for one characteristic. The Doc variant below returns
	  * XmlDoc objects in their place.
	  */
	 public static String[] getXmlStringAndRemoveChar(XmlDoc fromXmlDoc, String characteristic)
	 {
		 try { 
			if (fromXmlDoc != null && fromXmlDoc.isValid())
			{
				XmlParser parser = new XmlParser(fromXmlDoc);
				return parser.getXmlStringAndRemoveChar(characteristic);
			}
	 	} catch (Exception ex) { return null; }
		 return null;
	 }
	 public static XmlDoc [] getXmlDocAndRemoveChar(XmlDoc fromXmlDoc, String characteristic)
	 {
		 try { 
			if (fromXmlDoc != null && fromXmlDoc.isValid())
			{
				XmlParser parser = new XmlParser(fromXmlDoc);
				return parser.getXmlDocAndRemoveChar(characteristic);
			}
	 	} catch (Exception ex) { return null; }
		 return null;
	 }
	 /**
	  * Returns the parser's result with the parm's new value and passes no flag back to the
	  * caller.
	  */
	 public static XmlDoc changeParmValue(XmlDoc doc, String charType, String parmname, String newParmValue)
	 {
		 try { 
			if (doc != null && doc.isValid())
			{
				XmlParser parser = new XmlParser(doc);
				return parser.changeParmValue(charType, parmname, newParmValue);
			}
	 	} catch (Exception ex) { return null; }
		 return null;
	 }
	 /**
		 * 
		 * genCharErrorXMLString
		 * 
		 * Generates or appends a characteristic error to an XML String
		 * 
		 * To generate, pass it a valid string as TLC
		 * 
		 * To append, pass it a valid string as TLC and an existing XmlDoc
		 * 
		 * Not passing the proper data will return null
		 * 
		 * @param input_doc
		 * @param TLC
		 * @param HARDWARE_ERROR_LOC
		 * @return String
		 */
	 public static String genCharErrorXMLString(
	 		XmlDoc input_doc,	 		
	 		String TLC,
	 		String HARDWARE_ERROR_LOC
	 		)
	 {
		try {
		 	     	
		 	String newXMLString = null;
		 	String existingXMLDoc;
		 	String xmlAppend;
		 	
		 	// Writes the whole error characteristic as one fragment from formCharError rather than
		 	// an open and close pair, with no parms inside.
		 	if (input_doc != null)
		 	{			 		
		 		if((input_doc != null) && !(input_doc.isValid()))
		 			newXMLString = null;
		 		else
		 		{
		 			existingXMLDoc = input_doc.toXmlWholeDoc(false);
		 			xmlAppend = XmlDoc.formCharError(TLC, null, HARDWARE_ERROR_LOC);
		 			
		 			// Uses the same cut before the last '<' as the other append builders. The text
		 			// is returned without being parsed.
		 			newXMLString = existingXMLDoc.substring(0, existingXMLDoc.lastIndexOf("<")) 
		 						+ xmlAppend + XmlDoc.formDocClose();
		 		}
		 	}
		 	else 
		 	{
		 		StringBuilder sbReturnXML = new StringBuilder();
		 		sbReturnXML.append(XmlDoc.formDocOpen());
		 		sbReturnXML.append(XmlDoc.formCharError(TLC, null, HARDWARE_ERROR_LOC));
		 		sbReturnXML.append(XmlDoc.formDocClose());
		 		newXMLString = sbReturnXML.toString();
		 	}
		 	return newXMLString;
		} 
		catch (Exception ex) { return null; }
	 }
	 
	 public static XmlDoc genXMLDocNested(
	 		XmlDoc input_doc,	 		
	 		String outerCharacteristic,
	 		String innerCharacteristic,
	 		String [] KeyList,
	 		String [] ValueList
	 		)
	 {
		 try {
			XmlDoc newDoc;
			String newXMLString;
			String existingXMLDoc;
			String xmlAppend;
			
			// Nests one characteristic inside another and appends or wraps the pair in the same
			// way as genXMLDoc, returning the reparsed document only if it is valid.
			if(input_doc != null) 
			{				
				if(!(input_doc.isValid()))
		 			return null;
			
		 		existingXMLDoc = input_doc.toXmlWholeDoc(false);
		 		// Unequal key and value lengths give "" here, so the existing content comes back
		 		// unchanged after reparsing.
		 		xmlAppend = createNestedCharatersticNode(outerCharacteristic, innerCharacteristic, KeyList, ValueList);
		 					 		
		 		newXMLString = existingXMLDoc.substring(0, existingXMLDoc.lastIndexOf("<")) 
		 						+ xmlAppend + XmlDoc.formDocClose();
		 		newDoc = new XmlDoc(newXMLString);
		 		
		 		if(newDoc.isValid())
		 			return newDoc;
		 		else
		 			return null;
		 		
		 	}
		 	else 
		 	{
		 		StringBuilder sbReturnXML = new StringBuilder();
		 		
		 		sbReturnXML.append(XmlDoc.formDocOpen());
		 		sbReturnXML.append(createNestedCharatersticNode(outerCharacteristic, innerCharacteristic, KeyList, ValueList));
		 		sbReturnXML.append(XmlDoc.formDocClose());		 		
		 		
		 		newDoc = new XmlDoc(sbReturnXML.toString());
		 		if(newDoc.isValid())
		 			return newDoc;
		 		else
		 			return null;
		 	}
		} catch (Exception ex) { return null; }
	 }
	 
	
	 /**
	  * Opens the outer characteristic, then the inner one, writes the parms into the inner one,
	  * and closes twice, inner first. For example, keys {"k"} and values {"v"} give outer open,
	  * inner open, parm k=v, close, close.
	  */
	 private static String createNestedCharatersticNode(String outerCharacteristic, String innerCharacteristic,
			 	  String [] KeyList, String [] ValueList)
	 {
		 try {
			StringBuilder sb = new StringBuilder();
			
			if (KeyList.length == ValueList.length)
			{
				sb.append(XmlDoc.formCharOpen(outerCharacteristic));
				sb.append(XmlDoc.formCharOpen(innerCharacteristic));
				 
				for (int i = 0; i < KeyList.length; i++) 
					sb.append(XmlDoc.formParm(KeyList[i], ValueList[i]));
			
				sb.append(XmlDoc.formCharClose());
				sb.append(XmlDoc.formCharClose());
			}
			else 
				return "";		
			
			return sb.toString();
		} catch (Exception ex) { return null; }
	}
	 
	 /**
	  * The parser is built on the target document and receives the characteristic type together
	  * with the document to merge.
	  */
	 public static XmlDoc mergeCharIntoDoc(XmlDoc doc, String characteristic, XmlDoc charToMerge)
	 {
		 try {
			if (doc != null && doc.isValid()) 
			{
				XmlParser parser = new XmlParser(doc);
				return parser.mergeCharIntoDoc(characteristic, charToMerge);
			}
				
			else 
				return null;
		} 
		catch (Exception e) { return null; }
			
	 }
	 
	 /**
	  * The two methods from here, and addOrChangeDSDVersion below, forward to the parser with the
	  * characteristic type behind the usual guard.
	  */
	 public static String getQueryRecursiveValue(XmlDoc fromXmlDoc, String characteristic)
	 {
		 try {
			if (fromXmlDoc != null && fromXmlDoc.isValid()) 
			{
				XmlParser parser = new XmlParser(fromXmlDoc);
				return parser.getQueryRecursiveValue(characteristic);
			}
				
			else 
				return null;
		} 
		catch (Exception e) { return null; }
	 }
	 
	 public static String getDSDVersion(XmlDoc fromXmlDoc, String characteristic)
	 {
		 try {
			if (fromXmlDoc != null && fromXmlDoc.isValid()) 
			{
				XmlParser parser = new XmlParser(fromXmlDoc);
				return parser.getDSDVersion(characteristic);
			}
				
			else 
				return null;
		} 
		catch (Exception e) { return null; }
	 }
	 
	 public static XmlDoc addOrChangeDSDVersion(XmlDoc doc, String characteristic, String version)
	 {
		 try {
			 if (doc != null && doc.isValid()) 
			 {
				 XmlParser parser = new XmlParser(doc);
				 return parser.addOrChangeDSDVersion(characteristic, version);
			 }
				 
			 else 
				 return null;
		} 
		catch (Exception e) { return null; }
	 }
	 
	 /**
	  * Creates a new XmlEncryption for each call. Any exception leaves ret null, which is then
	  * returned.
	  */
	 public static String getEncryptParmsFromDsd(String data)
	 {
		 String ret = null;
		 
		 try {
			XmlEncryption encr = new XmlEncryption();
			ret = encr.getEncryptParmsFromDsd(data);
		} catch ( Exception ex) {}
		return ret;
	 }
	 /**
	  * The caller supplies the public key. Failures are absorbed, and null is the only sign that
	  * encryption did not happen.
	  */
	 public static String encryptParms(String TLC, String sResponseXML, List<String> slParms, PublicKey pkPubKey, String sOriginalTLCsXML)
	 {
		String ret = null; 
		try {
			XmlEncryption encr = new XmlEncryption(); 
			ret= encr.encryptParms(TLC, sResponseXML, slParms, pkPubKey, sOriginalTLCsXML);
		} catch (Exception ex) {}
		return ret;
	 }
	 /**
	  * Mirrors encryptParms with a private key and returns null on any exception.
	  */
	 public static String decryptParms(String TLCName, String inboundXML, List<String> slParms, PrivateKey rsaKey)
	 {
		 String ret = null;
		 try {
			 XmlEncryption encrypt = new XmlEncryption();
			 ret = encrypt.decryptParms(TLCName, inboundXML, slParms, rsaKey);
			
		} catch (Exception ex) {}	
		
		 return ret;
	 }
	 
	 /**
	  * Forwards the parm, its value and the inner characteristic's name, parm names and parm
	  * values in that order to the parser.
	  */
	 public static String convertParmQueryWithInnerChar( XmlDoc doc, String parmName, String parmValue,
			String innerCharName, String [] innerCharParmNames, String [] innerCharParmValues	
			)
	 {
		 try {
			 if (doc != null && doc.isValid()) 
			 {
				 XmlParser parser = new XmlParser(doc);
				 return parser.convertParmQueryWithInnerChar( parmName, parmValue, innerCharName, innerCharParmNames, innerCharParmValues);
			 }		 
			 else  	 
			 	return null;
		 } 
		 catch (Exception e) {return null; }
	 }
	 
	 public static String convertCharQueryToInnerChar(XmlDoc doc, String innerCharName, String [] innerCharParmNames,
			 	String [] innerCharParmValues)
	 {
		 try {
			if (doc != null && doc.isValid()) 
			{
				XmlParser parser = new XmlParser(doc);
				return parser.convertCharQueryToInnerChar( innerCharName, innerCharParmNames, innerCharParmValues);
			}		 
			else  	 
			 	return null;
		} catch (Exception e) { return null; }
	 }
	 
	 /**
	  * Removes the parm matching both name and value through the parser, and returns null for a
	  * null or invalid document.
	  */
	 public static XmlDoc removeParm(XmlDoc inXmlDoc, String qParmName, String qParmValue)
	 {
		 try {
			if (inXmlDoc != null && inXmlDoc.isValid()) 
			{
				XmlParser parser = new XmlParser(inXmlDoc);
				return parser.removeParm(qParmName, qParmValue);
			}		 
			else  	 
			 	return null;
		} catch (Exception e) { return null; }
	 }
	 
	 public static XmlDoc encodeParm(XmlDoc inXmlDoc, String qParmName, String qParmValue)
	 {
		  
		 XmlDoc encodedXmlDoc = null;
		 
		 try {			
			// There is no null or validity guard here, so whether a bad document fails depends on
			// the parser. Any exception leaves the result null.
			XmlParser parser = new XmlParser(inXmlDoc);
			encodedXmlDoc = parser.encodeParm( qParmName, qParmValue);
			
		} catch (Exception e) {}
		return encodedXmlDoc;
	 }
	 
	 public static XmlDoc decodeParm(XmlDoc inXmlDoc, String qParmName, String qParmValue)
	 {
		  
		 XmlDoc decodedXmlDoc = null;
		 
		 try {			
			// Same shape as encodeParm, calling the parser's decodeParm instead.
			XmlParser parser = new XmlParser(inXmlDoc);
			decodedXmlDoc = parser.decodeParm( qParmName, qParmValue);
			
		} catch (Exception e) {}
		return decodedXmlDoc;
	 }
	 
	 public static String encodeValue(String valueToEncode)
	 {
		 String encodedValue = null;
		 try {
				// getBytes without an argument uses the platform default charset, which is UTF-8
				// on Android. A null input throws here and the method returns null.
				byte[] parmValueByteArray = valueToEncode.getBytes();
				// Base64.DEFAULT wraps long output and ends it with a newline. For example, "ab"
				// encodes to "YWI=" followed by "\n".
				encodedValue = Base64.encodeToString(parmValueByteArray, Base64.DEFAULT);
			} catch (Exception ex) { }
			return encodedValue;
		}
		
	 	
	 	public static String decodeValue(String valueToDecode)
	 	{
	 		
	 		String value = null;
	 		try {
				// DEFAULT decoding skips whitespace, so the newline added by encodeValue does no
				// harm: "YWI=\n" decodes to the bytes of "ab". Malformed input throws, and the
				// method returns null.
				byte[] decodedParmValueByteArray = Base64.decode(valueToDecode.getBytes(), Base64.DEFAULT);
				// The bytes are read as UTF-8, which matches encodeValue's default charset on
				// Android, so values survive the round trip.
				value = new String(decodedParmValueByteArray, "UTF-8");
			} catch (Exception ex) {  }
			
			
			return value;
	 	}

}
