/*
 * Reads a native portal response: its status code, message, raw body and an indexed list of
 * events. Every event lookup walks the native list by index, from zero up to getEventsLen, so each
 * call builds its result anew.
 */
package org.linphone.abb;

import java.util.ArrayList;
import java.util.List;

/**
 * JNI portal response
 */
public class AbbResponse {
	public static final int SUCCESS_CODE = 201;

    final long ptr;
    
    AbbResponse(long ptr) {
        this.ptr = ptr;
    }
    
    public native int getCode();
    public native String getMessage();
    public native String getOwnPortalUuid();
    
    /**
     * Raw body - typically a json-formatted string
     */
    public native String getRawBody();

    private native int getEventsLen();
    
    /**
     * Get the event at given position.
     */
    private native AbbEvent getEvent(int pos);

    public List<AbbEvent> getEvents() {
        List<AbbEvent> ret = new ArrayList<>();
        int len = getEventsLen();
        
        for (int i = 0; i < len; i++) {
            AbbEvent ae = getEvent(i);
            ret.add(ae);
        }
        
        return ret;
    }

    /**
     * Stops at the first match in list order and returns null if none matches. A null eventType
     * throws.
     */
    public AbbEvent getFirstEventOfType(String eventType) {
        List<AbbEvent> events = getEvents();
        
        for (AbbEvent event: events) {
            if (eventType.equals(event.getType())) {
                return event;
            }
        }
        
        return null;
    }

    /**
     * Scans the whole list and keeps the latest match, so the last matching event in list order
     * wins.
     */
    public AbbEvent getLastEventOfType(String eventType) {
        List<AbbEvent> events = getEvents();
        AbbEvent ret = null;
        
        for (AbbEvent event: events) {
            if (eventType.equals(event.getType())) {
                ret = event;
            }
        }
        
        return ret;
    }

    /**
     * Get the list of available events of the given type
     */
    public List<AbbEvent> getEvents(String eventType) {
        List<AbbEvent> ret = new ArrayList<>();
        int len = getEventsLen();
        
        for (int i = 0; i < len; i++) {
            AbbEvent event = getEvent(i);
            if (eventType.equals(event.getType())) {
                ret.add(event);
            }
        }
        
        return ret;
    }

    /**
     * Returns null for an empty list; with three events it fetches index 2.
     */
    public AbbEvent getLastEvent() {
        int len = getEventsLen();
        return len > 0 ? getEvent(len - 1) : null;
    }
}
