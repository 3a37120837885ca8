package com.zenrevo.welcome.sdk.bean;

import java.util.List;

/**
 * The server's answer to the dedicated-user query of a SmartAP: status, serial number and the
 * XMPP accounts (jid, login type, password) to log in with.
 */
public class ACDedicateUserBean {
    private int status;
    private String serialnumber;
    private DataBean data;

    public int getStatus() {
        return status;
    }

    public String getSerialnumber() {
        return serialnumber;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private List<UserinfosBean> userinfos;

        public List<UserinfosBean> getUserinfos() {
            return userinfos;
        }

        public static class UserinfosBean {
            private String jid;
            private String logintype;
            private String xmpppass;

            public String getJid() {
                return jid;
            }

            public String getLogintype() {
                return logintype;
            }

            public String getXmpppass() {
                return xmpppass;
            }
        }
    }
}
