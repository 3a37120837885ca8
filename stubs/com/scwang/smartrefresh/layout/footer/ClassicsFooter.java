// Stand-in for the non-served library SmartRefreshLayout 1.x (com.scwang.smartrefresh): the classic text
// footer. The labels are static and set by the app (MyApp): D pulling, E release, F loading,
// G refreshing, H finished, I failed, J no more data. t(size) sets the text size in dp.
package com.scwang.smartrefresh.layout.footer;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.api.f_2;
import com.scwang.smartrefresh.layout.api.j;
import com.scwang.smartrefresh.layout.b.b_2;
import com.scwang.smartrefresh.layout.constant.RefreshState;

public class ClassicsFooter extends TextView implements f_2 {
    public static String D = "Pull up to load more";
    public static String E = "Release to load more";
    public static String F = "Loading...";
    public static String G = "Refreshing...";
    public static String H = "Load finished";
    public static String I = "Load failed";
    public static String J = "No more data";

    public ClassicsFooter(Context context) {
        this(context, null);
    }

    public ClassicsFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        setPadding(pad, pad, pad, pad);
        setText(D);
    }

    public ClassicsFooter t(float sizeDp) {
        setTextSize(TypedValue.COMPLEX_UNIT_DIP, sizeDp);
        return this;
    }

    /**
     * Shown once the layout has no more data: J stays until a refresh starts.
     */
    @Override
    public boolean setNoMoreData(boolean noMoreData) {
        setText(noMoreData ? J : D);
        return true;
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void onStateChanged(j refreshLayout, b_2 oldState, b_2 newState) {
        if (newState == RefreshState.PullUpToLoad) {
            setText(D);
        } else if (newState == RefreshState.ReleaseToLoad) {
            setText(E);
        } else if (newState == RefreshState.Loading) {
            setText(F);
        } else if (newState == RefreshState.LoadFinish) {
            setText(H);
        }
    }
}
