package com.zenrevo.welcome.api;
public class CCTVSDKJni { public static CCTVSDKJni getInstance() { return null; } }
