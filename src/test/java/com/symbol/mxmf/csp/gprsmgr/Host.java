/*
 * Setting up happens in a fixed order: binders and the provider are registered and the calling uid
 * is set before the service starts, because the start registers with MxFrameworkService and binds
 * ApnMngrService. The fields keep what tests inspect: framework.received holds messages sent to
 * the framework, service allows shadow checks, and csp carries requests. A new Host registers
 * everything again, replacing what an earlier Host put on the application shadow.
 */
package com.symbol.mxmf.csp.gprsmgr;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.RemoteException;

import com.android.providers.telephony.TelephonyProvider;
import com.symbol.mxmf.IMxFrameworkService;
import com.symbol.mxmf.MxFrameworkService;
import com.symbol.mxmf.csp.apnmngr.ApnMngrService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowBinder;

import java.io.File;
import java.util.HashMap;

/**
 * Android's and the framework's part under Robolectric, no more: the stand-ins' binders and the
 * APN provider registered, the framework's uid mapped to its package, the data folder made; then
 * GPRSMngrCSPService started as Android starts it and bound as the framework binds it.
 */
final class Host {
    static final String DATA_DIR = "/data/data/com.symbol.mxmf.csp.gprsmgr";
    static final int FRAMEWORK_UID = 10100;

    final MxFrameworkService framework;
    final GPRSMngrCSPService service;
    final IMxFrameworkService csp;

    Host() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowApplication shadow = shadowOf(app);
        // bindService then calls onServiceConnected at once, so a binding is ready as soon as the
        // call returns. Unbinding does not call onServiceDisconnected, so the service does not see
        // its connection drop.
        shadow.setBindServiceCallsOnServiceConnectedDirectly(true);
        shadow.setUnbindServiceCallsOnServiceDisconnected(false);
        framework = Robolectric.setupService(MxFrameworkService.class);
        // Registered under the component the service binds to, so binding that component yields
        // the framework's binder.
        register(shadow, new ComponentName("com.symbol.mxmf", "com.symbol.mxmf.MxFrameworkService"), framework.onBind(null));
        register(shadow, new ComponentName(app, ApnMngrService.class), Robolectric.setupService(ApnMngrService.class).onBind(null));
        Robolectric.setupContentProvider(TelephonyProvider.class, "telephony");
        // The caller check maps the calling uid to a package name. Here 10100 maps to
        // com.symbol.mxmf and stays the calling uid for every later binder call.
        shadowOf(app.getPackageManager()).setNameForUid(FRAMEWORK_UID, "com.symbol.mxmf");
        ShadowBinder.setCallingUid(FRAMEWORK_UID);
        // The service writes GprsMgr.dsd into this folder at start. mkdirs does nothing if the
        // folder exists.
        new File(DATA_DIR).mkdirs();

        // The service is created and then sent a start command with flags 0 and startId 1, the way
        // Android starts it.
        service = Robolectric.buildService(GPRSMngrCSPService.class).create().startCommand(0, 1).get();
        // For a binder in the same process, asInterface returns the Stub itself, so send runs the
        // request directly on the test thread.
        csp = IMxFrameworkService.Stub.asInterface(service.onBind(new Intent()));
    }

    private static void register(ShadowApplication shadow, ComponentName name, android.os.IBinder binder) {
        shadow.setComponentNameAndServiceForBindServiceForIntent(new Intent().setComponent(name), name, binder);
    }

    /** Sends one request as the framework does. */
    String send(String request) throws RemoteException {
        // Each request is sent with an empty extra-parameter map.
        return csp.processXmlRequest(request, new HashMap<String, String>());
    }
}
