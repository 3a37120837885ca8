/*
 * Nested holders for timer programs. The top level holds a list of programs. Each program holds a
 * display name, an int enabled value, a uid, a type string and a list of timer entries. Each timer
 * entry pairs its own uid with one TimerBean, which carries building, floor and room uids, a
 * serial number, a week-days string, earliest/latest values, mode, offset, lock and zombie flags,
 * and a list of datapoints. Apart from getters and setters, the only logic is TimerBean's natural
 * ordering by offset, so timer lists can be sorted directly.
 */
package com.zenrevo.welcome.sdk.bean;

import java.util.List;

public class TimerProgramBean {

    /**
     * Null until set; the getter returns the stored list itself.
     */
    private List<TimerProgramsBean> timerPrograms;

    public List<TimerProgramsBean> getTimerPrograms() {
        return timerPrograms;
    }

    public void setTimerPrograms(List<TimerProgramsBean> timerPrograms) {
        this.timerPrograms = timerPrograms;
    }

    /**
     * Static nested classes, so each level can be created without an instance of its enclosing
     * class.
     */
    public static class TimerProgramsBean {

        /**
         * Stored as an int rather than a boolean, with no range check here.
         */
        private int enabled;
        private String displayName;
        private int uid;
        private String type;
        private List<TimersBean> timers;

        public String getDisplayName() {
            return displayName;
        }

        public int getEnabled() {
            return enabled;
        }

        public List<TimersBean> getTimers() {
            return timers;
        }

        public String getType() {
            return type;
        }

        public int getUid() {
            return uid;
        }

        public void setDisplayName(String displayName) {
            this.displayName = displayName;
        }

        public void setEnabled(int enabled) {
            this.enabled = enabled;
        }

        public void setTimers(List<TimersBean> timers) {
            this.timers = timers;
        }

        public void setType(String type) {
            this.type = type;
        }

        public void setUid(int uid) {
            this.uid = uid;
        }

        /**
         * Pairs an entry uid, separate from the program's uid, with a single timer.
         */
        public static class TimersBean {

            private int uid;
            private TimerBean timer;

            public TimerBean getTimer() {
                return timer;
            }

            public int getUid() {
                return uid;
            }

            public void setTimer(TimerBean timer) {
                this.timer = timer;
            }

            public void setUid(int uid) {
                this.uid = uid;
            }

            /**
             * Natural order is ascending offset; no other field takes part.
             */
            public static class TimerBean implements Comparable<TimerBean> {

                private int buildingUid;
                private List<DatapointsBean> datapoints;
                private int earliestEnable;
                /**
                 * earlist/earliestEnable and latest/lastestEnabled are four independent fields,
                 * each with its own accessors; none is derived from another.
                 */
                private int earlist;
                private int floorUid;
                /**
                 * Accessed through isLockOff() and setLockOff(), not a getter named after the
                 * field.
                 */
                private boolean isLockOff;
                private boolean zombie;
                private int lastestEnabled;
                private int latest;
                private int mode;
                private int offset;
                private int roomUid;
                private String serialNumber;
                /**
                 * Kept as a raw string; nothing here parses it.
                 */
                private String weekDays;

                public int getBuildingUid() {
                    return buildingUid;
                }

                public List<DatapointsBean> getDatapoints() {
                    return datapoints;
                }

                public int getEarliestEnable() {
                    return earliestEnable;
                }

                public int getEarlist() {
                    return earlist;
                }

                public int getFloorUid() {
                    return floorUid;
                }

                public int getLastestEnabled() {
                    return lastestEnabled;
                }

                public int getLatest() {
                    return latest;
                }

                public int getMode() {
                    return mode;
                }

                public int getOffset() {
                    return offset;
                }

                public int getRoomUid() {
                    return roomUid;
                }

                public String getSerialNumber() {
                    return serialNumber;
                }

                public String getWeekDays() {
                    return weekDays;
                }

                public boolean isLockOff() {
                    return isLockOff;
                }

                public boolean isZombie() {
                    return zombie;
                }

                public void setBuildingUid(int buildingUid) {
                    this.buildingUid = buildingUid;
                }

                public void setDatapoints(List<DatapointsBean> datapoints) {
                    this.datapoints = datapoints;
                }

                public void setEarliestEnable(int earliestEnable) {
                    this.earliestEnable = earliestEnable;
                }

                public void setEarlist(int earlist) {
                    this.earlist = earlist;
                }

                public void setFloorUid(int floorUid) {
                    this.floorUid = floorUid;
                }

                public void setLockOff(boolean isLockOff) {
                    this.isLockOff = isLockOff;
                }

                public void setLastestEnabled(int lastestEnabled) {
                    this.lastestEnabled = lastestEnabled;
                }

                public void setLatest(int latest) {
                    this.latest = latest;
                }

                public void setMode(int mode) {
                    this.mode = mode;
                }

                public void setOffset(int offset) {
                    this.offset = offset;
                }

                public void setRoomUid(int roomUid) {
                    this.roomUid = roomUid;
                }

                public void setSerialNumber(String serialNumber) {
                    this.serialNumber = serialNumber;
                }

                public void setWeekDays(String weekDays) {
                    this.weekDays = weekDays;
                }

                public void setZombie(boolean zombie) {
                    this.zombie = zombie;
                }


                @Override
                public int compareTo(TimerBean o) {
                    // This local shadows the field, so this.offset on the next line is the
                    // receiver's own offset.
                    int offset = o.getOffset();
                    // Subtraction gives the sign: offsets 30 versus 10 return 20, so the timer
                    // with offset 10 sorts first, and equal offsets return 0.
                    return this.offset - offset;
                }

                /**
                 * Two int values with plain accessors and no behaviour.
                 */
                public static class DatapointsBean {
                    private int value;
                    private int i;

                    public int getI() {
                        return i;
                    }

                    public int getValue() {
                        return value;
                    }

                    public void setI(int i) {
                        this.i = i;
                    }


                    public void setValue(int value) {
                        this.value = value;
                    }
                }


            }


        }
    }
}
