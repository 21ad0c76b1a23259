/*
 * Tests XmlDoc and XmlHelper on a fixed provisioning document with two top-level characteristics:
 * GprsMgr, holding a parm, a parm-query and two inner characteristics, and Clock. The tests cover
 * reading, building error and reply documents, editing values, RSA and Base64 handling of parm
 * values, and a round trip through a file. Most results are read back through the same library, so
 * each test checks that the writing and reading helpers agree.
 */
package com.symbol.tool.xmlparser;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class XmlLibraryTest {

    /**
     * GprsMgr carries version 4.2, one GprsAction parm, a Version parm-query and the inner
     * characteristics gprs-details and att-details. Clock holds one Zone parm.
     */
    private static final String DOC = "<wap-provisioningdoc>"
            + "<characteristic type=\"GprsMgr\" version=\"4.2\"><parm name=\"GprsAction\" value=\"1\"/>"
            + "<parm-query name=\"Version\"/>"
            + "<characteristic type=\"gprs-details\"><parm name=\"ApnName\" value=\"Office\"/></characteristic>"
            + "<characteristic type=\"att-details\"><parm name=\"AttPassword\" value=\"pw\"/></characteristic>"
            + "</characteristic>"
            + "<characteristic type=\"Clock\"><parm name=\"Zone\" value=\"UTC\"/></characteristic>"
            + "</wap-provisioningdoc>";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * A null string counts as invalid, so the test fails on an assertion instead of throwing.
     */
    private static boolean valid(String xml) {
        return xml != null && new XmlDoc(xml).isValid();
    }

    @Test
    public void readsTypesParmsInnerCharacteristicsAndQueries() {
        XmlDoc doc = new XmlDoc(DOC);
        assertArrayEquals(new String[] {"GprsMgr", "Clock"}, XmlHelper.getCharacteristicTypes(doc));
        // Only direct children are listed, in document order.
        assertArrayEquals(new String[] {"gprs-details", "att-details"}, XmlHelper.getInnerCharTypesOneLvl(doc, "GprsMgr"));
        // Element 0 is gprs-details, returned as its own XML string and then parsed again.
        String inner = XmlHelper.getXmlStringForInnerCharacteristics(doc, "GprsMgr")[0];
        assertEquals("Office", XmlHelper.getParmValue(new XmlDoc(inner), "gprs-details", "ApnName"));
        assertArrayEquals(new String[] {"Version"}, XmlHelper.getParmQueryTypes(doc, "GprsMgr"));
        assertEquals("4.2", XmlHelper.getDSDVersion(doc, "GprsMgr"));
        // The result does not have one entry per type: two types give three entries, with null
        // between GprsMgr's "1" and Clock's "UTC".
        assertArrayEquals(new String[] {"1", null, "UTC"},
                XmlHelper.getParmValueByCharacteristic(doc, new String[] {"GprsMgr", "Clock"}));
    }

    @Test
    public void indentedDocumentKeepsEveryTopLevelCharacteristic() {
        // A newline and indent go between every pair of tags, which adds whitespace text nodes.
        // The lookups must skip those nodes and must not lose Clock.
        XmlDoc doc = new XmlDoc(DOC.replace("><", ">\n  <"));
        assertArrayEquals(new String[] {"GprsMgr", "Clock"}, XmlHelper.getCharacteristicTypes(doc));
        assertEquals("UTC", XmlHelper.getParmValue(doc, "Clock", "Zone"));
        assertTrue(doc.toString().contains("type=\"Clock\""));
    }

    @Test
    public void buildsErrorAndReplyDocuments() {
        XmlDoc doc = new XmlDoc(DOC);
        // The error document marks GprsMgr, and getCharStatusError reads that mark back.
        XmlDoc charError = XmlHelper.createCharErrorDoc(doc, "GprsMgr", "unsupported");
        assertTrue(XmlHelper.getCharStatusError(charError, "GprsMgr"));
        // The parm error is built on top of charError, and its description is read back from the
        // string.
        String parmError = XmlHelper.createParmErrorString(charError, "GprsMgr", "GprsAction", "1", "bad value");
        assertEquals("bad value", XmlHelper.getParmErrorDesc(new XmlDoc(parmError), "GprsMgr", "GprsAction"));

        // Built with null as the base document, the reply must still carry the error text.
        XmlDoc reply = XmlHelper.genReturnXMLDoc(null, "GprsMgr", "invalid", new String[] {"ApnName"},
                new String[] {"x"}, new String[] {"APN Name Already exist"});
        assertTrue(reply.toXmlWholeDoc(false).contains("APN Name Already exist"));

        // The third boolean is false for C. The resulting document lists Clock as an error type,
        // and its first characteristic's children hold only attributes, so its text content is
        // empty.
        XmlDoc two = XmlHelper.genXMLDoc(null, "Clock", "HW not present", new String[] {"A", "B", "C"},
                new String[] {"1", "2", "3"}, new boolean[] {true, true, false});
        assertArrayEquals(new String[] {"Clock"}, XmlHelper.getCharacteristicErrorTypes(two));
        assertEquals("", two.getFirstCharacteristic(null).getTextContent());
    }

    @Test
    public void selfClosingCharacteristicsAreWrittenWhole() {
        // gprs-details is self-closing here. Every helper that writes the document out again must
        // still give parseable XML.
        XmlDoc doc = new XmlDoc("<wap-provisioningdoc><characteristic type=\"GprsMgr\">"
                + "<parm name=\"GprsAction\" value=\"1\"/><characteristic type=\"gprs-details\"/></characteristic>"
                + "</wap-provisioningdoc>");
        assertTrue(valid(XmlHelper.getXmlStringForCharacteristics(doc, "GprsMgr")));
        assertTrue(valid(XmlHelper.changeParmValue(doc, "GprsMgr", "GprsAction", "2").toString()));
        assertTrue(valid(XmlHelper.addOrChangeDSDVersion(doc, "GprsMgr", "4.2").toString()));
        assertTrue(valid(XmlHelper.createParmErrorString(doc, "GprsMgr", "GprsAction", "1", "bad")));

        // An empty GprsMgr from another document is merged into a document whose Clock carries an
        // error, and the merge keeps Clock as an error type.
        XmlDoc withError = new XmlDoc(XmlHelper.genCharErrorXMLString(doc, "Clock", "HW not present"));
        XmlDoc merged = XmlHelper.mergeCharIntoDoc(withError, "GprsMgr", new XmlDoc(
                "<wap-provisioningdoc><characteristic type=\"GprsMgr\"/></wap-provisioningdoc>"));
        assertTrue(merged.isValid());
        assertArrayEquals(new String[] {"Clock"}, XmlHelper.getCharacteristicErrorTypes(merged));

        String parmAdded = XmlHelper.addParmError(withError, "Clock", "Zone", "no zone");
        assertTrue(parmAdded, valid(parmAdded));
    }

    @Test
    public void editsParmValuesQueriesAndVersion() {
        XmlDoc doc = new XmlDoc(DOC);
        assertEquals("UTC+1", XmlHelper.getParmValue(XmlHelper.changeParmValue(doc, "Clock", "Zone", "UTC+1"), "Clock", "Zone"));
        assertEquals("4.3", XmlHelper.getDSDVersion(XmlHelper.addOrChangeDSDVersion(doc, "GprsMgr", "4.3"), "GprsMgr"));
        // The names and answers are parallel arrays: the Version query becomes a parm with the
        // value "$1.0".
        XmlDoc answered = new XmlDoc(XmlHelper.convertParmQueriesString(doc, new String[] {"Version"}, new String[] {"$1.0"}));
        assertEquals("$1.0", XmlHelper.getParmValue(answered, "GprsMgr", "Version"));
        // The expected text needs the details characteristic to come right after the Version parm,
        // not just somewhere in the output.
        String withInner = XmlHelper.convertParmQueryWithInnerChar(doc, "Version", "$1.0", "details",
                new String[] {"Build"}, new String[] {"7"});
        assertTrue(withInner, withInner.contains("<parm name=\"Version\" value=\"$1.0\"/>"
                + "<characteristic type=\"details\"><parm name=\"Build\" value=\"7\"/></characteristic>"));
    }

    @Test
    public void encryptsAndDecryptsParms() throws Exception {
        // A fresh 2048-bit pair is made on each run.
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        KeyPair keys = generator.generateKeyPair();
        // 300 'p' characters are more than one 2048-bit RSA block can hold, so this checks that a
        // long value survives the round trip.
        String longValue = new String(new char[300]).replace('\0', 'p');
        String response = "<wap-provisioningdoc><characteristic type=\"GprsMgr\">"
                + "<parm name=\"AttPassword\" value=\"pw\"/><parm name=\"CustomPassword\" value=\"" + longValue + "\"/>"
                + "</characteristic></wap-provisioningdoc>";
        // The original is a characteristic-query; the second encryptParms call below uses a
        // non-query original.
        String original = "<wap-provisioningdoc><characteristic-query type=\"GprsMgr\"/></wap-provisioningdoc>";
        List<String> parms = List.of("AttPassword", "CustomPassword");

        String encrypted = XmlHelper.encryptParms("GprsMgr", response, parms, keys.getPublic(), original);
        // Neither plain value may be left in the output.
        assertFalse(encrypted.contains("\"pw\"") || encrypted.contains(longValue));
        // Decrypting must give back the response text exactly.
        assertEquals(response, XmlHelper.decryptParms("GprsMgr", encrypted, parms, keys.getPrivate()));

        // Taken from an original that is not a query; a parm whose name only starts alike is left alone.
        String withHint = response.replace("</characteristic>", "<parm name=\"AttPasswordHint\" value=\"pet\"/></characteristic>");
        // The encrypted output serves as the original here. AttPasswordHint must come through
        // unchanged even though its name starts with AttPassword.
        String fromOriginal = XmlHelper.encryptParms("GprsMgr", withHint, List.of("AttPassword"), keys.getPublic(), encrypted);
        assertFalse(fromOriginal.contains("\"pw\""));
        assertEquals(withHint, XmlHelper.decryptParms("GprsMgr", fromOriginal, List.of("AttPassword"), keys.getPrivate()));
        // Only parms marked encrypt="1" are named, so ApnName is left out; with a single match the
        // result is the bare name.
        assertEquals("AttPassword", XmlHelper.getEncryptParmsFromDsd(
                "<characteristic type=\"GprsMgr\"><parm name=\"AttPassword\" encrypt=\"1\"/><parm name=\"ApnName\"/></characteristic>"));
    }

    @Test
    public void encodesParmsInBase64() {
        XmlDoc doc = new XmlDoc(DOC);
        // The encoded form ends with a newline, and the decoder accepts it without that newline.
        assertEquals("YWJj\n", XmlHelper.encodeValue("abc"));
        assertEquals("abc", XmlHelper.decodeValue("YWJj"));
        // encodeParm replaces Zone's value "UTC" with its encoded form. decodeParm is given that
        // stored form and restores "UTC".
        XmlDoc encoded = XmlHelper.encodeParm(doc, "Zone", "UTC");
        String stored = XmlHelper.getParmValue(encoded, "Clock", "Zone");
        assertEquals("UTC", XmlHelper.decodeValue(stored));
        assertEquals("UTC", XmlHelper.getParmValue(XmlHelper.decodeParm(encoded, "Zone", stored), "Clock", "Zone"));
    }

    @Test
    public void writesDocumentToFileAndReadsItBack() throws Exception {
        File file = folder.newFile("doc.xml");
        // The document is written and read back by path, and the two are compared through
        // toString.
        XmlHelper.writeXmlDocToFile(file.getPath(), new XmlDoc(DOC));
        XmlDoc read = XmlHelper.getXmlDocByFilepath(file.getPath());
        assertNotNull(read);
        assertEquals(new XmlDoc(DOC).toString(), read.toString());
        // matchXml is false when only one parm value differs.
        assertFalse(XmlDoc.matchXml(DOC, DOC.replace("UTC", "CET")));
    }
}
