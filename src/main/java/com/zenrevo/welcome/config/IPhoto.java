package com.zenrevo.welcome.config;

import android.os.Parcelable;

/**
 * A picture that can be passed in an Intent and shown from its uri.
 */
public interface IPhoto extends Parcelable {
    String getUri();
}
