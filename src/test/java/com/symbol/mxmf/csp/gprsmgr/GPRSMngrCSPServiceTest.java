/*
 * Runs GPRSMngrCSPService end to end under Robolectric. Each test builds a Host, sends GprsMgr
 * provisioning XML made by the helpers below, and checks the reply text and the contents of the
 * telephony provider's carriers table. The tests show the GprsAction values in use: 1 adds an APN,
 * 2 deletes one by ApnName and 3 empties the table. rows() reads the table back as strings in _id
 * order, so expected lists follow insertion order. Covered here are start-up registration and the
 * DSD copy, adds for the Custom, ATT and "2" carriers, the replace rules, deletes, the version
 * query and the error replies.
 */
package com.symbol.mxmf.csp.gprsmgr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;

import com.android.providers.telephony.TelephonyProvider;
import com.symbol.tool.xmlparser.XmlDoc;
import com.symbol.tool.xmlparser.XmlHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBinder;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermission;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GPRSMngrCSPServiceTest {

    /**
     * The whole carriers table; the preferred row is read from its preferapn child.
     */
    private static final Uri CARRIERS = Uri.parse("content://telephony/carriers");

    /**
     * A null carrier leaves out the GprsCarrier parm altogether, as the delete request needs.
     * gprsDetails goes inside gprs-details, and details follows it as sibling characteristics.
     * Values are pasted in unescaped, so they must hold no quotes or angle brackets.
     */
    private static String request(String action, String carrier, String gprsDetails, String details) {
        return "<wap-provisioningdoc><characteristic type=\"GprsMgr\">"
                + "<parm name=\"GprsAction\" value=\"" + action + "\"/>"
                + (carrier == null ? "" : "<parm name=\"GprsCarrier\" value=\"" + carrier + "\"/>")
                + "<characteristic type=\"gprs-details\">" + gprsDetails + "</characteristic>"
                + details + "</characteristic></wap-provisioningdoc>";
    }

    private static String parm(String name, String value) {
        return "<parm name=\"" + name + "\" value=\"" + value + "\"/>";
    }

    /**
     * User and password are fixed at bob and pw, so att("Field", "broadband") reads back as "Field
     * broadband bob pw".
     */
    private static String att(String name, String apn) {
        return request("1", "ATT", parm("ApnName", name), "<characteristic type=\"att-details\">"
                + parm("AttAccessPoint", apn) + parm("AttUserName", "bob") + parm("AttPassword", "pw") + "</characteristic>");
    }

    /** The APN table's rows, each as "name apn user password". */
    private static List<String> rows(Uri uri) {
        List<String> rows = new ArrayList<>();
        // The four columns are joined with single spaces, so an empty user shows as two spaces in
        // a row and a null column shows as the text "null".
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(uri,
                new String[] {"name", "apn", "user", "password"}, null, null, "_id")) {
            while (c.moveToNext()) {
                rows.add(c.getString(0) + " " + c.getString(1) + " " + c.getString(2) + " " + c.getString(3));
            }
        }
        return rows;
    }

    @Test
    public void startCopiesDsdAndRegistersWithEtv() throws Exception {
        // The DSD is deleted first so the assertions see a file written by this start, not one
        // left by an earlier test. The delete result is ignored when there is no file.
        File dsd = new File(Host.DATA_DIR, "GprsMgr.dsd");
        dsd.delete();
        Host host = new Host();

        assertTrue(new String(Files.readAllBytes(dsd.toPath())).contains("type=\"GprsMgr\""));
        // The copied DSD must not be writable by other users.
        assertFalse(Files.getPosixFilePermissions(dsd.toPath()).contains(PosixFilePermission.OTHERS_WRITE));
        // Exactly one message reaches the framework during start: the registration, whose CspMgr
        // parms name GprsMgr and carry a non-empty ETV.
        assertEquals(1, host.framework.received.size());
        XmlDoc registration = new XmlDoc(host.framework.received.get(0));
        assertEquals("GprsMgr", XmlHelper.getParmValue(registration, "CspMgr", "CspName"));
        assertTrue(XmlHelper.getParmValue(registration, "CspMgr", "ETV").length() > 0);
        // The start command ends with the service stopping itself. Requests still work later
        // through the binder the Host holds.
        assertTrue(shadowOf(host.service).isStoppedBySelf());
    }

    @Test
    public void customApnWritesAllFieldsAndBecomesPreferred() throws Exception {
        // names and columns are parallel arrays: CustomMmsPort with value "v-MmsPort" must land in
        // the mmsport column, and so on for each pair.
        String[] names = {"AccessPoint", "UserName", "Password", "Proxy", "Port", "MmsProxy", "MmsPort",
                "Server", "Mmsc", "Type", "Mcc", "Mnc"};
        String[] columns = {"apn", "user", "password", "proxy", "port", "mmsproxy", "mmsport",
                "server", "mmsc", "type", "mcc", "mnc"};
        StringBuilder custom = new StringBuilder("<characteristic type=\"custom-details\">");
        for (String name : names) {
            custom.append(parm("Custom" + name, "v-" + name));
        }
        String reply = new Host().send(request("1", "Custom",
                parm("ApnName", "Office") + parm("MakeDefault", "1"), custom + "</characteristic>"));

        // The reply is passed as the failure message so a failing run shows it.
        assertFalse(reply, reply.contains("error"));
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(CARRIERS, null, null, null, null)) {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            assertEquals("Office", c.getString(c.getColumnIndexOrThrow("name")));
            for (int i = 0; i < names.length; i++) {
                assertEquals("v-" + names[i], c.getString(c.getColumnIndexOrThrow(columns[i])));
            }
        }
        // With MakeDefault 1, the preferapn query must return the same single row as the whole
        // table.
        assertEquals(rows(CARRIERS), rows(Uri.withAppendedPath(CARRIERS, "preferapn")));
    }

    @Test
    public void attApnIsAdded() throws Exception {
        new Host().send(att("Field", "broadband"));
        assertEquals(List.of("Field broadband bob pw"), rows(CARRIERS));
    }

    @Test
    public void tmobileApnIsAdded() throws Exception {
        Host host = new Host();
        // The carrier is given as "2", not as a name. The empty user name is stored as an empty
        // string, which gives the double space in the expected row.
        host.send(request("1", "2", parm("ApnName", "TM"), "<characteristic type=\"tmobile-details\">"
                + parm("TMobileAccessPoint", "fast.t-mobile.com") + parm("TMobileUserName", "")
                + parm("TMobilePassword", "x") + "</characteristic>"));
        assertEquals(List.of("TM fast.t-mobile.com  x"), rows(CARRIERS));

        // The second request leaves out the access point. The reply reports a null parm, and the
        // table keeps the first row unchanged, with no duplicate added.
        String reply = host.send(request("1", "2", parm("ApnName", "TM"), "<characteristic type=\"tmobile-details\">"
                + parm("TMobilePassword", "y") + "</characteristic>"));
        assertTrue(reply, reply.contains("Param value is null"));
        assertEquals(List.of("TM fast.t-mobile.com  x"), rows(CARRIERS));
    }

    @Test
    public void existingNameIsKeptOrReplaced() throws Exception {
        Host host = new Host();
        host.send(att("Field", "old"));

        // The replace call puts ReplaceIfExisting right after ApnName. With 0 the existing row
        // stays and the reply says the name exists.
        String kept = host.send(att("Field", "new").replace("<parm name=\"ApnName\" value=\"Field\"/>",
                parm("ApnName", "Field") + parm("ReplaceIfExisting", "0")));
        assertTrue(kept, kept.contains("APN Name Already exist"));
        assertEquals(List.of("Field old bob pw"), rows(CARRIERS));

        // With 1 the row is replaced in place: still one row, now holding the new apn.
        host.send(att("Field", "new").replace("<parm name=\"ApnName\" value=\"Field\"/>",
                parm("ApnName", "Field") + parm("ReplaceIfExisting", "1")));
        assertEquals(List.of("Field new bob pw"), rows(CARRIERS));

        // The device refuses the new row: the old one stays and the reply says so.
        Robolectric.setupContentProvider(RefusingProvider.class, "telephony");
        String refused = host.send(att("Field", "newer"));
        assertTrue(refused, refused.contains("<characteristic-error type=\"att-details\""));
        assertEquals(List.of("Field new bob pw"), rows(CARRIERS));
    }

    /** The APN table of a device that refuses this app new rows. */
    public static class RefusingProvider extends TelephonyProvider {
        @Override
        public Uri insert(Uri uri, ContentValues values) {
            throw new SecurityException("no permission to write APNs");
        }
    }

    @Test
    public void deleteByNameRemovesOnlyThatApn() throws Exception {
        Host host = new Host();
        host.send(att("A", "a"));
        host.send(att("B", "b"));
        // An action of 2 with no carrier deletes the row named by ApnName only.
        host.send(request("2", null, parm("ApnName", "A"), ""));
        assertEquals(List.of("B b bob pw"), rows(CARRIERS));

        // A later document that leaves out GprsAction deletes nothing.
        host.send("<wap-provisioningdoc><characteristic type=\"GprsMgr\"><characteristic type=\"gprs-details\">"
                + parm("ApnName", "B") + "</characteristic></characteristic></wap-provisioningdoc>");
        assertEquals(List.of("B b bob pw"), rows(CARRIERS));
    }

    @Test
    public void deleteAllEmptiesTable() throws Exception {
        Host host = new Host();
        host.send(att("A", "a"));
        host.send(att("B", "b"));
        // An action of 3 needs no inner characteristics at all.
        host.send("<wap-provisioningdoc><characteristic type=\"GprsMgr\">" + parm("GprsAction", "3")
                + "</characteristic></wap-provisioningdoc>");
        assertEquals(List.of(), rows(CARRIERS));
    }

    @Test
    public void versionQueryAnswersVersionName() throws Exception {
        String reply = new Host().send("<wap-provisioningdoc><characteristic type=\"GprsMgr\">"
                + "<parm-query name=\"Version\"/></characteristic></wap-provisioningdoc>");
        // The expected answer is the versionName that Robolectric's package manager reports for
        // the service's package.
        String versionName = RuntimeEnvironment.getApplication().getPackageManager()
                .getPackageInfo("com.symbol.mxmf.csp.gprsmgr", 0).versionName;
        assertEquals(versionName, XmlHelper.getParmValue(new XmlDoc(reply), "GprsMgr", "Version"));
    }

    @Test
    public void replyCarriesDsdVersion() throws Exception {
        String reply = new Host().send(att("Field", "broadband"));
        // The reply's GprsMgr characteristic carries version 4.2 even though this request sets
        // none.
        assertEquals("4.2", XmlHelper.getDSDVersion(new XmlDoc(reply), "GprsMgr"));
    }

    @Test
    public void badRequestsGetTheirErrorAndChangeNothing() throws Exception {
        Host host = new Host();
        host.send(att("Keep", "k"));
        String good = att("Field", "f");

        // Each bad request below is a single-edit variation of good. The final row check proves
        // that none of them added Field.
        String reply = host.send(good.replace("type=\"GprsMgr\"", "type=\"GprsMgr\" version=\"4.3\""));
        assertTrue(reply, reply.contains("The DSD version is higher than current supported DSD 4.2"));

        // Uid 20200 is mapped to another package and made the caller. The calling uid is restored
        // to FRAMEWORK_UID so later sends pass the caller check; if an assertion fails first, the
        // next Host resets it anyway.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setNameForUid(20200, "com.example.other");
        ShadowBinder.setCallingUid(20200);
        reply = host.send(good);
        assertTrue(reply, reply.contains("Caller is Unauthorized"));
        ShadowBinder.setCallingUid(Host.FRAMEWORK_UID);

        // 9 is not an accepted GprsAction value.
        reply = host.send(good.replace(parm("GprsAction", "1"), parm("GprsAction", "9")));
        assertTrue(reply, reply.contains("Wrong value of param-value"));

        // An empty GprsCarrier value is treated as a null value.
        reply = host.send(good.replace(parm("GprsCarrier", "ATT"), parm("GprsCarrier", "")));
        assertTrue(reply, reply.contains("Param value is null"));

        // An unknown parm name inside att-details is rejected as an unsupported type.
        reply = host.send(good.replace(parm("AttUserName", "bob"), parm("AttColour", "red")));
        assertTrue(reply, reply.contains("Param type is not supported"));

        assertEquals(List.of("Keep k bob pw"), rows(CARRIERS));
    }
}
