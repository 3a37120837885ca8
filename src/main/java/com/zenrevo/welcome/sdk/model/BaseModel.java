/*
 * Base for models that receive EventBus events and reach gateways through an XMPP service.
 * Registration follows the lifecycle: onCreate and onStart register, onStop unregisters but keeps
 * state, and onDestroy also clears the service and every credential field. Subclasses check
 * mXMPPService for null before each use, because it stays unset until setRemoteParams is called.
 */
package com.zenrevo.welcome.sdk.model;

import com.zenrevo.welcome.util.Logger;
import com.zenrevo.welcome.xmpp.RoosterConnectionService;

import org.greenrobot.eventbus.EventBus;

public abstract class BaseModel {

    protected String TAG = this.getClass().getSimpleName();

    protected RoosterConnectionService.RoosterServiceApi mXMPPService;
    protected String mValidationCode;
    protected String mCloudUserId;
    protected String mCloudUserName;
    protected String mPhoneUUID;
    protected String mPhoneName;

    public void onCreate() {
        Logger.info(TAG, "onCreate");
        // EventBus throws when an already registered subscriber registers again, so the check lets
        // onCreate and onStart both run.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    public void onDestroy() {
        Logger.info(TAG, "onDestroy");
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }

        // After onDestroy, XMPP calls do nothing until setRemoteParams supplies a service again.
        this.mXMPPService = null;
        this.mValidationCode = null;
        this.mCloudUserId = null;
        this.mCloudUserName = null;
        this.mPhoneUUID = null;
        this.mPhoneName = null;
    }

    public void onStart() {
        Logger.info(TAG, "onStart");
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    public void onStop() {
        Logger.info(TAG, "onStop");
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    public void setRemoteParams(RoosterConnectionService.RoosterServiceApi xmppService,
                                String validationCode, String remoteUid,
                                String remoteUserName, String uuid, String phoneName) {
        Logger.info(TAG, "setRemoteParams cloudUserName=" + remoteUserName + ", CloudUserId=" + remoteUid);
        this.mXMPPService = xmppService;
        this.mValidationCode = validationCode;
        this.mCloudUserId = remoteUid;
        this.mCloudUserName = remoteUserName;
        this.mPhoneUUID = uuid;
        this.mPhoneName = phoneName;
    }

    /**
     * Replaces only the service; the validation code, cloud user and phone fields keep their
     * earlier values.
     */
    public void setRemoteParams(RoosterConnectionService.RoosterServiceApi xmppService) {
        Logger.info(TAG, "setRemoteParams");
        this.mXMPPService = xmppService;
    }
}
