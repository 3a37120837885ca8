/*
 * Collects the fields for a temporary authorization, either a password the user types or a
 * generated one that is later shown as a QR code, and sends them as strings through
 * AuthorizationRpc.createInterimAuthorization over xmppBinder. The request's callback only reports
 * exceptions. The server's result arrives as a QREventBean on EventBus, and
 * onReceiveCreatPwdMethod then opens QRAddSuccessActivity and finishes. The EventBus registration
 * in initViews and unregistration in onDestroy bracket that delivery. updatePwdTypeViews and
 * updateLimitedViews both write pwdType, so whichever runs last decides the value sent.
 */
package com.zenrevo.welcome.activity.adaption;

import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.zenrevo.welcome.R;
import com.zenrevo.welcome.activity.base.Base2Activity;
import com.zenrevo.welcome.adaption.bean.QREventBean;
import com.zenrevo.welcome.adaption.bean.QRPwdResponse;
import com.zenrevo.welcome.util.Logger;
import com.zenrevo.welcome.customview.LoadingDialogs;
import com.zenrevo.welcome.device.AuthorizationRpc;
import com.zenrevo.welcome.device.QRConfig;
import com.zenrevo.welcome.model.NetworkInfoHolder;
import com.zenrevo.welcome.util2.LengthLimitFilter;
import com.zenrevo.welcome.util.ui.NumberRangeInputFilter;
import com.zenrevo.welcome.util.ui.TimePickerHelper;
import com.zenrevo.welcome.xmpp.ResponseCallback;
import com.kaopiz.kprogresshud.KProgressHUD;

import java.util.Date;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/** 创建临时密码 */
public class QRAddPwdActivity extends Base2Activity implements View.OnClickListener {

  /**
   * True means the user enters the password and creatType is "1". False selects the time-windowed
   * mode, in which creatType is "2" and pwdType is limited.
   */
  private boolean isCustomPwd = true;
  private boolean isLimited = false;
  /**
   * Holds typeUnlimited "0" or typeLimited "1", sent unchanged as the password type.
   */
  private String pwdType = typeUnlimited;
  private String creatType = String.valueOf(1);
  /**
   * Holds lockNone "0", lockDefault "1" or lockCustom "2", following the lock radio group.
   */
  private String lockType = lockDefault;
  /**
   * These are static, so they already hold their values when the instance initializers on the
   * lines above read them.
   */
  private static String typeUnlimited = "0";
  private static String typeLimited = "1";
  private static String lockDefault = "1";
  private static String lockCustom = "2";
  private static String lockNone = "0";
  private KProgressHUD progressDialog;
  private String password;
  /**
   * Both timestamps are Unix seconds written as decimal strings, and an empty or null value means
   * no time has been picked.
   */
  private String startTimestamp;
  private String endTimestamp;
  private EditText nameInput;
  private EditText passwordInput;
  private EditText countInput;
  private RadioGroup pwdTypeGroup;
  private RadioGroup lockGroup;
  private TextView startTimeView;
  private TextView endTimeView;
  private TextView passwordHintView;
  private ImageView customPwdIcon;
  private ImageView limitedPwdIcon;
  private String endTimeText;
  private String startTimeText;
  private TimePickerHelper timePicker;
  private String jid;
  private boolean isListening = true;

  /**
   * The maximum window passed here is 2592000, in the same seconds unit as the timestamps.
   */
  private void pickTime(boolean isStart) {
    timePicker.showTimePicker(
        date -> onTimeSelected(isStart, 2592000, date)
    );
  }


  /**
   * Puts jid in the extras, where readIntentArgs reads it back.
   */
  public static void start(Context context, String jid) {
    Intent starter = new Intent(context, QRAddPwdActivity.class);
    starter.putExtra("jid", jid);
    context.startActivity(starter);
  }

  @Override
  protected int getLayoutId() {
    return R.layout.adaption_create_pwd;
  }

  @Override
  protected void initViews() {
    // Registration happens in initViews, so create-result and network events can be delivered from
    // then until onDestroy.
    EventBus.getDefault().register(this);
    timePicker = new TimePickerHelper(context, 2);
    startTimeText = getResources().getString(R.string.adaption_pick_time_hint);
    endTimeText = getResources().getString(R.string.adaption_pick_time_hint2);
    ((TextView) findViewById(R.id.title_tx)).setText(R.string.adaption_temporary_pwd);
    findViewById(R.id.backhome_btn).setOnClickListener(this);
    findViewById(R.id.tv_create_really_sure).setOnClickListener(this);
    findViewById(R.id.hint_back_home_btn).setOnClickListener(this);
    findViewById(R.id.layout_unit_no_pwd).setOnClickListener(this);
    findViewById(R.id.layout_unit_need_pwd).setOnClickListener(this);
    customPwdIcon = findViewById(R.id.select_need_pwd);
    limitedPwdIcon = findViewById(R.id.select_no_pwd);
    lockGroup = findViewById(R.id.lock_type_group);
    pwdTypeGroup = findViewById(R.id.pwd_type_group);
    startTimeView = findViewById(R.id.tv_start_time);
    endTimeView = findViewById(R.id.tv_end_time);
    passwordHintView = findViewById(R.id.tv_pwd_hint);
    countInput = findViewById(R.id.et_usage_count);
    nameInput = findViewById(R.id.et_unit_name);
    passwordInput = findViewById(R.id.et_unit_pwd);

    // The count field is given a numeric filter with bounds 1 and 999, and the name field a length
    // filter.
    countInput.setFilters(new InputFilter[] {new NumberRangeInputFilter(1, 999)});
    nameInput.setFilters(new LengthLimitFilter[] {new LengthLimitFilter()});

    startTimeView.setOnClickListener(this);
    endTimeView.setOnClickListener(this);

    // The two updates run once to set the starting state: a custom password, unlimited type, time
    // fields hidden and the count not focusable.
    updatePwdTypeViews();
    updateLimitedViews();
  }

  @Override
  protected void readIntentArgs() {
    jid = getIntent().getStringExtra("jid");
    super.readIntentArgs();
  }

  @Override
  protected void initData() {}

  @Override
  protected void initListeners() {
    // updatePwdTypeViews calls check() on both groups. Once these listeners are attached, those
    // calls reach onPwdTypeChanged and onLockTypeChanged.
    pwdTypeGroup.setOnCheckedChangeListener((group, checkedId) -> onPwdTypeChanged(group, checkedId));
    lockGroup.setOnCheckedChangeListener((group, checkedId) -> onLockTypeChanged(group, checkedId));
  }

  @Override
  protected void onXmppConnected() {
    super.onXmppConnected();
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.backhome_btn:
      case R.id.hint_back_home_btn:
        finish();
        break;
      case R.id.layout_unit_need_pwd:
        isCustomPwd = true;
        updatePwdTypeViews();
        break;
      case R.id.layout_unit_no_pwd:
        isCustomPwd = false;
        updatePwdTypeViews();
        break;
      case R.id.tv_start_time:
        pickTime(true);
        break;
      case R.id.tv_end_time:
        pickTime(false);
        break;
      case R.id.tv_create_really_sure:
        // The password is trimmed before validation and stored in a field, because
        // onReceiveCreatPwdMethod puts it into the success response later.
        String name = nameInput.getText().toString().trim();
        password = passwordInput.getText().toString().trim();
        String count = countInput.getText().toString().trim();
        // Checks run in this order and stop at the first failure: a non-empty name, no invalid
        // characters in the name, both times picked when the type is limited, and for a custom
        // password a length of 3 to 8. For example, "ab" is rejected and "abcdefgh" is accepted.
        if (TextUtils.isEmpty(name)) {
          showToastRes(R.string.adaption_input_name);
          return;
        }
        if(QRConfig.containsInvalidChar(name)){
          showToastRes(R.string.adaption_name_hint);
          return;
        }
        if (pwdType.equals(typeLimited)) {
          if (TextUtils.isEmpty(startTimestamp)) {
            showToastRes(R.string.adaption_pick_time_hint);
            return;
          }
          if (TextUtils.isEmpty(endTimestamp)) {
            showToastRes(R.string.adaption_pick_time_hint2);
            return;
          }
        }
        if (isCustomPwd) {
          if (TextUtils.isEmpty(password)) {
            showToastRes(R.string.adaption_pwd_hint);
            return;
          } else {
            if (password.length() < 3 || password.length() > 8) {
              showToastRes(R.string.adaption_pwd_hint);
              return;
            }
          }
        }
        // The progress dialog closes when the result event arrives, when onException runs, or when
        // the network drops.
        showProgress(getResources().getString(R.string.adaption_creating_password));
        AuthorizationRpc.createInterimAuthorization(
            xmppBinder,
            name,
            pwdType,
            startTimestamp,
            endTimestamp,
            password,
            count,
            creatType,
            lockType,
            jid,
            new ResponseCallback() {
              @Override
              public void onResponse(String message) {}

              @Override
              public void onException(Exception e) {
                // The form keeps its values after an exception, so the user can submit again.
                Logger.warn(tag, "created password exception!==>" + e.getMessage());
                showToastRes(R.string.adaption_create_pwd_exception);
                dismissProgress();
              }
            });
        break;
    }
  }

  private void dismissProgress() {
    if (progressDialog != null && progressDialog.isShowing()) {
      progressDialog.dismiss();
    }
  }

  /**
   * A single dialog is reused, and its label is set to message whether or not it is already
   * showing.
   */
  private void showProgress(String message) {
    if (progressDialog == null) {
      progressDialog = LoadingDialogs.createLoadingDialog(this, message);
      progressDialog.show();
    } else {
      if (!progressDialog.isShowing()) {
        progressDialog.setLabel(message);
        progressDialog.show();
      } else {
        progressDialog.setLabel(message);
      }
    }
  }

  /**
   * Switching mode resets the name, password, count, both timestamps, the time labels and the lock
   * choice, so no value from the other mode can be submitted.
   */
  private void updatePwdTypeViews() {
    Logger.info(tag, "isSelectPwd==>" + isCustomPwd);
    passwordInput.setVisibility(isCustomPwd ? View.VISIBLE : View.GONE);
    passwordHintView.setVisibility(isCustomPwd ? View.VISIBLE : View.GONE);
    pwdTypeGroup.setVisibility(isCustomPwd ? View.VISIBLE : View.GONE);
    if (isCustomPwd) {
      customPwdIcon.setImageResource(R.drawable.adaption_need_pwd);
      limitedPwdIcon.setImageResource(R.drawable.adaption_no_pwd_unchecked);
      creatType = String.valueOf(1);
      pwdType = typeUnlimited;
      // RadioGroup.check only notifies when the selection changes. When it does, onPwdTypeChanged
      // sets isLimited to false and updateLimitedViews hides the time fields again.
      pwdTypeGroup.check(R.id.radio_unlimited);
      startTimeView.setVisibility(View.GONE);
      endTimeView.setVisibility(View.GONE);
      // In custom mode the count field cannot take focus, so it stays at the empty text set below.
      countInput.setFocusable(false);
      countInput.setFocusableInTouchMode(false);
    } else {
      customPwdIcon.setImageResource(R.drawable.adaption_no_pwd_unchecked);
      limitedPwdIcon.setImageResource(R.drawable.adaption_need_pwd);
      // Non-custom mode always uses a limited window with editable times and count. The type radio
      // group is hidden, and isLimited keeps its previous value.
      creatType = String.valueOf(2);
      pwdType = typeLimited;
      startTimeView.setVisibility(View.VISIBLE);
      endTimeView.setVisibility(View.VISIBLE);
      countInput.setFocusable(true);
      countInput.setFocusableInTouchMode(true);
    }
    countInput.setText("");
    passwordInput.setText("");
    nameInput.setText("");
    endTimeText = "";
    endTimeText = "";
    endTimestamp = "";
    startTimestamp = "";
    startTimeView.setText(R.string.adaption_pick_time_hint);
    endTimeView.setText(R.string.adaption_pick_time_hint2);
    // If the lock selection changes, the listener sets lockType back to lockDefault. If it was
    // already hard, lockType is already lockDefault, because only the listener changes it.
    lockGroup.check(R.id.radio_lock_hard);
  }

  /**
   * Shows the time fields, makes the count editable and sets pwdType, all from isLimited. This can
   * overwrite the pwdType that updatePwdTypeViews chose.
   */
  private void updateLimitedViews() {
    Logger.info(tag, "limited==>" + isLimited);
    startTimeView.setVisibility(isLimited ? View.VISIBLE : View.GONE);
    endTimeView.setVisibility(isLimited ? View.VISIBLE : View.GONE);
    pwdType = isLimited ? typeLimited : typeUnlimited;
    countInput.setFocusable(isLimited);
    countInput.setFocusableInTouchMode(isLimited);
  }


  private void onPwdTypeChanged(RadioGroup group, int checkedId) {
    switch (checkedId) {
      case R.id.radio_unlimited:
        isLimited = false;
        break;
      case R.id.radio_limited:
        isLimited = true;
        break;
    }
    updateLimitedViews();
  }
  private void onLockTypeChanged(RadioGroup group, int checkedId) {
    switch (checkedId) {
      case R.id.radio_lock_none:
        lockType = lockNone;
        break;
      case R.id.radio_lock_hard:
        lockType = lockDefault;
        Logger.info(tag, "选中默认锁==>");
        break;
      case R.id.radio_lock_soft:
        lockType = lockCustom;
        break;
    }
  }

  /**
   * The picked Date is turned from milliseconds into seconds by dividing by 1000. A pick is
   * rejected if the end comes before the start. In non-custom mode it is also rejected if the
   * window is longer than maxRange. For example, start 1000 and end 2593001 give 2592001, which is
   * over 2592000, so that end is cleared.
   */
  private void onTimeSelected(boolean isStart, int maxRange, Date date) {
    if (isStart) {
      startTimestamp = String.valueOf(date.getTime() / 1000);
      if (!TextUtils.isEmpty(endTimestamp)
          && !TextUtils.isEmpty(startTimestamp)
          && Integer.valueOf(endTimestamp) < Integer.valueOf(startTimestamp)) {
        // Clearing the rejected value makes submit ask for a new pick. The label is only updated
        // when a pick is accepted.
        startTimestamp = "";
        showToastRes(R.string.adaption_pick_time_error);
        return;
      }
      Logger.info(tag, "start time==>" + startTimestamp);
      if (!isCustomPwd
          && !TextUtils.isEmpty(endTimestamp)
          && !TextUtils.isEmpty(startTimestamp)
          && Integer.valueOf(endTimestamp) - Integer.valueOf(startTimestamp) > maxRange) {
        startTimestamp = "";
        showToastRes(R.string.adaption_pick_time_error2);
      } else {
        startTimeText = timePicker.formatDate(date, "yyyy-MM-dd HH:mm:ss");
        startTimeView.setText(startTimeText);
      }
    } else {
      endTimestamp = String.valueOf(date.getTime() / 1000);
      if (!TextUtils.isEmpty(endTimestamp)
          && !TextUtils.isEmpty(startTimestamp)
          && Integer.valueOf(endTimestamp) < Integer.valueOf(startTimestamp)) {
        endTimestamp = "";
        showToastRes(R.string.adaption_pick_time_error);
        return;
      }
      Logger.info(tag, "end time==>" + endTimestamp);
      if (!isCustomPwd
          && !TextUtils.isEmpty(endTimestamp)
          && !TextUtils.isEmpty(startTimestamp)
          && Integer.valueOf(endTimestamp) - Integer.valueOf(startTimestamp) > maxRange) {
        endTimestamp = "";
        showToastRes(R.string.adaption_pick_time_error2);
      } else {
        endTimeText = timePicker.formatDate(date, "yyyy-MM-dd HH:mm:ss");
        endTimeView.setText(endTimeText);
      }
    }
  }

  @Override
  protected void onDestroy() {
    EventBus.getDefault().unregister(this);
    super.onDestroy();
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onNetworkEvent(NetworkInfoHolder event) {
    // A null network info or any state other than CONNECTED closes the progress dialog; the
    // request is not sent again.
    NetworkInfo info = event.networkInfo;
    if (info == null || info.getState() != NetworkInfo.State.CONNECTED) {
      dismissProgress();
    }
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onReceiveCreatPwdMethod(QREventBean eventBean) {
    if(!isListening){
      return;
    }
    // Events with any other method are ignored, including the "QrRefresh" event this handler posts
    // itself.
    if (eventBean.getMethod().equals("createInterimAuthorization")) {
      dismissProgress();
      // Result 0 means success. Results 1 and 2 each have their own message, and any other value
      // shows a generic error.
      if (eventBean.getResp().getResult() == 0) {
        Logger.info(tag, "receive created password result success.");
        EventBus.getDefault().post(new QREventBean("QrRefresh", null));
        QRPwdResponse response = (QRPwdResponse) eventBean.getResp().getData();
        if(isCustomPwd){
          // In custom mode, the response's password is replaced with the one the user typed. In
          // generated mode, the response's own password reaches the success screen as type 2.
          response.setPassword(password);
          QRAddSuccessActivity.start(context, response,1, 3);
        }else{
          QRAddSuccessActivity.start(context, response,2, 3);
        }
        // Finishing here means going back from the success screen does not return to the filled-in
        // form.
        finish();
      } else {
        Logger.info(tag, "receive created password result fail.");
        if(eventBean.getResp().getResult() == 1){
          showToastRes(R.string.adaption_pwd_full);
        }else if(eventBean.getResp().getResult() == 2){
          showToastRes(R.string.adaption_pwd_repeat);
        }else{
          showToastRes(R.string.adaption_create_pwd_other_error);
        }
      }
    }
  }

}
