/*
 * Plain data holder for one door-device user, filled field by field through its setters. It nests
 * two levels of lists, a user's timers and each timer's dates, so a temporary user's validity
 * windows are read as getTimers() and then getDates() on each timer.
 */
package com.zenrevo.welcome.xmpp.resp;

import java.util.List;

/**
 * One user of a door device as listed by getUserInfo / getDedicateUser. Each timer holds the
 * validity dates (from/to in seconds) of a temporary user.
 */
public class UserInfo {

    private String username;
    private String password;
    private String firstName;
    private String lastName;
    /**
     * Stays 0, like createtime, until its setter is called.
     */
    private int roleId;
    private long createtime;
    /**
     * Null until setTimers is called; the getter returns the stored list itself, so changes made
     * to it show in this object.
     */
    private List<TimersBean> timers;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public int getRoleId() {
        return roleId;
    }

    public void setRoleId(int roleId) {
        this.roleId = roleId;
    }

    public long getCreatetime() {
        return createtime;
    }

    public void setCreatetime(long createtime) {
        this.createtime = createtime;
    }

    public List<TimersBean> getTimers() {
        return timers;
    }

    public void setTimers(List<TimersBean> timers) {
        this.timers = timers;
    }

    /**
     * Static, so it can be built without a UserInfo instance; one timer groups several date
     * ranges.
     */
    public static class TimersBean {

        private List<DatesBean> dates;

        public List<DatesBean> getDates() {
            return dates;
        }

        public void setDates(List<DatesBean> dates) {
            this.dates = dates;
        }

        public static class DatesBean {

            private long from;
            private long to;
            private String type;

            public long getFrom() {
                return from;
            }

            public void setFrom(long from) {
                this.from = from;
            }

            public long getTo() {
                return to;
            }

            public void setTo(long to) {
                this.to = to;
            }

            public String getType() {
                return type;
            }

            public void setType(String type) {
                this.type = type;
            }
        }
    }
}
