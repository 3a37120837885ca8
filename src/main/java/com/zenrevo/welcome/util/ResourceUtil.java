/*
 * Resolves string and drawable resource ids by name through the gateway context; getIdentifier
 * returns 0 when no resource has the given name. It also offers a lazily created shared instance
 * that holds an application context for string lookup and sorts device lists.
 */
package com.zenrevo.welcome.util;

import android.content.Context;

import com.zenrevo.welcome.config.AdapterDev;
import com.zenrevo.welcome.config.IDevice;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 资源相关辅助类
 */
public class ResourceUtil {
    Context mContext;

    public static int getStringId(String stringKey) {
        return GatewayCommander.getInstance().getGatewayContext().getResources().getIdentifier(stringKey, "string", GatewayCommander.getInstance().getGatewayContext().getPackageName());
    }

    public static int getStringResId(String stringKey) {
        return getStringId(stringKey);
    }

    public static int getDrawableId(String drawableKey) {
        return GatewayCommander.getInstance().getGatewayContext().getResources().getIdentifier(drawableKey, "drawable", GatewayCommander.getInstance().getGatewayContext().getPackageName());
    }

    /**
     * Reads mContext, so init must have run on this instance first.
     */
    public String getString2(int stringKey) {
        return this.mContext.getResources().getString(stringKey);
    }

    public String getString(int stringKey) {
        return getString2(stringKey);
    }

    public void init(Context context) {
        mContext = context.getApplicationContext();
    }

    public static ResourceUtil sInstance;

    /**
     * Creates the instance on the first call without setting its context; init supplies the
     * context.
     */
    public static ResourceUtil getInstance() {


        if (sInstance == null) {
            sInstance = new ResourceUtil();
        }
        return sInstance;
    }

    /**
     * Every element must be an AdapterDev, since both sides are cast. Order is by getGetwayName
     * ignoring case, then by the pinyin of the name.
     */
    public void sortDevices(List<IDevice> selected) {
        Collections.sort(selected, new Comparator<IDevice>() {

            @Override
            public int compare(IDevice lhs, IDevice rhs) {
                int compareTo = compareNullable1(((AdapterDev) lhs).getGetwayName(), ((AdapterDev) rhs).getGetwayName());
                if (compareTo == 0) {
                    compareTo = compareNullable1(PinyinUtils.toPinyin(((AdapterDev) lhs).getName()), PinyinUtils.toPinyin(((AdapterDev) rhs).getName()));
                }
                return compareTo;
            }
        });
    }

    public int compareNullable(String lhd, String rhd) {
        return compareNullable1(lhd, rhd);
    }

    /**
     * Nulls sort first: (null, a) gives -1, (a, null) gives 1 and two nulls give 0; otherwise the
     * comparison ignores case.
     */
    public int compareNullable1(String lhd, String rhd) {
        int compareTo;
        if (lhd == null && rhd == null) {
            compareTo = 0;
        } else if (lhd == null) {
            compareTo = -1;
        } else if (rhd == null) {
            compareTo = 1;
        } else {
            compareTo = lhd.compareToIgnoreCase(rhd);
        }
        return compareTo;
    }
}
