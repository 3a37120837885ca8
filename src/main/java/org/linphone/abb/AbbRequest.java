package org.linphone.abb;

import com.zenrevo.welcome.util.LogUtil;

/**
 * JNI portal request
 */
public class AbbRequest {
    /**
     * Native request handle. Finalization is done by native code.
     */
    final long ptr;

    /**
     * Package-private, so instances come from the native factory methods.
     */
    AbbRequest(long ptr) {
        this.ptr = ptr;
        LogUtil.logDebug(getClass().getSimpleName(), "Created with " + ptr);
    }

    @Override
    protected native void finalize() throws Throwable;

    /**
     * Add a field with a single value
     */
    public native void addField(String name, String value);

    /**
     * Add a field with multiple values
     */
    public native void addFieldMany(String name, String[] values);

    public native void setUsername(String username);

    public native void setPassword(String password);
}
