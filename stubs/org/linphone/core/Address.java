/*
 * Stand-in for the SIP stack's Address (liblinphone, not served): parses
 * ["Display Name"] <sip:user@domain[:port][;params]> and gives its parts back.
 */
package org.linphone.core;

public class Address {
    private String displayName;
    private String scheme = "sip";
    private String username;
    private String domain;
    private int port;
    private String params = "";

    Address(String text) {
        String s = text.trim();
        int lt = s.indexOf('<');
        if (lt >= 0) {
            String name = s.substring(0, lt).trim();
            if (name.startsWith("\"") && name.endsWith("\"") && name.length() >= 2) {
                name = name.substring(1, name.length() - 1);
            }
            displayName = name.isEmpty() ? null : name;
            int gt = s.indexOf('>', lt);
            s = s.substring(lt + 1, gt < 0 ? s.length() : gt);
        }
        int colon = s.indexOf(':');
        if (colon > 0 && (s.startsWith("sip:") || s.startsWith("sips:"))) {
            scheme = s.substring(0, colon);
            s = s.substring(colon + 1);
        }
        int semi = s.indexOf(';');
        if (semi >= 0) {
            params = s.substring(semi);
            s = s.substring(0, semi);
        }
        int at = s.lastIndexOf('@');
        if (at >= 0) {
            username = s.substring(0, at);
            s = s.substring(at + 1);
        }
        int pc = s.lastIndexOf(':');
        if (pc > 0 && s.indexOf(']') < pc) {
            try {
                port = Integer.parseInt(s.substring(pc + 1));
                s = s.substring(0, pc);
            } catch (NumberFormatException e) {
                port = 0;
            }
        }
        domain = s;
        if (domain.isEmpty()) throw new IllegalArgumentException("no domain in " + text);
    }

    public String getUsername() {
        return username;
    }

    public String getDomain() {
        return domain;
    }

    public int getPort() {
        return port;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String asStringUriOnly() {
        StringBuilder sb = new StringBuilder(scheme).append(':');
        if (username != null) sb.append(username).append('@');
        sb.append(domain);
        if (port > 0) sb.append(':').append(port);
        return sb.append(params).toString();
    }

    public String asString() {
        if (displayName == null) return asStringUriOnly();
        return "\"" + displayName + "\" <" + asStringUriOnly() + ">";
    }

    @Override
    public String toString() {
        return asString();
    }
}
