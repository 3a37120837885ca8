/*
 * Request body shared by createUser and setUser, built with setters only. The top level gives the
 * mode and the device or user it applies to. AttributesBean holds the profile and credentials,
 * plus a list of timer groups, each a list of typed from/to windows.
 */
package com.zenrevo.welcome.sdk.bean;

import java.util.List;

/**
 * Request of createUser and setUser: the usage mode, the device or user name, and the user's
 * attributes with the time windows it may use the device in.
 */
public class Attributes {
    /**
     * An int with no constants defined here. It is sent as 0 if setMode is never called.
     */
    private int mode;
    /**
     * Both this and username stay null unless they are set.
     */
    private String deviceSerialNumber;
    private String username;
    private AttributesBean attributes;

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setDeviceSerialNumber(String deviceSerialNumber) {
        this.deviceSerialNumber = deviceSerialNumber;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setAttributes(AttributesBean attributes) {
        this.attributes = attributes;
    }

    public static class AttributesBean {
        /**
         * A second username, separate from the field on the outer class; setting one does not set
         * the other.
         */
        private String username;
        private String firstName;
        private String lastName;
        private String shortName;
        /**
         * Defaults to 0 when setRoleId is not called.
         */
        private int roleId;
        private String password;
        private String jid;
        private String cloudaccount;
        private String email;
        private String head;
        private String mobile;
        /**
         * Each TimersBean holds a list of TypeBean windows, so a user can have several groups of
         * windows.
         */
        private List<TimersBean> timers;

        public void setUsername(String username) {
            this.username = username;
        }

        public void setFirstName(String firstName) {
            this.firstName = firstName;
        }

        public void setLastName(String lastName) {
            this.lastName = lastName;
        }

        public void setShortName(String shortName) {
            this.shortName = shortName;
        }

        public void setRoleId(int roleId) {
            this.roleId = roleId;
        }

        public void setPassword(String password) {
            this.password = password;
        }

        public void setJid(String jid) {
            this.jid = jid;
        }

        public void setCloudaccount(String cloudaccount) {
            this.cloudaccount = cloudaccount;
        }

        public void setEmail(String email) {
            this.email = email;
        }

        public void setHead(String head) {
            this.head = head;
        }

        public void setMobile(String mobile) {
            this.mobile = mobile;
        }

        public void setTimers(List<TimersBean> timers) {
            this.timers = timers;
        }

        public static class TimersBean {
            private List<TypeBean> type;

            public void setType(List<TypeBean> type) {
                this.type = type;
            }

            public static class TypeBean {
                /**
                 * Set separately from to; this class never compares the two.
                 */
                private long from;
                private long to;
                /**
                 * A String, unlike the field of the same name in TimersBean, which is a list of
                 * TypeBean.
                 */
                private String type;

                public void setFrom(long from) {
                    this.from = from;
                }

                public void setTo(long to) {
                    this.to = to;
                }

                public void setType(String type) {
                    this.type = type;
                }
            }
        }
    }
}
