/*
 * Builds and shows a full-screen popup listing the resolutions supplied by a ResolutionListener,
 * then hands the chosen row index back to that listener. The list is read once, when the popup
 * opens. Picking a row calls selectResolution and then closes the popup, while a tap on the
 * popup's root view closes it without a choice. The PopupWindow is returned so the caller can
 * dismiss it later.
 */
package com.zenrevo.welcome.dialog;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.zenrevo.welcome.R;
import com.zenrevo.welcome.adapter.ResolutionAdapter;
import com.zenrevo.welcome.adapter.base.BaseListAdapter;
import com.zenrevo.welcome.application.MyApp;
import com.zenrevo.welcome.cctv.bean.IResolution;
import com.zenrevo.welcome.util.Logger;
import com.zenrevo.welcome.util.ScreenUtil;
import com.zenrevo.welcome.fragment.video.ResolutionListener;

import java.util.List;

public class ResolutionPopup {

    public static PopupWindow showResolutionPopup(Context context, View anchor, final ResolutionListener listener) {

        // The listener must return a non-null list, since toString is called on it next.
        List<IResolution> resolutionList = listener.getResolutions();
        Logger.log("ResolutionDialog", "resolutionList = " + resolutionList.toString());

        View view = LayoutInflater.from(context).inflate(R.layout.popup_resolution, null);

        ListView lv_resolution = (ListView) view.findViewById(R.id.lv_resolution);
        BaseListAdapter<IResolution> adapter = new ResolutionAdapter(MyApp.appContext);

        adapter.replaceItems(resolutionList);
        lv_resolution.setAdapter(adapter);

        int sWidth = ScreenUtil.getScreenWidth(context);
        int sHeight = ScreenUtil.getScreenHeight(context);

        final PopupWindow popupWindow = new PopupWindow(view, sWidth, sHeight);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        // An empty background drawable is set because PopupWindow needs a background for outside
        // touches to dismiss it on older Android versions.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.showAtLocation(anchor, Gravity.CENTER, 0, 0);

        lv_resolution.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position is the row index in the adapter, which was filled in the order of
                // resolutionList.
                listener.selectResolution(position);
                popupWindow.dismiss();
            }
        });

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });

        return popupWindow;
    }
}
