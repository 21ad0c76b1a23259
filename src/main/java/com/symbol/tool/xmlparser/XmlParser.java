/*
 * Queries and rewrites XML documents made of characteristic elements that hold parameter elements
 * and nested characteristics, working through an XmlDoc that walks nodes and forms tag text.
 * Lookups walk the top-level characteristics from getFirstCharacteristic(null) through
 * getNextCharacteristic, match each type, and then read the DOM nodes directly or read a
 * CharacteristicObject tree built from the matching node. Rewrites leave the DOM alone: they
 * serialize characteristics into a string between formDocOpen and formDocClose, or replace formed
 * tag text inside toString output, and then parse the result into a new XmlDoc.
 * CharacteristicObject and ParameterObject are inner classes that read nodes through the parser's
 * xmlDoc field, so that field has to be set before either is built. Nearly every method catches
 * all exceptions and returns null, false or an empty result instead.
 */
package com.symbol.tool.xmlparser;

import android.content.Context;
import android.os.Environment;
import android.util.Base64;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import org.w3c.dom.Node;

/**
 * Holds one document and answers lookups over it by characteristic type. The methods that take an
 * XmlDoc argument walk that document instead, but they still build their CharacteristicObject
 * trees through this parser's own xmlDoc field. When that field is null, those trees come out with
 * a null type, and the methods then fall into their catch blocks and return false or null.
 */
public class XmlParser 
{
	/**
	 * Serves as the document for every method that takes no XmlDoc argument, and as the node
	 * reader used by both inner classes. combineXmlDocs reassigns it, so after that call the
	 * parser points at the last document it combined.
	 */
	private XmlDoc xmlDoc;
	private String fileName;
	private String filePath;
	/**
	 * Joins the path and the file name with no separator in between, so a directory passed as
	 * filePath needs its trailing separator (for example "/data/" + "a.xml" gives "/data/a.xml").
	 * If XmlDoc fails to load the file, the exception is swallowed and xmlDoc stays null, which
	 * most lookups report by returning null.
	 */
	public XmlParser (String _fileName, String _filePath)
  {
		try
		{
			fileName=_fileName;
		    filePath=_filePath;
		    File xmlFile = new File(filePath+fileName); 
		    this.xmlDoc=new XmlDoc(xmlFile);
		}
		catch (Exception e)
		{
		}
  }
	/**
	 * Stores the caller's XmlDoc reference as the working document. Later reads, and the
	 * reassignment in combineXmlDocs, act on this field.
	 */
	public XmlParser (XmlDoc _xmlDoc)
	{
		try
		{
			this.xmlDoc=_xmlDoc;
		}
		catch (Exception e)
		{
		}
	}
	/**
	 * Builds the path of a file with a ".xml" suffix at the root of external storage, joined with
	 * the platform separator. For example, "settings" becomes "<storage root>/settings.xml". If
	 * the storage lookup throws, the result is null.
	 */
	public static String getXmlFile(Context c, String fileName)
	  {
		 String filePath=null;
		  try
		  {
			  filePath = Environment.getExternalStorageDirectory().getPath()+File.separator+fileName+".xml";		
		  }
		  catch (Exception e)
		  {		  
		  }
		return filePath;
	  }
	/**
	 * Collects the type of every top-level characteristic in document order, keeping duplicates.
	 * The result is null when there is no document, when there are no characteristics, or when any
	 * call throws, so an empty array is never returned.
	 */
	public String[] getCharacteristicTypes()
	{
		String[] values = null;
		try
		{
			ArrayList<String> characteristicsList=new ArrayList<String>();
			if (xmlDoc==null)
			{
				return null;
			}
			Node chara = xmlDoc.getFirstCharacteristic(null);
			if (chara==null)
				return null;
			while (chara!=null) {
					characteristicsList.add(xmlDoc.getCharacteristicType(chara));
					chara=xmlDoc.getNextCharacteristic(chara);
			}
			return (characteristicsList.toArray(new String[characteristicsList.size()]));
		}
		catch (Exception e)
		{
			values = null;
		}
		return values;
	}
	/**
	 * Returns the type of the first top-level characteristic. It returns null when there is no
	 * document, no characteristic, or a failure.
	 */
	public String getFirstCharacteristicType()
	{
		String value = null;
		try
		{
			if (xmlDoc!=null)
			{
				Node firstChar = xmlDoc.getFirstCharacteristic(null);
				if (firstChar != null)
				{
					return xmlDoc.getCharacteristicType(firstChar);
				}				
			}
		}
		catch (Exception e)
		{
			value = null;
		}
		return value;
	}
	/**
	 * Stops at the first top-level characteristic whose type matches case-insensitively and scans
	 * only its direct sub nodes. Characteristics of the same type later in the document are never
	 * looked at.
	 */
	public String getParmValue(String characteristic, String parmName) {
		try {
			// Starts as "" so that a matching characteristic without the parameter gives "", while
			// a missing characteristic gives null. If the parameter occurs twice, the later value
			// overwrites the earlier one: values "1" then "2" give "2".
			String value = "";
			if (xmlDoc == null) {
				return null;
			}
			Node chara = xmlDoc.getFirstCharacteristic(null);
			if (chara == null)
				return null;
			while (chara != null) {
				String charaString = xmlDoc.getCharacteristicType(chara);
				if (charaString.equalsIgnoreCase(characteristic)) {
					Node parm = xmlDoc.getFirstSubNode(chara);
					while (parm != null) {
						if (xmlDoc.isParm(parm) && (xmlDoc.getParmName(parm).equalsIgnoreCase(parmName))) {
							value = xmlDoc.getParmValue(parm);
						}
						parm = xmlDoc.getNextSubNode(parm);
					}
					return value;
				}
				chara = xmlDoc.getNextCharacteristic(chara);
			}
			return null;
		} catch (Exception e) {
			return null;
		}
	}
	/**
	 * Performs the same lookup as the one-document overload but walks the given doc, and never
	 * touches the parser's field. The parameter name is matched case-insensitively, and the last
	 * match wins.
	 */
	public String getParmValue(XmlDoc doc, String characteristic, String parmName) {
		try {
			String value = "";
			if (doc == null) {
				return null;
			}
			Node chara = doc.getFirstCharacteristic(null);
			if (chara == null)
				return null;
			while (chara != null) {
				String charaString = doc.getCharacteristicType(chara);
				if (charaString.equalsIgnoreCase(characteristic)) {
					Node parm = doc.getFirstSubNode(chara);
					while (parm != null) {
						if (doc.isParm(parm) && (doc.getParmName(parm).equalsIgnoreCase(parmName))) {
							value = doc.getParmValue(parm);
						}
						parm = doc.getNextSubNode(parm);
					}
					return value;
				}
				chara = doc.getNextCharacteristic(chara);
			}
			return null;
		} catch (Exception e) {
			return null;
		}
	}
		/**
		 * Returns the values of all direct parameters of the first matching top-level
		 * characteristic, in document order. A match with no parameters gives an empty array. A
		 * missing characteristic, or no document, gives null.
		 */
		public String[] getParmValueByCharacteristic(String characteristic)
		{
			try
			{
				ArrayList<String> parms = new ArrayList<String>();
				if (xmlDoc==null)
				{
					return null;
				}
				Node c = xmlDoc.getFirstCharacteristic(null);
				if (c==null)
					return null;
				while (c!=null) {
					String charaString = xmlDoc.getCharacteristicType(c);
					if (charaString.equalsIgnoreCase(characteristic))
					{
						Node parm = xmlDoc.getFirstSubNode(c);
						while (parm!= null)
						{
							if (xmlDoc.isParm(parm)){
								parms.add(xmlDoc.getParmValue(parm));
							}
							parm = xmlDoc.getNextSubNode(parm);
						}
						return (parms.toArray(new String[parms.size()]));
					}
					c = xmlDoc.getNextCharacteristic(c);
				}
				return null;
			}
			catch (Exception e)
			{
				return null;
			}
		}
		/**
		 * For each requested type in array order, rescans the whole document and collects the
		 * parameter values of every matching characteristic into one flat list. For example,
		 * ["A","B"], where A holds values 1 and 2 and B holds 3, gives [1,2,3]. An array with no
		 * matches gives an empty array, not null.
		 */
		public String[] getParmValueByCharacteristic(String characteristic[])
		{
			try
			{
				ArrayList<String> parms = new ArrayList<String>();
				if (xmlDoc==null)
				{
					return null;
				}
				// This first fetch only checks that the document has any characteristic; the loop
				// below restarts from the first characteristic for every requested type.
				Node c = xmlDoc.getFirstCharacteristic(null);
				if (c==null)
					return null;
				for (int k=0; k<characteristic.length; k++)
				{
					c = xmlDoc.getFirstCharacteristic(null);
					while (c!=null) {
						String charaString = xmlDoc.getCharacteristicType(c);
						if (charaString.equalsIgnoreCase(characteristic[k]))
						{
							Node parm = xmlDoc.getFirstSubNode(c);
							while (parm!= null)
							{
								if (xmlDoc.isParm(parm)){
									parms.add(xmlDoc.getParmValue(parm));
								}
								parm = xmlDoc.getNextSubNode(parm);
							}
						}
						c = xmlDoc.getNextCharacteristic(c);
					}
				}
				
				return (parms.toArray(new String[parms.size()]));
			}
			catch (Exception e)
			{
				return null;
			}
		}
		/**
		 * Joins GetInnerCharList for every matching top-level characteristic, so the result is a
		 * newline-terminated list of nested types. With no match, the result is "" rather than
		 * null; only a missing document or a failure gives null.
		 */
		public String getInnerCharacteristicTypes(String characteristic)
		{
			try
			{
				String value = "";
				if (xmlDoc==null)
				{
					return null;
				}
				Node c = xmlDoc.getFirstCharacteristic(null);
				while (c!=null)
				{
					String charaString = xmlDoc.getCharacteristicType(c);
					if (charaString.equalsIgnoreCase(characteristic))
					{
						CharacteristicObject charObj = new CharacteristicObject(c);
						value+=charObj.GetInnerCharList();
					}
					c=xmlDoc.getNextCharacteristic(c);
				}
				return value;
			}
			catch (Exception e)
			{
				return null;
			}
		}
		/**
		 * Returns the types of the direct inner characteristics of the first match only. Deeper
		 * levels are left out, and a missing match gives null.
		 */
		public String[] getInnerCharTypesOneLvl(String characteristic)
		{
			try
			{
				if (xmlDoc==null)
				{
					return null;
				}
				Node c = xmlDoc.getFirstCharacteristic(null);
				while (c!=null)
				{
					String charaString = xmlDoc.getCharacteristicType(c);
					if (charaString.equalsIgnoreCase(characteristic))
					{
						CharacteristicObject charObj = new CharacteristicObject(c);
						return charObj.GetInnerCharListOneLevel();
					}
					c=xmlDoc.getNextCharacteristic(c);
				}
				return null;
			}
			catch (Exception e)
			{
				return null;
			}
		}
		/**
		 * Returns the types of the direct inner characteristics of the first match that are
		 * flagged as queries. A match without any gives an empty array.
		 */
		public String[] getInnerCharQueries(String characteristic)
		{
			try
			{
				if (xmlDoc==null)
				{
					return null;
				}
				Node c = xmlDoc.getFirstCharacteristic(null);
				while (c!=null)
				{
					String charaString = xmlDoc.getCharacteristicType(c);
					if (charaString.equalsIgnoreCase(characteristic))
					{
						CharacteristicObject charObj = new CharacteristicObject(c);
						return charObj.GetInnerCharQueries();
					}
					c=xmlDoc.getNextCharacteristic(c);
				}
				return null;
			}
			catch (Exception e)
			{
				return null;
			}
		}
		/**
		 * Returns the types of the direct inner characteristics of the first match that carry the
		 * query-error flag.
		 */
		public String[] getInnerCharQueryErrors(String characteristic)
		{
			try
			{
				if (xmlDoc==null)
				{
					return null;
				}
				Node c = xmlDoc.getFirstCharacteristic(null);
				while (c!=null)
				{
					String charaString = xmlDoc.getCharacteristicType(c);
					if (charaString.equalsIgnoreCase(characteristic))
					{
						CharacteristicObject charObj = new CharacteristicObject(c);
						return charObj.GetInnerCharQueryErrors();
					}
					c=xmlDoc.getNextCharacteristic(c);
				}
				return null;
			}
			catch (Exception e)
			{
				return null;
			}
		}
		/**
		 * Concatenates the toString dump of every matching top-level characteristic. charFound
		 * separates "no match" (null) from a match whose dump is empty.
		 */
		public String getCharactericticContents(String characteristic)
		{
			try
			{
				boolean charFound = false;
				String value="";
				if (xmlDoc==null)
				{
					return null;
				}
				Node c = xmlDoc.getFirstCharacteristic(null);
				if (c==null)
					return null;
				while (c!=null)
				{	
					String charaString = xmlDoc.getCharacteristicType(c);
					if (charaString.equalsIgnoreCase(characteristic))
					{
						charFound = true;
						CharacteristicObject charObj = new CharacteristicObject(c);
						value+=charObj.toString();				
					}
					c=xmlDoc.getNextCharacteristic(c);
				}
				if (charFound==false)
				{
					return null;
				}
				return value;
			}
			catch (Exception e)
			{
				return null;
			}
		}
		/**
		 * Builds one standalone document string per requested type, each holding the first match
		 * wrapped in formDocOpen and formDocClose. The cursor c is shared across requested types:
		 * each search resumes after the node the previous type matched. So ["A","B"] succeeds on a
		 * document ordered A, B but returns null on one ordered B, A. Any type that is not found
		 * makes the whole call return null.
		 */
		public String[] getXmlStringForCharacteristics(String[] characteristic)
		{
			try
			{
				boolean charFound = false;
				String[] data = new String[characteristic.length];

				Node c = xmlDoc.getFirstCharacteristic(null);
				for (int w=0; w<characteristic.length; w++)
				{
					String xmlData = XmlDoc.formDocOpen();
					while (c!=null && charFound==false)
					{
						String charaString = xmlDoc.getCharacteristicType(c);
						if (charaString.equalsIgnoreCase(characteristic[w]))
						{
							CharacteristicObject charObj = new CharacteristicObject(c);
							xmlData+=charObj.ToXML(null, null);
							charFound = true;				
						}
						c=xmlDoc.getNextCharacteristic(c);
					}
					
					if (charFound==false)
					{
						return null;
					}
					xmlData+=XmlDoc.formDocClose();
					data[w]=xmlData;
					charFound=false;
				}
				
				return data;
			}
			catch (Exception e)
			{
				return null;
			}
		}
		/**
		 * Puts every matching top-level characteristic, in document order, into a single document
		 * string. It returns null when nothing matches or when xmlDoc is null.
		 */
		public String getXmlStringForCharacteristics(String characteristic)
		{
			try
			{
				boolean charFound = false;
				String xmlData = XmlDoc.formDocOpen();

				Node c = xmlDoc.getFirstCharacteristic(null);
				while (c!=null)
				{
					String charaString = xmlDoc.getCharacteristicType(c);
					if (charaString.equalsIgnoreCase(characteristic))
					{
						CharacteristicObject charObj = new CharacteristicObject(c);
						xmlData+=charObj.ToXML(null, null);
						charFound = true;				
					}
					c=xmlDoc.getNextCharacteristic(c);
				}
				
				if (charFound==false)
				{
					return null;
				}
				xmlData+=XmlDoc.formDocClose();
				
				return xmlData;
			}
			catch (Exception e)
			{
				return null;
			}
		}
		/**
		 * Parses each string from getXmlStringForCharacteristics into its own XmlDoc, keeping the
		 * same order as the requested types. A null from that call fails on .length and ends as
		 * null here.
		 */
		public XmlDoc[] getXmlDocForCharacteristics(String[] characteristic)
		{
			try
			{
				XmlDoc[] data = new XmlDoc[characteristic.length];
				String[] charOnlyData = getXmlStringForCharacteristics(characteristic);
				for (int g=0; g<charOnlyData.length; g++)
				{
					XmlDoc doc = new XmlDoc(charOnlyData[g]);
					data[g]=doc;
				}
				return data;
			}
			catch (Exception e)
			{
				return null;
			}
		}
		/**
		 * Wraps the single combined string in a new XmlDoc; any parse failure is reported as null.
		 */
		public XmlDoc getXmlDocForCharacteristics(String characteristic)
		{
			try
			{
				String charOnlyData = getXmlStringForCharacteristics(characteristic);
				return new XmlDoc(charOnlyData);
			}
			catch (Exception e)
			{
				return null;
			}
		}
		/**
		 * Takes the first matching top-level characteristic and returns each of its direct inner
		 * characteristics as a separate document string. A match with no inner characteristics
		 * gives an empty array, and no match gives null.
		 */
		public String[] getXmlStringForInnerCharacteristics(String characteristic)
		{
			try
			{
				Node c = xmlDoc.getFirstCharacteristic(null);
				while (c!=null)
				{
					String charaString = xmlDoc.getCharacteristicType(c);
					if (charaString.equalsIgnoreCase(characteristic))
					{
						CharacteristicObject charObj = new CharacteristicObject(c);
						return charObj.ToXMLInnerChar(null, null);	
					}
					c=xmlDoc.getNextCharacteristic(c);
				}
				
				return null;
			}
			catch (Exception e)
			{
				return null;
			}
		}
		/**
		 * Parses every inner-characteristic string into an XmlDoc. If the string lookup returns
		 * null, the loop fails on .length and null is returned.
		 */
		public XmlDoc[] getXmlDocForInnerCharacteristics(String characteristic)
		{
			try
			{
				ArrayList<XmlDoc> data = new ArrayList<XmlDoc>();
				String[] charOnlyData = getXmlStringForInnerCharacteristics(characteristic);
				for (int g=0; g<charOnlyData.length; g++)
				{
					XmlDoc doc = new XmlDoc(charOnlyData[g]);
					data.add(doc);
				}
				return (data.toArray(new XmlDoc[data.size()]));
			}
			catch (Exception e)
			{
				return null;
			}
		}
		/**
		 * Appends the top-level characteristics of every doc, in array order, into one document.
		 * It returns null if none of the docs held a characteristic.
		 */
		public XmlDoc combineXmlDocs (XmlDoc[] docs)
		{
			try
			{
				String xmlDoc = XmlDoc.formDocOpen();
				boolean charFound = false;
				for (int y=0; y<docs.length; y++)
				{
					// CharacteristicObject reads nodes through this field, so the field is pointed
					// at the doc currently being walked; each doc's nodes are therefore read
					// through that same doc. The assignment is not undone afterwards.
					this.xmlDoc = docs[y];
					Node c = this.xmlDoc.getFirstCharacteristic(null);
					while (c!=null)
					{
						CharacteristicObject charObj = new CharacteristicObject(c);
						xmlDoc+=charObj.ToXML(null, null);
						charFound = true;
						c=this.xmlDoc.getNextCharacteristic(c);				
					}
				}
				
				if (charFound==false)
				{
					return null;
				}
				xmlDoc+=XmlDoc.formDocClose();
				return new XmlDoc(xmlDoc);
			}
			catch (Exception e)
			{
				return null;
			}	
		}
		/**
		 * Serializes every top-level characteristic of doc, passing TLC as charType into ToXML.
		 * Any characteristic, at any depth, whose type equals TLC exactly (case-sensitive) is
		 * written in error form carrying errorDesc; all others keep their own state.
		 */
		public String createCharErrorString (XmlDoc doc, String TLC, String errorDesc)
		{
			try
			{
				String errorDoc = XmlDoc.formDocOpen();

				Node c = doc.getFirstCharacteristic(null);
				while (c!=null)
				{
					CharacteristicObject charObj = new CharacteristicObject(c);
					errorDoc +=charObj.ToXML(TLC, errorDesc);
					c=doc.getNextCharacteristic(c);
				}
										
				errorDoc+=XmlDoc.formDocClose();
				
				return errorDoc;
			}
			catch (Exception e)
			{
				return null;
			}	
		}
		/**
		 * Parses the error string into a document. A null string from a failure goes straight to
		 * the XmlDoc constructor, and anything it throws becomes null here.
		 */
		public XmlDoc createCharErrorDoc (XmlDoc doc, String TLC, String errorDesc)
		{
			try
			{
				String errorDoc = createCharErrorString(doc, TLC, errorDesc);
				return new XmlDoc(errorDoc);
			}
			catch (Exception e)
			{
				return null;
			}	
		}
		/**
		 * Top-level characteristics whose type equals TLC case-insensitively go through
		 * ToXMLWithParmErrors, which marks the parameter whose name equals parmName exactly as an
		 * error with parmValue and errorDesc, at any depth inside them. Every other characteristic
		 * is copied through ToXML unchanged.
		 */
		public String createParmErrorString (XmlDoc doc, String TLC, String parmName, String parmValue, String errorDesc)
		{
			try
			{
				String errorDoc = XmlDoc.formDocOpen();

				Node c = doc.getFirstCharacteristic(null);
				while (c!=null)
				{
					String charaString = doc.getCharacteristicType(c);
					if (charaString.equalsIgnoreCase(TLC))
					{
						CharacteristicObject charObj = new CharacteristicObject(c);
						errorDoc +=charObj.ToXMLWithParmErrors(parmName, parmValue, errorDesc);
					}
					else
					{
						CharacteristicObject charObj = new CharacteristicObject(c);
						errorDoc +=charObj.ToXML(null, null);
					}
					c=doc.getNextCharacteristic(c);
				}
										
				errorDoc+=XmlDoc.formDocClose();
				
				return errorDoc;
			}
			catch (Exception e)
			{
				return null;
			}	
		}
		/**
		 * Parses the string built by createParmErrorString. Failures come back as null.
		 */
		public XmlDoc createParmErrorDoc (XmlDoc doc, String TLC, String parmName, String parmValue, String errorDesc)
		{
			try
			{
				String errorDoc = createParmErrorString(doc, TLC, parmName, parmValue, errorDesc);
				return new XmlDoc(errorDoc);
			}
			catch (Exception e)
			{
				return null;
			}	
		}
		/**
		 * Works on text, not nodes: every occurrence of the formed query tag for parmName in doc's
		 * serialization becomes a query-error tag. If toString does not produce exactly the text
		 * formParmQuery forms, nothing changes and the document comes back unchanged.
		 */
		public String createParmQueryErrorString (XmlDoc doc, String parmName, String errorDesc)
		{
			try
			{
				String errorDoc = doc.toString();
				String replacePart = XmlDoc.formParmQuery(parmName);
				String withPart = XmlDoc.formParmQueryError(parmName, errorDesc);
				return errorDoc.replace(replacePart, withPart);
			}
			catch (Exception e)
			{
				return null;
			}
		}
		/**
		 * Finds the first top-level match case-insensitively, then delegates to the nested check,
		 * which compares types with equals. A match that differs only in case therefore falls
		 * through to searching its inner characteristics. It returns false when there is no match.
		 */
		public boolean getCharStatusError (XmlDoc doc, String characteristic)
	  {
	  	try
	  	{
				Node c = doc.getFirstCharacteristic(null);
				while (c!=null)
				{
					String charaString = doc.getCharacteristicType(c);
					if (charaString.equalsIgnoreCase(characteristic))
					{
						CharacteristicObject charObj = new CharacteristicObject(c);
						return charObj.getCharStatusError(characteristic);
					}
					c=doc.getNextCharacteristic(c);
				}
									
				return false;
			}
			catch (Exception e)
			{
				return false;
			}
	  }
		/**
		 * Uses the same first-match and case rules as getCharStatusError, but reads the
		 * query-error flag.
		 */
		public boolean getCharStatusQueryError (XmlDoc doc, String characteristic)
	  {
	  	try
	  	{
				Node c = doc.getFirstCharacteristic(null);
				while (c!=null)
				{
					String charaString = doc.getCharacteristicType(c);
					if (charaString.equalsIgnoreCase(characteristic))
					{
						CharacteristicObject charObj = new CharacteristicObject(c);
						return charObj.getCharStatusQueryError(characteristic);
					}
					c=doc.getNextCharacteristic(c);
				}
									
				return false;
			}
			catch (Exception e)
			{
				return false;
			}
	  }
		/**
		 * Returns the stored description of the first match: "" when the characteristic has
		 * neither the error nor the query-error flag, or null on failure or when there is no
		 * match.
		 */
		public String getCharErrorDesc (XmlDoc doc, String characteristic)
	  {
	  	try
	  	{
				Node c = doc.getFirstCharacteristic(null);
				while (c!=null)
				{
					String charaString = doc.getCharacteristicType(c);
					if (charaString.equalsIgnoreCase(characteristic))
					{
						CharacteristicObject charObj = new CharacteristicObject(c);
						return charObj.GetErrorDescription();
					}
					c=doc.getNextCharacteristic(c);
				}
									
				return null;
			}
			catch (Exception e)
			{
				return null;
			}
	  }
		/**
		 * Reports whether the first matching top-level characteristic is itself a query. Nested
		 * characteristics are not consulted.
		 */
		public boolean getCharStatusQuery (XmlDoc doc, String characteristic)
	  {
	  	try
	  	{
				Node c = doc.getFirstCharacteristic(null);
				while (c!=null)
				{
					String charaString = doc.getCharacteristicType(c);
					if (charaString.equalsIgnoreCase(characteristic))
					{
						CharacteristicObject charObj = new CharacteristicObject(c);
						return charObj.GetQuery();
					}
					c=doc.getNextCharacteristic(c);
				}
									
				return false;
			}
			catch (Exception e)
			{
				return false;
			}
	  }
		/**
		 * Does not stop at the first match: every matching top-level characteristic overwrites
		 * status, so the last match in document order decides the result.
		 */
		public boolean getParmStatusError(XmlDoc doc, String characteristic, String parmName)
	  {
	  	try
	  	{
	  		boolean status=false;
				Node c = doc.getFirstCharacteristic(null);
				while (c!=null)
				{
					String charaString = doc.getCharacteristicType(c);
					if (charaString.equalsIgnoreCase(characteristic))
					{
						CharacteristicObject charObj = new CharacteristicObject(c);
						status=charObj.getParmStatusError(characteristic, parmName);
					}
					c=doc.getNextCharacteristic(c);
				}
									
				return status;
			}
			catch (Exception e)
			{
				return false;
			}
	  }
		/**
		 * Looks only at the direct parameters of the first match. The possible results are "OK"
		 * when that parameter has no error flags, its description when it has one, "Parm not
		 * found" when the name is absent, and "" when no characteristic matches.
		 */
		public String getParmErrorDesc(XmlDoc doc, String characteristic, String parmName)
	  {
	  	try
	  	{
	  		String desc="";
				Node c = doc.getFirstCharacteristic(null);
				while (c!=null)
				{
					String charaString = doc.getCharacteristicType(c);
					if (charaString.equalsIgnoreCase(characteristic))
					{
						CharacteristicObject charObj = new CharacteristicObject(c);
						return charObj.getParmErrorDescription(parmName);
					}
					c=doc.getNextCharacteristic(c);
				}
									
				return desc;
			}
			catch (Exception e)
			{
				return null;
			}
	  }
		/**
		 * As with getParmStatusError, the last matching top-level characteristic decides the
		 * result. Inside it, the search follows the exact-type rules of
		 * CharacteristicObject.getParmStatusQuery.
		 */
		public boolean getParmStatusQuery(XmlDoc doc, String characteristic, String parmName)
	  {
	  	try
	  	{
	  		boolean status=false;
				Node c = doc.getFirstCharacteristic(null);
				while (c!=null)
				{
					String charaString = doc.getCharacteristicType(c);
					if (charaString.equalsIgnoreCase(characteristic))
					{
						CharacteristicObject charObj = new CharacteristicObject(c);
						status=charObj.getParmStatusQuery(characteristic, parmName);
					}
					c=doc.getNextCharacteristic(c);
				}
									
				return status;
			}
			catch (Exception e)
			{
				return false;
			}
	  }
		/**
		 * Uses the same last-match-wins walk, reading each parameter's query-error flag.
		 */
		public boolean getParmStatusQueryError(XmlDoc doc, String characteristic, String parmName)
	  {
	  	try
	  	{
	  		boolean status=false;
				Node c = doc.getFirstCharacteristic(null);
				while (c!=null)
				{
					String charaString = doc.getCharacteristicType(c);
					if (charaString.equalsIgnoreCase(characteristic))
					{
						CharacteristicObject charObj = new CharacteristicObject(c);
						status=charObj.getParmStatusQueryError(characteristic, parmName);
					}
					c=doc.getNextCharacteristic(c);
				}
									
				return status;
			}
			catch (Exception e)
			{
				return false;
			}
	  }
		/**
		 * Returns the names of direct parameters flagged as errors in the first match. An empty
		 * list is turned into null, so callers see null both for "no errors" and for "no such
		 * characteristic".
		 */
		public String[] getParmErrors(XmlDoc doc, String characteristic)
	  {
	  	try
	  	{
				Node c = doc.getFirstCharacteristic(null);
				while (c!=null)
				{
					String charaString = doc.getCharacteristicType(c);
					if (charaString.equalsIgnoreCase(characteristic))
					{
						CharacteristicObject charObj = new CharacteristicObject(c);
						String[] errors = charObj.getParmErrors();
						// Gives null instead of a zero-length array, so callers test for null
						// rather than for length.
						if (errors.length<=0)
						{
							return null;
						}
						else
						{
							return errors;
						}
					}
					c=doc.getNextCharacteristic(c);
				}
									
				return null;
			}
			catch (Exception e)
			{
				return null;
			}
	  }
		/**
		 * Returns the names of direct parameters flagged as queries in the first match. Unlike
		 * getParmErrors, an empty array is passed back as is.
		 */
		public String[] getParmQueries(XmlDoc doc, String characteristic)
		{
			try
			{
				Node c = doc.getFirstCharacteristic(null);
				while (c!=null)
				{
					String charaString = doc.getCharacteristicType(c);
					if (charaString.equalsIgnoreCase(characteristic))
					{
						CharacteristicObject charObj = new CharacteristicObject(c);
						return charObj.getParmQueries();
					}
					c=doc.getNextCharacteristic(c);
				}
									
				return null;
			}
			catch (Exception e)
			{
				return null;
			}	
		}
		/**
		 * Returns the names of direct parameters flagged as query errors in the first match. An
		 * empty array is returned as is.
		 */
		public String[] getParmQueryErrors(XmlDoc doc, String characteristic)
		{
			try
			{
				Node c = doc.getFirstCharacteristic(null);
				while (c!=null)
				{
					String charaString = doc.getCharacteristicType(c);
					if (charaString.equalsIgnoreCase(characteristic))
					{
						CharacteristicObject charObj = new CharacteristicObject(c);
						return charObj.getParmQueryErrors();
					}
					c=doc.getNextCharacteristic(c);
				}
									
				return null;
			}
			catch (Exception e)
			{
				return null;
			}	
		}
	  /**
	   * Returns the parameter values of the first match, gathered by getInnerParmValueList: its
	   * own direct values first, then those of each nested characteristic in turn.
	   */
	  public String[] getInnerParmValueList(String characteristic)
	  {
	  	try
	  	{
	  		if (xmlDoc==null)
				{
					return null;
				}
				Node c = xmlDoc.getFirstCharacteristic(null);
				while (c!=null)
				{	
					String charaString = xmlDoc.getCharacteristicType(c);
					if (charaString.equalsIgnoreCase(characteristic))
					{
						CharacteristicObject charObj = new CharacteristicObject(c);
						return charObj.getInnerParmValueList();				
					}
					c=xmlDoc.getNextCharacteristic(c);
				}
				return null;
			}
			catch (Exception e)
			{
				return null;
			}
	  }
	  /**
	   * Substitutes concrete values into query parameters by pairing parmNames[i] with
	   * parmValues[i]. For example, names ["a"] and values ["5"] turn the query tag for "a" into a
	   * parameter "a" with value 5. Arrays of different lengths give null, and the working
	   * document itself is not altered.
	   */
	  public String convertParmQueriesString(String[] parmNames, String[] parmValues)
	  {
	  	try
	  	{
	  		if (xmlDoc==null)
	  		{
	  			return null;
	  		}
	  		if (parmNames.length!=parmValues.length)
	  		{
	  			return null;
	  		}
	  		
	  		String xmlString = xmlDoc.toString();
	  		
	  		for (int m=0; m<parmNames.length; m++)
	  		{
	  			// Names and values are taken literally. Every occurrence of a name is replaced, at
	  			// any depth.
	  			xmlString = xmlString.replace(XmlDoc.formParmQuery(parmNames[m]), XmlDoc.formParm(parmNames[m], parmValues[m]));
	  		}
	  		
	  		return xmlString;
	  	}
	  	catch (Exception e)
	  	{
	  		return null;
	  	}
	  }
	  /**
	   * Parses the substituted string. The xmlDoc check repeats the one inside the string method,
	   * so that a missing document gives null here before any parsing.
	   */
	  public XmlDoc convertParmQueriesDoc(String[] parmNames, String[] parmValues)
	  {
	  	try
	  	{
	  		if (xmlDoc==null)
	  			return null;
	  		String xmlString = convertParmQueriesString(parmNames, parmValues);
	  		return new XmlDoc(xmlString);
	  	}
	  	catch (Exception e)
	  	{
	  		return null;
	  	}
	  }
		/**
		 * Copies every top-level characteristic through ToXML and adds a parameter-error element
		 * as the last child of each one whose type matches case-insensitively. A null xmlDoc
		 * throws on the first call and gives null.
		 */
		public String addParmError (String characteristic, String parmErrorName, String errorDesc)
		{
			try
			{
				String xmlData = XmlDoc.formDocOpen();

				Node c = xmlDoc.getFirstCharacteristic(null);
				while (c!=null)
				{
					String charaString = xmlDoc.getCharacteristicType(c);
					CharacteristicObject charObj = new CharacteristicObject(c);
					xmlData+=charObj.ToXML(null, null);
					if (charaString.equalsIgnoreCase(characteristic))
					{
						// Cuts back to the last '<', which drops the closing tag of the
						// characteristic just appended. The parameter error and that same close
						// tag then go in its place. This applies to every top-level
						// characteristic whose type matches.
						String closeTag = xmlData.substring(xmlData.lastIndexOf("<"));
						xmlData = xmlData.substring(0, xmlData.lastIndexOf("<"));
						String parmErrorString = XmlDoc.formParmError(parmErrorName, errorDesc);
						parmErrorString+=closeTag;
						xmlData+=parmErrorString;
					}
					c=xmlDoc.getNextCharacteristic(c);
				}
				
				xmlData+=XmlDoc.formDocClose();
				return xmlData;
			}
			catch (Exception e)
			{
				return null;
			}
		}
		/**
		 * Splits the document in two. data[0] holds every non-matching top-level characteristic,
		 * and data[1] holds the matching one as its own document.
		 */
		public String[] getXmlStringAndRemoveChar (String characteristic)
		{
			try
			{
				// Each match overwrites data[1], so with several matches only the last is kept
				// there, though all of them are left out of data[0]. With no match, data[1] stays
				// null.
				String[] data = new String[2];

				Node c = xmlDoc.getFirstCharacteristic(null);
				String xmlData = XmlDoc.formDocOpen();
				String charData = null;
				
				while (c!=null)
				{
					String charaString = xmlDoc.getCharacteristicType(c);
					if (charaString.equalsIgnoreCase(characteristic))
					{
						charData = XmlDoc.formDocOpen();
						CharacteristicObject charObj = new CharacteristicObject(c);
						charData+=charObj.ToXML(null, null);
						charData+=XmlDoc.formDocClose();
						data[1]=charData;
					}else
					{
						CharacteristicObject charObj = new CharacteristicObject(c);
						xmlData+=charObj.ToXML(null, null);
					}
					
					c=xmlDoc.getNextCharacteristic(c);
				}
				
				xmlData+=XmlDoc.formDocClose();
				data[0]=xmlData;
				
				return data;
			}
			catch (Exception e)
			{
				return null;
			}
		}
		/**
		 * Parses both strings in order, so result[0] is the remaining document and result[1] is
		 * the extracted characteristic. A null entry is handed to the XmlDoc constructor as is,
		 * and any exception turns the whole result into null.
		 */
		public XmlDoc[] getXmlDocAndRemoveChar (String characteristic)
		{
			try
			{
				ArrayList<XmlDoc> data = new ArrayList<XmlDoc>();
				String[] xmlData = getXmlStringAndRemoveChar(characteristic);
				for (int p = 0; p< xmlData.length ; p++)
				{
					XmlDoc doc = new XmlDoc(xmlData[p]);
					data.add(doc);
				}
				return (data.toArray(new XmlDoc[data.size()]));
			}
			catch (Exception e)
			{
				return null;
			}
		}
		/**
		 * Produces a new document and leaves the working one unchanged. Top-level characteristics
		 * matching case-insensitively are serialized through toXMLChangeParm, which sets the new
		 * value on every parameter whose name matches case-insensitively, at any depth inside
		 * them. All other characteristics are copied through ToXML.
		 */
		public XmlDoc changeParmValue (String characteristic, String parmName, String newParmValue)
		{
			try
			{
				if (xmlDoc==null)
				{
					return null;
				}
				StringBuilder builder=new StringBuilder();
				builder.append(XmlDoc.formDocOpen());
				Node c = xmlDoc.getFirstCharacteristic(null);
				while (c!=null)
				{
					CharacteristicObject charObj = new CharacteristicObject(c);					
					String charaString = xmlDoc.getCharacteristicType(c);
					if (charaString.equalsIgnoreCase(characteristic))
					{
						builder.append(charObj.toXMLChangeParm(parmName, newParmValue));
					}else
					{
						builder.append(charObj.ToXML(null, null));
					}
					
					c=xmlDoc.getNextCharacteristic(c);			
				}
				builder.append(XmlDoc.formDocClose());
				
				return new XmlDoc(builder.toString());
			}
			catch (Exception e)
			{
				return null;
			}
		}
		/**
		 * Passes every top-level characteristic through ToXMLMergeChar. At any depth, the
		 * characteristic whose type equals characteristic exactly is replaced by the body of
		 * charToMerge. A null charToMerge returns the working document itself, not a copy.
		 */
		public XmlDoc mergeCharIntoDoc (String characteristic, XmlDoc charToMerge)
		{
			try
			{
				if (xmlDoc==null)
				{
					return null;
				}
				if (charToMerge==null)
				{
					return xmlDoc;
				}
				StringBuilder builder=new StringBuilder();
				builder.append(XmlDoc.formDocOpen());
				Node c = xmlDoc.getFirstCharacteristic(null);
				while (c!=null)
				{
					CharacteristicObject charObj = new CharacteristicObject(c);					
					builder.append(charObj.ToXMLMergeChar(characteristic, charToMerge));
					c=xmlDoc.getNextCharacteristic(c);			
				}
				builder.append(XmlDoc.formDocClose());
				
				return new XmlDoc(builder.toString());
			}
			catch (Exception e)
			{
				return null;
			}
		}
		/**
		 * Skips matches that are not queries and keeps searching. The first matching query
		 * supplies its recursive attribute value, which can itself be null. It returns null when
		 * no matching query exists.
		 */
		public String getQueryRecursiveValue(String characteristic)
		{
			try
			{
				Node c = xmlDoc.getFirstCharacteristic(null);
				while (c!=null)
				{
					String charaString = xmlDoc.getCharacteristicType(c);
					if (charaString.equalsIgnoreCase(characteristic))
					{
						if (xmlDoc.isQuery(c))
						{
							CharacteristicObject charObj = new CharacteristicObject(c);
							return charObj.GetRecursive();
						}
					}
					
					c=xmlDoc.getNextCharacteristic(c);
				}
				
				return null;
			}
			catch (Exception e)
			{
				return null;
			}
		}
		/**
		 * Returns the version value recorded for the first matching top-level characteristic, or
		 * null when nothing matches.
		 */
		public String getDSDVersion(String characteristic)
		{
			try
			{
				Node c = xmlDoc.getFirstCharacteristic(null);
				while (c!=null)
				{
					String charaString = xmlDoc.getCharacteristicType(c);
					if (charaString.equalsIgnoreCase(characteristic))
					{
						CharacteristicObject charObj = new CharacteristicObject(c);
						return charObj.GetVersion();
					}
					
					c=xmlDoc.getNextCharacteristic(c);
				}
				
				return null;
			}
			catch (Exception e)
			{
				return null;
			}
		}
		/**
		 * Sets the version on the in-memory object of every case-insensitive match before
		 * serializing. ToXML writes the version for plain and error opening tags; query forms take
		 * no version.
		 */
		public XmlDoc addOrChangeDSDVersion(String characteristic, String version)
		{
			try
			{
				if (xmlDoc==null)
				{
					return null;
				}
				StringBuilder builder=new StringBuilder();
				builder.append(XmlDoc.formDocOpen());
				Node c = xmlDoc.getFirstCharacteristic(null);
				while (c!=null)
				{
					CharacteristicObject charObj = new CharacteristicObject(c);	
					String charaString = xmlDoc.getCharacteristicType(c);
					if (charaString.equalsIgnoreCase(characteristic))
					{
						charObj.SetVersion(version);
					}
					builder.append(charObj.ToXML(null, null));
					c=xmlDoc.getNextCharacteristic(c);			
				}
				builder.append(XmlDoc.formDocClose());
				
				return new XmlDoc(builder.toString());
			}
			catch (Exception e)
			{
				return null;
			}
		}
		/**
		 * innerParmNames and innerParmValues are read as parallel arrays indexed together. A
		 * values array shorter than the names array throws and gives null, and extra values are
		 * ignored.
		 */
		public String convertParmQueryWithInnerChar(String parmName, String parmValue, String innerCharName, String[] innerParmNames, String[] innerParmValues)
		{
			try
			{
				if (xmlDoc==null)
				{
					return null;
				}
				
				// The marker is put right after the replaced parameter, then split on. The new
				// inner characteristic lands between parts[0] and parts[1], and again after each
				// further match. With no match, split gives one part, parts[1] is out of range,
				// and the call returns null.
				String token = "XMLPARSER-INSERTNEWCHARHERE";
				
				// The whole working document is handled as text, so the parameter query only
				// matches if toString renders it exactly as formParmQuery forms it.
				String xmlString = xmlDoc.toString();
				
				// The formed query text and parmValue are taken literally; split reads the token
				// as a regular expression, which it matches as written.
				String[] parts = (xmlString.replace(XmlDoc.formParmQuery(parmName), XmlDoc.formParm(parmName, parmValue)+token)).split(token);
				
				// The builder first holds parts[0], so everything appended after it up to
				// formCharClose is the new inner characteristic alone.
				StringBuilder builder = new StringBuilder();
				builder.append(parts[0]);
				
				//Append new inner char
				builder.append(XmlDoc.formCharOpen(innerCharName));
				for (int k=0; k<innerParmNames.length; k++)
				{
					builder.append(XmlDoc.formParm(innerParmNames[k], innerParmValues[k]));
				}
				
				builder.append(XmlDoc.formCharClose());
				
				// Cuts the inner characteristic's text back out of the builder so that it can be
				// repeated before every later part. With three parts P0, P1, P2 and inner text X,
				// the result is P0 X P1 X P2.
				String innerChar = builder.substring(parts[0].length());
				builder.append(parts[1]);
				for (int p=2; p<parts.length; p++)
				{
					builder.append(innerChar).append(parts[p]);
				}
				
				return builder.toString();
			}
			catch (Exception e)
			{
				return null;
			}
		}
		/**
		 * Turns each query for innerCharName into a real characteristic that holds the given
		 * parameters. The parameter names and values are read as parallel arrays.
		 */
		public String convertCharQueryToInnerChar(String innerCharName, String[] innerParmNames, String[] innerParmValues)
		{
			try
			{
				if (xmlDoc==null)
				{
					return null;
				}
				
				// Uses the same split marker as convertParmQueryWithInnerChar. Here the open tag
				// is already part of the replacement text, so only parameters and a close tag are
				// built.
				String token = "XMLPARSER-INSERTNEWCHARHERE";
				
				String xmlString = xmlDoc.toString();
				
				// The characteristic query tag becomes an open tag, and the parameters and a close
				// tag follow, at each match. This only matches the exact text formCharQuery
				// produces, so a recursive or non-self-closing query is not converted. With no
				// match, parts[1] fails and null is returned.
				String[] parts = (xmlString.replace(XmlDoc.formCharQuery(innerCharName), XmlDoc.formCharOpen(innerCharName)+token)).split(token);
				
				StringBuilder builder = new StringBuilder();
				builder.append(parts[0]);
				
				//Append new inner char
				for (int k=0; k<innerParmNames.length; k++)
				{
					builder.append(XmlDoc.formParm(innerParmNames[k], innerParmValues[k]));
				}
				
				builder.append(XmlDoc.formCharClose());
				
				// Holds only the parameters and the close tag. Each later part already ends with
				// the open tag that the replacement placed before the marker, so appending this
				// text after it completes each characteristic.
				String innerChar = builder.substring(parts[0].length());
				builder.append(parts[1]);
				for (int p=2; p<parts.length; p++)
				{
					builder.append(innerChar).append(parts[p]);
				}
				
				return builder.toString();
			}
			catch (Exception e)
			{
				return null;
			}
		}
		/**
		 * Deletes every exact textual occurrence of the formed parameter, at any depth, and parses
		 * the rest. This method has no try block, so exceptions from the serialization or from
		 * XmlDoc reach the caller.
		 */
		public XmlDoc removeParm(String parmName, String parmValue)
		{
			if (xmlDoc==null)
			{
				return null;
			}
			String xmlString = xmlDoc.toString();
			String rXmlString = xmlString.replace(XmlDoc.formParm(parmName, parmValue), "");
			
			return new XmlDoc(rXmlString);
		}
		/**
		 * Replaces every exact occurrence of the parameter with its Base64-encoded value.
		 * Base64.DEFAULT adds a trailing newline, so "abc" becomes "YWJj\n", and that newline is
		 * part of the stored value. No try block is present, so exceptions reach the caller.
		 */
		public XmlDoc encodeParm(String parmName, String parmValue)
		{
			if (xmlDoc==null)
			{
				return null;
			}
			String xmlString = xmlDoc.toString();
			String encodedValue = Base64.encodeToString(parmValue.getBytes(), Base64.DEFAULT);
			String rXmlString = xmlString.replace(XmlDoc.formParm(parmName, parmValue), XmlDoc.formParm(parmName, encodedValue));
			
			return new XmlDoc(rXmlString);
		}
		/**
		 * Decodes encodedValue as UTF-8 and swaps every exact occurrence of the encoded parameter
		 * for the plain one. Only text equal to formParm with the same encoded string matches, so
		 * a value re-wrapped differently is left as it is.
		 */
		public XmlDoc decodeParm(String parmName, String encodedValue)
		{
			try
			{
				if (xmlDoc==null)
				{
					return null;
				}
				String xmlString = xmlDoc.toString();
				byte[] data = Base64.decode(encodedValue.getBytes(), Base64.DEFAULT);
				String parmValue = new String(data, "UTF-8");
				String rXmlString = xmlString.replace(XmlDoc.formParm(parmName, encodedValue), XmlDoc.formParm(parmName, parmValue));
				
				return new XmlDoc(rXmlString);
			}
			catch (Exception e)
			{
				return null;
			}
			
		}
	/**
	 * An in-memory copy of one characteristic node, holding its flags, its version, its parameters
	 * and its nested characteristics. objectIndex on each child keeps the original interleaving of
	 * parameters and characteristics, so the serializers can write them back in document order.
	 */
	public class CharacteristicObject {
		private String type;
		private boolean error;
		/**
		 * Stays "" unless the node has the error or query-error flag, in which case it takes the
		 * node's desc attribute.
		 */
		private String errorDesc = "";
		private boolean query;
		/**
		 * The constructor overwrites this with XmlDoc's recursive value, which may be null. The
		 * serializers test for null to choose between the plain and the recursive query forms.
		 */
		private String recursive = "";
		private boolean queryError;
		/**
		 * True when the node's serialized start tag is self-closing. It decides whether query and
		 * query-error forms get a separate close tag.
		 */
		private boolean endTag = false;
		private String version = "";
		private ArrayList<ParameterObject> innerParameters;
 		private ArrayList<CharacteristicObject> innerCharacteristics;
		/**
		 * Position of this object among its parent's children. It is assigned by the parent's
		 * AddTo methods and compared against the loop counter in each serializer.
		 */
		private int objectIndex;
		private int listIndex;
		
		/**
		 * Leaves both child lists null, so any method that iterates them throws and falls back to
		 * its null or false result.
		 */
		public CharacteristicObject ()
		{			
		}
		/**
		 * Builds the tree recursively. Each direct sub node that is a parameter or a
		 * characteristic becomes a child object, and every other node kind is skipped.
		 */
		public CharacteristicObject (Node characteristic) 
		{
			this.objectIndex = 0;
			this.listIndex = 0;
			try
			{					
				// A node that is not a characteristic leaves every field at its default and both
				// lists null.
				if (xmlDoc.isCharacteristic(characteristic)==true)
				{
					this.type = xmlDoc.getCharacteristicType(characteristic);
					this.error = xmlDoc.isError(characteristic);
					this.queryError = xmlDoc.isQueryError(characteristic);
					
					// When the desc attribute is absent, getNamedItem returns null and the next
					// line throws. The catch then ends construction here, leaving the later fields
					// unset and both lists null.
					if ((this.error==true) || (this.queryError==true))
					{
						Node desc = characteristic.getAttributes().getNamedItem("desc");
						this.errorDesc=desc.getNodeValue();
					}
					
					this.query=xmlDoc.isQuery(characteristic);
					this.recursive = xmlDoc.getQueryRecursiveValue(characteristic);
					this.version = xmlDoc.getCharVersionValue(characteristic);
					// Finds the first '>' in the node's text. A '/' just before it marks a
					// self-closing tag, so a tag ending in "/>" sets endTag to true and one ending
					// in ">" alone leaves it false.
					String nodeString = XmlDoc.nodeToString(characteristic);
					int end = nodeString.indexOf(">");
					if (nodeString.charAt(end-1)=='/')
						this.endTag = true;
					else
						this.endTag=false;
					// The lists are created only after the flags are read, and before children are
					// added, since AddTo methods read both sizes.
					this.innerCharacteristics = new ArrayList<CharacteristicObject>();
					this.innerParameters = new ArrayList<ParameterObject>();
					
					 // Children are added in document order, so their objectIndex values run 0, 1,
					 // 2 across both lists.
					 Node n2 = xmlDoc.getFirstSubNode(characteristic);
					 while (n2!=null)
					 {
						 if (xmlDoc.isParm(n2)==true){
							 ParameterObject parameterObj = new ParameterObject(n2);
							 this.AddToParamList(parameterObj);
						 }else
							 if (xmlDoc.isCharacteristic(n2)==true)
							 {
								 CharacteristicObject characteristicObj = new CharacteristicObject(n2);
								 this.AddToCharactersticList(characteristicObj);
							 }
						 n2=xmlDoc.getNextSubNode(n2);
					 }					
				}
			}
			catch (Exception e)
			{
			}
		}
		public String GetType ()
		{
			try
			{
				return this.type;
			}
			catch (Exception e)
			{
				return null;
			}
		}
		public boolean GetError ()
		{
			try
			{
				return this.error;
			}
			catch (Exception e)
			{
				return false;
			}
		}
		public String GetErrorDescription ()
		{
			try
			{
				return this.errorDesc;
			}
			catch (Exception e)
			{
				return null;
			}
		}
		public boolean GetQuery ()
		{
			try
			{
				return this.query;
			}
			catch (Exception e)
			{
				return false;
			}
		}
		public boolean GetQueryError ()
		{
			try
			{
				return this.queryError;
			}
			catch (Exception e)
			{
				return false;
			}
		}
		public String GetRecursive ()
		{
			try
			{
				return this.recursive;
			}
			catch (Exception e)
			{
				return null;
			}
		}
		public String GetVersion ()
		{
			try
			{
				return this.version;
			}
			catch (Exception e)
			{
				return null;
			}
		}
		public int GetObjectIndex()
		{
			try
			{
				return this.objectIndex;
			}
			catch (Exception e)
			{
				return -1;
			}
		}
		public int GetListIndex()
		{
			try
			{
				return this.listIndex;
			}
			catch (Exception e)
			{
				return -1;
			}
		}
		public void SetObjectIndex(int _objectIndex)
		{
			try
			{
				this.objectIndex=_objectIndex;
			}
			catch (Exception e)
			{
			}
		}
		public void SetListIndex(int _listIndex)
		{
			try
			{
				this.listIndex=_listIndex;
			}
			catch (Exception e)
			{
			}
		}
		public void SetVersion (String _version)
		{
			try
			{
				this.version=_version;
			}
			catch (Exception e)
			{
			}
		}
		/**
		 * Stamps the parameter with the current child count before adding it. For example, the
		 * children parm, characteristic, parm receive indices 0, 1 and 2, which keeps them in
		 * order across the two lists.
		 */
		public void AddToParamList (ParameterObject parm)
		{
			try
			{
				parm.SetObjectIndex(this.GetMaxElementSize());
				this.innerParameters.add(parm);
			}
			catch (Exception e)
			{
			}
		}
		/**
		 * The total child count serves both as the next free index and as the upper bound of every
		 * serializer's index loop.
		 */
		private int GetMaxElementSize()
		{
			  return this.innerParameters.size()+this.innerCharacteristics.size();
		}
		/**
		 * Uses the same numbering as AddToParamList, so the indices of characteristics and
		 * parameters never collide within one parent.
		 */
		public void AddToCharactersticList (CharacteristicObject characteristic)
		{
			try
			{
				characteristic.SetObjectIndex(this.GetMaxElementSize());
				this.innerCharacteristics.add(characteristic);
			}
			catch (Exception e)
			{
			}
		}
		/**
		 * Picks an opening tag by priority. A type equal to charType (case-sensitive; a null
		 * charType never matches) in a non-query element takes the error form with the supplied
		 * description. After that, in order: the node's own error, a query matching charType, its
		 * own query error, a plain query, and finally a normal open tag with or without version.
		 */
		public String ToXML(String charType, String errorDesc)
		{
			try
			{
				StringBuilder builder=new StringBuilder();
				
				if (this.type.equals(charType) && this.query==false)
				{
					builder.append(XmlDoc.formCharErrorOpen(this.type, this.version, errorDesc));
				}else
					if (this.error==true && this.query==false && this.queryError==false)
					{
						builder.append(XmlDoc.formCharErrorOpen(this.type,  this.version, this.errorDesc));
					}
					else
					{
						if (this.type.equals(charType)&&(this.query==true))
						{
							if (this.endTag==true)
							{
								builder.append(XmlDoc.formCharQueryError(this.type, errorDesc));
							}else
							{
								builder.append(XmlDoc.formCharQueryErrorOpen(this.type, errorDesc));
							}
						}else
						{
							if (this.error==false && this.query==false && this.queryError==true)
							{
								if (this.endTag==true)
								{
									builder.append(XmlDoc.formCharQueryError(this.type, this.errorDesc));
								}else
								{
									builder.append(XmlDoc.formCharQueryErrorOpen(this.type, this.errorDesc));
								}
							}else
							{
								// A self-closing query is returned as a single tag, so its
								// children and close tag are never written.
								if (this.query==true && this.error == false && this.queryError==false && this.endTag==true)
								{
									if (this.recursive==null)
									{
										builder.append(XmlDoc.formCharQuery(this.type));
									} else
									{
										builder.append(XmlDoc.formCharQueryRecursive(this.type, this.recursive));
									}
									return builder.toString();
								}
								
								if (this.query==true && this.error==false && this.queryError==false && this.endTag==false)
								{
									if (this.recursive==null){
										builder.append(XmlDoc.formCharQueryOpen(this.type));
									} else
									{
										builder.append(XmlDoc.formCharQueryRecursiveOpen(this.type, this.recursive));
									}
								}else
								{
									if (this.version==null)
									{
										builder.append(XmlDoc.formCharOpen(this.type));
									}else
									{
										builder.append(XmlDoc.formCharOpen(this.type, this.version));
									}
								}
							}
						}
					}
				
				//serch in order parm and characteristic should apprear
				int maxLength = this.GetMaxElementSize();
				boolean foundNode=false;
				// Walks index values in order and, for each one, searches parameters first and
				// characteristics second, which restores document order. The cost grows with the
				// square of the child count.
				for (int objecID=0; objecID<maxLength; objecID++)
				{
					for (int p=0; p<this.innerParameters.size(); p++)
					{
						if (this.innerParameters.get(p).objectIndex==objecID){
							// A parameter with no error flags is written normally. A query error
							// takes precedence over a plain error when both are set.
							if (this.innerParameters.get(p).GetError()==false && this.innerParameters.get(p).GetQueryError()==false)
							{
								builder.append(this.innerParameters.get(p).ToXML());
							}else
							{
								if (this.innerParameters.get(p).GetQueryError()==true)
								{
									builder.append(this.innerParameters.get(p).ToXMLWithParmQueryErrors());
								}
								else
								{
									builder.append(this.innerParameters.get(p).ToXMLWithParmErrors());
								}							
							}
							foundNode=true;
							break;
						}
					}
					
					if (foundNode==false)
					{
						for (int c=0; c<this.innerCharacteristics.size(); c++)
						{
							if (this.innerCharacteristics.get(c).objectIndex==objecID)
							{
								// Passes charType and errorDesc down, so a matching characteristic
								// at any depth is marked as an error.
								builder.append(this.innerCharacteristics.get(c).ToXML(charType, errorDesc));
								break;
							}
						}
					}else
					{
						foundNode = false;
					}
				}
				
				// The close tag must pair with the open tag chosen above. A self-closing query or
				// query error (endTag true) gets no close tag in the last branch; a self-closing
				// characteristic was opened with an open tag and gets its close tag.
				if ((this.type.equals(charType)||this.error) && this.query==false && this.queryError==false)
				{
					builder.append(XmlDoc.formCharErrorClose());
				}else
					if ((this.type.equals(charType)||this.queryError) && this.error==false && this.endTag==false)
					{
						builder.append(XmlDoc.formCharQueryErrorClose());
					}
					else
					{
						if (this.query==true && this.error==false && this.endTag==false && this.queryError==false)
						{
							builder.append(XmlDoc.formCharQueryClose());
						}else
						{
							if (endTag==false || (this.query==false && this.queryError==false))
							{
								builder.append(XmlDoc.formCharClose());
							}			
						}
					}
				
				return builder.toString();
			}
			catch (Exception e)
			{
				return null;
			}
		}		
		/**
		 * Serializes like ToXML, but the characteristic whose type equals characteristic exactly
		 * is replaced, at any depth, by charToMerge's body with its document wrapper removed. The
		 * replacement text returns straight away, so the original children and close tag of that
		 * characteristic are dropped.
		 */
		public String ToXMLMergeChar(String characteristic, XmlDoc charToMerge)
		{
			try
			{
				StringBuilder builder=new StringBuilder();
				
				if ((this.error==true)&&(this.query==false)&&(this.queryError==false)&&!(this.type.equals(characteristic)))
				{
					builder.append(XmlDoc.formCharErrorOpen(this.type, this.version, this.errorDesc));
				}else
				{
					if ((this.query==true)&&(this.error==false)&&(this.queryError==false)&&!(this.type.equals(characteristic))&&(this.endTag==true))
					{
						if (this.recursive==null)
						{
							builder.append(XmlDoc.formCharQuery(this.type));
						} else
						{
							builder.append(XmlDoc.formCharQueryRecursive(this.type, this.recursive));
						}
						return builder.toString();
					}
					
					if ((this.query==true)&&(this.error==false)&&(this.queryError==false)&&!(this.type.equals(characteristic))&&(this.endTag==false))
					{
						if (this.recursive==null){
							builder.append(XmlDoc.formCharQueryOpen(this.type));
						} else
						{
							builder.append(XmlDoc.formCharQueryRecursiveOpen(this.type, this.recursive));
						}
					}else
					{
						if ((this.query==false)&&(this.error==false)&&(this.queryError==true)&&!(this.type.equals(characteristic)))
						{
							if (this.endTag==true)
							{
								builder.append(XmlDoc.formCharQueryError(this.type, this.errorDesc));
							}else
							{
								builder.append(XmlDoc.formCharQueryErrorOpen(this.type, this.errorDesc));
							}							
						}else
						{
							// A non-matching characteristic with the query-error flag set and the
							// error or query flag also set matches none of the branches, so no
							// opening tag is written for it.
							if (!(this.type.equals(characteristic))&&(this.queryError==false))
							{
								if (this.version==null)
								{
									builder.append(XmlDoc.formCharOpen(this.type));
								}else
								{
									builder.append(XmlDoc.formCharOpen(this.type, this.version));
								}
							}else
							{
								if (this.type.equals(characteristic))
								{
									String charDoc = charToMerge.toString();
									charDoc = charDoc.replace(XmlDoc.formDocOpen(), "");
									charDoc = charDoc.replace(XmlDoc.formDocClose(), "");
									builder.append(charDoc);
									return builder.toString();
								}
							}
						}
					}
				}
				
				//serch in order parm and characteristic should apprear
				int maxLength = this.GetMaxElementSize();
				boolean foundNode=false;
				for (int objecID=0; objecID<maxLength; objecID++)
				{
					for (int p=0; p<this.innerParameters.size(); p++)
					{
						if (this.innerParameters.get(p).objectIndex==objecID){
							if (this.innerParameters.get(p).GetError()==false && this.innerParameters.get(p).GetQueryError()==false)
							{
								builder.append(this.innerParameters.get(p).ToXML());
							}else
							{
								if (this.innerParameters.get(p).GetQueryError()==true)
								{
									builder.append(this.innerParameters.get(p).ToXMLWithParmQueryErrors());
								}
								else
								{
									builder.append(this.innerParameters.get(p).ToXMLWithParmErrors());
								}							
							}
							foundNode=true;
							break;
						}
					}
					
					if (foundNode==false)
					{
						for (int c=0; c<this.innerCharacteristics.size(); c++)
						{
							if (this.innerCharacteristics.get(c).objectIndex==objecID)
							{
								builder.append(this.innerCharacteristics.get(c).ToXMLMergeChar(characteristic, charToMerge));
								break;
							}
						}
					}else
					{
						foundNode = false;
					}
				}
				
				// Close-tag choice mirrors the opening branches above. The matched characteristic
				// never reaches here, because it returned early.
				if (!(this.type.equals(characteristic))&&(this.error==true)&&(this.query==false)&&(this.queryError==false))
				{
					builder.append(XmlDoc.formCharErrorClose());
				} else if (!(this.type.equals(characteristic))&&(this.query==true)&&(this.error==false)&&(this.endTag==false)&&(this.queryError==false))
				{
					builder.append(XmlDoc.formCharQueryClose());
				}else if (!(this.type.equals(characteristic))&&(this.queryError==false))
				{
					builder.append(XmlDoc.formCharClose());
				}else if (!(this.type.equals(characteristic))&&(this.queryError==true)&&(this.endTag==false))
				{
					builder.append(XmlDoc.formCharQueryErrorClose());
				}
				
				return builder.toString();
			}
			catch (Exception e)
			{
				return null;
			}
		}
		/**
		 * Wraps each direct inner characteristic in its own document, applying the same charType
		 * error marking as ToXML. The builder is cleared after every entry so each string holds
		 * one characteristic only.
		 */
		public String[] ToXMLInnerChar(String charType, String errorDesc)
		{
			try
			{
				StringBuilder builder=new StringBuilder();
				ArrayList<String> xmlData = new ArrayList<String>();
				
				for (int m=0; m<this.innerCharacteristics.size(); m++)
				{
					builder.append(XmlDoc.formDocOpen());
					builder.append(this.innerCharacteristics.get(m).ToXML(charType, errorDesc));
					builder.append(XmlDoc.formDocClose());
					xmlData.add(builder.toString());
					builder.setLength(0);
				}
				
				return xmlData.toArray(new String[xmlData.size()]);
			}
			catch (Exception e)
			{
				return null;
			}
		}
		/**
		 * Copies this tree and marks as an error every parameter whose name equals parmName
		 * exactly, at any depth, using the supplied value and description. A parameter that
		 * already has an error or query error keeps its own form.
		 */
		public String ToXMLWithParmErrors(String parmName, String parmValue, String errorDesc)
		{
			try
			{
				StringBuilder builder=new StringBuilder();
				
				if (this.error==true && this.query==false && this.queryError == false)
				{
					builder.append(XmlDoc.formCharErrorOpen(this.type, this.version, this.errorDesc));
				} else
					if (this.error==false && this.query==false && this.queryError==true)
					{
						if (this.endTag==true)
						{
							
							builder.append(XmlDoc.formCharQueryError(this.type, this.errorDesc));
						}else
						{
							builder.append(XmlDoc.formCharQueryErrorOpen(this.type, this.errorDesc));
						}
					}
					else{
						if (this.query==true && this.error == false && this.queryError==false && this.endTag==true)
						{
							if (this.recursive==null)
							{
								builder.append(XmlDoc.formCharQuery(this.type));
							} else
							{
								builder.append(XmlDoc.formCharQueryRecursive(this.type, this.recursive));
							}
							return builder.toString();
						}
						
						if (this.query==true&&this.error==false&&this.queryError==false&&this.endTag==false)
						{
							if (this.recursive==null)
							{
								builder.append(XmlDoc.formCharQueryOpen(this.type));
							} else
							{
								builder.append(XmlDoc.formCharQueryRecursiveOpen(this.type, this.recursive));
							}
						} else{
							// A characteristic with the query-error flag set and the error or
							// query flag also set gets no opening tag here.
							if (this.queryError==false)
							{
								if (this.version==null)
								{
									builder.append(XmlDoc.formCharOpen(this.type));
								}else
								{
									builder.append(XmlDoc.formCharOpen(this.type, this.version));
								}
							}
						}
					}
				
				
				//serch in order parm and characteristic should apprear
					int maxLength = this.GetMaxElementSize();
					boolean foundNode=false;
					for (int objectID=0; objectID<maxLength; objectID++)
					{
						for (int p=0; p<this.innerParameters.size(); p++)
						{
							if (this.innerParameters.get(p).objectIndex==objectID){
								if (this.innerParameters.get(p).GetError()==false && this.innerParameters.get(p).GetQueryError()==false)
								{
									builder.append(this.innerParameters.get(p).ToXML(parmName, parmValue, errorDesc));
								}else
								{
									if (this.innerParameters.get(p).GetQueryError()==true)
									{
										builder.append(this.innerParameters.get(p).ToXMLWithParmQueryErrors());
									}
									else
									{
										builder.append(this.innerParameters.get(p).ToXMLWithParmErrors());
									}							
								}
								foundNode=true;
								break;
							}
						}
						
						if (foundNode==false)
						{
							for (int c=0; c<this.innerCharacteristics.size(); c++)
							{
								if (this.innerCharacteristics.get(c).objectIndex==objectID)
								{
									builder.append(this.innerCharacteristics.get(c).ToXMLWithParmErrors(parmName, parmValue, errorDesc));
									break;
								}
							}
						}else
						{
							foundNode = false;
						}
					}
				
					// Closes according to the node's own flags. No close tag follows a
					// self-closing query error, and a self-closing plain query has already
					// returned above.
					if (this.error==false && this.query==false && this.queryError==false)
					{
						builder.append(XmlDoc.formCharClose());
					} else
						if (this.error==true && this.query==false && this.queryError==false)
						{
							builder.append(XmlDoc.formCharErrorClose());
						}else
							if (this.query==true && this.error==false && this.queryError==false && this.endTag==false)
							{
								builder.append(XmlDoc.formCharQueryClose());
							} else
								if (this.query==false && this.error == false && this.queryError==true && this.endTag==false)
								{
									builder.append(XmlDoc.formCharQueryErrorClose());
								}
				
				return builder.toString();
			}
			catch (Exception e)
			{
				return null;
			}
		}
		/**
		 * Gives only the self-closing query tag for this type, using the recursive form when a
		 * recursive value is present. Children are not included.
		 */
		public String queryToXML()
		{
			try
			{
				String query;
				if (this.recursive==null)
				{
					query = XmlDoc.formCharQuery(this.type);
				}else
				{
					query = XmlDoc.formCharQueryRecursive(this.type, this.recursive);
				}
				
				return query;
			}
			catch (Exception e)
			{
				return null;
			}
		}
		/**
		 * Returns the error flag of the characteristic whose type equals errorChar exactly. When
		 * this node does not match, each inner characteristic's result overwrites status, so the
		 * value returned is the one from the last inner characteristic.
		 */
		public boolean getCharStatusError(String errorChar)
	  {
	  	try
	  	{
	  		boolean status = false;
	  		if (this.type.equals(errorChar))
			{
				status = this.error;
			}
			else
			{
				for (int m=0; m<this.innerCharacteristics.size(); m++)
				{
					 status = this.innerCharacteristics.get(m).getCharStatusError(errorChar);
				}
			}
			return status;
	  	}
	  	catch (Exception e)
	  	{
	  		return false;
	  	}
	  }
		/**
		 * Follows the same search and overwrite order as getCharStatusError, but reads the
		 * query-error flag.
		 */
		public boolean getCharStatusQueryError(String errorChar)
	  {
	  	try
	  	{
	  		boolean status = false;
	  		if (this.type.equals(errorChar))
			{
				status = this.queryError;
			}
			else
			{
				for (int m=0; m<this.innerCharacteristics.size(); m++)
				{
					 status =this.innerCharacteristics.get(m).getCharStatusQueryError(errorChar);
				}
			}
			return status;
	  	}
	  	catch (Exception e)
	  	{
	  		return false;
	  	}
	  }
		/**
		 * Gives "OK" for a match without the error flag and the description for one with it.
		 * Otherwise the last inner characteristic's answer is kept, and a leaf that does not match
		 * yields "".
		 */
		public String getErrorDescriptionNested(String errorChar)
	  {
	  	try
	  	{
	  		String desc="";
	  		if (this.type.equals(errorChar))
			{
				if (this.error==true)
				{
					desc = this.errorDesc;
				}else
				{
					desc = "OK";
				}			
			}else
			{
				for (int m=0; m<this.innerCharacteristics.size(); m++)
				{
					 desc = this.innerCharacteristics.get(m).getErrorDescriptionNested(errorChar);
				}
			}
			return desc;
	  	}
	  	catch (Exception e)
	  	{
	  		return null;
	  	}
	  }
		/**
		 * Inside a characteristic whose type equals characteristic exactly, the last direct
		 * parameter named parmName decides the result. Otherwise the result of the last inner
		 * characteristic is kept.
		 */
		public boolean getParmStatusError(String characteristic, String parmName)
	  {
	  	try
	  	{
	  		boolean status=false;
				if (this.type.equals(characteristic))
				{
					for (int i=0; i<innerParameters.size(); i++)
					{
						if (this.innerParameters.get(i).GetName().equals(parmName))
						{
							status = this.innerParameters.get(i).GetError();
						}
					}
				} else
				{
					for (int m=0; m<this.innerCharacteristics.size(); m++)
					{
						 status = this.innerCharacteristics.get(m).getParmStatusError(characteristic, parmName);
					}
				}
									
				return status;
			}
			catch (Exception e)
			{
				return false;
			}
	  }
		/**
		 * Checks only direct parameters and returns on the first exact name match. The result is
		 * "OK" when that parameter has no flags, its description when it has one, and "Parm not
		 * found" when no parameter has that name.
		 */
		public String getParmErrorDescription(String parmName)
	  {
	  	try
	  	{
	  		String desc="Parm not found";
				for (int i=0; i<this.innerParameters.size(); i++)
				{
					if (this.innerParameters.get(i).GetName().equals(parmName))
					{
						if (this.innerParameters.get(i).GetError()==false && this.innerParameters.get(i).GetQueryError()==false)
						{
							return "OK";
						}
						return this.innerParameters.get(i).GetErrorDescription();
					}
				}
									
				return desc;
			}
			catch (Exception e)
			{
				return null;
			}
	  }
		/**
		 * In the matching characteristic, only the error flag is checked; a parameter with just a
		 * query error reads as "OK". Outside a match, the last inner characteristic's answer is
		 * kept.
		 */
		public String getParmErrorDescriptionNested(String characteristic, String parmName)
	  {
	  	try
	  	{
	  		String desc="";
				if (this.type.equals(characteristic))
				{
					for (int i=0; i<this.innerParameters.size(); i++)
					{
						if (this.innerParameters.get(i).GetName().equals(parmName))
						{
							if (this.innerParameters.get(i).GetError()==true)
							{
								desc = this.innerParameters.get(i).GetErrorDescription();
							}else
							{
								desc = "OK";
							}							
						}
					}
				} else
				{
					for (int m=0; m<this.innerCharacteristics.size(); m++)
					{
						 desc = this.innerCharacteristics.get(m).getParmErrorDescriptionNested(characteristic, parmName);
					}
				}
									
				return desc;
			}
			catch (Exception e)
			{
				return null;
			}
	  }
		/**
		 * Follows the same exact-type search and last-wins rule as getParmStatusError, but reads
		 * each parameter's query flag.
		 */
		public boolean getParmStatusQuery(String characteristic, String parmName)
	  {
	  	try
	  	{
	  		boolean status = false;
				if (this.type.equals(characteristic))
				{
					for (int i=0; i<this.innerParameters.size(); i++)
					{
						if (this.innerParameters.get(i).GetName().equals(parmName))
						{
							status = this.innerParameters.get(i).GetQuery();
						}
					}	
				} else
				{
							
				for (int m=0; m<this.innerCharacteristics.size(); m++)
				{
					 status = this.innerCharacteristics.get(m).getParmStatusQuery(characteristic, parmName);					 
				}
				}
				return status;
					
				
			}
			catch (Exception e)
			{
				return false;
			}
	  }
		/**
		 * Follows the same search and overwrite order, returning the query-error flag of the last
		 * parameter found with that name.
		 */
		public boolean getParmStatusQueryError(String characteristic, String parmName)
	  {
	  	try
	  	{
	  		boolean status = false;
				if (this.type.equals(characteristic))
				{
					for (int i=0; i<this.innerParameters.size(); i++)
					{
						if (this.innerParameters.get(i).GetName().equals(parmName))
						{
							status = this.innerParameters.get(i).GetQueryError();
						}
					}	
				} else
				{
							
				for (int m=0; m<this.innerCharacteristics.size(); m++)
				{
					 status = this.innerCharacteristics.get(m).getParmStatusQueryError(characteristic, parmName);					 
				}
				}
				return status;
					
				
			}
			catch (Exception e)
			{
				return false;
			}
	  }
		/**
		 * Returns the names of direct parameters flagged as errors, in index order; nested
		 * characteristics are not searched.
		 */
		public String[] getParmErrors()
	  {
	  	try
	  	{
	  		ArrayList<String> parmErrorList=new ArrayList<String>();
				for (int i=0; i<this.innerParameters.size(); i++)
				{
					if (this.innerParameters.get(i).GetError()==true)
					{
						parmErrorList.add(this.innerParameters.get(i).name);
					}
				}
									
				return (parmErrorList.toArray(new String[parmErrorList.size()]));
			}
			catch (Exception e)
			{
				return null;
			}
	  }
		/**
		 * Returns the names of direct parameters flagged as queries. A node with none gives an
		 * empty array.
		 */
		public String[] getParmQueries()
		{
		  	try
		  	{
		  		ArrayList<String> parmErrorList=new ArrayList<String>();
					for (int i=0; i<this.innerParameters.size(); i++)
					{
						if (this.innerParameters.get(i).GetQuery()==true)
						{
							parmErrorList.add(this.innerParameters.get(i).name);
						}
					}
										
					return (parmErrorList.toArray(new String[parmErrorList.size()]));
				}
				catch (Exception e)
				{
					return null;
				}	
		}
		/**
		 * Returns the names of direct parameters flagged as query errors; nested characteristics
		 * are left out.
		 */
		public String[] getParmQueryErrors()
		{
		  	try
		  	{
		  		ArrayList<String> parmErrorList=new ArrayList<String>();
					for (int i=0; i<this.innerParameters.size(); i++)
					{
						if (this.innerParameters.get(i).GetQueryError()==true)
						{
							parmErrorList.add(this.innerParameters.get(i).name);
						}
					}
										
					return (parmErrorList.toArray(new String[parmErrorList.size()]));
				}
				catch (Exception e)
				{
					return null;
				}	
		}
		/**
		 * Lists nested types depth-first, one per line, with this node's own type left out. For
		 * example, a node holding A (which holds B) and then C gives "A\nB\nC\n".
		 */
		public String GetInnerCharList ()
		{
			try
			{
				StringBuilder list=new StringBuilder();
				
				for (int m=0; m<this.innerCharacteristics.size(); m++)
				{
					list.append(this.innerCharacteristics.get(m).GetType());
					list.append("\n");
					list.append(this.innerCharacteristics.get(m).GetInnerCharList());
				}
				
				return list.toString();
			}
			catch (Exception e)
			{
				return null;
			}
		}
		/**
		 * Returns only the types of the direct inner characteristics, in their list order.
		 */
		public String[] GetInnerCharListOneLevel ()
		{
			try
			{
				ArrayList<String> innerChars = new ArrayList<String>();
				for (int m=0; m<this.innerCharacteristics.size(); m++)
				{
					innerChars.add(this.innerCharacteristics.get(m).GetType());
				}
				
				return innerChars.toArray(new String[innerChars.size()]);
			}
			catch (Exception e)
			{
				return null;
			}
		}
		/**
		 * Returns the types of direct inner characteristics flagged as query errors.
		 */
		public String[] GetInnerCharQueryErrors ()
		{
			try
			{
				ArrayList<String> innerCharQueries=new ArrayList<String>();
				for (int m=0; m<this.innerCharacteristics.size(); m++)
				{
					if (this.innerCharacteristics.get(m).GetQueryError()==true)
					{
						innerCharQueries.add(this.innerCharacteristics.get(m).GetType());
					}
				}
				
				return (innerCharQueries.toArray(new String[innerCharQueries.size()]));
			}
			catch (Exception e)
			{
				return null;
			}
		}
		/**
		 * Returns the types of direct inner characteristics flagged as queries.
		 */
		public String[] GetInnerCharQueries()
		{
			try
			{
				ArrayList<String> innerCharQueries=new ArrayList<String>();
				for (int m=0; m<this.innerCharacteristics.size(); m++)
				{
					if (this.innerCharacteristics.get(m).GetQuery()==true)
					{
						innerCharQueries.add(this.innerCharacteristics.get(m).GetType());
					}
				}
				
				return (innerCharQueries.toArray(new String[innerCharQueries.size()]));
			}
			catch (Exception e)
			{
				return null;
			}
		}
		
		/**
		 * Writes "Char: Type=X" followed by a blank line, then one prefixed line per parameter,
		 * such as "Char: Type=X; Parm: name=p, value=1". Each nested dump follows under the same
		 * prefix, with no separator after it.
		 */
		public String toString ()
		{
			try
			{
				StringBuilder allData=new StringBuilder();
				String data="Char: "+"Type="+this.type;
				allData.append(data+"\n\n");
				for (int i=0; i<this.innerParameters.size(); i++)
				{
					allData.append(data+"; "+this.innerParameters.get(i).toString());
					allData.append("\n");
					allData.append("\n");
				}
				
				for (int m=0; m<this.innerCharacteristics.size(); m++)
				{
					allData.append(data+"; "+this.innerCharacteristics.get(m).toString());
				}
				return allData.toString();
			}
			catch (Exception e)
			{
				return null;
			}
		}
		/**
		 * Collects this node's parameter names first and then each nested characteristic's names
		 * recursively. The order therefore groups by level and does not follow document order.
		 */
		public String[] getInnerParmNameList()
		{
			try
			{
				ArrayList<String> parms = new ArrayList<String>();
				
				for (int i=0; i<this.innerParameters.size(); i++)
				{
					parms.add(this.innerParameters.get(i).name);
				}
				
				for (int m=0; m<this.innerCharacteristics.size(); m++)
				{
					String[] innerCharParms = this.innerCharacteristics.get(m).getInnerParmNameList();
					parms.addAll(Arrays.asList(innerCharParms)); 
				}
				
				return (parms.toArray(new String[parms.size()]));
			}
			catch (Exception e)
			{
				return null;
			}
		}
		/**
		 * Uses the same order as getInnerParmNameList but collects values, so the two lists line
		 * up index by index.
		 */
		public String[] getInnerParmValueList()
		{
			try
			{
				ArrayList<String> parms = new ArrayList<String>();
				
				for (int i=0; i<this.innerParameters.size(); i++)
				{
					parms.add(this.innerParameters.get(i).value);
				}
				
				for (int m=0; m<this.innerCharacteristics.size(); m++)
				{
					String[] innerCharParms = this.innerCharacteristics.get(m).getInnerParmValueList();
					parms.addAll(Arrays.asList(innerCharParms)); 
				}
				
				return (parms.toArray(new String[parms.size()]));
			}
			catch (Exception e)
			{
				return null;
			}
		}
		/**
		 * Sets the value of every parameter whose name matches case-insensitively on this object
		 * tree before writing it. Any query that is not flagged as an error is written as a single
		 * query tag with its children left out. There is no try block, so exceptions reach the
		 * caller.
		 */
		public String toXMLChangeParm(String parmName, String newParmValue)
		{
			StringBuilder builder=new StringBuilder();
			
			if (this.error==true&&this.query==false)
			{
				builder.append(XmlDoc.formCharErrorOpen(this.type, this.version, this.errorDesc));
			}else
			{
				if (this.query==true&&this.error==false)
				{
					if (this.recursive==null)
					{
						builder.append(XmlDoc.formCharQuery(this.type));
					} else
					{
						builder.append(XmlDoc.formCharQueryRecursive(this.type, this.recursive));
					}
					return builder.toString();
				}
				
				if (this.version==null)
				{
					builder.append(XmlDoc.formCharOpen(this.type));
				}else
				{
					builder.append(XmlDoc.formCharOpen(this.type, this.version));
				}
			}
			
			int maxLength = this.GetMaxElementSize();
			boolean foundNode=false;
			for (int objecID=0; objecID<maxLength; objecID++)
			{
				for (int p=0; p<this.innerParameters.size(); p++)
				{
					if (this.innerParameters.get(p).objectIndex==objecID){
						if (this.innerParameters.get(p).name.equalsIgnoreCase(parmName))
						{
							this.innerParameters.get(p).setValue(newParmValue);
						}
						if (this.innerParameters.get(p).GetError()==false && this.innerParameters.get(p).GetQueryError()==false)
						{
							builder.append(this.innerParameters.get(p).ToXML());
						}else
						{
							if (this.innerParameters.get(p).GetQueryError()==true)
							{
								builder.append(this.innerParameters.get(p).ToXMLWithParmQueryErrors());
							}
							else
							{
								builder.append(this.innerParameters.get(p).ToXMLWithParmErrors());
							}							
						}
						foundNode=true;
						break;
					}
				}
				
				if (foundNode==false)
				{
					for (int c=0; c<this.innerCharacteristics.size(); c++)
					{
						if (this.innerCharacteristics.get(c).objectIndex==objecID)
						{
							builder.append(this.innerCharacteristics.get(c).toXMLChangeParm(parmName, newParmValue));
							break;
						}
					}
				}else
				{
					foundNode = false;
				}
			}
			
			// Only two close forms are used here: the error close when the error flag is set, and
			// the plain close otherwise.
			if (this.error==true)
			{
				builder.append(XmlDoc.formCharErrorClose());
			}
			else
			{
				builder.append(XmlDoc.formCharClose());
			}
			
			return builder.toString();
		}
	}
	/**
	 * An in-memory copy of one parameter node. objectIndex is set by the parent's AddToParamList
	 * and is used to keep document order when writing out.
	 */
	public class ParameterObject {
		private String name;
		private String value;
		private boolean error;
		private String errorDesc;
		private boolean query;
		private boolean queryError;
		private int objectIndex;
		
		/**
		 * Reads name, value and flags from a parameter node. A node that is not a parameter gets
		 * empty strings and false flags. If the desc attribute is missing for a flagged node, the
		 * exception stops the reading after the flags and the query flag stays false.
		 */
		public ParameterObject (Node parm)
		{
			objectIndex=0;
			try
			{
				if (xmlDoc.isParm(parm)==true){
					this.name = xmlDoc.getParmName(parm);
					this.value = xmlDoc.getParmValue(parm);
					this.error = xmlDoc.isError(parm);
					this.queryError = xmlDoc.isQueryError(parm);
					if ((this.error==true) || (this.queryError==true))
					{
						Node desc = parm.getAttributes().getNamedItem("desc");
						this.errorDesc=desc.getNodeValue();
					}
					
					this.query = xmlDoc.isQuery(parm);
				}
				else
				{
					this.name="";
					this.value="";
					this.error=false;
					this.errorDesc="";
					this.query = false;
					this.queryError=false;
				}
			}
			catch (Exception e)
			{
			}
		}
		public String GetName ()
		{
			try
			{
				return this.name;
			}
			catch (Exception e)
			{
				return null;
			}
		}
		public String GetValue ()
		{
			try
			{
				return this.value;
			}
			catch (Exception e)
			{
				return null;
			}
		}
		public void setValue (String newValue)
		{
			try
			{
				this.value=newValue;
			}
			catch (Exception e)
			{
			}
		}
		public boolean GetError ()
		{
			try
			{
				return this.error;
			}
			catch (Exception e)
			{
				return false;
			}
		}
		public String GetErrorDescription()
		{
			try
			{
				return this.errorDesc;
			}
			catch (Exception e)
			{
				return null;
			}
		}
		public boolean GetQuery()
		{
			try
			{
				return this.query;
			}
			catch (Exception e)
			{
				return false;
			}
		}
		public boolean GetQueryError()
		{
			try
			{
				return this.queryError;
			}
			catch (Exception e)
			{
				return false;
			}
		}
		public int GetObjectIndex()
		{
			try
			{
				return this.objectIndex;
			}
			catch (Exception e)
			{
				return -1;
			}
		}
		public void SetObjectIndex(int _objectIndex)
		{
			try
			{
				this.objectIndex=_objectIndex;
			}
			catch (Exception e)
			{
			}
		}
		/**
		 * The query form wins only when the query-error flag is clear, and the query-error form
		 * only when the query flag is clear. Every other combination, including both flags set,
		 * gives the plain name and value, and the error flag is not consulted here.
		 */
		public String ToXML()
		{
			try
			{
				if (this.query==true&&this.queryError==false)
				{
					return XmlDoc.formParmQuery(this.name);
				}else
				{
					if (this.query==false&&this.queryError==true)
					{
						return XmlDoc.formParmQueryError(this.name, this.errorDesc);
					}else
					{
						return XmlDoc.formParm(this.name, this.value);
					}							
				}
			}
			catch (Exception e)
			{
				return null;
			}
		}
		/**
		 * Rewrites the parameter named parmName (exact match) as an error with the supplied value
		 * and description. If that parameter already has the query-error flag, it becomes a query
		 * error instead. Other parameters keep their query or plain form.
		 */
		public String ToXML (String parmName, String parmValue, String errorDesc)
		{
			try
			{
					if (this.name.equals(parmName))
					{
						if (this.queryError==false)
						{
							return XmlDoc.formParmError(parmName, parmValue, errorDesc);
						}else
						{
							return XmlDoc.formParmQueryError(parmName, errorDesc);
						}
					}else
					{
						if (this.query==true)
						{
							return XmlDoc.formParmQuery(this.name);
						}else
						{
							return XmlDoc.formParm(this.name, this.value);
						}				
					}
			}
			catch (Exception e)
			{
				return null;
			}
		}
		/**
		 * Writes this parameter in error form with its own stored value and description.
		 */
		public String ToXMLWithParmErrors()
		{
			try
			{
				return XmlDoc.formParmError(this.name, this.value, this.errorDesc);
			}
			catch (Exception e)
			{
				return null;
			}
		}
		/**
		 * Writes the query-error form with the stored description; the value is omitted.
		 */
		public String ToXMLWithParmQueryErrors()
		{
			try
			{
				return XmlDoc.formParmQueryError(this.name, this.errorDesc);
			}
			catch (Exception e)
			{
				return null;
			}
		}		
		/**
		 * Gives text such as "Parm: name=p, value=1", which CharacteristicObject.toString places
		 * after its prefix.
		 */
		public String toString ()
		{
			try
			{
				return "Parm: name="+this.name+", value="+this.value;
			}
			catch (Exception e)
			{
				return null;
			}
		}
	}
}
