/*
 * Immutable record of one discovered gateway, holding its UUID, name, domain and client type.
 */
package org.linphone.abb;

/**
 * An item of gateway list from discovery event
 */
public final class AbbGatewayItem {
    public final String uuid;
    public final String name;
    public final String domain;
    public final String clienttype;

    /**
     * Sets clienttype to an empty string, so items made here never match a non-empty type in the
     * filtered AbbDiscoveryPayload.parse.
     */
    public AbbGatewayItem(String uuid, String name, String domain) {
        this.uuid = uuid;
        this.name = name;
        this.domain = domain;
        this.clienttype = "";
    }

    public AbbGatewayItem(String uuid, String name, String domain, String clienttype) {
        this.uuid = uuid;
        this.name = name;
        this.domain = domain;
        this.clienttype = clienttype;
    }

    @Override
    public String toString() {
        return "uuid = " + uuid + "name =  " + name + "domain =  " + domain + " clientType = " + clienttype;
    }
}
