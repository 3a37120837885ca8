/*
 * Result wrapper that pairs a CCTV response carrying a DataBean payload with a boolean flag
 * supplied by the caller.
 */
package com.zenrevo.welcome.xmpp.result;

import com.zenrevo.welcome.cctv.bean.DataBean;
import com.zenrevo.welcome.xmpp.resp.CCTVBaseIQResponse;

public class DataResult {
    public CCTVBaseIQResponse<DataBean> result;
    public boolean flag;

    public DataResult(CCTVBaseIQResponse<DataBean> response,String label,boolean flag) {
        this.result = response;
        this.flag = flag;
    }
}
