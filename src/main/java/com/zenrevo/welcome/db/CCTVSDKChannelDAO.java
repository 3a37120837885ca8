package com.zenrevo.welcome.db;

import com.zenrevo.welcome.cctv.bean.CCTVSDKChannelInfoBean;
import com.zenrevo.welcome.favorite.FavoriteManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Channels of the CCTV SDK devices, stored with the device address.
 */
public class CCTVSDKChannelDAO {

    private static CCTVSDKChannelInfoBeanDao getDao() {
        return DBManager.getInstance().getDaoSession().getCCTVSDKChannelInfoBeanDao();
    }

    public static void addAll(List<CCTVSDKChannelInfoBean> channels) {
        getDao().insertOrReplaceInTx(channels);
    }

    public static void delete(List<CCTVSDKChannelInfoBean> channels) {
        getDao().deleteInTx(channels);
    }

    public static List<CCTVSDKChannelInfoBean> getChannels(String address) {
        return getDao().queryBuilder()
                .where(CCTVSDKChannelInfoBeanDao.Properties.Address.eq(address))
                .build().forCurrentThread().list();
    }

    /**
     * The stored channels of the device at address whose channel number is a favourite of devId.
     */
    public static List<CCTVSDKChannelInfoBean> getCollectionBean(String address, String devId) {
        List<String> favoriteChannels = FavoriteManager.getSubAddrs(
                FavoriteManager.getInstance().listByDevUUID(devId));
        List<CCTVSDKChannelInfoBean> result = new ArrayList<>();
        for (CCTVSDKChannelInfoBean channel : getChannels(address)) {
            if (favoriteChannels.contains(String.valueOf(channel.getChn()))) {
                result.add(channel);
            }
        }
        return result;
    }
}
