package com.zenrevo.welcome.model;

import android.net.NetworkInfo;

//Store mNetworkInfo as an attribute of class NetworkInfoHolder
public class NetworkInfoHolder {
    public NetworkInfo networkInfo;

    public NetworkInfoHolder(NetworkInfo mNetworkInfo) {
        this.networkInfo = mNetworkInfo;
    }

}
