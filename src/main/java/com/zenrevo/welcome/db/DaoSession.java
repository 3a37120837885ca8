/*
 * Builds one greenDAO session over an open database, with a DAO for each of the 29 entity types
 * and each DAO holding its own copy of the shared DaoConfig. The constructor clones each config
 * from the map, sets up its identity scope of the given type, builds the DAO with that config and
 * this session, and registers the DAO under its entity class. clear empties every identity scope,
 * so the session's cached entities are read again from the database the next time they are loaded.
 * Code reaches a table through the matching getter, as ChannelRemoteBeanDAO and DESDeviceDAO do,
 * while DAOManager walks all registered DAOs to delete their rows.
 */
package com.zenrevo.welcome.db;

import java.util.Map;

import com.zenrevo.welcome.cctv.bean.CCTVFirmwaresBean;
import com.zenrevo.welcome.cctv.bean.CCTVRemoteDeviceEntity;
import com.zenrevo.welcome.cctv.bean.CCTVRemoteSnapshotEntity;
import com.zenrevo.welcome.cctv.bean.CCTVSDKChannelInfoBean;
import com.zenrevo.welcome.cctv.bean.CCTVSDKSnapshotEntity;
import com.zenrevo.welcome.cctv.bean.ChannelsBean;
import com.zenrevo.welcome.cctv.bean.DiscoveryDeviceEntity;
import com.zenrevo.welcome.cctv.bean.PushMessageBean;
import com.zenrevo.welcome.cctv.bean.StreamsBean;
import com.zenrevo.welcome.cctv.onvif.CameraDevice;
import com.zenrevo.welcome.cctv.onvif.CameraList;
import com.zenrevo.welcome.cctv.onvif.CameraPhoto;
import com.zenrevo.welcome.cctv.onvif.CameraProfile;
import com.zenrevo.welcome.config.AdapterDev;
import com.zenrevo.welcome.config.HistoryEvents;
import com.zenrevo.welcome.favorite.FavoriteBean;
import com.zenrevo.welcome.sdk.bean.ACDeviceEntity;
import com.zenrevo.welcome.sdk.bean.ACGatewayEntity;
import com.zenrevo.welcome.sdk.bean.ACOneTimeUserEntity;
import com.zenrevo.welcome.sdk.bean.ACUpgradeEntity;
import com.zenrevo.welcome.sdk.bean.BuildingDeviceEntity;
import com.zenrevo.welcome.sdk.bean.BuildingRoomEntity;
import com.zenrevo.welcome.sdk.bean.CCTVAlarmReadTimeEntity;
import com.zenrevo.welcome.sdk.bean.CCTVDevicesEntity;
import com.zenrevo.welcome.sdk.bean.DesApHistoryEntity;
import com.zenrevo.welcome.sdk.bean.FloorEntity;
import com.zenrevo.welcome.sdk.bean.ParingsEntity;
import com.zenrevo.welcome.sdk.bean.ProjectEntity;
import com.zenrevo.welcome.sdk.bean.UpgradeEntity;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * {@inheritDoc}
 * 
 * @see org.greenrobot.greendao.AbstractDaoSession
 */
public class DaoSession extends AbstractDaoSession {

    /**
     * Each config here is this session's own copy, holding the table metadata and the identity
     * scope that the matching DAO uses; clear resets these scopes.
     */
    private final DaoConfig cCTVFirmwaresBeanDaoConfig;
    private final DaoConfig cCTVRemoteDeviceEntityDaoConfig;
    private final DaoConfig cCTVRemoteSnapshotEntityDaoConfig;
    private final DaoConfig cCTVSDKChannelInfoBeanDaoConfig;
    private final DaoConfig cCTVSDKSnapshotEntityDaoConfig;
    /**
     * Backs the ChannelsBeanDao built below; its scope caches ChannelsBean objects by their Long
     * id.
     */
    private final DaoConfig channelsBeanDaoConfig;
    private final DaoConfig discoveryDeviceEntityDaoConfig;
    private final DaoConfig pushMessageBeanDaoConfig;
    private final DaoConfig streamsBeanDaoConfig;
    private final DaoConfig cameraDeviceDaoConfig;
    private final DaoConfig cameraListDaoConfig;
    private final DaoConfig cameraPhotoDaoConfig;
    private final DaoConfig cameraProfileDaoConfig;
    /**
     * Backs the AdapterDevDao that DESDeviceDAO uses for the door station rows.
     */
    private final DaoConfig adapterDevDaoConfig;
    private final DaoConfig historyEventsDaoConfig;
    private final DaoConfig favoriteBeanDaoConfig;
    private final DaoConfig aCDeviceEntityDaoConfig;
    private final DaoConfig aCGatewayEntityDaoConfig;
    private final DaoConfig aCOneTimeUserEntityDaoConfig;
    private final DaoConfig aCUpgradeEntityDaoConfig;
    private final DaoConfig buildingDeviceEntityDaoConfig;
    private final DaoConfig buildingRoomEntityDaoConfig;
    private final DaoConfig cCTVAlarmReadTimeEntityDaoConfig;
    /**
     * Backs CCTVDevicesEntityDao, the one table whose rows DAOManager.clear can keep; its cached
     * objects are still dropped, because DAOManager.clear calls clear on the session in both
     * cases.
     */
    private final DaoConfig cCTVDevicesEntityDaoConfig;
    private final DaoConfig desApHistoryEntityDaoConfig;
    private final DaoConfig floorEntityDaoConfig;
    private final DaoConfig paringsEntityDaoConfig;
    private final DaoConfig projectEntityDaoConfig;
    /**
     * Every config field is final and set exactly once in the constructor, so the set of tables is
     * fixed for the life of the session.
     */
    private final DaoConfig upgradeEntityDaoConfig;

    /**
     * The DAOs are built once in the constructor, so each getter returns the same object for as
     * long as this session lives.
     */
    private final CCTVFirmwaresBeanDao cCTVFirmwaresBeanDao;
    private final CCTVRemoteDeviceEntityDao cCTVRemoteDeviceEntityDao;
    private final CCTVRemoteSnapshotEntityDao cCTVRemoteSnapshotEntityDao;
    private final CCTVSDKChannelInfoBeanDao cCTVSDKChannelInfoBeanDao;
    private final CCTVSDKSnapshotEntityDao cCTVSDKSnapshotEntityDao;
    /**
     * ChannelRemoteBeanDAO queries channels through this DAO.
     */
    private final ChannelsBeanDao channelsBeanDao;
    private final DiscoveryDeviceEntityDao discoveryDeviceEntityDao;
    private final PushMessageBeanDao pushMessageBeanDao;
    private final StreamsBeanDao streamsBeanDao;
    private final CameraDeviceDao cameraDeviceDao;
    private final CameraListDao cameraListDao;
    private final CameraPhotoDao cameraPhotoDao;
    private final CameraProfileDao cameraProfileDao;
    private final AdapterDevDao adapterDevDao;
    private final HistoryEventsDao historyEventsDao;
    private final FavoriteBeanDao favoriteBeanDao;
    private final ACDeviceEntityDao aCDeviceEntityDao;
    private final ACGatewayEntityDao aCGatewayEntityDao;
    private final ACOneTimeUserEntityDao aCOneTimeUserEntityDao;
    private final ACUpgradeEntityDao aCUpgradeEntityDao;
    private final BuildingDeviceEntityDao buildingDeviceEntityDao;
    private final BuildingRoomEntityDao buildingRoomEntityDao;
    private final CCTVAlarmReadTimeEntityDao cCTVAlarmReadTimeEntityDao;
    /**
     * DAOManager compares each DAO against this one by reference to decide whether to skip its
     * deletion.
     */
    private final CCTVDevicesEntityDao cCTVDevicesEntityDao;
    private final DesApHistoryEntityDao desApHistoryEntityDao;
    private final FloorEntityDao floorEntityDao;
    private final ParingsEntityDao paringsEntityDao;
    private final ProjectEntityDao projectEntityDao;
    /**
     * One DAO field per config field above, in the same order.
     */
    private final UpgradeEntityDao upgradeEntityDao;

    /**
     * type sets the identity scope behaviour for every table alike; daoConfigMap must hold a
     * config for each DAO class used below, since a missing entry makes get return null and clone
     * throw NullPointerException.
     */
    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        // The base class keeps db for the DAOs, along with the entity-to-DAO registry filled at
        // the end of this constructor.
        super(db);

        // Cloning gives this session its own config and therefore its own identity scope, so two
        // sessions built from the same map do not share cached entities.
        cCTVFirmwaresBeanDaoConfig = daoConfigMap.get(CCTVFirmwaresBeanDao.class).clone();
        // With IdentityScopeType.None no scope is made and every load builds a fresh object; with
        // Session, loading the same key again returns the object already held in memory.
        cCTVFirmwaresBeanDaoConfig.initIdentityScope(type);

        cCTVRemoteDeviceEntityDaoConfig = daoConfigMap.get(CCTVRemoteDeviceEntityDao.class).clone();
        cCTVRemoteDeviceEntityDaoConfig.initIdentityScope(type);

        cCTVRemoteSnapshotEntityDaoConfig = daoConfigMap.get(CCTVRemoteSnapshotEntityDao.class).clone();
        cCTVRemoteSnapshotEntityDaoConfig.initIdentityScope(type);

        cCTVSDKChannelInfoBeanDaoConfig = daoConfigMap.get(CCTVSDKChannelInfoBeanDao.class).clone();
        cCTVSDKChannelInfoBeanDaoConfig.initIdentityScope(type);

        cCTVSDKSnapshotEntityDaoConfig = daoConfigMap.get(CCTVSDKSnapshotEntityDao.class).clone();
        cCTVSDKSnapshotEntityDaoConfig.initIdentityScope(type);

        // ChannelsBean's key is a Long, so under a Session scope its cache can be keyed by long
        // values.
        channelsBeanDaoConfig = daoConfigMap.get(ChannelsBeanDao.class).clone();
        channelsBeanDaoConfig.initIdentityScope(type);

        discoveryDeviceEntityDaoConfig = daoConfigMap.get(DiscoveryDeviceEntityDao.class).clone();
        discoveryDeviceEntityDaoConfig.initIdentityScope(type);

        pushMessageBeanDaoConfig = daoConfigMap.get(PushMessageBeanDao.class).clone();
        pushMessageBeanDaoConfig.initIdentityScope(type);

        streamsBeanDaoConfig = daoConfigMap.get(StreamsBeanDao.class).clone();
        streamsBeanDaoConfig.initIdentityScope(type);

        cameraDeviceDaoConfig = daoConfigMap.get(CameraDeviceDao.class).clone();
        cameraDeviceDaoConfig.initIdentityScope(type);

        cameraListDaoConfig = daoConfigMap.get(CameraListDao.class).clone();
        cameraListDaoConfig.initIdentityScope(type);

        cameraPhotoDaoConfig = daoConfigMap.get(CameraPhotoDao.class).clone();
        cameraPhotoDaoConfig.initIdentityScope(type);

        cameraProfileDaoConfig = daoConfigMap.get(CameraProfileDao.class).clone();
        cameraProfileDaoConfig.initIdentityScope(type);

        adapterDevDaoConfig = daoConfigMap.get(AdapterDevDao.class).clone();
        adapterDevDaoConfig.initIdentityScope(type);

        historyEventsDaoConfig = daoConfigMap.get(HistoryEventsDao.class).clone();
        historyEventsDaoConfig.initIdentityScope(type);

        favoriteBeanDaoConfig = daoConfigMap.get(FavoriteBeanDao.class).clone();
        favoriteBeanDaoConfig.initIdentityScope(type);

        aCDeviceEntityDaoConfig = daoConfigMap.get(ACDeviceEntityDao.class).clone();
        aCDeviceEntityDaoConfig.initIdentityScope(type);

        aCGatewayEntityDaoConfig = daoConfigMap.get(ACGatewayEntityDao.class).clone();
        aCGatewayEntityDaoConfig.initIdentityScope(type);

        aCOneTimeUserEntityDaoConfig = daoConfigMap.get(ACOneTimeUserEntityDao.class).clone();
        aCOneTimeUserEntityDaoConfig.initIdentityScope(type);

        aCUpgradeEntityDaoConfig = daoConfigMap.get(ACUpgradeEntityDao.class).clone();
        aCUpgradeEntityDaoConfig.initIdentityScope(type);

        buildingDeviceEntityDaoConfig = daoConfigMap.get(BuildingDeviceEntityDao.class).clone();
        buildingDeviceEntityDaoConfig.initIdentityScope(type);

        buildingRoomEntityDaoConfig = daoConfigMap.get(BuildingRoomEntityDao.class).clone();
        buildingRoomEntityDaoConfig.initIdentityScope(type);

        cCTVAlarmReadTimeEntityDaoConfig = daoConfigMap.get(CCTVAlarmReadTimeEntityDao.class).clone();
        cCTVAlarmReadTimeEntityDaoConfig.initIdentityScope(type);

        // Set up like every other config, even though DAOManager may keep this table's rows.
        cCTVDevicesEntityDaoConfig = daoConfigMap.get(CCTVDevicesEntityDao.class).clone();
        cCTVDevicesEntityDaoConfig.initIdentityScope(type);

        desApHistoryEntityDaoConfig = daoConfigMap.get(DesApHistoryEntityDao.class).clone();
        desApHistoryEntityDaoConfig.initIdentityScope(type);

        floorEntityDaoConfig = daoConfigMap.get(FloorEntityDao.class).clone();
        floorEntityDaoConfig.initIdentityScope(type);

        paringsEntityDaoConfig = daoConfigMap.get(ParingsEntityDao.class).clone();
        paringsEntityDaoConfig.initIdentityScope(type);

        projectEntityDaoConfig = daoConfigMap.get(ProjectEntityDao.class).clone();
        projectEntityDaoConfig.initIdentityScope(type);

        upgradeEntityDaoConfig = daoConfigMap.get(UpgradeEntityDao.class).clone();
        upgradeEntityDaoConfig.initIdentityScope(type);

        // The DAOs are built only after every config is ready, because each constructor takes its
        // config; passing this makes each DAO belong to this session.
        cCTVFirmwaresBeanDao = new CCTVFirmwaresBeanDao(cCTVFirmwaresBeanDaoConfig, this);
        cCTVRemoteDeviceEntityDao = new CCTVRemoteDeviceEntityDao(cCTVRemoteDeviceEntityDaoConfig, this);
        cCTVRemoteSnapshotEntityDao = new CCTVRemoteSnapshotEntityDao(cCTVRemoteSnapshotEntityDaoConfig, this);
        cCTVSDKChannelInfoBeanDao = new CCTVSDKChannelInfoBeanDao(cCTVSDKChannelInfoBeanDaoConfig, this);
        cCTVSDKSnapshotEntityDao = new CCTVSDKSnapshotEntityDao(cCTVSDKSnapshotEntityDaoConfig, this);
        // Uses the two-argument ChannelsBeanDao constructor that ties the DAO to a session.
        channelsBeanDao = new ChannelsBeanDao(channelsBeanDaoConfig, this);
        discoveryDeviceEntityDao = new DiscoveryDeviceEntityDao(discoveryDeviceEntityDaoConfig, this);
        pushMessageBeanDao = new PushMessageBeanDao(pushMessageBeanDaoConfig, this);
        streamsBeanDao = new StreamsBeanDao(streamsBeanDaoConfig, this);
        cameraDeviceDao = new CameraDeviceDao(cameraDeviceDaoConfig, this);
        cameraListDao = new CameraListDao(cameraListDaoConfig, this);
        cameraPhotoDao = new CameraPhotoDao(cameraPhotoDaoConfig, this);
        cameraProfileDao = new CameraProfileDao(cameraProfileDaoConfig, this);
        // DESDeviceDAO obtains this same instance through getAdapterDevDao.
        adapterDevDao = new AdapterDevDao(adapterDevDaoConfig, this);
        historyEventsDao = new HistoryEventsDao(historyEventsDaoConfig, this);
        favoriteBeanDao = new FavoriteBeanDao(favoriteBeanDaoConfig, this);
        aCDeviceEntityDao = new ACDeviceEntityDao(aCDeviceEntityDaoConfig, this);
        aCGatewayEntityDao = new ACGatewayEntityDao(aCGatewayEntityDaoConfig, this);
        aCOneTimeUserEntityDao = new ACOneTimeUserEntityDao(aCOneTimeUserEntityDaoConfig, this);
        aCUpgradeEntityDao = new ACUpgradeEntityDao(aCUpgradeEntityDaoConfig, this);
        buildingDeviceEntityDao = new BuildingDeviceEntityDao(buildingDeviceEntityDaoConfig, this);
        buildingRoomEntityDao = new BuildingRoomEntityDao(buildingRoomEntityDaoConfig, this);
        cCTVAlarmReadTimeEntityDao = new CCTVAlarmReadTimeEntityDao(cCTVAlarmReadTimeEntityDaoConfig, this);
        cCTVDevicesEntityDao = new CCTVDevicesEntityDao(cCTVDevicesEntityDaoConfig, this);
        desApHistoryEntityDao = new DesApHistoryEntityDao(desApHistoryEntityDaoConfig, this);
        floorEntityDao = new FloorEntityDao(floorEntityDaoConfig, this);
        paringsEntityDao = new ParingsEntityDao(paringsEntityDaoConfig, this);
        projectEntityDao = new ProjectEntityDao(projectEntityDaoConfig, this);
        upgradeEntityDao = new UpgradeEntityDao(upgradeEntityDaoConfig, this);

        // Registration links each entity class to its DAO: the base session's entity methods, such
        // as insert or delete, find the DAO this way, and getAllDaos, which DAOManager.clear
        // walks, returns only registered DAOs, so an unregistered DAO would never be emptied.
        registerDao(CCTVFirmwaresBean.class, cCTVFirmwaresBeanDao);
        registerDao(CCTVRemoteDeviceEntity.class, cCTVRemoteDeviceEntityDao);
        registerDao(CCTVRemoteSnapshotEntity.class, cCTVRemoteSnapshotEntityDao);
        registerDao(CCTVSDKChannelInfoBean.class, cCTVSDKChannelInfoBeanDao);
        registerDao(CCTVSDKSnapshotEntity.class, cCTVSDKSnapshotEntityDao);
        // A ChannelsBean passed to the base session's entity methods goes to channelsBeanDao.
        registerDao(ChannelsBean.class, channelsBeanDao);
        registerDao(DiscoveryDeviceEntity.class, discoveryDeviceEntityDao);
        registerDao(PushMessageBean.class, pushMessageBeanDao);
        registerDao(StreamsBean.class, streamsBeanDao);
        registerDao(CameraDevice.class, cameraDeviceDao);
        registerDao(CameraList.class, cameraListDao);
        registerDao(CameraPhoto.class, cameraPhotoDao);
        registerDao(CameraProfile.class, cameraProfileDao);
        // An AdapterDev passed to the base session's entity methods goes to adapterDevDao.
        registerDao(AdapterDev.class, adapterDevDao);
        registerDao(HistoryEvents.class, historyEventsDao);
        registerDao(FavoriteBean.class, favoriteBeanDao);
        registerDao(ACDeviceEntity.class, aCDeviceEntityDao);
        registerDao(ACGatewayEntity.class, aCGatewayEntityDao);
        registerDao(ACOneTimeUserEntity.class, aCOneTimeUserEntityDao);
        registerDao(ACUpgradeEntity.class, aCUpgradeEntityDao);
        registerDao(BuildingDeviceEntity.class, buildingDeviceEntityDao);
        registerDao(BuildingRoomEntity.class, buildingRoomEntityDao);
        registerDao(CCTVAlarmReadTimeEntity.class, cCTVAlarmReadTimeEntityDao);
        // Registered like the rest, so DAOManager.clear meets it in getAllDaos and can skip it by
        // identity.
        registerDao(CCTVDevicesEntity.class, cCTVDevicesEntityDao);
        registerDao(DesApHistoryEntity.class, desApHistoryEntityDao);
        registerDao(FloorEntity.class, floorEntityDao);
        registerDao(ParingsEntity.class, paringsEntityDao);
        registerDao(ProjectEntity.class, projectEntityDao);
        // Registration comes last, once every DAO field has been assigned.
        registerDao(UpgradeEntity.class, upgradeEntityDao);
    }
    
    /**
     * Drops the cached entities from all 29 scopes but deletes no rows; DAOManager.clear calls
     * this after its deletes, so no deleted row lives on as a cached object.
     */
    public void clear() {
        // The scopes are independent of each other, so the order of these calls has no effect.
        cCTVFirmwaresBeanDaoConfig.clearIdentityScope();
        cCTVRemoteDeviceEntityDaoConfig.clearIdentityScope();
        cCTVRemoteSnapshotEntityDaoConfig.clearIdentityScope();
        cCTVSDKChannelInfoBeanDaoConfig.clearIdentityScope();
        cCTVSDKSnapshotEntityDaoConfig.clearIdentityScope();
        // After this, loading a channel builds a new ChannelsBean even if an object with the same
        // id was loaded before.
        channelsBeanDaoConfig.clearIdentityScope();
        discoveryDeviceEntityDaoConfig.clearIdentityScope();
        pushMessageBeanDaoConfig.clearIdentityScope();
        streamsBeanDaoConfig.clearIdentityScope();
        cameraDeviceDaoConfig.clearIdentityScope();
        cameraListDaoConfig.clearIdentityScope();
        cameraPhotoDaoConfig.clearIdentityScope();
        cameraProfileDaoConfig.clearIdentityScope();
        // Door station objects cached through DESDeviceDAO are dropped here as well.
        adapterDevDaoConfig.clearIdentityScope();
        historyEventsDaoConfig.clearIdentityScope();
        favoriteBeanDaoConfig.clearIdentityScope();
        aCDeviceEntityDaoConfig.clearIdentityScope();
        aCGatewayEntityDaoConfig.clearIdentityScope();
        aCOneTimeUserEntityDaoConfig.clearIdentityScope();
        aCUpgradeEntityDaoConfig.clearIdentityScope();
        buildingDeviceEntityDaoConfig.clearIdentityScope();
        buildingRoomEntityDaoConfig.clearIdentityScope();
        cCTVAlarmReadTimeEntityDaoConfig.clearIdentityScope();
        // Cleared even when DAOManager kept this table's rows, so those rows are simply read
        // again.
        cCTVDevicesEntityDaoConfig.clearIdentityScope();
        desApHistoryEntityDaoConfig.clearIdentityScope();
        floorEntityDaoConfig.clearIdentityScope();
        paringsEntityDaoConfig.clearIdentityScope();
        projectEntityDaoConfig.clearIdentityScope();
        upgradeEntityDaoConfig.clearIdentityScope();
    }

    /**
     * Getters hand out the DAO built in the constructor; a DAO kept across a later DBManager.init
     * call still points at this older session.
     */
    public CCTVFirmwaresBeanDao getCCTVFirmwaresBeanDao() {
        return cCTVFirmwaresBeanDao;
    }

    public CCTVRemoteDeviceEntityDao getCCTVRemoteDeviceEntityDao() {
        return cCTVRemoteDeviceEntityDao;
    }

    public CCTVRemoteSnapshotEntityDao getCCTVRemoteSnapshotEntityDao() {
        return cCTVRemoteSnapshotEntityDao;
    }

    public CCTVSDKChannelInfoBeanDao getCCTVSDKChannelInfoBeanDao() {
        return cCTVSDKChannelInfoBeanDao;
    }

    public CCTVSDKSnapshotEntityDao getCCTVSDKSnapshotEntityDao() {
        return cCTVSDKSnapshotEntityDao;
    }

    /**
     * ChannelRemoteBeanDAO calls this for both of its channel queries, each of which filters by
     * serial number.
     */
    public ChannelsBeanDao getChannelsBeanDao() {
        return channelsBeanDao;
    }

    public DiscoveryDeviceEntityDao getDiscoveryDeviceEntityDao() {
        return discoveryDeviceEntityDao;
    }

    public PushMessageBeanDao getPushMessageBeanDao() {
        return pushMessageBeanDao;
    }

    public StreamsBeanDao getStreamsBeanDao() {
        return streamsBeanDao;
    }

    public CameraDeviceDao getCameraDeviceDao() {
        return cameraDeviceDao;
    }

    public CameraListDao getCameraListDao() {
        return cameraListDao;
    }

    public CameraPhotoDao getCameraPhotoDao() {
        return cameraPhotoDao;
    }

    public CameraProfileDao getCameraProfileDao() {
        return cameraProfileDao;
    }

    /**
     * DESDeviceDAO calls this afresh on every operation instead of keeping the result.
     */
    public AdapterDevDao getAdapterDevDao() {
        return adapterDevDao;
    }

    public HistoryEventsDao getHistoryEventsDao() {
        return historyEventsDao;
    }

    public FavoriteBeanDao getFavoriteBeanDao() {
        return favoriteBeanDao;
    }

    public ACDeviceEntityDao getACDeviceEntityDao() {
        return aCDeviceEntityDao;
    }

    public ACGatewayEntityDao getACGatewayEntityDao() {
        return aCGatewayEntityDao;
    }

    public ACOneTimeUserEntityDao getACOneTimeUserEntityDao() {
        return aCOneTimeUserEntityDao;
    }

    public ACUpgradeEntityDao getACUpgradeEntityDao() {
        return aCUpgradeEntityDao;
    }

    public BuildingDeviceEntityDao getBuildingDeviceEntityDao() {
        return buildingDeviceEntityDao;
    }

    public BuildingRoomEntityDao getBuildingRoomEntityDao() {
        return buildingRoomEntityDao;
    }

    public CCTVAlarmReadTimeEntityDao getCCTVAlarmReadTimeEntityDao() {
        return cCTVAlarmReadTimeEntityDao;
    }

    /**
     * DAOManager.clear compares each DAO against this return value to keep the local device rows.
     */
    public CCTVDevicesEntityDao getCCTVDevicesEntityDao() {
        return cCTVDevicesEntityDao;
    }

    public DesApHistoryEntityDao getDesApHistoryEntityDao() {
        return desApHistoryEntityDao;
    }

    public FloorEntityDao getFloorEntityDao() {
        return floorEntityDao;
    }

    public ParingsEntityDao getParingsEntityDao() {
        return paringsEntityDao;
    }

    public ProjectEntityDao getProjectEntityDao() {
        return projectEntityDao;
    }

    /**
     * Adding an entity type takes a config field, a DAO field, the clone and initIdentityScope,
     * the DAO construction, a registerDao call, a clearIdentityScope line and a getter like this
     * one.
     */
    public UpgradeEntityDao getUpgradeEntityDao() {
        return upgradeEntityDao;
    }

}
