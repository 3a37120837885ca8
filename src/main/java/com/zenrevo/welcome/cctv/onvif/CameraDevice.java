/*
 * Holds one networked camera or recorder as a greenDAO entity that can also be passed between
 * Android components as a Parcelable. Connection data (service and media URLs, credentials) and
 * the streaming settings copied from a chosen CameraProfile live in plain fields. The profile,
 * photo and camera-list relations are loaded lazily through an attached DaoSession. delete,
 * refresh and update need the DAO that __setDaoSession installs. Two instances are equal when they
 * share a non-empty devUuid, and the parcel write and read sequences must stay in the same field
 * order.
 */
package com.zenrevo.welcome.cctv.onvif;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.zenrevo.welcome.cctv.api.ICamera;
import com.zenrevo.welcome.config.ICCTVPair;
import com.zenrevo.welcome.config.IDevice;
import com.zenrevo.welcome.db.CameraDeviceDao;
import com.zenrevo.welcome.db.DBManager;
import com.zenrevo.welcome.db.DaoSession;

import java.util.List;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.DaoException;

/**
 * Ipc/Nvr device info
 */
public class CameraDevice implements IDevice, Parcelable, ICamera, ICCTVPair {

    /**
     * Plain int constants for the type field; nothing in this class checks type against them.
     */
    public static final int TYPE_IPC = 0;
    public static final int TYPE_NVR = 1;
    private  Long id;
    private  String devUuid;
    public String serviceURL;
    private  String mediaURL;
    /**
     * Left out of the 14-argument constructor, so it starts false unless setOnline or a parcel
     * sets it.
     */
    private boolean isOnline = false;
    public String username;
    public String password;
    private String token;
    public int width;
    public int height;
    public int rate;
    /**
     * Starts as an empty string for the no-argument and three-argument constructors; the full
     * constructor may replace it with null.
     */
    private String rtspUri = "";
    private String address;
    private String name;
    private int type;
    /**
     * A null value in any of these three lists means "not loaded yet", and the matching getter
     * will query the database for it.
     */
    private List<CameraProfile> profiles;
    private List<CameraPhoto> photos;
    private List<CameraList> cameraLists;
    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient CameraDeviceDao myDao;
    /**
     * Read through two accessor pairs (getIsPair/setIsPair and isPair/setPair) and mapped to a
     * numeric state by pairState.
     */
    private boolean isPair;

    /**
     * Copies the stream token, size, rate and RTSP URI from the profile, replacing anything set
     * earlier by setProperties or the setters; a null profile throws NullPointerException.
     */
    public void chooseProfile(CameraProfile profile) {
        this.rate = profile.getRate();
        this.token = profile.getToken();
        this.width = profile.getWidth();
        this.height = profile.getHeight();
        this.rtspUri = profile.getUri();
    }

    @Override
    public boolean isOnline() {
        return isOnline;
    }

    @Override
    public void setOnline(boolean online) {
        isOnline = online;
    }

    @Override
    public String getAddress() {
        return address;
    }

    @Override
    public boolean equals(Object o) {
        // Compares only devUuid, so an instance whose devUuid is null or empty equals nothing, not
        // even itself.
        if (o instanceof CameraDevice) {
            final CameraDevice that = (CameraDevice) o;
            return (!TextUtils.isEmpty(this.devUuid) && this.devUuid.equals(that.getDevUuid()));
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Hashes the same single field equals compares, so equal devices share a hash; a null
        // devUuid hashes to 0.
        return devUuid != null ? devUuid.hashCode() : 0;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    public void setProperties(int width, int height, int rate) {
        this.width = width;
        this.height = height;
        this.rate = rate;
    }

    /**
     * Sets every column except isOnline and address, and leaves the relation lists and DAO
     * references null until greenDAO attaches the entity.
     */
    public CameraDevice(Long id, String devUuid, String serviceURL,
            String mediaURL, String username, String password, String token, int width,
            int height, int rate, String rtspUri, String name, int type,
            boolean isPair) {
        this.id = id;
        this.devUuid = devUuid;
        this.serviceURL = serviceURL;
        this.mediaURL = mediaURL;
        this.username = username;
        this.password = password;
        this.token = token;
        this.width = width;
        this.height = height;
        this.rate = rate;
        this.rtspUri = rtspUri;
        this.name = name;
        this.type = type;
        this.isPair = isPair;
    }

    /**
     * Sets only identity, endpoint and name; id stays null and type stays 0, the same value as
     * TYPE_IPC.
     */
    public CameraDevice(String devUuid, String serviceURL, String name) {
        this.devUuid = devUuid;
        this.serviceURL = serviceURL;
        this.name = name;
    }

    public void setSecurity(String username, String password) {
        this.username = username;
        this.password = password;
    }

    /**
     * Attaches the shared DaoSession so the lazy getters still work after unparceling, but myDao
     * stays null, so delete, refresh and update throw until __setDaoSession is called. Reads must
     * follow writeToParcel's order exactly, or every later field is shifted.
     */
    protected CameraDevice(Parcel in) {
        daoSession = DBManager.getInstance().getDaoSession();
        id = (Long) in.readValue(Long.class.getClassLoader());
        devUuid = in.readString();
        serviceURL = in.readString();
        mediaURL = in.readString();
        isOnline = in.readByte() != 0;
        username = in.readString();
        password = in.readString();
        token = in.readString();
        width = in.readInt();
        height = in.readInt();
        rate = in.readInt();
        rtspUri = in.readString();
        address = in.readString();
        name = in.readString();
        type = in.readInt();
        // A list written while null comes back null and will be loaded lazily on the next get.
        profiles = in.createTypedArrayList(CameraProfile.CREATOR);
        photos = in.createTypedArrayList(CameraPhoto.CREATOR);
        cameraLists = in.createTypedArrayList(CameraList.CREATOR);
        isPair = in.readByte() != 0;
    }

    public CameraDevice() {
    }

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

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetProfiles() {
        // Synchronized on this, like the assignment block in getProfiles, so a reset and a
        // concurrent load do not interleave.
        profiles = null;
    }

    /**
     * To-many relationship, resolved on first access (and after reset).
     * Changes to to-many relations are not persisted, make changes to the target entity.
     */
    public List<CameraProfile> getProfiles() {
        // Runs the query outside the lock, then assigns under the lock only if the field is still
        // null. If two threads race, both query, the first result is kept and the later one is
        // discarded.
        if (profiles == null) {
            final DaoSession daoSession = this.daoSession;
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            List<CameraProfile> profilesNew = daoSession.getCameraProfileDao()._queryCameraDevice_Profiles(id);
            synchronized (this) {
                if (profiles == null) {
                    profiles = profilesNew;
                }
            }
        }
        return profiles;
    }

    public void setProfiles(List<CameraProfile> profiles) {
        this.profiles = profiles;
    }

    /**
     * To-many relationship, resolved on first access (and after reset).
     * Changes to to-many relations are not persisted, make changes to the target entity.
     */
    public List<CameraPhoto> getPhotos() {
        // Uses the same detached check and lock-then-recheck pattern as getProfiles, keyed by this
        // entity's id.
        if (photos == null) {
            final DaoSession daoSession = this.daoSession;
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            List<CameraPhoto> photosNew = daoSession.getCameraPhotoDao()._queryCameraDevice_Photos(id);
            synchronized (this) {
                if (photos == null) {
                    photos = photosNew;
                }
            }
        }
        return photos;
    }

    public void setPhotos(List<CameraPhoto> photos) {
        this.photos = photos;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetPhotos() {
        photos = null;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getRate() {
        return rate;
    }

    /**
     * Writes the rate field despite the parameter name.
     */
    public void setRate(int rtpPort) {
        this.rate = rtpPort;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getRtspUri() {
        return rtspUri;
    }

    public void setRtspUri(String rtspUri) {
        this.rtspUri = rtspUri;
    }

    @Override
    public String getDevUuid() {
        return devUuid;
    }

    @Override
    public void setDevUuid(String devUuid) {
        this.devUuid = devUuid;
    }

    public String getMediaURL() {
        return mediaURL;
    }

    public void setMediaURL(String streamURL) {
        this.mediaURL = streamURL;
    }

    public String getServiceURL() {
        return serviceURL;
    }

    public void setServiceURL(String serviceURL) {
        this.serviceURL = serviceURL;
    }

    @Override
    public Long getId() {
        return id;
    }

    @Override
    public void setId(Long id) {
        this.id = id;
    }

    @Override
    public String getDisplayName() {
        return name;
    }

    @Override
    public int getPriority() {
        return 4;
    }

    @Override
    public int getItemType() {
        return 3;
    }

    @Override
    public int getViewType() {
        return 0;
    }

    @Override
    public int getImageResId() {
        return 0;
    }

    @Override
    public int getType() {
        return type;
    }

    @Override
    public void setType(int type) {
        this.type = type;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        // Passing null detaches the entity: both the session and the DAO become null, so the lazy
        // getters and delete/refresh/update throw DaoException.
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getCameraDeviceDao() : null;
    }

    /**
     * To-many relationship, resolved on first access (and after reset).
     * Changes to to-many relations are not persisted, make changes to the target entity.
     */
    public List<CameraList> getCameraLists() {
        // Loads the camera lists the same way getProfiles loads profiles; throws DaoException when
        // no session is attached.
        if (cameraLists == null) {
            final DaoSession daoSession = this.daoSession;
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            List<CameraList> cameraListsNew = daoSession.getCameraListDao()._queryCameraDevice_CameraLists(id);
            synchronized (this) {
                if (cameraLists == null) {
                    cameraLists = cameraListsNew;
                }
            }
        }
        return cameraLists;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetCameraLists() {
        cameraLists = null;
    }

    public void setCameraLists(List<CameraList> cameraLists) {
        this.cameraLists = cameraLists;
    }

    /**
     * Convenient call for {@link AbstractDao#delete(Object)}.
     * Entity must attached to an entity context.
     */
    public void delete() {
        // Requires an attached entity; the check is on myDao, which the parcel constructor never
        // sets.
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.delete(this);
    }

    @Override
    public void setType(String type) {
        // Ignores null or empty input and otherwise parses it as a decimal int, so "1" becomes
        // setType(1); non-numeric text such as "nvr" throws NumberFormatException.
        if (type != null && !type.isEmpty())
            setType(Integer.parseInt(type));
    }

    /**
     * Refreshes this entity from the database using the current identity scope.
     */
    public void refresh() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        // Reloads the fields from the database, overwriting unsaved in-memory changes.
        myDao.refresh(this);
    }

    /**
     * Convenient call for {@link AbstractDao#update(Object)}.
     * Entity must attached to an entity context.
     */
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
        // writeValue is used because id is a boxed Long that may be null, which writeLong cannot
        // carry; booleans go out as single bytes, 1 or 0.
        dest.writeValue(id);
        dest.writeString(devUuid);
        dest.writeString(serviceURL);
        dest.writeString(mediaURL);
        dest.writeByte((byte) (isOnline ? 1 : 0));
        dest.writeString(username);
        dest.writeString(password);
        dest.writeString(token);
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeInt(rate);
        dest.writeString(rtspUri);
        dest.writeString(address);
        dest.writeString(name);
        dest.writeInt(type);
        // Writes the lists as they are currently held and does not trigger lazy loading, so
        // unloaded relations travel as null.
        dest.writeTypedList(profiles);
        dest.writeTypedList(photos);
        dest.writeTypedList(cameraLists);
        dest.writeByte((byte) (isPair ? 1 : 0));
    }

    /**
     * Required by Parcelable; createFromParcel goes through the protected constructor, which
     * re-attaches the DaoSession.
     */
    public static final Creator<CameraDevice> CREATOR = new Creator<CameraDevice>() {
        @Override
        public CameraDevice createFromParcel(Parcel in) {
            return new CameraDevice(in);
        }

        @Override
        public CameraDevice[] newArray(int size) {
            return new CameraDevice[size];
        }
    };

    public boolean getIsPair() {
        return isPair;
    }

    public void setIsPair(boolean isTrack) {
        this.isPair = isTrack;
    }

    public boolean isPair() {
        return isPair;
    }

    public void setPair(boolean isPair) {
        this.isPair = isPair;
    }

    @Override
    public String toString() {
        // Reads the relation fields directly rather than through the getters, so printing never
        // triggers a database query.
        return "CameraDevice{" +
                "id=" + id +
                ", devUuid='" + devUuid + '\'' +
                ", serviceURL='" + serviceURL + '\'' +
                ", mediaURL='" + mediaURL + '\'' +
                ", isOnline=" + isOnline +
                ", username='" + username + '\'' +
                ", password='" + password + '\'' +
                ", token='" + token + '\'' +
                ", width=" + width +
                ", height=" + height +
                ", rate=" + rate +
                ", rtspUri='" + rtspUri + '\'' +
                ", address='" + address + '\'' +
                ", name='" + name + '\'' +
                ", type=" + type +
                ", profiles=" + profiles +
                ", photos=" + photos +
                ", cameraLists=" + cameraLists +
                ", daoSession=" + daoSession +
                ", myDao=" + myDao +
                ", isPair=" + isPair +
                '}';
    }

    @Override
    public int pairState() {
        // Maps the pairing flag to 2 when paired and 0 otherwise.
        return isPair ? 2 : 0;
    }


    @Override
    public String getName() {
        return name;
    }

    @Override
    public Boolean isAuthorized() {
        // Returns null rather than a Boolean value, so callers must check before unboxing.
        return null;
    }

    /**
     * This and the next three methods are interface aliases for the same username and password
     * fields used by setSecurity and getUsername/getPassword.
     */
    @Override
    public void setUserName(String username) {
        this.username = username;
    }

    @Override
    public void setUserPassword(String password) {
        this.password = password;
    }

    @Override
    public String getUserName() {
        return username;
    }

    @Override
    public String getUserPassword() {
        return password;
    }

    @Override
    public void setAddress(String address) {
        // address has no column in the full constructor, so it is set only here or from a parcel.
        this.address = address;
    }

    @Override
    public Boolean getIsRelayincall() {
        // Returns null, like isAuthorized, so callers must handle null before unboxing.
        return null;
    }

     @Override
    public String getGetwayName() {
        return null;
    }

    @Override
    public void setGetwayName(String name) {

    }
     @Override
    public Boolean Secondunlock() {
        return false;
    }
}
