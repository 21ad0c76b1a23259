/*
 * Passes each APN request on to the ApnMngrService held in GPRSMngrCSPService's static
 * mBoundService, so that field must be set before any method here is called. Results of the delete
 * calls are dropped. getApnID, addAPN and setPreferredApn return the service's result unchanged.
 */
package com.symbol.mxmf.csp.gprsmgr;

import android.content.Context;

import com.symbol.mxmf.csp.apnmngr.ApnMngrService;

/**
 * The APN work the characteristics ask for, done by the ApnMngrService that GPRSMngrCSPService
 * binds for every request.
 */
public class ApnOperation {

    public ApnOperation(Context context) {
    }

    public int getApnID(String name) {
        return GPRSMngrCSPService.mBoundService.getApnID(name);
    }

    public int addAPN(ApnMngrService.ApnValues apn) {
        return GPRSMngrCSPService.mBoundService.addAPN(apn);
    }

    public void deleteAPN(int id) {
        GPRSMngrCSPService.mBoundService.deleteAPN(id);
    }

    public void deleteAPN(String name) {
        GPRSMngrCSPService.mBoundService.deleteAPN(name);
    }

    public void deleteAllAPN() {
        GPRSMngrCSPService.mBoundService.deleteAllAPN();
    }

    public boolean setPreferredApn(int id) {
        return GPRSMngrCSPService.mBoundService.setPreferredApn(id);
    }
}
