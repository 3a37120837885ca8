/*
 * Shows a list of bitmaps as swipeable pages, starting at the position given in the intent extras.
 * Tapping a page closes the screen, and a long press asks to save that bitmap to the gallery. The
 * images come from the static sharedBitmaps list. initData copies that list into the pager
 * adapter, so later changes to it do not reach the pager.
 */
package com.zenrevo.welcome.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.zenrevo.welcome.R;
import com.zenrevo.welcome.activity.base.Base2Activity;
import com.zenrevo.welcome.util.LogUtil;
import com.zenrevo.welcome.util.ToastUtils;
import com.zenrevo.welcome.customview.PinchImageView;
import com.zenrevo.welcome.util2.BitmapSaver;
import com.zenrevo.welcome.util2.DialogHelper;

import java.util.ArrayList;
import java.util.List;

public class BitmapActivity extends Base2Activity {

    /**
     * The caller fills this list before starting the activity. onDestroy clears the reference
     * unless the screen is being recreated.
     */
    public static List<Bitmap> sharedBitmaps;

    /**
     * Read from the "position" extra; it stays 0 when the intent has no extras or that key is
     * missing.
     */
    private int startPosition;
    private ViewPager viewPager;
    private BitmapPagerAdapter pagerAdapter;

    @Override
    protected void preInit() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            startPosition = bundle.getInt("position");
        }
    }

    @Override
    protected void initViews() {
        viewPager = findViewById(R.id.viewpager);
    }

    @Override
    protected void initData() {
        pagerAdapter = new BitmapPagerAdapter(this);
        // A null sharedBitmaps leaves the adapter's empty list in place, so the pager shows no
        // pages.
        pagerAdapter.setBitmaps(sharedBitmaps);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(startPosition);
    }

    @Override
    protected void initListeners() {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A screen recreated for a configuration change reads the list again.
        if (!isChangingConfigurations()) {
            sharedBitmaps = null;
        }
    }

    private class BitmapPagerAdapter extends PagerAdapter {

        private Context context;
        private List<Bitmap> bitmaps;

        public BitmapPagerAdapter(Context context) {
            this.context = context;
            bitmaps = new ArrayList<>();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return bitmaps.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            // The page is inflated without a parent and then added to the container. The returned
            // view is the key that isViewFromObject compares by identity and destroyItem removes.
            View view = LayoutInflater.from(context).inflate(R.layout.vpager_bitmap_item, null);
            container.addView(view);
            final PinchImageView iv = view.findViewById(R.id.iv);
            // Each page keeps its own bitmap, so a long press saves the image shown on that page.
            final Bitmap bitmap = bitmaps.get(position);
            iv.setImageBitmap(bitmap);
            iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    LogUtil.logInfo("jdoe image click");
                    finish();
                }
            });
            iv.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    //confirm save
                    confirmSaveBitmap(bitmap);
                    return false;
                }
            });
            return view;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        /**
         * Null is ignored and the current contents are kept; otherwise the contents are replaced
         * by a copy of the given list.
         */
        public void setBitmaps(List<Bitmap> bitmaps) {
            if (bitmaps == null) {
                return;
            }
            this.bitmaps.clear();
            this.bitmaps.addAll(bitmaps);
        }
    }

    private void confirmSaveBitmap(final Bitmap bitmap) {
        DialogHelper.showAlertWithButtons(context,
                R.string.no_permission_title,
                R.string.ask_to_save_image,
                R.string.cancel,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int pos) {
                        // The file is named from the current time in milliseconds plus ".png". A
                        // null or empty returned path counts as failure; otherwise the path is
                        // shown in a toast.
                        String path = BitmapSaver.saveToGallery(context, bitmap, System.currentTimeMillis() + ".png");
                        if (!TextUtils.isEmpty(path)) {
                            ToastUtils.showToast(path);
                        } else {
                            ToastUtils.showToast(R.string.save_image_fail);
                        }
                    }
                });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_bitmap_layout;
    }
}
