/*
 * Result wrapper that holds the response carrying a timer-program bean in its public result field.
 */
package com.zenrevo.welcome.xmpp.result;

import com.zenrevo.welcome.sdk.bean.TimerProgramBean;
import com.zenrevo.welcome.xmpp.resp.BaseIQResponse;

public class TimerProgramResult {
    public BaseIQResponse<TimerProgramBean> result;

    public TimerProgramResult(BaseIQResponse<TimerProgramBean> baseIQResponse) {
        this.result = baseIQResponse;
    }
}
