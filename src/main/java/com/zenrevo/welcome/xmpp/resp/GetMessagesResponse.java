/*
 * Wraps one MessagesBean that carries a page of history entries with its paging numbers; callers
 * reach the entries through getMessages().getLists(), and either step may give null when nothing
 * was set.
 */
package com.zenrevo.welcome.xmpp.resp;

import com.zenrevo.welcome.sdk.bean.DesApHistoryEntity;

import java.util.List;

/**
 * data of the getMessages reply: one page of history messages and the SmartAP address.
 */
public class GetMessagesResponse {

    private MessagesBean messages;

    public MessagesBean getMessages() {
        return messages;
    }

    public void setMessages(MessagesBean messages) {
        this.messages = messages;
    }

    public static class MessagesBean {

        /**
         * page, pagesize and total are primitive ints, so any of them that was never set reads as
         * 0 rather than null.
         */
        private int page;
        private int pagesize;
        private int total;
        private String current_ip;
        /**
         * The entries of this page; null when unset, and stored and returned without copying.
         */
        private List<DesApHistoryEntity> lists;

        public int getPage() {
            return page;
        }

        public void setPage(int page) {
            this.page = page;
        }

        public int getPagesize() {
            return pagesize;
        }

        public void setPagesize(int pagesize) {
            this.pagesize = pagesize;
        }

        public int getTotal() {
            return total;
        }

        public void setTotal(int total) {
            this.total = total;
        }

        public String getCurrent_ip() {
            return current_ip;
        }

        public void setCurrent_ip(String current_ip) {
            this.current_ip = current_ip;
        }

        public List<DesApHistoryEntity> getLists() {
            return lists;
        }

        public void setLists(List<DesApHistoryEntity> lists) {
            this.lists = lists;
        }
    }
}
