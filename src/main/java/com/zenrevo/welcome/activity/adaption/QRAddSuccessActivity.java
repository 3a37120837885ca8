/*
 * Shows the outcome of creating a password or a QR code, driven by the intent extras that start
 * puts in. creatType 1 selects the password layout and any other value selects the QR layout. In
 * each layout incomeType 3 shows success and 4 shows failure. Case 5 shows the result without the
 * icon, title and bottom hint. In the QR result cases the password text is encoded into a bitmap
 * that onClick can save to the gallery and share. The saved path is kept in savedImagePath, so
 * later share or download taps reuse the existing file.
 */
package com.zenrevo.welcome.activity.adaption;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenrevo.welcome.R;
import com.zenrevo.welcome.activity.base.Base2Activity;
import com.zenrevo.welcome.adaption.bean.QRPwdResponse;
import com.zenrevo.welcome.util.Logger;
import com.zenrevo.welcome.util.ToastUtils;
import com.zenrevo.welcome.util2.BitmapSaver;
import com.zenrevo.welcome.util.ui.QrCodeGenerator;
import com.zenrevo.welcome.util.ui.ShareUtils;
import com.zenrevo.welcome.util.ui.TimePickerHelper;

/** 创建密码结果 */
public class QRAddSuccessActivity extends Base2Activity implements View.OnClickListener {

  private TextView hintTitleView;
  private TextView hintSubtitleView;
  private TextView copyPasswordButton;
  private ImageView resultIconView;
  private QRPwdResponse pwdBean;
  private LinearLayout saveLayout;
  private ImageView qrCodeView;
  private TextView bottomHintView;
  private TextView passwordView;
  private int incomeType;
  private Bitmap qrBitmap;
  private int creatType; // 1-密码、2-二维码
  /**
   * Joined with a timestamp in the form yyyyMMdd_hhmm and ".png" to name the saved image. hh is
   * the 12-hour field.
   */
  private String fileNamePrefix = "welcome_qr_";
  String savedImagePath;

  /**
   * The extras go in under the keys creatType, incomeType and pwdBean, and readIntentArgs reads
   * them back under the same keys.
   */
  public static void start(Context context,QRPwdResponse pwdBean, int type, int incomeType) {
    Intent intent = new Intent(context, QRAddSuccessActivity.class);
    intent.putExtra("creatType",type);
    intent.putExtra("incomeType",incomeType);
    intent.putExtra("pwdBean", pwdBean);
    context.startActivity(intent);
  }

  @Override
  protected void initData() {}

  @Override
  protected void initListeners() {}

  @Override
  protected void initViews() {
    ((TextView) findViewById(R.id.title_tx)).setText(R.string.adaption_unit_code);
    findViewById(R.id.backhome_btn).setOnClickListener(this);
    hintTitleView = findViewById(R.id.tv_certain_title);
    hintSubtitleView = findViewById(R.id.tv_certain_subtitle);
    resultIconView = findViewById(R.id.iv_certain);
    bottomHintView = findViewById(R.id.tv_hint3);
    setupResultView();
  }

  @Override
  protected void readIntentArgs() {
    // Missing extras default to creatType 1 (the password layout) and incomeType 3 (the success
    // layout).
    creatType = getIntent().getIntExtra("creatType",1);
    incomeType = getIntent().getIntExtra("incomeType",3);
    // Left null if the extra is absent. The result branches of setupResultView and the copy
    // handler call getPassword on it.
    pwdBean = (QRPwdResponse) getIntent().getSerializableExtra("pwdBean");
  }

  @Override
  protected int getLayoutId() {
    return R.layout.adaption_create_success;
  }

  /**
   * Reads creatType and incomeType, so both must already be set from the intent. An incomeType
   * outside 3 to 5 leaves the layout as inflated, except that the QR branch still shows the share
   * icon.
   */
  private void setupResultView() {
    if(creatType == 1){
      //密码
      switch (incomeType){
        case 3:
          resultIconView.setImageResource(R.drawable.adaption_pwd_success);
          hintTitleView.setText(R.string.adaption_create_pwd_success);
          hintSubtitleView.setText(R.string.adaption_create_pwd_success_hint);
          // The password views are looked up only in the branches that show them, so passwordView
          // and copyPasswordButton stay null in the failure case.
          passwordView = findViewById(R.id.tv_password_hint);
          passwordView.setVisibility(View.VISIBLE);
          copyPasswordButton = findViewById(R.id.tv_copy_password);
          copyPasswordButton.setVisibility(View.VISIBLE);
          copyPasswordButton.setOnClickListener(this);
          passwordView.setText(pwdBean.getPassword());
          break;
        case 4:
          resultIconView.setImageResource(R.drawable.adaption_pwd_error);
          hintTitleView.setText(R.string.adaption_create_pwd_fail);
          hintSubtitleView.setVisibility(View.GONE);
          break;
        case 5:
          bottomHintView.setVisibility(View.GONE);
          resultIconView.setVisibility(View.GONE);
          hintTitleView.setVisibility(View.GONE);
          hintSubtitleView.setText(R.string.adaption_create_pwd_success_hint);
          passwordView = findViewById(R.id.tv_password_hint);
          passwordView.setVisibility(View.VISIBLE);
          copyPasswordButton = findViewById(R.id.tv_copy_password);
          copyPasswordButton.setVisibility(View.VISIBLE);
          copyPasswordButton.setOnClickListener(this);
          passwordView.setText(pwdBean.getPassword());
          break;
      }
    }else{
      //二维码
      ImageView share = findViewById(R.id.iv_share_qr);
      share.setVisibility(View.VISIBLE);
      share.setImageResource(R.drawable.adaption_share);
      share.setOnClickListener(this);
      switch (incomeType){
        case 3:
          resultIconView.setImageResource(R.drawable.adaption_pwd_success);
          hintTitleView.setText(R.string.adaption_create_qr_success);
          hintSubtitleView.setText(R.string.adaption_create_pwd_success_hint2);
          findViewById(R.id.bt_download_qr).setOnClickListener(this);
          saveLayout =  findViewById(R.id.layout_qr_code);
          saveLayout.setVisibility(View.VISIBLE);
          qrCodeView = findViewById(R.id.iv_qr_code);
          // Encodes the password text. qrBitmap stays null in the failure case, and both QR click
          // handlers check that.
          qrBitmap = QrCodeGenerator.createQrCode(context,pwdBean.getPassword(), 0);
          qrCodeView.setImageBitmap(qrBitmap);
          break;
        case 4:
          resultIconView.setImageResource(R.drawable.adaption_pwd_error);
          hintTitleView.setText(R.string.adaption_create_qr_fail);
          hintSubtitleView.setVisibility(View.GONE);
          break;
        case 5:
          bottomHintView.setVisibility(View.GONE);
          resultIconView.setVisibility(View.GONE);
          hintTitleView.setVisibility(View.GONE);
          hintSubtitleView.setText(R.string.adaption_create_pwd_success_hint2);
          findViewById(R.id.bt_download_qr).setOnClickListener(this);
          saveLayout =  findViewById(R.id.layout_qr_code);
          saveLayout.setVisibility(View.VISIBLE);
          qrCodeView = findViewById(R.id.iv_qr_code);
          qrBitmap = QrCodeGenerator.createQrCode(context,pwdBean.getPassword(), 0);
          qrCodeView.setImageBitmap(qrBitmap);
          break;
      }
    }
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()){
      case R.id.backhome_btn:
        finish();
        break;
      case R.id.tv_copy_password:
        ShareUtils.copyToClipboard(context, pwdBean.getPassword());
        break;
      case R.id.iv_share_qr:
        // Without a bitmap (the failure layout) the tap does nothing.
        if (qrBitmap == null) {
          break;
        }
        // A file saved by an earlier tap of either button is reused, so repeated shares do not
        // write new gallery images.
        if(TextUtils.isEmpty(savedImagePath)){
          savedImagePath = BitmapSaver.saveToGallery(context, qrBitmap,fileNamePrefix + TimePickerHelper.formatTimestamp(System.currentTimeMillis(),"yyyyMMdd_hhmm") + ".png");
        }
        ShareUtils.shareImage(context, savedImagePath);
        break;
      case R.id.bt_download_qr:
        // Without a bitmap (the failure layout) no file is written and no toast is shown.
        if (qrBitmap != null) {
          if(TextUtils.isEmpty(savedImagePath)) {
            savedImagePath = BitmapSaver.saveToGallery(context, qrBitmap,fileNamePrefix + TimePickerHelper.formatTimestamp(System.currentTimeMillis(),"yyyyMMdd_hhmm") + ".png");
          }
          // An empty path from saveToGallery counts as a failed save. savedImagePath stays empty,
          // so the next tap tries to save again.
          if(!TextUtils.isEmpty(savedImagePath)){
            ToastUtils.showToast(R.string.adaption_save_success);
            Logger.log("图片保存路径==>" + savedImagePath);
          }else{
            ToastUtils.showToast(R.string.adaption_save_failed);
          }
        }
        break;
    }
  }

}
