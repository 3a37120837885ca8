/*
 * A mutable holder for a key's id, name and value, all set by the constructor. The fields are
 * public, so they can also be read or written directly, bypassing the setters.
 */
package com.zenrevo.welcome.request;

public class KeyInfo {
	public String keyId;
	public String keyName;

	public String keyValue;

	public KeyInfo(String keyId, String keyName, String keyValue) {
		super();
		this.keyId = keyId;
		this.keyName = keyName;
		this.keyValue = keyValue;
	}

	public String getKeyId() {
		return keyId;
	}

	public void setKeyId(String keyId) {
		this.keyId = keyId;
	}

	public void setKeyName(String keyName) {
		this.keyName = keyName;
	}

	public void setKeyValue(String keyValue) {
		this.keyValue = keyValue;
	}

}
