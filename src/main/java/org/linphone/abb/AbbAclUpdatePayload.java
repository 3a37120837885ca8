package org.linphone.abb;

import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Decodes the payload of an acl-update event: a JSON object with the gateway's SIP "password" and
 * its configuration "content" (Base64 of the config_<uuid>.ini text). A payload without a password
 * keeps the one already known for that gateway.
 */
public class AbbAclUpdatePayload {
    public final String password;
    public final String newcontent;

    private AbbAclUpdatePayload(String password, String newcontent) {
        this.password = password;
        this.newcontent = newcontent;
    }

    /**
     * An undecodable payload gives an empty password and content.
     */
    public static AbbAclUpdatePayload parse(String payload, String knownPassword) {
        try {
            JSONObject obj = new JSONObject(payload);
            String password = obj.optString("password", "");
            if (password.isEmpty() && knownPassword != null) {
                password = knownPassword;
            }
            String content = new String(Base64.decode(obj.getString("content"), Base64.DEFAULT), "UTF-8");
            return new AbbAclUpdatePayload(password, content);
        } catch (JSONException | IllegalArgumentException | java.io.UnsupportedEncodingException e) {
            return new AbbAclUpdatePayload("", "");
        }
    }
}
