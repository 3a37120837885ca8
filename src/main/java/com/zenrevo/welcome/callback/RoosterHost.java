package com.zenrevo.welcome.callback;

import android.content.SharedPreferences;

import com.zenrevo.welcome.xmpp.RoosterConnectionService;

/**
 * Adds the preferences and the Rooster service API to the handler callbacks.
 */
public interface RoosterHost extends HandlerCallback{
    SharedPreferences getPreferences();
    RoosterConnectionService.RoosterServiceApi getRoosterService();
}
