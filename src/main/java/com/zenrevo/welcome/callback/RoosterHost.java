package com.zenrevo.welcome.callback;

import android.content.SharedPreferences;

import com.zenrevo.welcome.xmpp.RoosterConnectionService;

/**
 * Adds the preferences, the Rooster service API and errors as a String to the handler callbacks.
 */
public interface RoosterHost extends HandlerCallback{
    void onMessageError(String err);
    SharedPreferences getPreferences();
    RoosterConnectionService.RoosterServiceApi getConnection();
}
