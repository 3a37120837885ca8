package com.zenrevo.welcome.cctv.bean;

import android.os.Parcelable;

/**
 * A recorded video shown in the history lists: local files, SDK records and remote records.
 * Lists of them travel between screens as parcelables.
 */
public interface IVideoHistory extends Parcelable {
    String getDisplayname();
}
