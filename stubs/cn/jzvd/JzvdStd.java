// Stand-in for the non-served video player library JiaoZiVideoPlayer (cn.jzvd): the standard
// player view; all its behaviour is Jzvd's.
package cn.jzvd;

import android.content.Context;
import android.util.AttributeSet;

public class JzvdStd extends Jzvd {
    public JzvdStd(Context context) {
        super(context);
    }

    public JzvdStd(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
