package com.zenrevo.welcome.xmpp.resp;

/**
 * Result of a deviceSharingInvitation: result 0 carries the second-factor code in data.
 */
public class DeviceSharingInvitationResponse {

    private int result;
    private DataBean data;
    /**
     * 0 when the inviting user is not signed in at the portal.
     */
    private int myABBLoginStatus;

    public int getMyABBLoginStatus() {
        return myABBLoginStatus;
    }

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {

        private String second_factor;

        public String getSecond_factor() {
            return second_factor;
        }

        public void setSecond_factor(String second_factor) {
            this.second_factor = second_factor;
        }
    }
}
