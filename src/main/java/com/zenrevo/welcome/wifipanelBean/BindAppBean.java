/*
 * Holds the clients paired with the panel, each with a uuid and friendly name; nothing here sets
 * the fields, so they stay null unless filled by reflection.
 */
package com.zenrevo.welcome.wifipanelBean;

import java.util.List;

/**
 * The clients (apps) paired with the Wi-Fi panel.
 */
public class BindAppBean {
    private List<ClientsBean> clients;

    public List<ClientsBean> getClients() {
        return clients;
    }

    /**
     * One paired client; both fields have only getters.
     */
    public static class ClientsBean {
        private String uuid;
        private String friendlyName;

        public String getUuid() {
            return uuid;
        }

        public String getFriendlyName() {
            return friendlyName;
        }
    }
}
