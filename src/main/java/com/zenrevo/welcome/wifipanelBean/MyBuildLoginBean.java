package com.zenrevo.welcome.wifipanelBean;

/**
 * The Wi-Fi panel's answer to loginPortal. The callers only take note that it arrived.
 */
public class MyBuildLoginBean {
}
