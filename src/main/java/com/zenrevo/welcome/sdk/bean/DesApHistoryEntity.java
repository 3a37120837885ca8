/*
 * Holds one history message record together with its sender description and attachments. It also
 * plugs into an adapter library as an expandable, multi-type list row whose children are
 * IDesAPChild items. The 15-argument constructor fills only the message fields. senderdescription,
 * attachment, displayName, sn, wipapName and wipapHostAddress stay null until their setters run,
 * and the no-argument constructor leaves every field at its default. Both adapter callbacks return
 * the constant 1 for every instance, so all entries report the same item type and level whatever
 * their contents.
 */
package com.zenrevo.welcome.sdk.bean;

import com.common.library.adapter.base.entity.AbstractExpandableItem;
import com.common.library.adapter.base.entity.MultiItemEntity;

import java.util.List;

/**
 * The generic argument fixes the child type this row can hold; children are kept in state
 * inherited from AbstractExpandableItem, not in any field declared here.
 */
public class DesApHistoryEntity  extends AbstractExpandableItem<IDesAPChild> implements MultiItemEntity {

    private Long id;
    private String content;
    private String contenttype;
    /**
     * Plain int, unlike the boxed id, so this and updatetime default to 0 when the no-argument
     * constructor is used.
     */
    private int createtime;
    private int folderid;
    /**
     * Not taken by either constructor; only setSenderdescription fills it.
     */
    private SenderdescriptionBean senderdescription;
    private int msgcatagory;
    private int msgdirectory;
    private String msgid;
    private int msgstatus;
    private int msgtype;
    private String sender;
    private String subject;
    private int uid;
    private int updatetime;
    private String wipapSerialNumber;
    /**
     * Stored and returned by reference, so a list passed to setAttachment stays shared with the
     * caller.
     */
    private List<AttachmentBean> attachment;
    private String displayName;                 //wipap友好名称
    private String sn;
    private String wipapName;
    private String wipapHostAddress;

    /**
     * Parameters follow the field order but skip senderdescription. Several neighbours share a
     * type, so swapping two int or two String arguments silently fills the wrong fields.
     */
    public DesApHistoryEntity(Long id, String content, String contenttype, int createtime, int folderid, int msgcatagory, int msgdirectory, String msgid, int msgstatus, int msgtype, String sender, String subject, int uid, int updatetime, String wipapSerialNumber) {
        this.id = id;
        this.content = content;
        this.contenttype = contenttype;
        this.createtime = createtime;
        this.folderid = folderid;
        this.msgcatagory = msgcatagory;
        this.msgdirectory = msgdirectory;
        this.msgid = msgid;
        this.msgstatus = msgstatus;
        this.msgtype = msgtype;
        this.sender = sender;
        this.subject = subject;
        this.uid = uid;
        this.updatetime = updatetime;
        this.wipapSerialNumber = wipapSerialNumber;
    }

    public List<AttachmentBean> getAttachment() {
        return attachment;
    }

    public String getContent() {
        return content;
    }

    public String getContenttype() {
        return contenttype;
    }

    public int getCreatetime() {
        return createtime;
    }

    public String getDisplayName() {
        return displayName;
    }

    public int getFolderid() {
        return folderid;
    }

    public Long getId() {
        return id;
    }

    public int getMsgcatagory() {
        return msgcatagory;
    }

    public int getMsgdirectory() {
        return msgdirectory;
    }

    public String getMsgid() {
        return msgid;
    }

    public int getMsgstatus() {
        return msgstatus;
    }

    public int getMsgtype() {
        return msgtype;
    }

    public String getSender() {
        return sender;
    }

    public SenderdescriptionBean getSenderdescription() {
        return senderdescription;
    }

    public String getSn() {
        return sn;
    }

    public String getSubject() {
        return subject;
    }

    public int getUid() {
        return uid;
    }

    public int getUpdatetime() {
        return updatetime;
    }

    public String getWipapHostAddress() {
        return wipapHostAddress;
    }

    public String getWipapName() {
        return wipapName;
    }

    public String getWipapSerialNumber() {
        return wipapSerialNumber;
    }

    public void setAttachment(List<AttachmentBean> attachment) {
        this.attachment = attachment;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setContenttype(String contenttype) {
        this.contenttype = contenttype;
    }

    public void setCreatetime(int createtime) {
        this.createtime = createtime;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setFolderid(int folderid) {
        this.folderid = folderid;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setMsgcatagory(int msgcatagory) {
        this.msgcatagory = msgcatagory;
    }

    public void setMsgdirectory(int msgdirectory) {
        this.msgdirectory = msgdirectory;
    }

    public void setMsgid(String msgid) {
        this.msgid = msgid;
    }

    public void setMsgstatus(int msgstatus) {
        this.msgstatus = msgstatus;
    }

    public void setMsgtype(int msgtype) {
        this.msgtype = msgtype;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    public void setSenderdescription(SenderdescriptionBean senderdescription) {
        this.senderdescription = senderdescription;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public void setUpdatetime(int updatetime) {
        this.updatetime = updatetime;
    }

    public void setWipapHostAddress(String wipapHostAddress) {
        this.wipapHostAddress = wipapHostAddress;
    }

    public void setWipapName(String wipapName) {
        this.wipapName = wipapName;
    }

    public void setWipapSerialNumber(String wipapSerialNumber) {
        this.wipapSerialNumber = wipapSerialNumber;
    }

    public static class SenderdescriptionBean {

        private String serialNumber;
        private String type;

        public String getSerialNumber() {
            return serialNumber;
        }

        public String getType() {
            return type;
        }

        public void setSerialNumber(String serialNumber) {
            this.serialNumber = serialNumber;
        }

        public void setType(String type) {
            this.type = type;
        }
    }

    public static class AttachmentBean {

        /**
         * Both are plain strings; nothing here requires either to be set or checks what base64
         * contains.
         */
        private String base64;
        private String url;

        public String getBase64() {
            return base64;
        }

        public String getUrl() {
            return url;
        }

        public void setBase64(String base64) {
            this.base64 = base64;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }

    /**
     * Leaves every field at its default: null for objects and 0 for ints.
     */
    public DesApHistoryEntity() {
    }

    @Override
    public int getItemType() {
        // Constant for every instance, so an adapter switching on item type cannot tell history
        // entries apart by this value.
        return 1;
    }

    @Override
    public int getLevel() {
        // Also constant, so every entry reports the same level whatever its children.
        return 1;
    }
}
