/*
 * Contract for user and sharing management: onStart and onStop bracket it, and setRemoteParams
 * supplies the remote API. The create, update, remove, search and invitation methods return
 * nothing, and UserCallback declares the hooks for their outcomes.
 */
package com.zenrevo.welcome.k.contract;

import com.zenrevo.welcome.xmpp.RoosterConnectionService;
import com.zenrevo.welcome.xmpp.resp.CreateUserResponse;
import com.zenrevo.welcome.xmpp.resp.DeviceSharingInvitationResponse;
import com.zenrevo.welcome.xmpp.resp.UserInfo;

import java.util.List;

/**
 * Manages users and device sharing.
 */

public interface UserManager{
    void onStart();

    void onStop();

    void setRemoteParams(RoosterConnectionService.RoosterServiceApi api);

    void sharingInvitation(String contact, String id);

    /**
     * Visibility and access mode are passed as longs and cmd as an int, next to the server,
     * domain, device id and physical address strings.
     */
    void createUser(String xmppServer, String sipDomain,long config_visibility, long accessMode, String deviceId, String physAddr, int cmd);

    void setSerialNumber(String serialNumber);

    void setWipApSerialNumber(String serialNumber);

    /**
     * Takes the invitation token plus the invitee's contact, address and language details as
     * separate strings.
     */
    void verifySharingInvitation(String invitationToken, String name, String phone, String email, String address, String city, String province, String country, String lang, String phoneOs, String xxx);

    /**
     * Start and end dates are passed as longs and the access level as an int.
     */
    void updateUser(String userid, String contact, long startDate, long endDate, String pwd, String pwdType, int accessLevel);

    void removeUser(String userId);

    void searchUser();

    /**
     * onLoadStarted is the only hook with no result. onUserSearchResult carries just a status, and
     * the others pair a payload with an isError or isResponse flag.
     */
    interface UserCallback {
        void onSharingResult(String userid,boolean isResponse);

        void onInvitationVerified(DeviceSharingInvitationResponse response, boolean isError);

        void onUserSearchResult(boolean status);

        void onUserListLoaded(List<UserInfo> users, boolean isResponse);

        void onUserCreated(CreateUserResponse response, boolean isError);


        void onLoadStarted();
    }
}
