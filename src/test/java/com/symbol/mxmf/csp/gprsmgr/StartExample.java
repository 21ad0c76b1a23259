/*
 * Prints what a run produces instead of asserting: the registration message, the written DSD, each
 * request's reply, then the whole APN table and the preferred row. Requests come from the
 * comma-separated "requests" system property and are read as UTF-8 from paths relative to the
 * working directory. With the property unset, the default empty string splits into one empty
 * entry, which is skipped, so only the start-up output appears.
 */
package com.symbol.mxmf.csp.gprsmgr;

import android.database.Cursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * The start: GPRSMngrCSPService started and registered with the framework stand-in, then each
 * request file (-Drequests=a.xml,b.xml) sent as the framework sends it. Not part of the test run:
 * mvn test -Dtest=StartExample -Drequests=...
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    @Test
    public void run() throws Exception {
        Host host = new Host();
        // get(0) throws if start sent the framework no message.
        System.out.println("== Registration received by the framework:\n" + host.framework.received.get(0));
        System.out.println("== DSD written to " + Host.DATA_DIR + "/GprsMgr.dsd:\n"
                + read(Host.DATA_DIR + "/GprsMgr.dsd"));
        String requests = System.getProperty("requests", "");
        // Empty entries, for example from a trailing comma, are skipped.
        for (String file : requests.split(",")) {
            if (!file.isEmpty()) {
                System.out.println("== Request " + file + ", reply:\n" + host.send(read(file)));
            }
        }
        System.out.println("== APN table:");
        print("content://telephony/carriers");
        System.out.println("== Preferred APN:");
        print("content://telephony/carriers/preferapn");
    }

    private static String read(String file) throws Exception {
        return new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8);
    }

    private static void print(String uri) {
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(Uri.parse(uri), null, null, null, null)) {
            while (c.moveToNext()) {
                StringBuilder row = new StringBuilder();
                for (int i = 0; i < c.getColumnCount(); i++) {
                    // Null columns are left out, so an ATT row shows only _id, name, apn, user and
                    // password.
                    if (c.getString(i) != null) {
                        row.append(c.getColumnName(i)).append('=').append(c.getString(i)).append(' ');
                    }
                }
                System.out.println(row.toString().trim());
            }
        }
    }
}
