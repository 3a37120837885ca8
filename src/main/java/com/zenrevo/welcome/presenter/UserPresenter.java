/*
 * Keeps the list of users shown by a UserView and turns UserModel callbacks into view updates.
 * createUser and updateUser first build pendingUser locally and then call the model. The model
 * answers through listener, which adds, replaces or reports pendingUser, so those callbacks need
 * one of these calls made first. Loaded lists are filtered to the role ids added with addRoleId
 * and sorted newest first by create time. Every callback returns early when the view is null or
 * its isActive() returns true.
 */
package com.zenrevo.welcome.presenter;

import android.content.Context;

import com.zenrevo.welcome.k.contract.UserManager;
import com.zenrevo.welcome.k.contract.UserView;
import com.zenrevo.welcome.sdk.model.UserModel;
import com.zenrevo.welcome.xmpp.RoosterConnectionService;
import com.zenrevo.welcome.xmpp.resp.CreateUserResponse;
import com.zenrevo.welcome.xmpp.resp.DeviceSharingInvitationResponse;
import com.zenrevo.welcome.xmpp.resp.UserInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class UserPresenter extends BasePresenter {

    /**
     * Last user built by createUser or updateUser; the creation and search callbacks use it, and
     * nothing clears it.
     */
    private UserInfo pendingUser;
    private List<UserInfo> users = new ArrayList<>();
    /**
     * Scratch list reused by onSharingResult to collect matches before removal, so users is not
     * changed while it is being iterated.
     */
    private List<UserInfo> removedUsers = new ArrayList<>();
    private UserView view;
    private UserManager userApi;
    /**
     * 要获取的用户角色id
     */
    private List<Integer> roleIds = new ArrayList<>();

    private UserManager.UserCallback listener = new UserManager.UserCallback() {

        @Override
        public void onUserCreated(CreateUserResponse result, boolean isSuccess) {
            if (view == null || view.isActive()) {
                return;
            }
            if (pendingUser == null) {
                return;
            }
            // mode is 0 when the user was created, 2 when the server answered with error 312, and
            // 1 for any other failure.
            int mode = 0;
            if (isSuccess) {
                if (result.getUid() > 0) {
                    // The new user goes to the front without re-sorting.
                    users.add(0, pendingUser);
                    view.showUsers(users);
                } else {
                    if (result.getErr_no() == 312) {
                        mode = 2;
                    } else {
                        mode = 1;
                    }
                }
            } else {
                mode = 1;
            }
            view.showUserCount(mode);
        }

        @Override
        public void onLoadStarted() {
            if (view == null || view.isActive()) {
                return;
            }
            view.dismiss();
        }

        @Override
        public void onUserListLoaded(List<UserInfo> users, boolean isSuccess) {
            if (view == null || view.isActive()) {
                return;
            }
            if (isSuccess) {
                // The list is replaced only on success; on failure the old list stays and only
                // setLoading(false) is called.
                UserPresenter.this.users.clear();
                for (UserInfo info : users) {
                    if (isRoleAllowed(info)) {
                        UserPresenter.this.users.add(info);
                    }
                }
                sortAndRefresh();
            }

            view.setLoading(isSuccess);
        }

        @Override
        public void onUserSearchResult(boolean isSet) {
            if (view == null || view.isActive()) {
                return;
            }
            if (pendingUser == null) {
                return;
            }
            if (isSet) {
                // Puts pendingUser at the position of the user with the same username.
                replaceUser(pendingUser);
            }
            view.setUpdating(isSet);
        }

        @Override
        public void onInvitationVerified(DeviceSharingInvitationResponse response, boolean isSuccess) {
            if (view == null || view.isActive()) {
                return;
            }
            view.showInvitationResult(response, isSuccess);
        }

        @Override
        public void onSharingResult(String username, boolean isSuccess) {
            if (view == null || view.isActive()) {
                return;
            }
            // Removes every user with that username, whether or not sharing succeeded.
            removedUsers.clear();
            for (UserInfo info : users) {
                if (info.getUsername().equals(username)) {
                    removedUsers.add(info);
                }
            }
            users.removeAll(removedUsers);
            view.showUsers(users);
            view.showSharingResult(username, isSuccess);
        }
    };

    /**
     * 增加 角色id
     *
     * @param facilityId
     */
    public void addRoleId(int facilityId) {
        roleIds.add(facilityId);
    }

    /**
     * True when the user's role id equals any added role id, false for an empty roleIds.
     */
    private boolean isRoleAllowed(UserInfo info) {
        for (Integer roleId : roleIds) {
            if (info.getRoleId() == roleId) {
                return true;
            }
        }
        return false;
    }

    public UserPresenter(UserView view, Context context) {
        super(context);
        this.view = view;
        this.userApi = new UserModel(listener);
    }

    private void buildUserInfo(String username, String deviceId, long startTime, long endTime, String lastName, String firstName) {
        pendingUser = new UserInfo();
        pendingUser.setUsername(username);
        // The device id is stored in the password field, and the role is always 4, the same value
        // createUser and updateUser pass to the model.
        pendingUser.setPassword(deviceId);
        pendingUser.setLastName(lastName);
        pendingUser.setFirstName(firstName);
        pendingUser.setRoleId(4);

        // A time window is attached only when both bounds are non-zero: one TimersBean holding one
        // DatesBean of type timestamp.
        if (startTime != 0 && endTime != 0) {
            UserInfo.TimersBean.DatesBean bean = new UserInfo.TimersBean.DatesBean();
            bean.setFrom(startTime);
            bean.setTo(endTime);
            bean.setType("timestamp");
            List<UserInfo.TimersBean.DatesBean> daysList = new ArrayList<>();
            daysList.add(bean);
            UserInfo.TimersBean timeBean = new UserInfo.TimersBean();
            timeBean.setDates(daysList);
            List<UserInfo.TimersBean> timeBeen = new ArrayList<>();
            timeBeen.add(timeBean);
            pendingUser.setTimers(timeBeen);
        }

    }

    private void sortByCreateTime() {
        Collections.sort(users, new Comparator<UserInfo>() {
            @Override
            public int compare(UserInfo o1, UserInfo o2) {
                // Returns the sign of the long difference instead of casting it to int, which
                // could overflow. Example: o1 at 100 and o2 at 200 give diff 100 and result 1, so
                // o2 sorts first.
                long diff = o2.getCreatetime() - o1.getCreatetime();
                if (diff > 0) {
                    return 1;
                } else if (diff < 0) {
                    return -1;
                } else {
                    return 0;
                }
            }
        });
    }

    private void sortAndRefresh() {
        sortByCreateTime();
        view.showUsers(users);
    }

    public void createUser(String name, String deviceId, long startTime, long endTime, String lastName, String firstName) {
        buildUserInfo(name, deviceId, startTime, endTime, lastName, firstName);
        userApi.createUser(name, deviceId, startTime, endTime, lastName, firstName, 4);
    }

    public void removeUser(String name) {
        userApi.removeUser(name);
    }

    /**
     * Replaces the first user with the same username in place, keeping its position; does nothing
     * when the list is empty, info is null or no username matches.
     */
    public void replaceUser(UserInfo info) {
        if (users.isEmpty() || info == null) {
            return;
        }

        int position = -1;
        for (int i = 0, n = users.size(); i < n; i++) {
            if (users.get(i).getUsername().equals(info.getUsername())) {
                position = i;
                break;
            }
        }
        if (position == -1) {
            return;
        }
        users.remove(position);
        users.add(position, info);
        view.showUsers(users);
    }

    public void start() {
        userApi.onStart();
        super.onStart();
    }

    public void stop() {
        userApi.onStop();
        super.onStop();
    }

    public void searchUser() {
        userApi.searchUser();
    }

    public void setSerialNumber(String serialNumber) {
        userApi.setSerialNumber(serialNumber);
    }

    public void setWipApSerialNumber(String serialNumber) {
        userApi.setWipApSerialNumber(serialNumber);
    }

    public void setRemoteParams(RoosterConnectionService.RoosterServiceApi serviceApi) {
        userApi.setRemoteParams(serviceApi);
    }

    public void sendSharingInvitation(String serialNumber, String username) {
        userApi.sharingInvitation(serialNumber, username);
    }

    public void verifyInvitation(String password, String dt_id, String title, String remote_portal_uuid, String name, String email, String token, String dt_portal_uuid, String startPeriod, String expirationDate, String protocol_version) {
        userApi.verifySharingInvitation(password, dt_id, title, remote_portal_uuid, name, email, token, dt_portal_uuid, startPeriod, expirationDate, protocol_version);
    }

    /**
     * 更新远程用户信息
     */
    public void updateUser(String name, String deviceId, long startTime, long endTime, String lastName, String firstName) {
        // pendingUser is rebuilt before the request, as in createUser, so the listener has the new
        // values to hand.
        buildUserInfo(name, deviceId, startTime, endTime, lastName, firstName);
        userApi.updateUser(name, deviceId, startTime, endTime, lastName, firstName, 4);
    }
}
