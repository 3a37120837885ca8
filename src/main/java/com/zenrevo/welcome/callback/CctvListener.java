/*
 * Combines status, record, alarm and settings callbacks so that one object can receive all CCTV
 * events.
 */
package com.zenrevo.welcome.callback;

public interface CctvListener extends StatusListener,RecordListener ,AlarmListener,SettingsListener{

}
