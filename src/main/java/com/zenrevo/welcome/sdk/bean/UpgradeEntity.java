/*
 * Holds one gateway uuid string, set through the constructor or setter; the no-argument
 * constructor leaves it null.
 */
package com.zenrevo.welcome.sdk.bean;

public class UpgradeEntity {

    private String gatewayuuid;

    public UpgradeEntity(String gatewayuuid) {
        this.gatewayuuid = gatewayuuid;
    }

    public String getGatewayuuid() {
        return gatewayuuid;
    }

    public void setGatewayuuid(String gatewayuuid) {
        this.gatewayuuid = gatewayuuid;
    }

    public UpgradeEntity() {
    }
}
