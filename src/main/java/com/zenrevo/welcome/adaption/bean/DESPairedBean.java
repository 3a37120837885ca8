/*
 * Holds one paired device's jid, uuid, name and line flag, and derives shorter forms of the uuid
 * when they are read.
 */
package com.zenrevo.welcome.adaption.bean;

public class DESPairedBean {
    private String jid;
    private String uuid;
    private String name;
    private boolean isLine;

    public DESPairedBean(String jid, String uuid, String name, boolean isLine) {
        this.jid = jid;
        this.uuid = uuid;
        this.name = name;
        this.isLine = isLine;
    }

    public String getJid() {
        return jid;
    }

    public String getName() {
        return name;
    }

    /**
     * Returns the part after the last hyphen, e.g. "12-34-ab" gives "ab"; a uuid with no hyphen
     * comes back whole, and one made only of hyphens splits to nothing and is returned unchanged.
     */
    public String getShortUUid() {
        String[] split = uuid.split("-");
        if (split.length > 0) {
            return split[split.length - 1];
        } else {
            return uuid;
        }
    }

    public String getUuid() {
        // Keeps only the text before the first "@" and stores it back in the field, so "abc@host"
        // becomes "abc" for this read and every later one, including getShortUUid.
        if (uuid.contains("@")) {
            String[] split1 = uuid.split("@");
            uuid = split1[0];
        }
        return uuid;
    }

    public boolean isLine() {
        return isLine;
    }

    public void setJid(String jid) {
        this.jid = jid;
    }

    public void setLine(boolean line) {
        isLine = line;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }
}
