package com.zenrevo.welcome.api;
public class OpenSSLJni { }
