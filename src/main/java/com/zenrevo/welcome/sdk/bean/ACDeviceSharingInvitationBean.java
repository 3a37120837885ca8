/*
 * Builds the sharing-invitation request as a tree of mutable objects: the caller sets the
 * top-level fields and attaches a UserdeviceBean, which in turn carries one TimersBean. There are
 * only setters, so values go in and are never read back by this code.
 */
package com.zenrevo.welcome.sdk.bean;

/**
 * Request of deviceSharingInvitation: the invited local account, its mail address, whether the
 * grant may be used more than once, and the device shared with its timers.
 */
public class ACDeviceSharingInvitationBean {
    private String localaccount;
    /**
     * A boolean that stays false until setMultiple_grant is called, so an invitation built without
     * it allows a single use only.
     */
    private boolean multiple_grant;
    private String mail_address;
    /**
     * Stays null unless setUserdevice is called.
     */
    private UserdeviceBean userdevice;

    public void setLocalaccount(String localaccount) {
        this.localaccount = localaccount;
    }

    public void setMultiple_grant(boolean multiple_grant) {
        this.multiple_grant = multiple_grant;
    }

    public void setMail_address(String mail_address) {
        this.mail_address = mail_address;
    }

    public void setUserdevice(UserdeviceBean userdevice) {
        this.userdevice = userdevice;
    }

    public static class UserdeviceBean {
        private String username;
        private String device;
        /**
         * A single TimersBean, whereas Attributes keeps a list of them.
         */
        private TimersBean timers;

        public void setUsername(String username) {
            this.username = username;
        }

        public void setDevice(String device) {
            this.device = device;
        }

        public void setTimers(TimersBean timers) {
            this.timers = timers;
        }

        public static class TimersBean {
            private String type;

            public void setType(String type) {
                this.type = type;
            }
        }
    }
}
