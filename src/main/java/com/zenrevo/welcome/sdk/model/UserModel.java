/*
 * Sends user-management and device-sharing requests for a lock behind a SmartAP and reports every
 * outcome to one UserCallback. Results arrive on two paths: a request that fails to send is
 * reported from its ResponseCallback.onException, and a real reply arrives later as an event
 * handled by one of the @Subscribe methods on the main thread. setSerialNumber and
 * setWipApSerialNumber must be called before any request, because the requests read those fields.
 * removeUser keeps the pending name in shared state for its reply handler. verifySharingInvitation
 * does not use XMPP; it goes over HTTPS through SecureHttpClient.
 */
package com.zenrevo.welcome.sdk.model;

import com.zenrevo.welcome.request.RequestBuilder;
import com.zenrevo.welcome.k.config.GatewaySelector;
import com.zenrevo.welcome.k.contract.UserManager;
import com.zenrevo.welcome.ssl.SecureHttpClient;
import com.zenrevo.welcome.util.CommonUtils;
import com.zenrevo.welcome.util.Logger;
import com.zenrevo.welcome.xmpp.ResponseCallback;
import com.zenrevo.welcome.xmpp.resp.BaseIQResponse;
import com.zenrevo.welcome.xmpp.resp.DeviceSharingInvitationResponse;
import com.zenrevo.welcome.xmpp.resp.SetOrRemoveUserResponse;
import com.zenrevo.welcome.xmpp.resp.UserInfo;
import com.zenrevo.welcome.xmpp.result.CreateUserResult;
import com.zenrevo.welcome.xmpp.result.DeviceSharingResult;
import com.zenrevo.welcome.xmpp.result.GetAllErrorEvent;
import com.zenrevo.welcome.xmpp.result.RemoveUserResult;
import com.zenrevo.welcome.xmpp.result.SetUserResult;
import com.zenrevo.welcome.xmpp.result.UserInfoResult;
import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Temporary users of a SmartAP lock and device sharing. The requests go out through
 * RequestBuilder; the replies come back as the events IQResponseReceiver posts for their method
 * and are handed to the UserCallback. A request that cannot be sent is reported as failed.
 */
public class UserModel extends BaseModel implements UserManager {

    /**
     * Receives both send failures and replies. It must not be null, because every path calls it
     * without a check.
     */
    private UserCallback mCallback;
    /**
     * Serial number of the lock the users belong to.
     */
    private String mSerialNumber;
    /**
     * Serial number of the SmartAP the requests are routed to.
     */
    private String mWipApSerialNumber;
    /**
     * Name of the last user sent for removal, reported back with the removeUser reply.
     */
    private String mRemovingUser;

    public UserModel(UserCallback callback) {
        mCallback = callback;
    }

    @Override
    public void setSerialNumber(String serialNumber) {
        mSerialNumber = serialNumber;
    }

    @Override
    public void setWipApSerialNumber(String serialNumber) {
        mWipApSerialNumber = serialNumber;
    }

    @Override
    public void sharingInvitation(String username, String mailAddress) {
        // onResponse only logs here; the verified data is delivered by onDeviceSharingEvent when
        // the reply event arrives.
        RequestBuilder.sendDeviceSharingInvitation(mXMPPService, username, mailAddress, mSerialNumber,
                mWipApSerialNumber, new ResponseCallback() {
                    @Override
                    public void onResponse(String response) {
                        Logger.d(TAG, "deviceSharingInvitation response:" + response);
                    }

                    @Override
                    public void onException(Exception e) {
                        Logger.e(TAG, "deviceSharingInvitation exception:" + e);
                        // A send failure uses the same callback method as the HTTP verification
                        // path, with null data and false.
                        mCallback.onInvitationVerified(null, false);
                    }
                });
    }

    @Override
    public void createUser(String username, String password, long startTime, long endTime, String lastName, String firstName, int roleId) {
        // The argument order differs from this method's signature: createTempAccount takes
        // firstName before lastName, so keep the two in this order when changing either side. The
        // result itself comes in onCreateUserEvent.
        RequestBuilder.createTempAccount(mXMPPService, startTime, endTime, username, roleId, firstName, lastName,
                password, mSerialNumber, mWipApSerialNumber, new ResponseCallback() {
                    @Override
                    public void onResponse(String response) {
                        Logger.d(TAG, "createUser response:" + response);
                    }

                    @Override
                    public void onException(Exception e) {
                        Logger.e(TAG, "createUser exception:" + e);
                        // The failure is reported through the same method that onCreateUserEvent
                        // uses, so the UI sees one kind of result for both paths.
                        mCallback.onUserCreated(null, false);
                    }
                });
    }

    /**
     * Acknowledges a device shared by another user (scanned QR) at the device-sharing API. The
     * client certificate and key are read from the given files; the reply is handed on as a
     * DeviceSharingInvitationResponse.
     */
    @Override
    public void verifySharingInvitation(String sessionId, String token, String publicKey, String clientKeyFilename,
                                        String clientCertFilename, String timestamp, String ownPortalUuid,
                                        String validationCode, String friendlyName, String username, String accessPointId) {
        Logger.d(TAG, "verifySharingInvitation accessPointId:" + accessPointId);
        // This is the SSL package's ResponseCallback, not the imported XMPP one. Its onException
        // takes a Throwable, which is why the file-read failure below can be passed straight to
        // it.
        final com.zenrevo.welcome.ssl.ResponseCallback callback = new com.zenrevo.welcome.ssl.ResponseCallback() {
            @Override
            public void onResponse(String response) {
                Logger.d(TAG, "verifySharingInvitation response:" + response);
                DeviceSharingInvitationResponse resp = null;
                try {
                    resp = new Gson().fromJson(response, DeviceSharingInvitationResponse.class);
                } catch (Exception e) {
                    Logger.e(TAG, "verifySharingInvitation parse error:" + e);
                }
                // A parse exception leaves resp null, so malformed JSON is reported as not
                // verified and does not throw out of the callback.
                mCallback.onInvitationVerified(resp, resp != null);
            }

            @Override
            public void onException(Throwable e) {
                Logger.e(TAG, "verifySharingInvitation exception:" + e);
                mCallback.onInvitationVerified(null, false);
            }
        };
        String clientCert;
        String clientKey;
        try {
            // The certificate is passed on as read, with its PEM markers. Only the key is stripped
            // to its base64 body.
            clientCert = CommonUtils.readFileText(new File(clientCertFilename));
            // The signing key is wanted as the bare base64 body of the PEM file.
            clientKey = CommonUtils.readFileText(new File(clientKeyFilename))
                    .replaceAll("-----[A-Z ]+-----", "").replaceAll("\\s", "");
        } catch (Exception e) {
            // If either file cannot be read, the failure goes through the same callback and no
            // HTTP request is sent.
            callback.onException(e);
            return;
        }
        // Without an XMPP service the JID is passed on as null instead of aborting the
        // verification.
        String jid = mXMPPService == null ? null : mXMPPService.getMyFullJid(GatewaySelector.serverHost);
        SecureHttpClient.verifySharingInvitation(validationCode, timestamp, ownPortalUuid, clientCert,
                friendlyName, jid, username, publicKey, sessionId, token, clientKey, callback);
    }

    @Override
    public void updateUser(String username, String password, long startTime, long endTime, String lastName, String firstName, int roleId) {
        // Unlike createUser, this request carries only the SmartAP serial and not the lock serial.
        // Its failure goes to onUserSearchResult, the same method that onSetUserEvent reports to.
        RequestBuilder.updateTempUser(mXMPPService, startTime, endTime, username, roleId, firstName, lastName,
                password, mWipApSerialNumber, new ResponseCallback() {
                    @Override
                    public void onResponse(String response) {
                        Logger.d(TAG, "setUser response:" + response);
                    }

                    @Override
                    public void onException(Exception e) {
                        Logger.e(TAG, "setUser exception:" + e);
                        mCallback.onUserSearchResult(false);
                    }
                });
    }

    @Override
    public void removeUser(final String username) {
        // Set before sending so that onRemoveUserEvent has a name even if the reply omits it. A
        // second removeUser before the first reply overwrites it, so the fallback is always the
        // latest name.
        mRemovingUser = username;
        RequestBuilder.removeUser(mXMPPService, username, mWipApSerialNumber, new ResponseCallback() {
            @Override
            public void onResponse(String response) {
                Logger.d(TAG, "removeUser response:" + response);
            }

            @Override
            public void onException(Exception e) {
                Logger.e(TAG, "removeUser exception:" + e);
                // Reports the captured parameter rather than mRemovingUser, so a later removeUser
                // cannot change the name reported for this failure.
                mCallback.onSharingResult(username, false);
            }
        });
    }

    @Override
    public void searchUser() {
        RequestBuilder.getUserInfo(mXMPPService, mSerialNumber, mWipApSerialNumber, new ResponseCallback() {
            @Override
            public void onResponse(String response) {
                Logger.d(TAG, "getUserInfo response:" + response);
            }

            @Override
            public void onException(Exception e) {
                Logger.e(TAG, "getUserInfo exception:" + e);
                // Failure hands over an empty list, not null, so callers can iterate without
                // checking.
                mCallback.onUserListLoaded(new ArrayList<UserInfo>(), false);
            }
        });
    }

    /**
     * A reply is accepted when its result is 0 and it either has no data or its data has err_no 0.
     * For example, result 0 with null data gives true, while result 0 with err_no 5 gives false.
     */
    private static boolean isUserReplyOk(BaseIQResponse<SetOrRemoveUserResponse> resp) {
        return resp != null && resp.getResult() == 0
                && (resp.getData() == null || resp.getData().getErr_no() == 0);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCreateUserEvent(CreateUserResult event) {
        // Creation is stricter than set/remove: result 0 without data counts as failure, because
        // the created user data is what is handed on.
        boolean ok = event.result != null && event.result.getResult() == 0 && event.result.getData() != null;
        mCallback.onUserCreated(ok ? event.result.getData() : null, ok);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSetUserEvent(SetUserResult event) {
        // The set-user reply goes to onUserSearchResult, matching the failure path in updateUser.
        mCallback.onUserSearchResult(isUserReplyOk(event.result));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRemoveUserEvent(RemoveUserResult event) {
        // The reply's username wins when present; otherwise the name recorded by removeUser is
        // used.
        String username = mRemovingUser;
        if (event.result != null && event.result.getData() != null && event.result.getData().getUsername() != null) {
            username = event.result.getData().getUsername();
        }
        mCallback.onSharingResult(username, isUserReplyOk(event.result));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserInfoEvent(UserInfoResult event) {
        List<UserInfo> users = null;
        // Result 0 with data whose user list is null still leaves users null, so it is reported as
        // failure with an empty list.
        if (event.result != null && event.result.getResult() == 0 && event.result.getData() != null) {
            users = event.result.getData().getUserinfos();
        }
        mCallback.onUserListLoaded(users == null ? new ArrayList<UserInfo>() : users, users != null);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeviceSharingEvent(DeviceSharingResult event) {
        // Only the presence of data decides success; the result code is not checked here, unlike
        // the other reply handlers.
        DeviceSharingInvitationResponse data = event.result == null ? null : event.result.getData();
        mCallback.onInvitationVerified(data, data != null);
    }

    /**
     * A failed getAll of this SmartAP closes the user screen.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetAllErrorEvent(GetAllErrorEvent event) {
        // Only errors for this SmartAP's serial are acted on. While mWipApSerialNumber is null,
        // every such event is ignored.
        if (mWipApSerialNumber != null && mWipApSerialNumber.equals(event.serialNo)) {
            mCallback.onLoadStarted();
        }
    }
}
