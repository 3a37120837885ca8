// Stand-in for the non-served library SmartRefreshLayout 1.x (com.scwang.smartrefresh): the classic text
// header. The labels are static and set by the app (MyApp); the header shows the one that fits the
// layout's state: J pulling, M release, K refreshing, N finished, O failed, L loading, P last update.
package com.scwang.smartrefresh.layout.header;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.api.g_2;
import com.scwang.smartrefresh.layout.api.j;
import com.scwang.smartrefresh.layout.b.b_2;
import com.scwang.smartrefresh.layout.constant.RefreshState;

public class ClassicsHeader extends TextView implements g_2 {
    public static String J = "Pull down to refresh";
    public static String K = "Refreshing...";
    public static String L = "Loading...";
    public static String M = "Release to refresh";
    public static String N = "Refresh finished";
    public static String O = "Refresh failed";
    public static String P = "Last update";

    public ClassicsHeader(Context context) {
        this(context, null);
    }

    public ClassicsHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        setPadding(pad, pad, pad, pad);
        setText(J);
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void onStateChanged(j refreshLayout, b_2 oldState, b_2 newState) {
        if (newState == RefreshState.PullDownToRefresh) {
            setText(J);
        } else if (newState == RefreshState.ReleaseToRefresh) {
            setText(M);
        } else if (newState == RefreshState.Refreshing) {
            setText(K);
        } else if (newState == RefreshState.RefreshFinish) {
            setText(N);
        }
    }
}
