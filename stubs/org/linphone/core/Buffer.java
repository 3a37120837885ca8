/* Stand-in for the SIP stack's Buffer (liblinphone, not served): bytes of a file transfer. */
package org.linphone.core;

public class Buffer {
    private final byte[] content;

    public Buffer(byte[] content) {
        this.content = content;
    }

    public byte[] getContent() {
        return content;
    }
}
