/*
 * Turns a discovery event body into a list of gateway items. The constructor reads the raw text as
 * a JSON object whose keys are UUIDs and whose values carry "type" and "name". It keeps only
 * entries whose type is in gwClientTypes and fills the public items list. The static parse methods
 * build a payload and return that list, optionally narrowed further by a caller's own type list.
 */
package org.linphone.abb;

import com.zenrevo.welcome.util.LogUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;
import org.json.JSONTokener;

public class AbbDiscoveryPayload {

    public static String ClientType_GlobalIP_Gateway = "com.zenrevo.ispf.client.globalip.gateway";
    public static String ClientType_Welcome_Gateway = "com.zenrevo.ispf.client.welcome.gateway";
    public static String ClientType_Welcome_Panel = "com.zenrevo.ispf.client.welcome.panel";

    /**
     * Read on every isGateway call, so changing this array changes which entries the constructor
     * keeps; matching ignores case.
     */
    public static String[] gwClientTypes = {ClientType_Welcome_Gateway, ClientType_GlobalIP_Gateway, ClientType_Welcome_Panel};

    public final List<AbbGatewayItem> items = new ArrayList<>();

    public AbbDiscoveryPayload(String raw) {
        if (raw == null || raw.isEmpty()) {
            return;
        }

        try {
            // Any failure here or in the loop, such as a non-object root or a missing "type" or
            // "name", is caught below and ends parsing, and items added before the failing entry
            // are kept.
            JSONObject root = (JSONObject) new JSONTokener(raw).nextValue();
            Iterator<String> keys = root.keys();
            while (keys.hasNext()) {
                String uuid = keys.next();
                JSONObject entry = root.getJSONObject(uuid);
                String clientType = entry.getString("type");
                if (!isGateway(clientType)) continue;
                String name = entry.getString("name");
                // Every item gets "?" as its domain; the entry is not read for it.
                String domain = "?";
                items.add(new AbbGatewayItem(uuid, name, domain, clientType));
            }
        } catch (Throwable e) {
            LogUtil.logDebug("Failed parsing " + raw, e.toString());
        }
    }

    private boolean isGateway(String clientType) {
        for (String public_client_type : gwClientTypes) {
            if (public_client_type.equalsIgnoreCase(clientType)) {
                return true;
            }
        }

        return false;
    }

    public static List<AbbGatewayItem> parse(String raw) {
        return new AbbDiscoveryPayload(raw).items;
    }

    /**
     * The filter is applied on top of the gateway check, so a type absent from gwClientTypes is
     * never returned even if listed here, and an empty filter yields an empty list.
     */
    public static List<AbbGatewayItem> parse(String raw, String[] client_types_filter) {
        AbbDiscoveryPayload allPayload = new AbbDiscoveryPayload(raw);
        List<AbbGatewayItem> ret = new ArrayList<>();

        for (AbbGatewayItem agi : allPayload.items) {
            boolean f = false;

            for (String client_type : client_types_filter) {
                if (client_type.equalsIgnoreCase(agi.clienttype)) {
                    f = true;
                    break;
                }
            }

            if (f) {
                ret.add(agi);
            }
        }

        return ret;
    }
}
