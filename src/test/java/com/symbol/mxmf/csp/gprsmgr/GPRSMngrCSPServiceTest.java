package com.symbol.mxmf.csp.gprsmgr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.symbol.tool.xmlparser.XmlDoc;
import com.symbol.tool.xmlparser.XmlHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class GPRSMngrCSPServiceTest {

    @Test
    public void startCopiesDsdAndRegistersWithEtv() throws Exception {
        File dsd = new File(Host.DATA_DIR, "GprsMgr.dsd");
        dsd.delete();
        Host host = new Host();

        assertTrue(new String(Files.readAllBytes(dsd.toPath())).contains("type=\"GprsMgr\""));
        assertEquals(1, host.framework.received.size());
        XmlDoc registration = new XmlDoc(host.framework.received.get(0));
        assertEquals("GprsMgr", XmlHelper.getParmValue(registration, "CspMgr", "CspName"));
        assertTrue(XmlHelper.getParmValue(registration, "CspMgr", "ETV").length() > 0);
        assertTrue(shadowOf(host.service).isStoppedBySelf());
    }
}
