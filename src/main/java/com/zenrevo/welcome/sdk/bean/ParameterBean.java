/*
 * Describes one configurable parameter read from JSON with Gson. It holds identifiers, a current
 * value and its type, access and visibility flags, and a nested ValuedefBean with a check function
 * name, a default value and length bounds. With Gson's default naming, the private fields are
 * filled directly by name, so field names must match the JSON keys. The getters and setters only
 * pass values through, and nothing here checks the value against the bounds or the type.
 */
package com.zenrevo.welcome.sdk.bean;

import com.google.gson.annotations.SerializedName;

public class ParameterBean {

    private String accessLevel;
    private String dpt;
    private int i;
    private String matchCode;
    private String nameId;
    private int parameterId;
    private String value;
    /**
     * Null when the JSON has no matching object. Callers reading its bounds need to check for that
     * first.
     */
    private ValuedefBean valuedef;
    private String valuetype;
    /**
     * Like the other booleans, this stays false when the JSON key is missing, so an absent flag
     * and an explicit false cannot be told apart.
     */
    private boolean visible;
    private boolean wizardOnly;
    private boolean writable;


    public String getAccessLevel() {
        return accessLevel;
    }

    public String getDpt() {
        return dpt;
    }

    public int getI() {
        return i;
    }

    public String getMatchCode() {
        return matchCode;
    }

    public String getNameId() {
        return nameId;
    }

    public int getParameterId() {
        return parameterId;
    }

    public String getValue() {
        return value;
    }

    public ValuedefBean getValuedef() {
        return valuedef;
    }

    public String getValuetype() {
        return valuetype;
    }

    public boolean isVisible() {
        return visible;
    }

    public boolean isWizardOnly() {
        return wizardOnly;
    }

    public boolean isWritable() {
        return writable;
    }

    public void setAccessLevel(String accessLevel) {
        this.accessLevel = accessLevel;
    }

    public void setDpt(String dpt) {
        this.dpt = dpt;
    }

    public void setI(int i) {
        this.i = i;
    }

    public void setMatchCode(String matchCode) {
        this.matchCode = matchCode;
    }

    public void setNameId(String nameId) {
        this.nameId = nameId;
    }

    public void setParameterId(int parameterId) {
        this.parameterId = parameterId;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setValuedef(ValuedefBean valuedef) {
        this.valuedef = valuedef;
    }

    public void setValuetype(String valuetype) {
        this.valuetype = valuetype;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setWizardOnly(boolean wizardOnly) {
        this.wizardOnly = wizardOnly;
    }

    public void setWritable(boolean writable) {
        this.writable = writable;
    }

    @Override
    public String toString() {
        // ValuedefBean has no toString of its own, so the nested object appears here as its class
        // name and hash code rather than its contents.
        return "ParameterBean{" +
                "accessLevel='" + accessLevel + '\'' +
                ", dpt='" + dpt + '\'' +
                ", i=" + i +
                ", matchCode='" + matchCode + '\'' +
                ", nameId='" + nameId + '\'' +
                ", parameterId=" + parameterId +
                ", value='" + value + '\'' +
                ", valuedef=" + valuedef +
                ", valuetype='" + valuetype + '\'' +
                ", visible=" + visible +
                ", wizardOnly=" + wizardOnly +
                ", writable=" + writable +
                '}';
    }

    public static class ValuedefBean {

        private String checkfun;
        /**
         * default is a Java keyword and cannot be a field name, so this annotation maps the JSON
         * key "default" onto defaultX.
         */
        @SerializedName("default")
        private String defaultX;
        /**
         * Both bounds are ints that stay 0 when the JSON leaves them out, so a missing bound looks
         * the same as an explicit 0.
         */
        private int maxLength;
        private int minLength;

        public String getCheckfun() {
            return checkfun;
        }

        public String getDefaultX() {
            return defaultX;
        }

        public int getMaxLength() {
            return maxLength;
        }

        public int getMinLength() {
            return minLength;
        }

        public void setCheckfun(String checkfun) {
            this.checkfun = checkfun;
        }

        public void setDefaultX(String defaultX) {
            this.defaultX = defaultX;
        }

        public void setMaxLength(int maxLength) {
            this.maxLength = maxLength;
        }

        public void setMinLength(int minLength) {
            this.minLength = minLength;
        }
    }
}
