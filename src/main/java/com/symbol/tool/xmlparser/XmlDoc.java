/*
 * Parses provisioning XML, whose root is wap-provisioningdoc and which holds nested characteristic
 * elements with parm children plus their query and error variants, into a DOM tree, and rebuilds a
 * normalized XML string from that tree. The constructors pass a stream to getDoc, which parses it
 * into m_doc and serializes it through toString and toXmlWholeDoc. When that output is one of the
 * known error strings, getDoc swaps in a substitute error document, and the getNewXmlDoc factories
 * reject both parse failures and those substitutes. toXml walks the tree recursively, using
 * getFirstCharacteristic and getNextCharacteristic at the top level and the sub-node walkers
 * below, and rebuilds every element from the static form* builders rather than copying the source
 * text. Nodes can carry replacement text under the user-data key "text", which the serializer
 * emits in place of the element; the static gen*, matchXml and parseXml helpers build, compare and
 * query documents without an existing instance.
 */
package com.symbol.tool.xmlparser;

import android.annotation.SuppressLint;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
  This class represents a parsed XML provisioning document.
	The XML document is internally represented by an instance of the XML DOM, an Document object.
	An XmlDoc object is a wrapper around the XML Document object, that provides 
	limited functionality to manipulate and output the XML document contents.
	An XmlDoc object can be constructed from an XML-formatted string , or from a File.  
	Only the constructors should put class data into the XmlDoc object.

	An XML provisioning document is logically represented by an instance of an XmlDoc object.

    <wap-provisioningdoc>
    	XML-formatted-data
    </wap-provisioningdoc>
 */
public class XmlDoc
{
	/**
	 * Element name used by formError; together with TAG_DESC it forms <error desc="..." ></error>,
	 * written with an explicit closing tag rather than self-closed.
	 */
	public static String TAG_ERROR = "error";
	// Attribute name/value pair for <error> nodes
	public static String TAG_DESC = "desc";

	/**
	 * Root element name; isDoc compares a node's local name with it ignoring case, and
	 * whole-document output is always bracketed by formDocOpen and formDocClose built from it.
	 */
	public static String TAG_DOC = "wap-provisioningdoc";
	/**
	 * The four characteristic names below are the set isCharacteristic accepts; isQuery also takes
	 * the -query form, isQueryError the -query-error form and isError the -error form, so one
	 * element can satisfy two tests.
	 */
	public static String TAG_CHAR = "characteristic";
	public static String TAG_CHAR_QUERY = "characteristic-query";
	public static String TAG_CHAR_QUERY_ERROR = "characteristic-query-error";
	public static String TAG_CHAR_ERROR = "characteristic-error";
	// Attribute name/value pair for characteristic-type nodes
	public static String TAG_TYPE = "type";
	/**
	 * The four parm names below are the set isParm accepts, and getParmValue reads the value
	 * attribute only from these elements.
	 */
	public static String TAG_PARM = "parm";
	public static String TAG_PARM_QUERY = "parm-query";
	public static String TAG_PARM_QUERY_ERROR = "parm-query-error";
	public static String TAG_PARM_ERROR = "parm-error";
	// Attribute name/value pair for <parm>, <parm-query>, <parm-error> nodes
	public static String TAG_NAME = "name";
	// Attribute name/value pair for <parm>, <parm-error> nodes
	public static String TAG_VALUE = "value";
	// Attribute name/value pair for <characteristic-query> nodes
	public static String TAG_RECURSIVE = "recursive";
	// Attribute name/value pair for <characteristic>, <characteristic-error> nodes
	public static String TAG_VERSION = "version";
	
	// Error strings
	public static String ERR_INVALID = "invalid";
	public static String ERR_XML = "XML";
	public static String ERR_CHARACTERISTIC = "characteristic";
	public static String ERR_UNSUPPORTED = "unsupported";
	public static String ERR_EXCEPTION = "exception";
	public static String ERR_UNKNOWN = "unknown";
	public static String ERR_MISSING = "missing";

	/**
	 * Parsed DOM tree, null until a parse succeeds and left null if the first parse throws; getDoc
	 * may replace it with a one-element error document. toXmlWholeDoc dereferences it without a
	 * null check, so callers must confirm isValid first.
	 */
	private Document m_doc = null;
	// Indicates a valid constructed XmlDoc object
	private boolean m_isValid = false;


	/** Constructor.
			This constructor parses an XML-formatted File into a DOM Document 
			corresponding to the data in the File.
			@param file the input File containing a valid XML-formatted document
	 */
	public XmlDoc(File file)
	{
		// A failure to open the file is printed and swallowed, leaving m_isValid false; getDoc
		// swallows its own parse errors the same way, so callers must check isValid or use
		// getNewXmlDoc.
		try
		{
			FileInputStream fInStream = new FileInputStream(file);
			getDoc(fInStream);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/** Constructor.
			This constructor parses an XML-formatted String into a DOM Document 
			corresponding to the data in the String.
			@param strXml the input String containing a valid XML-formatted document
	 */
	public XmlDoc(String strXml)
	{
		// Add support for XML entity reference for &
		String test = strXml.replaceAll("&", "&amp;");
		// Every '&' in the input was rewritten to "&amp;" above, so a bare ampersand in an
		// attribute parses as a literal character; the escaped text is parsed from its bytes in
		// the platform default charset.
		getDoc(new ByteArrayInputStream(test.getBytes()));
	}


	/** Get new XmlDoc corresponding to a File.
			This static factory method parses an XML-formatted File into an XmlDoc
			object corresponding to the data in the File.
			@param file the input File containing a valid XML-formatted document
			@return the new XmlDoc object (or null if construction error)
	 */
	public static XmlDoc getNewXmlDoc(File file)
	{
		// Construct an XmlDoc from the input file
		XmlDoc xmlDoc = new XmlDoc(file);
		// If constructed document is not a valid XML document
		// then return null.
		if (!xmlDoc.isValid() || 
			  xmlDoc.toString().contains("XmlParser Semantic Error") ||
			  xmlDoc.toString().contains("XmlParser Syntax Error"))
		{
			// isValid is tested first so the toString calls, which read m_doc without a null
			// check, only run after a successful parse; the two marker strings are the type values
			// getDoc writes into its substitute error documents.
			xmlDoc = null;
		}
		return xmlDoc;
	}


	/** Get new XmlDoc corresponding to a String.
			This static factory method wraps the XmlDoc constructor {@link #XmlDoc(String strXml)},
			adding a safety test for invalid input strings.
			This method should always be used instead of the constructor.
			@param inXml the input String containing a valid XML-formatted document
			@return the new XmlDoc object (or null if construction error)
	 */
	public static XmlDoc getNewXmlDoc(String inXml)
	{
		// Construct an XmlDoc from the input string
		XmlDoc xmlDoc = new XmlDoc(inXml);
		// If constructed document is not a valid XML document
		// then return null.
		if (!xmlDoc.isValid() || 
			  xmlDoc.toString().contains("XmlParser Semantic Error") ||
			  xmlDoc.toString().contains("XmlParser Syntax Error"))
		{
			// Same test as the File factory: a parse failure, or any document getDoc rewrote into
			// an XmlParser error, yields null instead of an object.
			xmlDoc = null;
		}
		return xmlDoc;
	}

	/** Constructs XML DOM representation from XML stream.
			Implementation method for the XmlDoc constructors.
			@param inputStream the XML stream to parse
			@return none
	 */
	private void getDoc(InputStream inputStream)
	{
		try
		{
			// A new factory is built for every parse; the settings below shape the tree that all
			// the node tests and walkers later traverse.
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			// Namespace awareness gives parsed elements a local name, which isDoc,
			// isCharacteristic, isParm and the query and error tests read through getLocalName.
			dbf.setNamespaceAware(true);
			// Coalescing merges CDATA into adjacent text, so sibling walks that skip only
			// TEXT_NODE do not meet separate CDATA nodes.
			dbf.setCoalescing(true);
			dbf.setIgnoringElementContentWhitespace(true);
			// Comments are dropped at parse time, so they never appear as siblings that would stop
			// getNextCharacteristic or trigger BadNodeException in the throwing sub-node walkers.
			dbf.setIgnoringComments(true);
			// Do not resolve external entities or DTDs
			try
			{
				// All three features are set inside one try; if the parser rejects one, the
				// ParserConfigurationException is swallowed, the later features in the block are
				// not attempted, and parsing continues with the remaining defaults.
				dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
				dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			}
			catch (ParserConfigurationException pce)
			{
				// Parser does not support these features
			}
			DocumentBuilder db = dbf.newDocumentBuilder();
			// A parse error throws out of this block before m_isValid is set, so the object stays
			// invalid; m_doc must be assigned before the toString calls below because
			// toXmlWholeDoc reads it.
			m_doc = db.parse(inputStream);
			
			// Test for invalid XML doc parsing strings
			String doctest1 =
					XmlDoc.formDocOpen()+XmlDoc.formCharError("document", null, "has no characteristic")+XmlDoc.formDocClose();
			// doctest1 to doctest4 are the exact strings toXmlWholeDoc(false) produces for its
			// error cases, with no newlines; for example a root <wap-provisioningdoc/> with no
			// characteristic child renders exactly as doctest1.
			String doctest2 =
					XmlDoc.formDocOpen()+XmlDoc.formCharError("document", null, "is empty")+XmlDoc.formDocClose();
			// doctest3 is what a root element other than wap-provisioningdoc produces, such as a
			// document whose root is a bare <characteristic>.
			String doctest3 =
					XmlDoc.formDocOpen()+XmlDoc.formCharError("document", null, "is malformed")+XmlDoc.formDocClose();
			// doctest4 arises when a plain characteristic holds an element that is neither a
			// characteristic nor a parm: toXml then returns this error without the document
			// wrapper, and with a single top-level characteristic toXmlWholeDoc wraps exactly
			// that.
			String doctest4 =
					XmlDoc.formDocOpen()+XmlDoc.formCharError("document", null, "has a bad node")+XmlDoc.formDocClose();

			// Re-write parsing errors to make error message more specific
			if( toString().equals(doctest1) )
			{
				// The substitute keeps the description but puts an XmlParser marker in the type
				// attribute, which the getNewXmlDoc factories search for; toString is evaluated
				// again for each comparison in this chain.
				String xmlErrString = XmlDoc.formDocOpen() +
						XmlDoc.formCharError("XmlParser Semantic Error",
									null, "has no characteristic") + XmlDoc.formDocClose();
				// Reparsing with the same builder replaces the whole tree, so from here m_doc
				// holds only the one-element error document, yet m_isValid is still set true
				// below.
				m_doc = db.parse(new ByteArrayInputStream(xmlErrString.getBytes()));
			}
			else if( toString().equals(doctest2) )
			{
				String xmlErrString = XmlDoc.formDocOpen() +
						XmlDoc.formCharError("XmlParser Semantic Error",
									null, "is empty") + XmlDoc.formDocClose();
				m_doc = db.parse(new ByteArrayInputStream(xmlErrString.getBytes()));
			}
			else if( toString().equals(doctest3) )
			{
				// The malformed and bad-node cases get the Syntax marker, while the empty and
				// no-characteristic cases get the Semantic marker.
				String xmlErrString = XmlDoc.formDocOpen() +
						XmlDoc.formCharError("XmlParser Syntax Error",
									null, "is malformed") + XmlDoc.formDocClose();
				m_doc = db.parse(new ByteArrayInputStream(xmlErrString.getBytes()));
			}
			else if( toString().equals(doctest4) )
			{
				String xmlErrString = XmlDoc.formDocOpen() +
						XmlDoc.formCharError("XmlParser Syntax Error",
									null, "has a bad node") + XmlDoc.formDocClose();
				m_doc = db.parse(new ByteArrayInputStream(xmlErrString.getBytes()));
			}
			
			// Declare the constructed XmlDoc is valid
			m_isValid = true;
		}
		catch (final Exception e)
		{
			// Reaching here leaves m_isValid false; m_doc keeps whatever was last assigned, which
			// is null when the first parse failed.
			e.getMessage();
		}
	}
	

	/** Get an XML string representation of a DOM Document.
			@param doc a DOM Document (example is {@link XmlDoc})
			@return the XML string, or null on a transform error
	 */
	public String getStringFromDocument(Document doc)
	{
		// Uses an identity Transformer with default output properties, so unlike nodeToString the
		// text keeps the XML declaration, and unlike toXml the tree is copied as it stands instead
		// of being rebuilt from known attributes.
		String outstring = null;
		try
		{
			DOMSource domSource = new DOMSource(doc);
			StringWriter writer = new StringWriter();
			StreamResult result = new StreamResult(writer);
			TransformerFactory tf = TransformerFactory.newInstance();
			Transformer transformer = tf.newTransformer();
			transformer.transform(domSource, result);
			outstring = writer.toString();
		}
		catch (TransformerException ex)
		{
			// On a transform failure the trace is printed and the initial null is returned.
			ex.printStackTrace();
		}
		return outstring;
	}


	/** Get an XML string representation of an XmlDoc.
			@return a String containing XML-formatted representation of the XmlDoc object
	 */
	@Override
	public String toString()
	{
		// Serializes through toXmlWholeDoc without newlines; getDoc and the factories compare this
		// exact output, so its format must stay in step with the doctest strings. Requires m_doc
		// to be non-null.
		return toXmlWholeDoc(false);
	}
	
	/** Get an XML error string representation.
			@return a String containing the error
	 */
	public static String formError(String desc)
	{
		// Values are concatenated without escaping, so desc must not contain a double quote or
		// markup; the same holds for every attribute value passed to the form* builders below.
		return "<"+TAG_ERROR+" "+TAG_DESC+"=\""+desc+"\" ></"+TAG_ERROR+">";
	}

	/** Get an XML wap-provisioningdoc tag.
			@return a String containing the opening wap-provisioningdoc tag
	 */
	public static String formDocOpen()
	{
		return "<"+TAG_DOC+">";
	}

	/** Get an XML wap-provisioningdoc tag.
			@return a String containing the closing wap-provisioningdoc tag
	 */
	public static String formDocClose()
	{
		return "</"+TAG_DOC+">";
	}

	/** Get an XML characteristic tag.
			@param c characteristic Name attribute value
			@return a String containing the characteristic tag
	 */
	public static String formCharOpen(String c)
	{
		// Produces an opening tag only, which callers close with formCharClose as genApplyXml
		// does; for c = "Clock" the result is <characteristic type="Clock">.
		return "<"+TAG_CHAR+ " " 
				+ TAG_TYPE+"=\""+c+"\">";
	}
	

	/** Get an XML characteristic tag.
			This method adds the "version" attribute into the XML document.
			This method only adds the "version" attribute when the input 
			version String is not NULL or empty. Return an XML string for characteristic version 6.5:
			<pre>
			   <characteristic type="my-char-type" version="6.5">
			</pre>
			@param c characteristic Name attribute value
			@param version characteristic Version attribute value
			@return a String containing the characteristic tag
	 */
	@SuppressLint("DefaultLocale")
	public static String formCharOpen(String c, String version)
	{
		// A null or empty version falls back to the plain form; otherwise the version is
		// lowercased with the default locale, so "V2" becomes version="v2" while "6.5" is
		// unchanged. toXml uses this overload for a plain characteristic carrying a version.
		if ((version == null) || version.length() == 0)
		{
			// Return an XML string with no "version" attribute
			return "<"+TAG_CHAR+ " " 
					+ TAG_TYPE+"=\""+c+"\">";
		}
		else
		{
			// Add "version" in lowercase
			return "<"+TAG_CHAR+ " " 
					+ TAG_TYPE+"=\""+c+"\" version=\""+version.toLowerCase()+"\">";
		}
	}

	/** Get an XML characteristic closing tag.
			@return a String containing the characteristic tag
	 */
	public static String formCharClose()
	{
		return "</"+TAG_CHAR+">";
	}

	/** Get an XML characteristic query tag.
			@param c characteristic Name attribute value
			@return a String containing the characteristic query tag
	 */
	public static String formCharQuery(String c)
	{
		// Self-closing query with only the type; toXml chooses this form when the source query
		// element serialized as self-closed.
		return "<"+TAG_CHAR_QUERY+ " " 
				+ TAG_TYPE+"=\""+c+"\"/>";
	}
	

	/** Get an XML characteristic query opening tag.
			@param c characteristic Name attribute value
			@return a String containing the characteristic query tag
	 */
	public static String formCharQueryOpen(String c)
	{
		// Open form used when the source query had content; toXml appends the rebuilt children and
		// then formCharQueryClose.
		return "<"+TAG_CHAR_QUERY+ " " 
				+ TAG_TYPE+"=\""+c+"\">";
	}

	/** Get an XML characteristic query opening tag.
			@param c characteristic Name attribute value
			@param recursive characteristic recursive attribute value
			@return a String containing the characteristic query tag
	 */
	public static String formCharQueryRecursiveOpen(String c, String recursive)
	{
		// The recursive value is copied verbatim, giving for example recursive="true", and the tag
		// must be closed with formCharQueryClose.
		return "<"+TAG_CHAR_QUERY+ " " 
				+ TAG_TYPE+"=\""+c+"\" "+TAG_RECURSIVE+"=\""+recursive+"\">";
	}

	/** Get an XML characteristic query closing tag.
			@return a String containing the characteristic query tag
	 */
	public static String formCharQueryClose()
	{
		return "</"+TAG_CHAR_QUERY+">";
	}

	/** Get an XML characteristic query tag.
			@param c characteristic Name attribute value
			@param recursive characteristic recursive attribute value
			@return a String containing the characteristic query tag
	 */
	public static String formCharQueryRecursive(String c, String recursive)
	{
		// Self-closed counterpart of formCharQueryRecursiveOpen, chosen by toXml for a recursive
		// query with no content.
		return "<"+TAG_CHAR_QUERY+ " " 
				+ TAG_TYPE+"=\""+c+"\" "+TAG_RECURSIVE+"=\""+recursive+"\"/>";
	}
	

	/** Get an XML characteristic query error tag.
			@param c characteristic Name attribute value
			@return a String containing the characteristic query error tag
	 */
	public static String formCharQueryError(String c, String desc)
	{
		// desc is carried as an attribute: formCharQueryError("recurse", "returns null") gives
		// <characteristic-query-error type="recurse" desc="returns null"/>.
		return "<"+TAG_CHAR_QUERY_ERROR+ " " 
				+ TAG_TYPE+"=\""+c+"\" "+TAG_DESC+"=\""+desc+"\"/>";
	}

	/** Get an XML characteristic query error opening tag.
			@param c characteristic Name attribute value
			@return a String containing the characteristic query error tag
	 */
	public static String formCharQueryErrorOpen(String c, String desc)
	{
		// Open form paired with formCharQueryErrorClose; toXml uses it when the source query-error
		// element had content.
		return "<"+TAG_CHAR_QUERY_ERROR+ " " 
				+ TAG_TYPE+"=\""+c+"\" "+TAG_DESC+"=\""+desc+"\">";
	}

	/** Get an XML characteristic query error closing tag.
			@return a String containing the characteristic query error tag
	 */
	public static String formCharQueryErrorClose()
	{
		return "</"+TAG_CHAR_QUERY_ERROR+">";
	}
	

	/** Get an XML characteristic error tag.
			@param c characteristic Name attribute value
			@return a String containing the characteristic error tag
	 */
	public static String formCharError(String c, String version, String desc)
	{
		// Example: formCharError("document", null, "is empty") gives <characteristic-error
		// type="document" desc="is empty"/>, the form getDoc compares against. Unlike
		// formCharOpen, a supplied version keeps its original case.
		if ((version == null) || version.length() == 0)
		{
			// Return an XML string with no "version" attribute
			return "<"+TAG_CHAR_ERROR+ " " 
					+ TAG_TYPE+"=\""+c+"\" "+TAG_DESC+"=\""+desc+"\"/>";
		}
		else
		{
			return "<"+TAG_CHAR_ERROR+ " " 
					+ TAG_TYPE+"=\""+c+"\" "+TAG_VERSION+"=\""+version+"\" "+TAG_DESC+"=\""+desc+"\"/>";
		}
	}
	

	/** Get an XML characteristic error opening tag.
			@param c characteristic Name attribute value
			@return a String containing the characteristic error tag
	 */
	public static String formCharErrorOpen(String c, String version, String desc)
	{
		// Open form used by toXml for a characteristic-error with children and closed with
		// formCharErrorClose; the version rule matches formCharError.
		if ((version == null) || version.length() == 0)
		{
			// Return an XML string with no "version" attribute
			return "<"+TAG_CHAR_ERROR+ " " 
					+ TAG_TYPE+"=\""+c+"\" "+TAG_DESC+"=\""+desc+"\">";
		}
		else
		{
			return "<"+TAG_CHAR_ERROR+ " " 
					+ TAG_TYPE+"=\""+c+"\" "+TAG_VERSION+"=\""+version+"\" "+TAG_DESC+"=\""+desc+"\">";
		}
	}
	

	/** Get an XML characteristic error closing tag.
			@return a String containing the characteristic error tag
	 */
	public static String formCharErrorClose()
	{
		return "</"+TAG_CHAR_ERROR+">";
	}
	

	/** Get an XML parm tag.
			@param n parm Name attribute value
			@param v parm Value attribute value
			@return a String containing the parm tag
	 */
	public static String formParm(String n, String v)
	{
		// Example: formParm("Enable", "1") gives <parm name="Enable" value="1"/>.
		return "<"+TAG_PARM+ " " 
				+ TAG_NAME+"=\""+n+"\" "+ TAG_VALUE+"=\""+v+"\"/>";
	}


	/** Get an XML parm-query tag.
			@param n parm Name attribute value
			@return a String containing the parm-query tag
	 */
	public static String formParmQuery(String n)
	{
		// Only the name is written; toXml uses this for every parm-query whatever other attributes
		// it had.
		return "<"+TAG_PARM_QUERY+ " " 
				+ TAG_NAME+"=\""+n+"\"/>";
	}


	/** Get an XML parm-error tag.
			@param n parm Name attribute value
			@return a String containing the parm-error tag
	 */
	public static String formParmError(String n, String desc)
	{
		// The two-argument form puts the description in desc with no value attribute; toXml uses
		// it for a parm with no name, passing "unknown", or with no value.
		return "<"+TAG_PARM_ERROR+ " " 
				+ TAG_NAME+"=\""+n+"\" "+TAG_DESC+"=\""+desc+"\"/>";
	}


	/** Get an XML parm-query-error tag.
			@param n parm Name attribute value
			@return a String containing the parm-query-error tag
	 */
	public static String formParmQueryError(String n, String desc)
	{
		return "<"+TAG_PARM_QUERY_ERROR+ " " 
				+ TAG_NAME+"=\""+n+"\" "+TAG_DESC+"=\""+desc+"\"/>";
	}


	/** Get an XML parm-error tag.
			@param n parm Name attribute value
			@return a String containing the parm-error tag
	 */
	public static String formParmError(String n, String v, String desc)
	{
		// The three-argument overload keeps the rejected value next to the description; toXml
		// rebuilds parm-error elements with it, and a null v is concatenated as the text null.
		return "<"+TAG_PARM_ERROR+ " " 
				+ TAG_NAME+"=\""+n+"\" "+TAG_VALUE+"=\""+v+"\" "+TAG_DESC+"=\""+desc+"\"/>";
	}


	/** Generate an XML apply command string from a given characteristic type, parm name, parm value.
			<p>This method returns an XML document consisting of a parm inside a characteristic.</p>
			<p>Example XML result string:</p>
			<pre>   
			<characteristic 
				type="my-characteristic-type">
				<parm
						name="my-parm-name"
						value="my-parm-value"
				/>
			</characteristic>
			</pre> 
			@param characteristic characteristic type attribute value
			@param parmName parm Name attribute
			@param parmValue parm Value attribute
			@return the generated String XML string
	 */
	public static String genApplyXml(String characteristic, String parmName, String parmValue)
	{
		// Example: genApplyXml("Clock", "TimeZone", "GMT") yields <characteristic
		// type="Clock"><parm name="TimeZone" value="GMT"/></characteristic>, with no
		// wap-provisioningdoc wrapper.
		String xml = formCharOpen(characteristic) +
				formParm(parmName, parmValue) + formCharClose();
		return xml;
	}

	
	/** Generate an XML apply command string from a given characteristic type, parm name, parm value.
			<p>This method returns an XML document consisting of a parm inside a characteristic.</p>
			<p>Example XML result string:</p>
			<pre>   
			<characteristic 
				type="my-characteristic-type">
				<parm
						name="my-parm-name"
						value="my-parm-value"
				/>
			</characteristic>
			</pre> 
			@param characteristic characteristic type attribute value
			@param parmName parm Name attribute
			@param parmValue parm Value attribute
			@return the generated String XML string
	 */
	public static String genApplyXml(String characteristic, String parmName, int parmValue)
	{
		// The int is converted with Integer.toString, so 5 becomes value="5" and -1 becomes
		// value="-1".
		return genApplyXml(characteristic, parmName, Integer.toString(parmValue));
	}


	/** Generate an XML apply command string from a given characteristic type, characteristic parm type, parm name, parm value.
			<p>This method returns an XML document consisting of a parm inside a characteristic.</p>
			<p>Example XML result string:</p>
			<pre>
			<characteristic 
				type="my-characteristic-type">
				<characteristic
					type="my-characteristic-type">
					<parm
						name="my-parm-name"
						value="my-parm-value"
					/>
				</characteristic>
			</characteristic>
			</pre> 
			@param characteristic1 type attribute value
			@param characteristic2 type attribute value
			@param parmName parm Name attribute
			@param parmValue parm Value attribute
			@return the generated String XML string
	 */
	static String genApplyXml(String characteristic1, String characteristic2, String parmName, String parmValue)
	{
		// Wraps the single-level form in an outer characteristic: ("A", "B", "p", "v") gives
		// <characteristic type="A"><characteristic type="B"><parm name="p"
		// value="v"/></characteristic></characteristic>. This overload has package access only.
		return formCharOpen(characteristic1) +
				genApplyXml(characteristic2, parmName, parmValue) + formCharClose();
	}


	/** Generate an XML apply command string from two given characteristic types and parm name, parm value.
			<p>This method returns an XML document consisting of a parm inside a characteristic
			inside a characteristic.</p>
			@param characteristic1 outer characteristic type attribute value
			@param characteristic2 inner characteristic type attribute value
			@param parmName parm Name attribute
			@param parmValue parm Value attribute
			@return the generated String XML string
	 */
	public static String genApplyXml(String characteristic1, String characteristic2, String parmName, int parmValue)
	{
		// Integer form of the two-level apply; it delegates after converting the value to decimal
		// text.
		return genApplyXml(characteristic1, characteristic2, parmName, Integer.toString(parmValue));
	}


	/** Generate an XML query parm command string from a given characteristic type, parm name.
			<p>This method returns an XML document consisting of a parm-query inside a characteristic.</p>
			<p>Example XML result string:</p>
			<pre>   
			<characteristic 
				type="my-characteristic-type">
				<parm-query
						name="my-parm-name"
				/>
			</characteristic>
			</pre> 
			@param characteristic characteristic type attribute value
			@param parmName parm Name attribute
			@return the generated String XML string
	 */
	public static String genParmQueryXml(String characteristic, String parmName)
	{
		// Result is <characteristic type="..."><parm-query name="..."/></characteristic>, again
		// without the document wrapper.
		String xml = formCharOpen(characteristic) +
				formParmQuery(parmName) + formCharClose();
		return xml;
	}

	
	/** Generate an XML parm query command string from a given characteristic type, characteristic parm type, parm name.
			<p>This method returns an XML document consisting of a parm-query inside a characteristic
			inside a characteristic.</p>
			<p>Example XML result string:</p>
			<pre>
			<characteristic 
				type="my-characteristic-type">
				<characteristic
					type="my-characteristic-type">
					<parm-query
						name="my-parm-name"
					/>
				</characteristic>
			</characteristic>
			</pre> 
			@param characteristic1 type attribute value
			@param characteristic2 type attribute value
			@param parmName parm Name attribute
			@return the generated String XML string
	 */
	public static String genParmQueryXml(String characteristic1, String characteristic2, String parmName)
	{
		// Builds both levels inline; the two formCharClose calls close the inner characteristic
		// first and then the outer one.
		String xml = formCharOpen(characteristic1) + formCharOpen(characteristic2) + 
				formParmQuery(parmName) + formCharClose() + formCharClose();
		return xml;
	}


	/** Set user data string in an XML node.
			@param node XML node
			@param xml XML string
			@return none
	 */
	public static void replaceNode(Node node, String xml)
	{
		// Stores the text under key "text" with no UserDataHandler, so no callback runs when the
		// node is cloned, imported or renamed. toXml then writes this text in place of the element
		// and all its children, while logXml only reports it.
		node.setUserData("text", xml, null);
	}
	

	/** Get characteristic type-name from a node.
			@param node XML node
			@return characteristic string
	 */
	public String getCharacteristicType(Node node)
	{
		// Scans every attribute and takes the first whose name equals "type" ignoring case, so
		// TYPE="A" also matches; works on any node and returns null when the node, its attribute
		// map (non-elements have none) or the attribute is missing.
		String ret = null;
		if (node != null)
		{
			// get the attributes of a node
			NamedNodeMap attrs = node.getAttributes();
			if (attrs != null)
			{
				for (int i = 0; i < attrs.getLength(); i++)
				{
					Node attr = attrs.item(i);
					if (attr != null)
					{
						if (attr.getNodeName().equalsIgnoreCase(TAG_TYPE))
						{
							ret = attr.getNodeValue();
							break;
						}
					}
				}
			}
		}
		return ret;
	}

	
	/** Test node for characteristics.
			@param node XML node
			@return true is the element node is a characteristic-type.
	 */
	public boolean isCharacteristic(Node node)
	{
		// True for the plain, query, error and query-error characteristic elements, compared by
		// local name ignoring case; the Document node and text nodes have no local name and give
		// false.
		boolean ret = false;
		if (node != null)
		{
			String localName = node.getLocalName();
			if (localName != null)
			{
				if (localName.equalsIgnoreCase(TAG_CHAR))
				{
					ret = true;
				}
				else if (localName.equalsIgnoreCase(TAG_CHAR_QUERY))
				{
					ret = true;
				}
				else if (localName.equalsIgnoreCase(TAG_CHAR_ERROR))
				{
					ret = true;
				}
				else if (localName.equalsIgnoreCase(TAG_CHAR_QUERY_ERROR))
				{
					ret = true;
				}
			}
		}
		return ret;
	}
	

	/** Test node for query-type of characteristic or parm.
			@param node XML node
			@return true is the element node is a parm or characteristic query.
	 */
	public boolean isQuery(Node node)
	{
		// Matches characteristic-query and parm-query only; the query-error forms are recognized
		// by isQueryError instead, and toXml tests isQuery before isQueryError.
		boolean ret = false;
		if (node != null)
		{
			String localName = node.getLocalName();
			if (localName != null)
			{
				if (localName.equalsIgnoreCase(TAG_CHAR_QUERY))
				{
					ret = true;
				}
				else if (localName.equalsIgnoreCase(TAG_PARM_QUERY))
				{
					ret = true;
				}
			}
		}
		return ret;
	}

	
	/** Test node for query-error type of characteristic or parm.
			@param node XML node
			@return true is the element node is a parm or characteristic query error.
	 */
	public boolean isQueryError(Node node)
	{
		// Companion of isQuery that matches only the two -query-error element names.
		boolean ret = false;
		if (node != null)
		{
			String localName = node.getLocalName();
			if (localName != null)
			{
				if (localName.equalsIgnoreCase(TAG_CHAR_QUERY_ERROR))
				{
					ret = true;
				}
				else if (localName.equalsIgnoreCase(TAG_PARM_QUERY_ERROR))
				{
					ret = true;
				}
			}
		}
		return ret;
	}

	
	/** Get characteristic query recursive value.
			@param node XML node
			@return recursive string
	 */
	public String getQueryRecursiveValue(Node node)
	{
		// Only query elements are examined, parm-query included; unlike getCharacteristicType, the
		// attribute is looked up by the exact name "recursive", so a differently cased name gives
		// null.
		String ret = null;
		if (isQuery(node))
		{
			// get the attributes of a node
			NamedNodeMap attrs = node.getAttributes();
			Node attr = attrs.getNamedItem("recursive");
			if (attr != null)
			{
				ret = attr.getNodeValue();
			}
		}
		return ret;
	}


	/** Get characteristic version value.
			@param node XML node
			@return version string
	 */
	public String getCharVersionValue(Node node)
	{
		// Applies to all four characteristic kinds and reads the attribute named exactly
		// "version"; null when it is absent or the node is not a characteristic.
		String ret = null;
		if (isCharacteristic(node))
		{
			// get the attributes of a node
			NamedNodeMap attrs = node.getAttributes();
			Node attr = attrs.getNamedItem("version");
			if (attr != null)
			{
				ret = attr.getNodeValue();
			}
		}
		return ret;
	}


	/** Test node for error type of characteristic or parm.
			@param node XML node
			@return true is the element node is a parm or characteristic error.
	 */
	public boolean isError(Node node)
	{
		// Matches characteristic-error and parm-error, not the query-error forms.
		boolean ret = false;
		if (node != null)
		{
			String localName = node.getLocalName();
			if (localName != null)
			{
				if (localName.equalsIgnoreCase(TAG_CHAR_ERROR))
				{
					ret = true;
				}
				else if (localName.equalsIgnoreCase(TAG_PARM_ERROR))
				{
					ret = true;
				}
			}
		}
		return ret;
	}
	
	
	/** Test flag in XmlDoc factory methods that indicates a 
	 *  valid constructed XmlDoc object
			@return true is the constructed XmlDoc object is valid
	 */
	public boolean isValid()
	{
		// True only when getDoc finished without an exception; a document rewritten into an
		// XmlParser error still reports true, which is why the factories also inspect toString.
		return m_isValid;
	}
	

	/** Test node for doc.
			@return true if the node is non-null and is a doc.
	 */
	public boolean isDoc(Node node)
	{
		// Compares the local name with wap-provisioningdoc ignoring case; the Document node itself
		// has no local name and does not match.
		boolean ret = false;
		if (node != null)
		{
			String localName = node.getLocalName();
			if (localName != null)
			{
				if (localName.equalsIgnoreCase(TAG_DOC))
				{
					ret = true;
				}
			}
		}
		return ret;
	}

	
	/** Get first element child of an XML node.
			@param node an XML Node
			@return the first element child of the XML node, or null
	 */
	private Node getFirstChild(Node node)
	{
		// Returns the first ELEMENT_NODE child, skipping whitespace text and other node types;
		// null for a null node or one without element children.
		Node retNode = null;
		if (node == null)
		{
			// No information in null node
			retNode = null;
		}
		else
		{
			// Get the children of a node
			NodeList nodeList = node.getChildNodes();
			if ( nodeList == null )
			{
				// No information in null node
				retNode = null;
			}
			else
			{
				for (int i = 0; i <nodeList.getLength(); i++)
				{
					Node child = nodeList.item(i);
					if( child.getNodeType() == Node.ELEMENT_NODE )
					{
						retNode = child;
						break;
					}
				}
			}
		}
		return retNode;
	}
	
	/** Get first characteristic node (top-level) of an XML node.
			Iteration method to get the first top-level characteristic node from an XML node.  
			For a null node, the document node is used.  
			<p>Loop over characteristic nodes by using {@link #getNextCharacteristic(Node)} for 
			successive calls until it returns a null value.</p>
			@param node an XML characteristic Node, or a null Node that indicates using the 
			document node
			@return the first top-level characteristic node in the XML node, or null
			@see #getNextCharacteristic(Node)
	 */
	public Node getFirstCharacteristic(Node node)
	{
		// A characteristic passed in is returned unchanged, so iteration can begin from a known
		// node.
		Node retNode = null;

		if (isCharacteristic(node))
		{
			// Parse thru data
			retNode = node;
		}
		else
		{
			// A null argument means start from m_doc, which has no local name and so falls through
			// to the child search below.
			if (node == null)
			{
				// Start at very top of doc
				node = m_doc;
			}
			if (isCharacteristic(node))
			{
				// Parse thru data
				retNode = node;
			}		
			else
			{
				Node utilityNode = getFirstChild(node);
				if ( utilityNode == null )
				{
					// No information in null node
					retNode = null;
				}
				else
				{
					// Trace for <wap-provisioningdoc><characteristic type="A"/>...: from the
					// Document the first element is the root, isDoc is true, and the root's first
					// element child, the characteristic, is returned. Called with the root element
					// itself, that first element child is reached directly.
					if(isDoc(utilityNode))
					{
						// One level deeper in the XML
						utilityNode = getFirstChild(utilityNode);
						if ( utilityNode == null )
						{
							return null;
						}
					}
					if(isCharacteristic(utilityNode))
					{
						// Parse thru data
						retNode = utilityNode;
					}
					else
					{
						// Get the children of a node
						NodeList nodeList = utilityNode.getChildNodes();
						if ( nodeList == null )
						{
							// No information in null node
							retNode = null;
						}
						else
						{
							// When the element reached above is not a characteristic, the search
							// looks among its own children and returns the first characteristic
							// there, or null.
							for (int i = 0; i <nodeList.getLength(); i++)
							{
								Node child = nodeList.item(i);
								if(isCharacteristic(child))
								{
									// Get next characteristic
									retNode = child;
									break;
								}
							}
						}
					}
				}
			}
		}
		return retNode;
	}
	

	/** Get next characteristic node (top-level) of an XML node.
			Iteration method to get the next top-level characteristic node from an XML node.  
			<p>Loop over characteristic nodes by using {@link #getNextCharacteristic(Node)} for 
			successive calls until it returns a null value.</p>
			@param node an XML characteristic Node
			@return the next top-level characteristic node in the XML node, or null
			@see #getFirstCharacteristic(Node)
	 */
	public Node getNextCharacteristic(Node node)
	{
		// A null or non-characteristic input yields null, so the result of getFirstCharacteristic
		// can be passed back in repeatedly until null comes back.
		Node retNode = null;

		if (node == null)
		{
			// Node is null
			retNode = null;
		}
		else if (isCharacteristic(node))
		{
			// Only text siblings are skipped; the first non-text sibling ends iteration unless it
			// is a characteristic, so a parm or other element between top-level characteristics
			// stops the loop there.
			Node subNode = node.getNextSibling();
			while (subNode != null && subNode.getNodeType() == org.w3c.dom.Node.TEXT_NODE)
				subNode = subNode.getNextSibling();
			if ( subNode == null )
			{
				// No information in null node
				retNode = null;
			}
			else if (isCharacteristic(subNode))
			{
				// Node is good, return
				retNode = subNode;
			}
		}
		return retNode;
	}
	

	
	/** Get parm name from a node.
			@param node XML node
			@return parm name string
	 */
	public String getParmName(Node node)
	{
		// Reads the first attribute named "name" ignoring case from any node, not just parms; null
		// when absent.
		String ret = null;
		if (node != null)
		{
			// get the attributes of a node
			NamedNodeMap attrs = node.getAttributes();
			if (attrs != null)
			{
				for (int i = 0; i < attrs.getLength(); i++)
				{
					Node attr = attrs.item(i);
					if (attr != null)
					{
						if (attr.getNodeName().equalsIgnoreCase(TAG_NAME))
						{
							ret = attr.getNodeValue();
							break;
						}
					}
				}
			}
		}
		return ret;
	}


	/** Get parm value from a node.
			@param node XML node
			@return parm value string
	 */
	public String getParmValue(Node node)
	{
		// Only parm-kind elements are read, with "value" matched ignoring case; a parm-query
		// normally has no value and gives null.
		String ret = null;
		if (isParm(node))
		{
			// get the attributes of a node
			NamedNodeMap attrs = node.getAttributes();
			if (attrs != null)
			{
				for (int i = 0; i < attrs.getLength(); i++)
				{
					Node attr = attrs.item(i);
					if (attr != null)
					{
						if (attr.getNodeName().equalsIgnoreCase(TAG_VALUE))
						{
							ret = attr.getNodeValue();
							break;
						}
					}
				}
			}
		}
		return ret;
	}


	/** Test node for parm.
			@return true if the node is non-null and is a parm.
	 */
	public boolean isParm(Node node)
	{
		// All four parm element names count, so callers separate the query and error forms
		// afterwards with isQuery, isError and isQueryError.
		boolean ret = false;
		if (node != null)
		{
			String localName = node.getLocalName();
			if (localName != null)
			{
				if (localName.equalsIgnoreCase(TAG_PARM))
				{
					ret = true;
				}
				else if (localName.equalsIgnoreCase(TAG_PARM_QUERY))
				{
					ret = true;
				}
				else if (localName.equalsIgnoreCase(TAG_PARM_ERROR))
				{
					ret = true;
				}
				else if (localName.equalsIgnoreCase(TAG_PARM_QUERY_ERROR))
				{
					ret = true;
				}
			}
		}
		return ret;
	}


	/** Get first parm/characteristic sub-node.
			Iteration method to get the first parm/characteristic subnode from an XML node.  Loop over subnodes by 
			using {@link #getNextSubNode(Node)} for successive calls until it returns a null value.
			@param node an XML Node
			@return the first parm/characteristic subnode in the XML node, or null
			@see #getNextSubNode(Node)
	 */
	public Node getFirstSubNode(Node node)
	{
		// Only a characteristic has sub-nodes here; any other node, a parm included, yields null.
		Node retNode = null;
		
		if (node == null)
		{
			// No information in null node
			retNode = null;
		}
		else if (isCharacteristic(node))
		{
			// Get the children of a node
			NodeList nodeList = node.getChildNodes();
			if ( nodeList == null )
			{
				// No information in null node
				retNode = null;
			}
			else
			{
				for (int i = 0; i < nodeList.getLength(); i++)
				{
					Node tempNode = nodeList.item(i);
					// Non-element children such as text are skipped, and elements that are neither
					// characteristic nor parm are passed over silently, unlike in
					// getFirstSubNodeThrows.
					if( tempNode.getNodeType() == Node.ELEMENT_NODE )
					{
						if( isCharacteristic(tempNode) || isParm(tempNode))
						{
							retNode = tempNode;
							break;
						}
					}
				}
			}
		}
		return retNode;
	}
	
	/** Find the next sibling parm/characteristic subnode.
			Iteration method to get the next parm/characteristic subnode from an XML node.  
			Loop with calls to {@link #getFirstSubNode(Node)} for calls until it returns a null value.
			@param node an XML Node
			@return the next parm/characteristic subnode in the XML node, or null
			@see #getFirstSubNode(Node)
	 */
	public Node getNextSubNode(Node node)
	{
		// Each call restarts from the node it is given, so the previous result must be passed back
		// in to continue the iteration begun by getFirstSubNode.
		Node retNode = null;
		Node currentNode = node;

		while (true)
		{
			if (currentNode == null)
			{
				// Node is null
				retNode = null;
				break;
			}
			else
			{
				// Unlike getNextCharacteristic, a foreign sibling does not end the walk; it is
				// stepped over until a characteristic or parm is found or the siblings run out.
				currentNode = currentNode.getNextSibling();
				if (currentNode == null)
				{
					retNode = null;
					break;
				}
				else if (currentNode.getNodeType() != org.w3c.dom.Node.TEXT_NODE)
				{
					if(isCharacteristic(currentNode) || isParm(currentNode))
					{
						retNode = currentNode;
						break;
					}
				}
			}
		}
		return retNode;
	}
	

	
	/** Like {@link #getFirstSubNode(Node)}, but throws on an element that is
			neither a characteristic nor a parm.
			@param node an XML Node
			@return the first parm/characteristic subnode in the XML node, or null
			@throws BadNodeException on an unexpected element
	 */
	private Node getFirstSubNodeThrows(Node node) throws BadNodeException
	{
		// Same search as getFirstSubNode, except that the first element child that is neither
		// characteristic nor parm aborts with BadNodeException instead of being skipped; toXml
		// relies on this to reject unexpected elements.
		Node retNode = null;
		
		if (node == null)
		{
			// No information in null node
			retNode = null;
		}
		else if (isCharacteristic(node))
		{
			// Get the children of a node
			NodeList nodeList = node.getChildNodes();
			if ( nodeList == null )
			{
				// No information in null node
				retNode = null;
			}
			else
			{
				for (int i = 0; i < nodeList.getLength(); i++)
				{
					Node tempNode = nodeList.item(i);
					if( tempNode.getNodeType() == Node.ELEMENT_NODE )
					{
						if( isCharacteristic(tempNode) || isParm(tempNode))
						{
							retNode = tempNode;
							break;
						}
						else if (tempNode != null)
						{
							// Throw exception on bad node
							throw new BadNodeException();
						}
					}
				}
			}
		}
		return retNode;
	}
	
	/** Find the next sibling parm/characteristic subnode.
			Like {@link #getNextSubNode(Node)}, but throws on a non-text node that is
			neither a characteristic nor a parm.
			@param node an XML Node
			@return the next parm/characteristic subnode in the XML node, or null
			@throws BadNodeException on an unexpected node
			@see #getFirstSubNodeThrows(Node)
	 */
	private Node getNextSubNodeThrows(Node node) throws BadNodeException
	{
		// Any non-text sibling that is neither characteristic nor parm throws, such as a foreign
		// element or a processing instruction, since comments were dropped and CDATA coalesced at
		// parse time.
		Node retNode = null;
		Node currentNode = node;

		while (true)
		{
			if (currentNode == null)
			{
				// Node is null
				retNode = null;
				break;
			}
			else
			{
				currentNode = currentNode.getNextSibling();
				if (currentNode == null)
				{
					retNode = null;
					break;
				}
				else if (currentNode.getNodeType() != org.w3c.dom.Node.TEXT_NODE)
				{
					if(isCharacteristic(currentNode) || isParm(currentNode))
					{
						retNode = currentNode;
						break;
					}
					else if (currentNode != null)
					{
						// Throw exception on bad node
						throw new BadNodeException();
					}
				}
			}
		}
		return retNode;
	}
	


	/**	Compares two XML Strings for equality.
			Static/global method with public access.  Comparison ignores XML whitespace
			and case.
			@param 	xmlA first XML string
			@param 	xmlB second XML string
			@return TRUE if the two XmlDoc objects represented by the XML input strings are 
							equivalent, FALSE otherwise.
	 */
	public static boolean matchXml(String xmlA, String xmlB)
	{
		// Both inputs go through getNewXmlDoc, so an unparsable string or one rewritten into an
		// XmlParser error makes the result false. Comparison is on toXml output, rebuilt from
		// known attributes in a fixed order, so whitespace between elements, attribute order and
		// unknown attributes do not matter, and equalsIgnoreCase ignores case in names and values
		// alike.
		boolean matched = false;
		// Construct an XmlDoc from the first input string
		XmlDoc xmlDocA = XmlDoc.getNewXmlDoc(xmlA);
		if (xmlDocA != null)
		{
			// Construct an XmlDoc from the second input string
			XmlDoc xmlDocB = XmlDoc.getNewXmlDoc(xmlB);
			if (xmlDocB != null)
			{
				String strXmlA = xmlDocA.toXml(null);
				String strXmlB = xmlDocB.toXml(null);
				matched = strXmlA.equalsIgnoreCase(strXmlB);
			}
		}
		return matched;
	}
	
	/**	Parses an XML String for a parm string.
			Static/global method with public access.  Useful for rapid extraction of 
			an int string for the parm string.  The returned int is
			the first occurance of the characteristic and parm name.
			@param 	xml input XML string
			@param 	characteristic characteristic string
			@param 	parm parameter string
			@return the int (1st occurance) for the given characteristic and parameter name
			@throws XmlManagerException if the characteristic and parameter name is not found
	 */
	public static int parseXml(String xml, String characteristic, String parm) throws XmlManagerException
	{
		// Construct an XmlDoc from the input string
		XmlDoc xmlDoc = getNewXmlDoc(xml);
		// A string that fails parsing and one that parses into a known error document both end
		// here, with the same message as a failed search.
		if (xmlDoc == null)
		{
			throw new XmlManagerException("cannot parse");
		}
		
		// Only top-level characteristics are visited, and only their direct parm children are
		// checked; nested characteristics are stepped over by the isParm test.
		Node nodeChar = xmlDoc.getFirstCharacteristic(null);
		while (nodeChar != null)
		{
			String characteristicName = xmlDoc.getCharacteristicType(nodeChar);
			// Type matching ignores case, so a request for "clock" matches type="Clock".
			if (characteristicName != null && characteristicName.equalsIgnoreCase(characteristic))
			{
				Node nodeParm = xmlDoc.getFirstSubNode(nodeChar);
				while(nodeParm != null)
				{
					if (xmlDoc.isParm(nodeParm))
					{
						String parmName = xmlDoc.getParmName(nodeParm);
						if (parmName.equalsIgnoreCase(parm))
						{
							// Found the characteristic and parm name,
							// return the int that corresponds to it
							String parmValue = xmlDoc.getParmValue(nodeParm);
							try
							{
								// Example: value="12" returns 12, while value="abc" or a missing
								// value throws NumberFormatException, which is caught so the
								// search goes on with later parms and characteristics.
								return Integer.parseInt(parmValue);
							}
							catch (Exception e)
							{
								// Keep searching
							}
						}
					}
					nodeParm = xmlDoc.getNextSubNode(nodeParm);
				}
			}
			nodeChar = xmlDoc.getNextCharacteristic(nodeChar);
		}
		// Reached only when no matching characteristic holds a matching parm with an integer
		// value.
		throw new XmlManagerException("cannot parse");
	}

	
	/**	Converts a node within an XML Document to an XML String.
			This method can be used two ways:
			<ul><li>Generate XML strings for given nodes in an XML document.</li>
			<li>Expand an XML string for a parial XML document.</li>
			</ul>
			@param nd the element Node within the XML Document that will be converted to it's XML String
			@return the String representing the XML subdocument under the node
	 */
	public String toXml(Node nd)
	{
		// Single-line form, used by matchXml; a null node serializes from the Document.
		return toXml(nd, false);
	}
	

	/**	Converts a node within an XML Document to an XML String.
			This method can be used two ways:
			<ul><li>Generate XML strings for given nodes in an XML document.</li>
			<li>Expand an XML string for a parial XML document.</li>
			</ul>
			@param nd the element Node within the XML Document that will be converted to it's XML String
			@param newLines Boolean; if true, newline characters are added after elements for readability
			@return the String representing the XML subdocument under the node
	 */
	public String toXml(Node nd, boolean newLines)
	{	
		// Problems are reported inline as characteristic-error or parm-error elements in the
		// returned text rather than by exceptions, apart from BadNodeException, which is converted
		// at the end of this call.
		String xml = "";
		try
		{
			Node node = null;
			// Newline character added to output strings for debug readability
			String nl = "";
			if (newLines == true)
			{
				nl = "\n";
			}
			
			// A null argument starts at the Document, which is neither parm nor characteristic and
			// so goes to the child branch at the end.
			if (nd == null)
			{
				// Start at very top of doc
				node = m_doc;
			}
			else
			{
				node = nd;
			}
	
			// Element node is a parm
			if (isParm(node))
			{
				// Node is an element
				xml = "";
	
				// Set the user-defined text string, if present, as parm[-query] string
				String userString = (String) node.getUserData("text");
				// Replacement text stored by replaceNode takes precedence over every attribute of
				// the parm.
				if( !((userString == null) || (userString == "")))
				{
					xml += userString + nl;
				}
				else
				{
					// Get the attribute name of a node
					String parmName = getParmName(node);
					
					// A parm without a name attribute becomes a parm-error with name unknown and
					// desc missing parm, whatever kind of parm it was.
					if (parmName == null)
					{
						xml += formParmError("unknown", "missing parm")+nl;
					}
					
					else if (isQuery(node))
					{
						// Only the name of a parm-query is kept; its other attributes are dropped.
						xml += formParmQuery(parmName)+nl;
					}
					else
					{
						// Get the attribute value of a node
						String parmValue = getParmValue(node);
						// isError is tested before isQueryError, and a parm-query-error is not an
						// isError match, so it reaches the second test; both copy desc from the
						// source, and parm-error also carries over its value.
						if (isError(node))
						{
							// Get the attribute description
							NamedNodeMap attrs = node.getAttributes();
							Node attr = attrs.getNamedItem("desc");
							String desc = attr.getNodeValue();
							xml += formParmError(parmName, parmValue, desc)+nl;
						}
						else if (isQueryError(node))
						{
							// Get the attribute description
							NamedNodeMap attrs = node.getAttributes();
							Node attr = attrs.getNamedItem("desc");
							String desc = attr.getNodeValue();
							xml += formParmQueryError(parmName, desc)+nl;
						}
						else if (parmValue == null)
						{
							// A plain parm missing its value becomes a parm-error recording the
							// name and the description missing value.
							xml = formParmError(parmName, "missing value");
						}
						else
						{
							// Otherwise use what was set
							xml += formParm(parmName, parmValue)+nl;
						}
					}
				}
			}
	
			// Element node is a characteristic command
			else if (isCharacteristic(node))
			{
				// Node is an element
				xml = "";
	
				// Set the user-defined text string, if present, as characteristic[-query] string
				String userString = (String) node.getUserData("text");
				// As with parms, stored replacement text is emitted for the characteristic, and
				// none of its children are visited.
				if( !((userString == null) || (userString == "")))
				{
					xml += userString + nl;
				}
				else
				{
					// Get the characteristic type of a node
					String charName = getCharacteristicType(node);
					
					if (charName == null)
					{
						// A characteristic without a type attribute is replaced by an error
						// element with type unknown, and its children are not visited.
						xml += formCharError("unknown",null,"missing characteristic")+nl;
					}
					else
					{
						if (isQuery(node))
						{
							// The node is serialized with nodeToString to see whether it was
							// self-closed: in <characteristic-query type="A"/> the character
							// before the first '>' is '/', selecting the one-tag form;
							// <characteristic-query type="A">... has a quote there, selecting the
							// open form with recursed children.
							try
							{
								// Get the characteristic-query XML string for this node
								String tempXml = nodeToString(node);
								// Check for the string: <characteristic-query xxx../>
								int nodesep = tempXml.indexOf(">");
								char testChar = tempXml.charAt(nodesep-1);

								// Check for recursive
								NamedNodeMap attrs = node.getAttributes();
								Node attr = attrs.getNamedItem("recursive");
								// The recursive attribute, looked up by exact name, chooses
								// between the plain and recursive query forms, and its value is
								// copied unchanged.
								if (attr == null)
								{
									// Non-recursive
									if (testChar == '/')
									{
										// This characteristic query is all on one line, return
										xml += formCharQuery(charName)+nl;
									}
									else
									{
										xml += formCharQueryOpen(charName)+nl;

										// Children are visited with the throwing walkers, so a
										// foreign element under a query raises BadNodeException,
										// which the catch below turns into an empty result.
										Node subNode = getFirstSubNodeThrows(node);
										while (subNode != null)
										{
											// Recurse characteristic sub-nodes
											String recurse = toXml(subNode, newLines);
											if (recurse == null)
											{
												// A null result from a child replaces the whole
												// query output with a recurse error, returned at
												// once.
												xml = formCharError("recurse",null,"returns null")+nl;
												return xml;
											}
											xml += recurse;
											subNode = getNextSubNodeThrows(subNode);
										}
										xml += formCharQueryClose()+nl;
									}
								}
								else
								{
									// Recursive
									if (testChar == '/')
									{
										// This characteristic query is all on one line, return
										xml += formCharQueryRecursive(charName, attr.getNodeValue())+nl;
									}
									else
									{
										// Same child walk as the non-recursive branch, closed with
										// the same formCharQueryClose tag.
										xml += formCharQueryRecursiveOpen(charName, attr.getNodeValue())+nl;

										Node subNode = getFirstSubNodeThrows(node);
										while (subNode != null)
										{
											// Recurse characteristic sub-nodes
											String recurse = toXml(subNode, newLines);
											if (recurse == null)
											{
												xml = formCharError("recurse",null,"returns null")+nl;
												return xml;
											}
											xml += recurse;
											subNode = getNextSubNodeThrows(subNode);
										}
										xml += formCharQueryClose()+nl;
									}
								}
							}
							catch (Exception e)
							{
								// No partial output: the empty result below becomes an error.
								xml = "";
							}
						}
						else if (isQueryError(node))
						{
							// A missing desc attribute throws inside this try and, like any
							// exception here, leaves xml empty so the check after the branches
							// substitutes a result error; the self-closing test and child walk
							// mirror the query branch.
							try
							{
								// Get the attribute description
								NamedNodeMap attrs = node.getAttributes();
								Node attr = attrs.getNamedItem("desc");
								String desc = attr.getNodeValue();

								// Get the characteristic-query-error XML string for this node
								String tempXml = nodeToString(node);

								// Check for the string: <characteristic-query-error xxx../>
								int nodesep = tempXml.indexOf(">");
								char testChar = tempXml.charAt(nodesep-1);
								
								if (testChar == '/')
								{
									// This characteristic query error is all on one line, return
									xml += formCharQueryError(charName, desc)+nl;
								}
								else
								{
									xml += formCharQueryErrorOpen(charName, desc)+nl;

									Node subNode = getFirstSubNodeThrows(node);
									while (subNode != null)
									{
										// Recurse characteristic sub-nodes
										String recurse = toXml(subNode, newLines);
										if (recurse == null)
										{
											xml = formCharQueryError("recurse","returns null")+nl;
											return xml;
										}
										xml += recurse;
										subNode = getNextSubNodeThrows(subNode);
									}
									xml += formCharQueryErrorClose()+nl;
								}
							}
							catch (Exception e)
							{
								// No partial output: the empty result below becomes an error.
								xml = "";
							}
						}
						else
						{
							// Plain characteristics and characteristic-errors share this path, and
							// the flag chooses the matching close tag after the children are
							// written.
							boolean isCharError = false;
							// Get the attribute version
							NamedNodeMap attrs = node.getAttributes();
							Node attr = attrs.getNamedItem("version");
							// For a characteristic-error, desc and the optional version are copied
							// into the rebuilt opening tag with the version's case kept, while the
							// plain branch lowercases the version through formCharOpen(c,
							// version).
							if (isError(node))
							{
								isCharError = true;
								// Get the attribute description
								attrs = node.getAttributes();
								Node descAttr = attrs.getNamedItem("desc");
								String desc = descAttr.getNodeValue();

								if (attr == null)
								{
									// No "version" attribute
									xml += formCharErrorOpen(charName, null, desc)+nl;
								}
								else
								{
									// With "version" attribute
									xml += formCharErrorOpen(charName, attr.getNodeValue(), desc)+nl;
								}
							}
							else
							{
								if (attr == null)
								{
									// No "version" attribute
									xml += formCharOpen(charName)+nl;
								}
								else
								{
									// With "version" attribute
									xml += formCharOpen(charName, attr.getNodeValue())+nl;
								}
							}

							// A BadNodeException from this walk is not caught in this branch; it
							// reaches the catch at the end of this call, which discards the
							// partial output and returns a bad-node error for this characteristic.
							Node subNode = getFirstSubNodeThrows(node);
							while (subNode != null)
							{
								// Recurse characteristic sub-nodes
								String recurse = toXml(subNode, newLines);
								if (recurse == null)
								{
									xml = formCharError("recurse",null,"returns null")+nl;
									return xml;
								}
								xml += recurse;
								subNode = getNextSubNodeThrows(subNode);
							}

							if (isCharError == false)
							{
								xml += formCharClose()+nl;
							}
							else
							{
								xml += formCharErrorClose()+nl;
							}

						}
						// Any branch that left xml empty, chiefly the two catch blocks above, ends
						// with a result/empty xml error instead.
						if (xml.length() == 0)
							xml = formCharError("result",null,"empty xml")+nl;
					}
				}
			}
			else
			{
				// Process children of node, no processing done on current node itself
				NodeList nodeList = node.getChildNodes();
				// This branch handles the Document and any node that is neither parm nor
				// characteristic: only its first child node is examined, not its first element,
				// and item(0) is null when there are no children.
				if (nodeList != null)
				{
					// Get the first child of a node
					node = nodeList.item(0);
				}
				if (node == null)
				{
					xml = formCharError("document",null,"is empty")+nl;
				}
				else
				{
					// Characteristic only processing
					if (isCharacteristic(node))
					{
						// When that first child is a characteristic, it and its later
						// characteristic siblings are serialized, each followed by an extra
						// newline; parms among them are skipped by the isCharacteristic test, and
						// a foreign sibling ends the call with a bad-node error.
						xml = "";
						//  Process all characteristic sub-nodes into XML
						Node tempNode = node;
						while (tempNode != null)
						{
							if (isCharacteristic(tempNode))
							{
								String recurse = toXml(tempNode, newLines);
								if (recurse == null)
								{
									xml = formCharError("recurse",null,"returns null")+nl;
									return xml;
								}
								else
								{
									xml += recurse + nl;
								}
							}
							// Continue searching same object nodes
							tempNode = getNextSubNodeThrows(tempNode);
						}
						if (xml.length() == 0)
							xml = formCharError("result",null,"empty xml")+nl;
					}
					else if (isDoc(node))
					{
						// Process the wap-provisioningdoc tag, put every top-level <characteristic> element node under
						// Descend on first characteristic of the node, if it exists
						node = getFirstCharacteristic(node);
						// For a wap-provisioningdoc child, the top-level characteristics are
						// gathered with getFirstCharacteristic and getNextCharacteristic and
						// wrapped in the document tags; a root without characteristics gives the
						// has no characteristic error inside the tags.
						if (node == null)
						{
							xml = formDocOpen()+formCharError("document",null,"has no characteristic")+formDocClose()+nl;
						}
						else
						{
							String recurse = "";
							for (; node != null; node = getNextCharacteristic(node))
								recurse += toXml(node, newLines);
							xml = formDocOpen()+nl + recurse + formDocClose()+nl;
						}
					}
					else
					{
						// Any other first child, such as a leading text node or a differently
						// named root, is reported as a malformed document.
						xml = formCharError("document",null,"is malformed")+nl;
					}
				}
			}
		}
		catch (BadNodeException e)
		{
			// Every toXml call has this catch, so a bad node deep in the tree replaces only the
			// output of the innermost plain characteristic whose child walk threw, and the parent
			// keeps going.
			xml = formCharError("document",null,"has a bad node");
		}

		return xml;
		// ***End toXml()
	}
	
	/** Get an XML string representation of an XML node.
	 *  Utility method for the {@link #toXml(Node)} implementation.
			@param node an XML node
			@return the XML string, or null on a transform error
	 */
	public static String nodeToString(Node node)
	{
		// Omits the XML declaration and requests indentation; toXml only inspects the text before
		// the first '>', so indentation does not change its decision. Returns null when the
		// transform fails.
		StringWriter sw = new StringWriter();
		try
		{
			Transformer t = TransformerFactory.newInstance().newTransformer();
			t.setOutputProperty("omit-xml-declaration", "yes");
			t.setOutputProperty("indent", "yes");
			t.transform(new DOMSource(node), new StreamResult(sw));
		}
		catch (TransformerException te)
		{
			return null;
		}
		return sw.toString();
	}

	
	/**	Converts an entire XML Document to an XML String.
	 	This method can be used two ways:
			<ul><li>Generate a full XML document string.</li>
			<li>Expand an XML string for a parial XML document.</li>
			</ul>
			@param newLines Boolean; if true, newline characters are added after elements for readability
			@return the String representing the XML Document
	 */
	public String toXmlWholeDoc(boolean newLines)
	{	
		// Unlike toXml(null), every error here is wrapped in the document tags and carries no
		// newline, producing exactly the strings getDoc compares against; m_doc must not be null.
		String xml = "";
		// Newline character added to output strings for debug readability
		String nl = "";
		if (newLines == true)
		{
			nl = "\n";
		}
		Node node = null;
		// Start at very top of the doc
		node = m_doc;
		
		// Process children of node, no processing done on current node itself
		NodeList nodeList = node.getChildNodes();
		// Only the Document's first child is checked; if a DOCTYPE or another node comes before
		// the root element, the malformed branch is taken.
		if (nodeList != null)
		{
			// Get the first child of a node
			node = nodeList.item(0);
		}
		if (node == null)
		{
			xml = formDocOpen() + formCharError("document",null,"is empty") + formDocClose();
		}
		else if (isDoc(node))
		{
			// Descend to the first characteristic of the wap-provisioningdoc node
			node = this.getFirstCharacteristic(node);
			if (node == null)
			{
				// A root with no characteristic child gives doctest1 in getDoc, which is then
				// rewritten to a Semantic error.
				xml = formDocOpen() +
						formCharError("document",null,"has no characteristic") + formDocClose();
			}
			else
			{
				xml = "";
				// Process each top-level characteristic node into XML
				while (node != null)
				{
					// Recurse into characteristic sub-nodes
					String newXml = this.toXml(node, newLines);
					// Each top-level characteristic is rendered by toXml, so a bad-node error from
					// one is embedded between the others rather than replacing the whole document.
					xml += newXml;
					// Get the next characteristic node
					node = this.getNextCharacteristic(node);
				}
				// The result is <wap-provisioningdoc>, a newline, the characteristics,
				// </wap-provisioningdoc> and a newline; with newLines false both newlines are
				// empty.
				xml = formDocOpen() + nl + xml + formDocClose() + nl;
			}
		}
		else
		{
			// A root element with any other name, such as a bare characteristic, lands here and
			// becomes doctest3 in getDoc.
			xml = formDocOpen() + formCharError("document",null,"is malformed") + formDocClose();
		}
		return xml;
		// ***End toXmlWholeDoc()
	}
	
	
	/**
	 * Writes the XML of the Document to a file and makes the file
	 * readable and writable by everyone.
	 * @param resultFilePathAndName Path and name to write XML file 
	 * @return TRUE if written, FALSE if the path is null or writing failed
	 */
	public boolean writeXmlFile(String resultFilePathAndName) 
	{
		// Writes the toXml(null, true) form, with a newline after each element, rather than the
		// toXmlWholeDoc form; the file is truncated first because append is false.
		boolean xmlWritten = false;
		if ( resultFilePathAndName != null )
		{
			String xmlResult = toXml(null, true);
			if( xmlResult != null )
			{
				try 
				{
					File resultFile = new File(resultFilePathAndName);
					FileOutputStream stream = new FileOutputStream(resultFile, false);
					// The text is encoded with the platform default charset.
					stream.write(xmlResult.getBytes());
					stream.close();
					// Passing false for ownerOnly grants each permission, execute included, to all
					// users rather than only the owner.
					resultFile.setReadable(true, false);
					resultFile.setWritable(true, false);
					resultFile.setExecutable(true, false);
					// Set only after the write and close succeed; any exception skips it, and the
					// method returns false.
					xmlWritten = true;
				}
				catch (Exception e) 
				{
				}
			}
		}
		return xmlWritten;
	}


	/**	Parse an XML Document and logs it.
			This method parses the current Document object into a describing source log.
			It is a generally useful method to output the logical structure of an XmlDoc.
			@param nd the root Node of the tree to recurse into.  Recursion start point.  The 
			topmost node, <wap-provisioningdoc>, is logically Node 'null'.  Here, null indicates
			the start of parsing at the root Document node.
			@return TRUE if the Document tree was fully recursed, where each node was matched to
			a valid subnode in the model.  False if the connection enumeration terminates early
			due to a mismatched node in the tree.
			@see #getFirstSubNode(Node)
			@see #getNextSubNode(Node)
	 */
	public boolean logXml(Node nd)
	{	
		// Writes a trace of the tree to the Android debug log under an empty tag, using the same
		// node tests as toXml but the non-throwing sub-node walkers, so foreign elements are
		// skipped silently.
		boolean ret = false;
		Node node = null;
		
		if (nd == null)
		{
			// Start parsing at very top of doc
			Log.d("", "**Node is null, using Document head node instead");
			node = m_doc;
		}
		else
		{
			node = nd;
		}

		// Element node is a parm
		if (isParm(node))
		{
			Log.d("", "**Node is a parm");
			// Get the attribute name of a node
			String parmName = getParmName(node);
			
			// A parm without a name logs a message and returns false.
			if (parmName == null)
			{
				Log.d("", "**missing parm name");
			}
			else
			{
				if (isQuery(node))
				{
					Log.d("", "**parm-query name=\""+parmName+"\"");
				}
				else
				{
					// Get the attribute value of a node
					String parmValue = getParmValue(node);
					if (parmValue == null)
					{
						Log.d("", "**missing parm value");
						// A non-query parm without a value returns false, and a characteristic
						// iterating its children stops at the first false result.
						return ret;
					}
					Log.d("", "**parm name=\""+parmName+" value = \""+parmValue);
				}
				// Log the user-defined text string, if present
				String userString = (String) node.getUserData("text");
				if( !((userString == null) || (userString == "")))
				{
					Log.d("", "**replacment text = " + userString);
				}
				
				ret = true;
			}
		}

		// Element node is a characteristic command
		else if (isCharacteristic(node))
		{
			// Get the characteristic type of a node
			String charName = getCharacteristicType(node);
			
			if (charName == null)
			{
				Log.d("", "**missing characteristic name");
			}
			else
			{
				// Characteristic queries are logged, but their children are not visited.
				if (isQuery(node))
				{
					// Log the characteristic-query
					Log.d("", "**characteristic-query name=\""+charName+"\"");
					// Log the user-defined text string, if present
					String userString = (String) node.getUserData("text");
					if( !((userString == null) || (userString == "")))
					{
						Log.d("", "**replacment text = " + userString);
					}
				}
				else
				{
					Log.d("", "**characteristic name=\""+charName+"\"");
					// Log the user-defined text string, if present
					String userString = (String) node.getUserData("text");
					if( !((userString == null) || (userString == "")))
					{
						Log.d("", "**replacment text = " + userString);
					}
					
					// Recurse the sub-nodes of this characteristic node
					Node subNode = getFirstSubNode(node);
					// Children are visited in order; the first child that returns false makes this
					// characteristic return false too, while an empty characteristic counts as
					// success.
					while (subNode != null)
					{
						// Recurse characteristic sub-nodes
						boolean subret = logXml(subNode);
						if (!subret)
						{
							// Failure returned from a sub-node; otherwise keep going
							return ret;
						}
						subNode = getNextSubNode(subNode);
					}
				}
				ret = true;
			}
		}
		else
		{
			// No log-out of the current node itself, descend to the next node
			// Process children of node, no processing done on current node itself
			Log.d("", "**Moving down one node level");
			// As in toXml, only the first child node is examined for the Document or any other
			// node outside the model.
			NodeList nodeList = node.getChildNodes();
			if (nodeList != null)
			{
				// Get the first child of a node
				node = nodeList.item(0);
			}
			if (node == null)
			{
				Log.d("", "**Node is null, nothing to do");
			}
			// Characteristic only processing
			else if (isCharacteristic(node))
			{
				//  Process this node as a characteristic
				Node subNode = node;
				// Each characteristic in the sibling chain is logged recursively; parms and
				// foreign nodes at this level are passed over by getNextSubNode.
				while (subNode != null)
				{
					// Recurse the characteristic node
					if (isCharacteristic(subNode))
					{
						boolean subret = logXml(subNode);
						if (!subret)
						{
							return ret;
						}
					}
					// Get next characteristic node for this subNode level
					subNode = getNextSubNode(subNode);
				}
				ret = true;
			}
			else if (isDoc(node))
			{
				Log.d("", "**Finding first characteristic");
				// Get the first characteristic node on the subnode
				node = this.getFirstCharacteristic(node);
				if (node == null)
				{
					Log.d("", "**No first characteristic, nothing to do");
				}
				else
				{
					Log.d("", "**Document header");
					// The result for the document is the result of logging the first top-level
					// characteristic and its subtree.
					boolean subret = logXml(node);
					if (subret)
					{
						Log.d("", "**Document trailer");
						ret = true;
					}
				}
			}
			else
			{
				// Any other first child is only logged as malformed, and the method returns false.
				Log.d("", "**Malformed document");
			}
		}

		return ret;
		// ***End logXml()
	}


}
