package com.zenrevo.welcome.db;

import com.zenrevo.welcome.cctv.bean.ChannelsBean;
import com.zenrevo.welcome.favorite.FavoriteManager;

import java.util.List;

/**
 * Channels of the remote CCTV devices, stored with the device serial number.
 */
public class ChannelRemoteBeanDAO {

    public static List<ChannelsBean> getChannelList(String serialno) {
        return DBManager.getInstance().getDaoSession().getChannelsBeanDao().queryBuilder()
                .where(ChannelsBeanDao.Properties.Channels_Serialno.eq(serialno))
                .build().forCurrentThread().list();
    }

    /**
     * The stored channels of the device whose channel id is a favourite of that device.
     */
    public static List<ChannelsBean> getFavoritesChannelList(String serialno) {
        List<String> favoriteChannels = FavoriteManager.getSubAddrs(
                FavoriteManager.getInstance().listByDevUUID(serialno));
        return DBManager.getInstance().getDaoSession().getChannelsBeanDao().queryBuilder()
                .where(ChannelsBeanDao.Properties.Channels_Serialno.eq(serialno),
                        ChannelsBeanDao.Properties.Channelid.in(favoriteChannels))
                .build().forCurrentThread().list();
    }
}
