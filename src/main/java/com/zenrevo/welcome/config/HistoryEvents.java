/*
 * Models one history event as a node in a tree: a type string, a timestamp, a payload and a list
 * of linked child events. An instance is built either from raw fields, where the payload arrives
 * Base64-encoded and the timestamp is parsed into a Date, or from stored columns through the full
 * constructor. Child links load lazily through the DAO session and are cached in links until
 * resetLinks clears them. The JSON payload is read key by key, and delete, update and refresh work
 * only after __setDaoSession has attached a DAO. Parcelling carries only imagePath.
 */
package com.zenrevo.welcome.config;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Base64;

import com.zenrevo.welcome.db.DBManager;
import com.zenrevo.welcome.db.DaoSession;
import com.zenrevo.welcome.db.HistoryEventsDao;
import com.zenrevo.welcome.util.LogUtil;
import com.zenrevo.welcome.util.ResourceUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.DaoException;
import org.json.JSONException;
import org.json.JSONObject;

public class HistoryEvents implements IPhoto{

    private static final long serialVersionUID = 10L;

    public static final int EVENT_CALL_IN = 0;
    public static final int EVENT_CALL_OUT = 1;
    public static final int EVENT_MISSED = 3;

    private Long autoId;
    private String id;
    private String timestamp;
    private String type;
    private String destination;
    private String sender;
    private Date date;

    private String payload = null;
    private String parentId;
    private String imagePath;
    /**
     * A null value means the children have not been loaded yet. The raw constructor starts this as
     * an empty list, while the full constructor and the Parcel constructor leave it null.
     */
    private List<HistoryEvents> links;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient HistoryEventsDao myDao;


    /**
     * Set only by the raw constructor for screenshot events, where it holds the decoded image
     * bytes; every other path leaves it null.
     */
    private byte[] data = null;

    private static final int minute = 60;
    private static final int day = 24 * minute;
    private static final int week = 7 * day;
    private static final int month = 31 * day;
    private static final int year = 365 * day;

    public HistoryEvents() {
    }

    public HistoryEvents(String id, String timestamp, String type, String destination, String payload) {
        this.id = id;
        this.timestamp = timestamp;
        this.type = type;
        this.destination = destination;
        // Decodes the Base64 payload into text using the platform default charset, so that JSON
        // lookups can read it directly.
        this.payload = (new String(Base64.decode(payload, Base64.DEFAULT)));

        // Screenshot payloads are binary, so the raw bytes are kept in data and the payload field
        // keeps the original Base64 string instead of decoded text.
        if( type.equals( "com.zenrevo.ispf.event.welcome.screenshot" ) ){
            this.data = Base64.decode(payload, Base64.DEFAULT);
            this.payload = payload;
        }

        this.links = new ArrayList<>();
        // Defaults to the current time, so a timestamp that fails to parse still leaves a usable
        // date and does not break sorting.
        this.date = new Date();
        try {
            // The 'z' pattern expects a general time-zone suffix such as "GMT+01:00" or a zone
            // abbreviation after the seconds.
            this.date = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssz").parse(timestamp);
        } catch (ParseException e) {
            LogUtil.logDebug("Can't parse timestamp "+timestamp);
        }
    }


    public void addLinkedEvent(HistoryEvents event) {
        links.add(event);
    }

    /**
     * Depth-first search through this event and every descendant. Each visited node must have
     * non-null links, as left by the raw constructor or after getLinks.
     */
    public boolean containsEvent(String type) {
        if (this.type.equals(type)) {
            return true;
        }
        for (HistoryEvents event : links) {
            if (event.containsEvent(type))
                return true;
        }
        return false;
    }

    /**
     * Convenient call for {@link AbstractDao#delete(Object)}.
     * Entity must attached to an entity context.
     */
    public void delete() {
        // Reaching this means __setDaoSession was never called or was given null.
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }

        myDao.delete(this);
    }

    @Override
    public boolean equals(Object otherObject) {
        if (!(otherObject instanceof HistoryEvents)) {
            return false;
        }
        // Identity is the string id alone, so two instances with different autoId but the same id
        // are equal. The id must be non-null.
        return ((HistoryEvents) otherObject).getId().equals(getId());
    }

    public Long getAutoId() {
        return this.autoId;
    }


    public boolean getBoolFromPayload(String key) {

        // Returns false when the payload is missing, is not a JSON object, lacks the key, or holds
        // a value that JSONObject cannot read as a boolean.
        if( this.payload == null ){ return false; }

        try {
            return (new JSONObject(this.getPayload())).getBoolean(key);

        } catch (JSONException ignored) {}

        return false;
    }

    public Date getDate() {
        return date;
    }



    public String getDateString() {
        return (new SimpleDateFormat("yyyy-MM-dd")).format(date);
    }

    public String getDateTimeString() {
        return (new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")).format(date);
    }


    public String getDestination() {
        return this.destination;
    }

    public String getDestinationDisplayName() {

        // Resolves the destination uuid to a configured gateway and falls back to a fixed label
        // when none matches.
        ConfigParser config = ConfigParser.findByUuid(getDestination());
        if (config != null)
            return config.getGatewayName();
        return "Unknown IP Gateway";
    }

    public String getDisplayableType() {

        // PollService.instance() must return a live Context, or every branch below fails when it
        // calls getString.
        Context ctx = PollService.instance();

        if (getRawType().equals("com.zenrevo.ispf.event.welcome.ring")) {
            ResourceUtil.getInstance();
            return ctx.getString(ResourceUtil.getStringResId("history_event_ring"));
        }
        else if (getRawType().equals("com.zenrevo.ispf.event.welcome.call-missed")) {
            ResourceUtil.getInstance();
            return ctx.getString(ResourceUtil.getStringResId("history_event_missed"));
        }
        else if (getRawType().equals("com.zenrevo.ispf.event.welcome.call-surveillance")) {
            ResourceUtil.getInstance();
            return ctx.getString(ResourceUtil.getStringResId("history_event_surveillance"));
        }
        else if (getRawType().equals("com.zenrevo.ispf.event.welcome.call-answered")) {
            ResourceUtil.getInstance();
            return ctx.getString(ResourceUtil.getStringResId("history_event_answered"));
        }
        else if (getRawType().equals("com.zenrevo.ispf.event.welcome.door-open")) {
            ResourceUtil.getInstance();
            return ctx.getString(ResourceUtil.getStringResId("history_event_open_door"));
        }
        else if (getRawType().equals("com.zenrevo.ispf.event.welcome.light")) {
            ResourceUtil.getInstance();
            return ctx.getString(ResourceUtil.getStringResId("history_event_switch_light"));
        }
        else if (getRawType().equals("com.zenrevo.ispf.event.welcome.screenshot")) {
            ResourceUtil.getInstance();
            return ctx.getString(ResourceUtil.getStringResId("history_event_screenshot"));
        }
        else if (getRawType().equals("com.zenrevo.ispf.event.welcome.call-terminated")) {
            ResourceUtil.getInstance();
            return ctx.getString(ResourceUtil.getStringResId("history_event_terminated"));
        }
        else {
            ResourceUtil.getInstance();
            return ctx.getString(ResourceUtil.getStringResId("device_Unknown"));
        }
    }


    /**
     * Pre-order depth-first search: this node is tested first, then each child subtree in list
     * order, and the first match found wins.
     */
    public HistoryEvents getFirstEventOfType(String type) {

        if (this.type.equals(type))
            return this;

        for (HistoryEvents event : links) {

            HistoryEvents res = event.getFirstEventOfType(type);
            if (res != null)
                return res;
        }

        return null;
    }


    /**
     * Looks only at this payload and at the payloads of direct children, not at deeper
     * descendants. Empty strings count as absent, so the search continues past them.
     */
    public String getFirstStringFromAllPayloads(String key) {

        String result = null;

        result = getStringFromPayload(key);
        if( !TextUtils.isEmpty( result ) ){ return result; }

        for (HistoryEvents event : links) {

            result = event.getStringFromPayload(key);
            if( !TextUtils.isEmpty( result ) ){ return result; }
        }

        return null;
    }


    public String getId() {
        return this.id;
    }

    public String getImagePath() {
        return imagePath;
    }

    public List<HistoryEvents> getLinkedEvents() {

            if (links == null) {
                // Unlike getLinks, this method does not throw when the entity is detached; it
                // falls back to the application-wide session from DBManager.
                if (daoSession == null){
                    daoSession = DBManager.getInstance().getDaoSession();
                }
                HistoryEventsDao targetDao = daoSession.getHistoryEventsDao();
                List<HistoryEvents> linksNew = targetDao._queryHistoryEvents_Links(id);
                links = linksNew;
            }

        // Non-screenshot events go after screenshots, then by date ascending
        Comparator<HistoryEvents> comparator = new Comparator<HistoryEvents>() {
            @Override
            public int compare(HistoryEvents ev1, HistoryEvents ev2) {

                // A true flag marks a non-screenshot. The flags then map to 1 for non-screenshots
                // and 0 for screenshots.
                boolean ev1_HasNonEmptySortingField = !ev1.getRawType().equals("com.zenrevo.ispf.event.welcome.screenshot");
                boolean ev2_HasNonEmptySortingField = !ev2.getRawType().equals("com.zenrevo.ispf.event.welcome.screenshot");

                if( ev1_HasNonEmptySortingField != ev2_HasNonEmptySortingField ){
                    // Worked case: a ring event compared with a screenshot gives 1 - 0 = 1, so the
                    // ring sorts after it and screenshots always come first.
                    return (ev1_HasNonEmptySortingField ? 1 : 0 )
                            - (ev2_HasNonEmptySortingField ? 1 : 0 );
                }else{

                    // Within the same group, events are ordered by ascending epoch milliseconds of
                    // their dates.
                    if (ev1.getDate().getTime() < ev2.getDate().getTime()){
                        return -1;

                    }else if (ev1.getDate().getTime() == ev2.getDate().getTime()){
                        return 0;

                    }else if (ev1.getDate().getTime() > ev2.getDate().getTime()){
                        return 1;
                    }
                }

                return 0;
            }
        };

        // Sorts the cached list in place on every call, so any caller holding the list from
        // getLinks sees the new order as well.
        Collections.sort(links, comparator);

        return links;
    }


    public List<HistoryEvents> getLinkedEventsOfType(String historyEventType ) {

        List<HistoryEvents> result = new ArrayList<>();

        // Filters only the direct children, and only by exact type match. Because it reads the
        // field directly and does not load it, links must already be non-null.
        for (HistoryEvents event : links) {

            if( event.getRawType().equals( historyEventType ) ){
                result.add( event );
            }
        }

        return result;
    }


    public List<HistoryEvents> getLinks() {

        if (links == null) {
            // Children cannot be queried without a session, so a detached entity with unloaded
            // links throws instead of returning null.
            if (daoSession==null){
                throw new DaoException("Entity is detached from DAO context");
            }
            HistoryEventsDao targetDao = daoSession.getHistoryEventsDao();
            List<HistoryEvents> linksNew = targetDao._queryHistoryEvents_Links(id);
            // Two threads may both run the query. The lock ensures only the first result is
            // stored, and it shares the monitor with resetLinks.
            synchronized (this) {
                if(links == null) {
                    links = linksNew;
                }
            }
        }
        return links;
    }


    public String getParentId() {
        return parentId;
    }

    public String getPayload() {
        return payload;
    }

    public String getRawType() {
        return this.type;
    }

    public int getRootEventType() {

        // A ring event counts as missed if any direct child is a call-missed event; only the
        // sorted direct children are checked.
        if (getRawType().equals("com.zenrevo.ispf.event.welcome.ring")) {
            // Check if any of the linked events is a missed call
            List<HistoryEvents> events = getLinkedEvents();
            for (HistoryEvents event : events) {
                if (event.getRawType().equals("com.zenrevo.ispf.event.welcome.call-missed")) {
                    return EVENT_MISSED;
                }
            }
            return EVENT_CALL_IN;
        }
        else if (getRawType().equals("com.zenrevo.ispf.event.welcome.call-surveillance")) {
            return EVENT_CALL_OUT;
        }
        // Every other type, including call-answered and door-open, is reported as an incoming
        // call.
        return EVENT_CALL_IN;
    }


    public String getSender() {
        return sender;
    }



    public String getStringFromPayload(String key) {

        if( this.payload == null ){ return null; }

        try {
            // JSONObject.getString also converts non-string values such as numbers into text; a
            // missing key ends in the catch and returns null.
            return (new JSONObject(this.getPayload())).getString(key);

        } catch (JSONException ignored) {}

        return null;
    }


    public String getTimeString() {
        return (new SimpleDateFormat("HH:mm:ss")).format(date);
    }


    public String getTimestamp() {
        return this.timestamp;
    }


    public String getType() {
        return this.type;
    }

    @Override
    public String getUri() {
        // Photo consumers read the image location through this method, so the URI is simply the
        // stored imagePath.
        return getImagePath();
    }

    @Override
    public int hashCode() {
        // Kept consistent with equals by hashing the same id, which must be non-null.
        return getId().hashCode();
    }


    /**
     * Convenient call for {@link AbstractDao#refresh(Object)}.
     * Entity must attached to an entity context.
     */
    public void refresh() {

        if (myDao==null){
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.refresh(this);
    }

    public synchronized void resetLinks() {
        // Drops the cached children, so the next getLinks or getLinkedEvents call queries the DAO
        // again.
        links = null;
    }


    public void setAutoId(Long autoId) {

        this.autoId = autoId;
    }


    public void setDate(Date date) {
        this.date = date;
    }

    public void setDestination(String destination) {
        this.destination = destination;
    }


    public void setId(String id) {
        this.id = id;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public void setPayload(String payload) {

        this.payload = payload;


    }


    public void setSender(String sender) {
        this.sender = sender;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }


    public void setType(String type) {
        this.type = type;
    }


    @Override
    public String toString() {
        return getRawType() + " (" + getId() + ") to " + getDestination() + " at " + getTimestamp();
    }



    public void update() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }

        myDao.update(this);
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only imagePath is written, so an unparcelled copy has a null id, type, date and links,
        // and has no DAO.
        dest.writeString(this.imagePath);
    }

    protected HistoryEvents(Parcel in) {
        // Reads the single string written by writeToParcel, in the same order.
        this.imagePath = in.readString();
    }

    public static final Parcelable.Creator<HistoryEvents> CREATOR = new Parcelable.Creator<HistoryEvents>() {
        @Override
        public HistoryEvents createFromParcel(Parcel source) {
            return new HistoryEvents(source);
        }

        @Override
        public HistoryEvents[] newArray(int size) {
            return new HistoryEvents[size];
        }
    };








    /**
     * Used for stored rows: the payload is taken as-is, without Base64 decoding, while links and
     * data stay null until they are loaded.
     */
    public HistoryEvents(Long autoId, String id, String timestamp, String type, String destination, String sender, Date date, String payload, String parentId, String imagePath) {
        this.autoId = autoId;
        this.id = id;
        this.timestamp = timestamp;
        this.type = type;
        this.destination = destination;
        this.sender = sender;
        this.date = date;
        this.payload = payload;
        this.parentId = parentId;
        this.imagePath = imagePath;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // Passing null detaches the entity, after which delete, update and refresh throw
        // DaoException.
        myDao = daoSession != null ? daoSession.getHistoryEventsDao() : null;
    }










}
