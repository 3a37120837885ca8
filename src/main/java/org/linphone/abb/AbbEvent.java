/*
 * Wraps a native event handle and exposes the event's fields as strings. The constants name event
 * types, and HISTORY joins ten of them with commas into one type list for polling. Each getter
 * passes a key to the native getString. toString, dump and dumpNoPayload assemble those getters
 * into log text, and only dump also pulls the payload.
 */
package org.linphone.abb;

/**
 * Portal event
 */
public class AbbEvent {
    public static final String SCREENSHOT = "com.zenrevo.ispf.event.welcome.screenshot";
    public static final String ECHO = "com.zenrevo.ispf.event.echo";
    public static final String DISCOVERY = "com.zenrevo.ispf.event.discovery";
    /**
     * The later constants are referenced through the class name. Because they are compile-time
     * constants, their values are inlined here, so each must stay a final constant set by a
     * constant expression or HISTORY would pick up null for it.
     */
    public static final String HISTORY =
            "com.zenrevo.ispf.event.welcome.call-surveillance" +
                    "," + "com.zenrevo.ispf.event.welcome.ring" +
                    "," + "com.zenrevo.ispf.event.welcome.call-missed" +
                    "," + "com.zenrevo.ispf.event.welcome.call-answered" +
                    "," + "com.zenrevo.ispf.event.welcome.call-terminated" +
                    "," + AbbEvent.SCREENSHOT +
                    "," + AbbEvent.LIGHT +
                    "," + AbbEvent.DOOR +
                    "," + AbbEvent.DELETE_EVENT +
                    "," + AbbEvent.PURGE;

    public static final String SURVEILLANCE_CALL = "com.zenrevo.ispf.event.welcome.call-surveillance";
    public static final String DOOR_RING = "com.zenrevo.ispf.event.welcome.ring";
    public static final String MISSED_CALL = "com.zenrevo.ispf.event.welcome.call-missed";
    public static final String ANSWERED_CALL = "com.zenrevo.ispf.event.welcome.call-answered";
    public static final String TERMINATED_CALL = "com.zenrevo.ispf.event.welcome.call-terminated";

    public static final String LIGHT = "com.zenrevo.ispf.event.welcome.light";
    public static final String DOOR = "com.zenrevo.ispf.event.welcome.door-open";

    public static final String DEVICE_INFO = "com.zenrevo.ispf.event.deviceinfo";

    public static final String CONNECT = "com.zenrevo.ispf.event.welcome.connect";
    public static final String ACL_UPDATE = "com.zenrevo.ispf.event.welcome.acl-update";
    public static final String ACL_REVOKE = "com.zenrevo.ispf.event.welcome.acl-revoke";

    public static final String PURGE = "com.zenrevo.ispf.event.purge";
    public static final String DELETE_EVENT = "com.zenrevo.ispf.event.delete";

    /**
     * Native handle given to the constructor; on the Java side only dump and dumpNoPayload read
     * it.
     */
    private long ptr;

    public AbbEvent(long ptr) {
        this.ptr = ptr;
    }

    public String getType() {
        return getString("type");
    }

    public String getID() {
        return getString("id");
    }

    public String getBelongsTo() {
        return getString("belongsto");
    }

    public String getDestination() {
        return getString("destination");
    }

    public String getTimestamp() {
        return getString("timestamp");
    }

    /**
     * Left out of dumpNoPayload, so that variant neither fetches nor prints the payload.
     */
    public native String getPayload();

    @Override
    public String toString() {
        return getType() + " (" + getID() + ")"
                + ", belongs to " + getBelongsTo();
    }

    /**
     * Backs every getter by field key, e.g. getID asks for "id" and getBelongsTo for "belongsto".
     */
    public native String getString(String key);

    public String dump() {
        return "AbbEvent{" +
                " id=" + getID() +
                " ptr=" + ptr +
                " type=" + getType() +
                " timestamp=" + getTimestamp() +
                " belongsto=" + getBelongsTo() +
                " destination=" + getDestination() +
                " payload=" + getPayload() +
                "}";
    }

    public String dumpNoPayload() {
        return "AbbEvent{" +
                " id=" + getID() +
                " ptr=" + ptr +
                " type=" + getType() +
                " timestamp=" + getTimestamp() +
                " belongsto=" + getBelongsTo() +
                " destination=" + getDestination() +
                "}";
    }
}
