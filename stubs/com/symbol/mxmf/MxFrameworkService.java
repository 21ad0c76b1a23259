/*
 * Stand-in for the device-management framework's host service (package com.symbol.mxmf). It takes
 * the registration that a CSP sends through processXML, keeps each document so a caller can read
 * it, and answers with the document back, as a CSP does on success.
 */
package com.symbol.mxmf;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MxFrameworkService extends Service {

    /** Every document received through processXML, in order. */
    public final List<String> received = new ArrayList<>();

    public final IMxFrameworkService.Stub binder = new IMxFrameworkService.Stub() {
        @Override
        public String processXML(String request) {
            received.add(request);
            return request;
        }

        @Override
        public String processXmlRequest(String sRequest, Map paramMap) {
            return processXML(sRequest);
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
