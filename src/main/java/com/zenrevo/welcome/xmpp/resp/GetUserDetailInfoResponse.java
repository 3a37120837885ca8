/*
 * Holds one list of UserInfo entries, null until set; the getter and setter pass the same list
 * object without copying.
 */
package com.zenrevo.welcome.xmpp.resp;

import java.util.List;

/**
 * data of the getUserDetailInfo reply.
 */
public class GetUserDetailInfoResponse {

    private List<UserInfo> userinfos;

    public List<UserInfo> getUserinfos() {
        return userinfos;
    }

    public void setUserinfos(List<UserInfo> userinfos) {
        this.userinfos = userinfos;
    }

}
