/*
 * Receives results of reading or setting values and names, with separate error callbacks for
 * settings and for names.
 */
package com.zenrevo.welcome.callback;

public interface SettingsListener{
    void onSettingValue(int index);
    void onSettingError(String error);
    void onIntSet(int value);

    void onNameError(String error);
    void onValueSet(int value);
    void onNameSet(String name);
}
