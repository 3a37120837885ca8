/*
 * Serializable record of a camera's id, address, name, gateway UUID, kind and two permission
 * flags. The id is fixed at construction, and setType limits the kind to three known values.
 */
package com.zenrevo.welcome.config;

import java.io.Serializable;

public class AdapterCamera implements Serializable {

    private static final long serialVersionUID = -8428532400999260444L;
    private int id;
    private String address;
    private String name;
    private String gatewayUuid;
    private String type;
    private boolean screenshot;
    private boolean surveillance;

    public AdapterCamera(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getGatewayUuid() {
        return gatewayUuid;
    }

    public void setGatewayUuid(String gatewayUuid) {
        this.gatewayUuid = gatewayUuid;
    }

    public boolean isScreenshotAuthorized() {
        return screenshot;
    }

    public void setScreenshot(boolean screenshot) {
        this.screenshot = screenshot;
    }

    public boolean isSurveillanceAuthorized() {
        return surveillance;
    }

    public void setSurveillance(boolean surveillance) {
        this.surveillance = surveillance;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        // Only "door", "guardunit" and "apartment" are kept; any other value, such as "camera", is
        // stored as "door". A null argument throws NullPointerException, and type stays null until
        // this method is first called.
        if (type.equals("door") || type.equals("guardunit") || type.equals("apartment")) {
            this.type = type;
        }else{
            this.type="door";
        }
    }
}
