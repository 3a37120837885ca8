/*
 * View contract for a user list screen covering loading and updating states, sharing and
 * invitation results, the user list and its count, dismissal and an isActive check.
 */
package com.zenrevo.welcome.k.contract;

import com.zenrevo.welcome.xmpp.resp.DeviceSharingInvitationResponse;
import com.zenrevo.welcome.xmpp.resp.UserInfo;

import java.util.List;

public interface UserView {
    void setLoading(boolean isForce);

    void setUpdating(boolean isUpdating);

    void showSharingResult(String str, boolean success);

    void showInvitationResult(DeviceSharingInvitationResponse response, boolean error);

    void showUserCount(int size);

    void dismiss();

    void showUsers(List<UserInfo> users);

    boolean isActive();
}
