/*
 * Shows a swipeable full-screen gallery of photos passed in the launching intent, opened at a
 * given index. preInit reads the "image" list and "position" extras, and initViews finds the
 * ViewPager; initData needs both of these before it fills a PhotoAdapter and moves to the index.
 * Each page loads its image by URI. A tap closes the screen, and a long press offers to copy the
 * image into the app's external folder and register the copy with the gallery.
 */
package com.zenrevo.welcome.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.zenrevo.welcome.R;
import com.zenrevo.welcome.activity.base.Base2Activity;
import com.zenrevo.welcome.util.FileUtils2;
import com.zenrevo.welcome.util.LogUtil;
import com.zenrevo.welcome.util.Logger;
import com.zenrevo.welcome.util.ToastUtils;
import com.zenrevo.welcome.config.IPhoto;
import com.zenrevo.welcome.customview.PinchImageView;
import com.zenrevo.welcome.util2.DialogHelper;
import com.zenrevo.welcome.util2.ImageDisplayer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PhotoHistoryDetailActivity extends Base2Activity {

    private List<IPhoto> photos;
    private ViewPager viewPager;
    private PhotoAdapter adapter;
    private int position;

    @Override
    protected void preInit() {
        // Without extras, photos stays null and position stays 0, so the adapter receives nothing
        // and the pager is empty.
        Bundle args = getIntent().getExtras();
        if (args != null) {
            photos = args.getParcelableArrayList("image");
            // getInt yields 0 when the key is absent, so the first photo is shown by default.
            position = args.getInt("position");
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_gw_photo_history_detail;
    }

    @Override
    protected void initViews() {
        viewPager = (ViewPager) findViewById(R.id.viewPager);
    }

    @Override
    protected void initData() {
        adapter = new PhotoAdapter(PhotoHistoryDetailActivity.this);
        adapter.setData(photos);
        viewPager.setAdapter(adapter);
        // Called after setAdapter so the pager already knows its page count when it moves to the
        // requested index.
        viewPager.setCurrentItem(position);
    }

    @Override
    protected void initListeners() {

    }

    /**
     * The page object returned for each position is the inflated view itself. That is why
     * isViewFromObject is an identity check and destroyItem can remove the object directly as a
     * view.
     */
    private class PhotoAdapter extends PagerAdapter {
        Context context;
        List<IPhoto> photos;

        public PhotoAdapter(Context context) {
            this.context = context;
            photos = new ArrayList<>();
        }

        @Override
        public int getCount() {
            return photos.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            // Inflated without a parent and then added by hand, because the pager expects
            // instantiateItem to attach the page to the container itself.
            View layout = LayoutInflater.from(context).inflate(R.layout.item_gw_big_picture, null);
            container.addView(layout);
            PinchImageView photoView = layout.findViewById(R.id.big_picture);
            IPhoto photo = photos.get(position);
            ImageDisplayer.getInstance().displayPath(photo.getUri(), photoView);
            photoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LogUtil.logInfo("cqz image click");
                    // A single tap on the image closes the detail screen and returns to the
                    // previous one.
                    finish();
                }
            });
            photoView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // The copy runs only when the dialog's confirm button is pressed. Returning
                    // true consumes the long press, so no click, and therefore no finish, follows
                    // it.
                    DialogHelper.showAlertWithButtons(context, R.string.save_picture_title, R.string.save_picture_ask, R.string.FileTransferLogViewOK, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            File appFolder = FileUtils2.getExternalWelcomeDir(context);
                            if (appFolder == null) {
                                Logger.log(TAG, "appFolder is null");
                                ToastUtils.showToast(R.string.fail_to_save_picture);
                                return;
                            }
                            Logger.log(TAG, "copy from " + photo.getUri() + " to:" + appFolder.getAbsolutePath());
                            // An empty result from copyFile is treated as failure and leads to the
                            // failure toast. Otherwise the result is the path of the new copy.
                            String dstPath = FileUtils2.copyFile(photo.getUri(), appFolder.getAbsolutePath());
                            if (TextUtils.isEmpty(dstPath)) {
                                ToastUtils.showToast(R.string.fail_to_save_picture);
                            } else {
                                // On success the copy is registered with the gallery and its full
                                // path is shown as the toast text.
                                FileUtils2.addImageToGallery(context, dstPath);
                                ToastUtils.showToast(dstPath);
                            }
                        }
                    });
                    return true;
                }
            });
            return layout;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }

        /**
         * Copies the items into the adapter's own list, so later adds or removals on the caller's
         * list don't change the pages. Null input leaves the current contents untouched.
         */
        public void setData(List<? extends IPhoto> datas) {
            if (datas == null) {
                return;
            }

            photos.clear();
            photos.addAll(datas);
        }
    }

}
