/*
 * Shows each history attachment as an image and lets the user open it full screen or save it.
 * convert either decodes the attachment's Base64 data straight into a bitmap or builds a URL from
 * baseUrl and loads it through ImageDisplayer. Both click handlers read the bitmap back from the
 * ImageView's current drawable rather than from the item, so they only act once an image has
 * actually been set.
 */
package com.zenrevo.welcome.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;

import com.zenrevo.welcome.R;
import com.zenrevo.welcome.activity.BitmapActivity;
import com.zenrevo.welcome.util.ToastUtils;
import com.zenrevo.welcome.sdk.bean.DesApHistoryEntity;
import com.zenrevo.welcome.util2.BitmapSaver;
import com.zenrevo.welcome.util2.DialogHelper;
import com.zenrevo.welcome.util2.ImageDisplayer;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AttachmentAdapter extends BaseQuickAdapter<DesApHistoryEntity.AttachmentBean, BaseViewHolder> {

    private Context context;
    /**
     * Prefix joined in front of each attachment's relative url when the item carries no Base64
     * data.
     */
    private String baseUrl;

    public AttachmentAdapter(Context context, List<DesApHistoryEntity.AttachmentBean> data, String baseUrl) {
        super(R.layout.item_history_attachment, data);
        this.context = context;
        this.baseUrl = baseUrl;
    }

    @Override
    protected void convert(BaseViewHolder helper, DesApHistoryEntity.AttachmentBean item) {
        ImageView imageView = (ImageView) helper.getView(R.id.iv);
        // Inline Base64 data takes priority over the url; a decode failure or bad image data falls
        // back to the logo drawable instead of leaving the view empty.
        if (!TextUtils.isEmpty(item.getBase64())) {
            try {
                byte[] bytes = Base64.decode(item.getBase64(), Base64.DEFAULT);
                imageView.setImageBitmap(BitmapFactory.decodeByteArray(bytes, 0, bytes.length));
            } catch (Exception e) {
                e.printStackTrace();
                imageView.setImageResource(R.drawable.logo);
            }
        } else {
            String url = baseUrl + File.separator + item.getUrl();
            if (!baseUrl.contains("https://")) {
                url = "https://" + url + "?t=1";
            }
            ImageDisplayer.getInstance().display(url, imageView);
        }
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no drawable yet, such as while a remote image is still loading, the tap is
                // ignored.
                if (imageView.getDrawable() == null) return;
                Bitmap bitmap = null;
                try {
                    // The cast throws if the drawable is not a BitmapDrawable; the exception is
                    // caught, bitmap stays null and the tap does nothing.
                    bitmap = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (bitmap == null) return;
                List<Bitmap> list = new ArrayList<>();
                list.add(bitmap);
                // The bitmap reaches BitmapActivity through its static sharedBitmaps list rather
                // than the intent, and position 0 selects the only entry in that list.
                BitmapActivity.sharedBitmaps = list;
                Intent intent = new Intent(context, BitmapActivity.class);
                Bundle b = new Bundle();
                b.putInt("position", 0);
                intent.putExtras(b);
                context.startActivity(intent);
            }
        });
        // Uses the same drawable checks as the tap handler; returning false when there is no
        // bitmap leaves the long press unconsumed.
        imageView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (imageView.getDrawable() == null) return false;
                Bitmap bitmap = null;
                try {
                    bitmap = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (bitmap == null) return false;
                showSaveDialog(bitmap);
                // Returns true after opening the dialog, so the long press is reported as
                // consumed.
                return true;
            }
        });
    }

    /**
     * The save runs only when the user confirms the dialog.
     */
    private void showSaveDialog(final Bitmap bitmap) {
        DialogHelper.showAlertWithButtons(context, R.string.save_pic, R.string.save_pic_content, R.string.ok,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // The file name is the current time in milliseconds plus ".png"; an empty
                        // returned path is treated as a failed save.
                        String path = BitmapSaver.saveToGallery(context, bitmap, System.currentTimeMillis() + ".png");
                        if (!TextUtils.isEmpty(path)) {
                            ToastUtils.showToast(path);
                        } else {
                            ToastUtils.showToast(R.string.save_pic_fail);
                        }
                    }
                });
    }
}
