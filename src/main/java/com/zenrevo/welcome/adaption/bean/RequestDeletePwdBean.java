package com.zenrevo.welcome.adaption.bean;

import java.util.List;

/**
 * Request of deleteInterimAuthorization: the passwords to delete under "data".
 */
public class RequestDeletePwdBean {
    private List<DeleteBean> data;

    public void setData(List<DeleteBean> data) {
        this.data = data;
    }
}
