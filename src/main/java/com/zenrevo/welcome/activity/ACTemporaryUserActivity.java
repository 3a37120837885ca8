/*
 * Shows a device's temporary users in a horizontal list and lets the user create, edit, delete or
 * share one through a single form. UserPresenter does the remote work: it is built in onCreate,
 * given its connection in onXmppConnected and started and stopped with the activity, and it
 * reports back through the UserView callbacks. populateForm switches the form between add mode and
 * edit mode, and submitForm reads that mode to choose between creating and updating. Every remote
 * request shows the progress HUD first, and each result callback hides it.
 */
package com.zenrevo.welcome.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenrevo.welcome.R;
import com.zenrevo.welcome.activity.base.Base2Activity;
import com.zenrevo.welcome.adapter.UserAdapter;
import com.zenrevo.welcome.customview.DrawableCenterTextView;
import com.zenrevo.welcome.customview.LoadingDialogs;
import com.zenrevo.welcome.dialog.TextInputFragment;
import com.zenrevo.welcome.k.contract.UserView;
import com.zenrevo.welcome.presenter.UserPresenter;
import com.zenrevo.welcome.util.CommonUtils;
import com.zenrevo.welcome.util.Logger;
import com.zenrevo.welcome.util.ToastUtils;
import com.zenrevo.welcome.util2.DatePickerHelper;
import com.zenrevo.welcome.util2.DialogHelper;
import com.zenrevo.welcome.xmpp.resp.DeviceSharingInvitationResponse;
import com.zenrevo.welcome.xmpp.resp.UserInfo;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.kaopiz.kprogresshud.KProgressHUD;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ACTemporaryUserActivity extends Base2Activity
        implements View.OnClickListener, TextInputFragment.TextInputListener, UserView {
    private final static String TAG = ACTemporaryUserActivity.class.getSimpleName();

    private TextView titleText;
    private ImageView backIcon;
    private EditText usernameEdit;
    private EditText firstNameEdit;
    private EditText lastNameEdit;
    private EditText passwordEdit;
    private EditText confirmPasswordEdit;
    public DrawableCenterTextView actionButton;
    private RecyclerView userList;
    private Button shareButton;
    private TextView startDateText;
    private TextView endDateText;
    private AppCompatCheckBox unlimitedCheckBox;
    private LinearLayout timerLayout;

    /**
     * True while the form creates a new user and false while it edits an existing one. Only
     * populateForm sets it, and submitForm reads it to call either createUser or updateUser.
     */
    private boolean isAddMode;
    /**
     * Ensures the user search runs only on the first XMPP connection. Later reconnects only hand
     * the presenter its new remote parameters.
     */
    private boolean firstLoad = true;
    private UserAdapter adapter;
    private DatePickerHelper datePickerHelper;
    private UserPresenter presenter;
    private KProgressHUD progressHud;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_ac_temporary_user;
    }

    /**
     * Passes the connection to the presenter on every connect, because the presenter needs it for
     * each request. Only the first connect also starts a search, whose result arrives through
     * showUsers and then setLoading or showUserCount, and those callbacks close the progress HUD
     * opened here.
     */
    @Override
    protected void onXmppConnected() {
        super.onXmppConnected();
        presenter.setRemoteParams(xmppBinder);
        if (firstLoad) {
            showProgress();
            presenter.searchUser();
            firstLoad = false;
        }
    }

    @Override
    protected void initViews() {
        initToolbar();

        usernameEdit = findViewById(R.id.acc_txt_username);
        passwordEdit = findViewById(R.id.acc_txt_password);
        startDateText = findViewById(R.id.txt_start_date);
        endDateText = findViewById(R.id.txt_end_date);
        confirmPasswordEdit = findViewById(R.id.acc_txt_confirm_password);
        titleText = findViewById(R.id.txt_title);
        actionButton = findViewById(R.id.btn_action);
        userList = findViewById(R.id.rv_user_list);
        firstNameEdit = findViewById(R.id.acc_txt_first_name);
        lastNameEdit = findViewById(R.id.acc_txt_last_name);
        unlimitedCheckBox = findViewById(R.id.check_unlimited);
        timerLayout = findViewById(R.id.llyt_timer);

        initUserList();

        // Starts the form empty in add mode until a loaded user is selected.
        populateForm(null);
    }

    @Override
    protected void initData() {
        // The two serial numbers come from the launching intent and are passed to the presenter,
        // which needs them for its requests.
        String wipapSerialNumber = getIntent().getStringExtra("wipapSerialNumber");
        String serialNumber = getIntent().getStringExtra("serialNumber");
        presenter.setSerialNumber(serialNumber);
        presenter.setWipApSerialNumber(wipapSerialNumber);

        datePickerHelper = new DatePickerHelper(this);
    }

    @Override
    public void dismiss() {
        finish();
    }

    @Override
    protected void initListeners() {
        findViewById(R.id.cancel_action_view).setOnClickListener(this);
        findViewById(R.id.submit_action_view).setOnClickListener(this);
        backIcon.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        startDateText.setOnClickListener(this);
        endDateText.setOnClickListener(this);

        adapter.setOnItemClickListener(new UserAdapter.OnUserClickListener() {
            @Override
            public void onUserClick(UserInfo info) {
                populateForm(info);
            }
        });

        adapter.setOnItemLongClickListener(new UserAdapter.OnUserLongClickListener() {
            @Override
            public void onUserLongClick(UserInfo info) {
                confirmDeleteUser(info.getUsername());
            }
        });

        // The picker is handed the TextView it was opened for, so one callback fills either the
        // start or the end date field with the formatted date.
        datePickerHelper.initPicker(new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                String pickDate = CommonUtils.formatDate(date);
                TextView tv_tips = (TextView) v;
                tv_tips.setText(pickDate);
            }
        });

        // Checking "unlimited" hides the date fields, because an unlimited user is submitted with
        // from and to left at zero.
        unlimitedCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                timerLayout.setVisibility(isChecked ? View.GONE : View.VISIBLE);
            }
        });
    }

    /**
     * The share button starts hidden, and populateForm shows it only in edit mode.
     */
    private void initToolbar() {
        ((TextView) findViewById(R.id.txt_title_toolbar)).setText(getString(R.string.ac_temporary_user_title));
        backIcon = findViewById(R.id.id_imgLeft);
        backIcon.setVisibility(View.VISIBLE);
        shareButton = findViewById(R.id.btn_share);
        shareButton.setText(getString(R.string.ac_share));
        shareButton.setVisibility(View.GONE);
    }

    private void initUserList() {
        // Lays out the users horizontally, in normal order.
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false);
        userList.setLayoutManager(layoutManager);
        adapter = new UserAdapter(this);
        userList.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel_action_view:
            case R.id.id_imgLeft:
                finish();
                break;

            case R.id.submit_action_view:
                submitForm();
                break;

            case R.id.btn_share:
                // The share button is visible only in edit mode, so this reads the timers of the
                // user at the adapter's selected index. Only the first date range of the first
                // timer is used, and from and to stay 0 when there is none.
                List<UserInfo.TimersBean> timers = adapter.getUsers().get(adapter.getSelectedIndex()).getTimers();
                long to = 0;
                long from = 0;
                if (timers != null && timers.size() > 0) {
                    List<UserInfo.TimersBean.DatesBean> dates = timers.get(0).getDates();
                    if (dates != null && dates.size() > 0) {
                        to = dates.get(0).getTo();
                        from = dates.get(0).getFrom();
                    }
                }

                // Sharing is only allowed while today lies inside the user's validity period
                if (from != 0 && to != 0) {
                    // Formatting the current time as a date and parsing it back gives today's date
                    // at the start of the day, in seconds, to match the stored range. For example,
                    // with from=86400 and to=259199, a today value of 172800 passes, while 259200
                    // (time - to >= 0) or 0 (from - time > 0) is rejected.
                    Calendar cal = Calendar.getInstance();
                    long time = CommonUtils.parseDateToMillis(CommonUtils.formatTimestampDate(cal.getTimeInMillis())) / 1000;
                    if (time - to >= 0 || from - time > 0) {
                        ToastUtils.showToast(getString(R.string.second_factor_expired));
                        return;
                    }
                }

                // The dialog cannot be cancelled, and the text the user enters comes back through
                // onTextConfirmed.
                DialogFragment newFragment = TextInputFragment.newInstance();
                newFragment.setCancelable(false);
                newFragment.show(getSupportFragmentManager(), "shareDialogFragment");
                break;

            case R.id.txt_start_date:
                // The picker opens on the date already in the field, if there is one.
                datePickerHelper.setDateFromString(startDateText.getText().toString());
                datePickerHelper.showPicker(startDateText);
                break;
            case R.id.txt_end_date:
                datePickerHelper.setDateFromString(endDateText.getText().toString());
                datePickerHelper.showPicker(endDateText);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Built before super.onCreate, so the presenter exists before the base activity's setup
        // begins. Role id 4 is added for the presenter's requests.
        presenter = new UserPresenter(this, this);
        presenter.addRoleId(4);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        presenter.start();
    }

    @Override
    protected void onStop() {
        super.onStop();
        presenter.stop();
    }

    @Override
    public void showUsers(List<UserInfo> users) {
        adapter.setUsers(users);
    }

    /**
     * Called once a search finishes. On success the first user, if any, is loaded into the form in
     * edit mode and marked selected. On failure a message dialog is shown.
     */
    @Override
    public void setLoading(boolean b) {
        hideProgress();

        if (b) {
            // When the loaded list has at least one user, the first is selected for editing.
            if (!adapter.getUsers().isEmpty()) {
                populateForm(adapter.getUsers().get(0));
                adapter.setSelectedIndex(0);
            }
        } else {
            showLoadFailedDialog();
        }
    }

    /**
     * Handles three result codes: 0 for no temporary user, 1 for one already added, 2 for a failed
     * create. Any other value only hides the progress HUD.
     */
    @Override
    public void showUserCount(int userCount) {
        hideProgress();
        switch (userCount) {
            case 0:
                ToastUtils.showToast(R.string.no_temporary_user);
                // Even when no temporary user is reported, the first adapter entry, if any, is
                // shown and selected.
                if (!adapter.getUsers().isEmpty()) {
                    populateForm(adapter.getUsers().get(0));
                    adapter.setSelectedIndex(0);
                }
                break;
            case 1:
                ToastUtils.showToast(R.string.already_add_temporary_user);
                break;
            case 2:
                ToastUtils.showToast(R.string.create_failed_check_username);
                break;
        }
    }

    @Override
    public void setUpdating(boolean success) {
        hideProgress();
        if (success == true) {
            ToastUtils.showToast(R.string.update_user_success);
        } else {
            ToastUtils.showToast(R.string.update_user_failed);
        }
    }

    private void showLoadFailedDialog() {
        DialogHelper.showMessage(context, getString(R.string.load_failed), R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
    }

    /**
     * Does nothing when no HUD has been created or it is not showing, so callbacks can call it
     * without checking.
     */
    public void hideProgress() {
        if (progressHud != null && progressHud.isShowing()) {
            progressHud.dismiss();
        }
    }

    @Override
    public void onTextConfirmed(String text) {
        // The text entered in the share dialog is sent together with the username currently in the
        // form.
        Logger.log(TAG, "分享的邮箱 .." + text);

        showProgress();
        presenter.sendSharingInvitation(usernameEdit.getText().toString(), text);
    }

    @Override
    public boolean isActive() {
        return destroyed;
    }

    /**
     * After a successful share the form goes back to the first user, or to add mode if the list is
     * empty, and index 0 is marked selected.
     */
    @Override
    public void showSharingResult(String username, boolean success) {
        hideProgress();
        if (success) {
            ToastUtils.showToast(R.string.share_success);
            if (!adapter.getUsers().isEmpty()) {
                populateForm(adapter.getUsers().get(0));
            } else {
                populateForm(null);
            }
            adapter.setSelectedIndex(0);
        } else {
            ToastUtils.showToast(R.string.share_failed);
        }
    }

    /**
     * Creates the HUD once and reuses it for every later request.
     */
    private void showProgress() {
        if (progressHud == null) {
            progressHud = LoadingDialogs.createLoadingDialog(this, getString(R.string.saving));
        }
        progressHud.show();
    }

    /**
     * Deletion runs only after the dialog reports button index 0. The result then comes back
     * through the presenter's callbacks.
     */
    private void confirmDeleteUser(String username) {
        DialogHelper.showMessage(context, String.format(
                getString(R.string.dialog_delete_user),
                username
        ), R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    showProgress();
                    presenter.removeUser(username);
                }
            }
        });
    }

    /**
     * When the request succeeds, result code 0 shows the second-factor code in a dialog and 516
     * shows its own message. Any other code shows a login-required dialog when the login status is
     * 0, and a generic failure message otherwise.
     */
    @Override
    public void showInvitationResult(DeviceSharingInvitationResponse response, boolean result) {
        hideProgress();
        if (result) {
            int code = response.getResult();
            switch (code) {
                case 0:
                    showSecondFactorCode(response.getData().getSecond_factor());
                    break;
                case 516:
                    ToastUtils.showToast(R.string.no_create_account);
                    break;
                default:
                    if (response.getMyABBLoginStatus() == 0) {
                        showLoginRequiredDialog();
                    } else {
                        ToastUtils.showToast(R.string.share_second_factor_failed);
                    }
                    break;
            }
        } else {
            ToastUtils.showToast(R.string.share_second_factor_failed);
        }
    }

    private void showSecondFactorCode(String code) {
        DialogHelper.showConfirm(context, getString(R.string.share_second_factor_success)
                + "\n" + getString(R.string.input_second_factor_code) + ":"
                + code, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
    }

    private void showLoginRequiredDialog() {
        DialogHelper.showConfirm(context, getString(R.string.second_factor_login_required), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
    }

    private void showEmptyDialog() {
        DialogHelper.showMessage(context, getString(R.string.password_rule_text), R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
    }

    /**
     * Passing null switches to add mode: the username field is editable and blank, the action
     * reads "create" and sharing is hidden. Passing a user switches to edit mode: the username is
     * locked and greyed out, and the names are filled in. Both password fields are always cleared,
     * so every save has to re-enter the password.
     */
    private void populateForm(UserInfo userInfo) {
        isAddMode = userInfo == null;

        titleText.setText(isAddMode ? R.string.add_user : R.string.edit_user);

        usernameEdit.setEnabled(isAddMode);

        usernameEdit.setTextColor(isAddMode ? ContextCompat.getColor(this, R.color.pure_white) : ContextCompat.getColor(this, R.color.grey));
        actionButton.setText(isAddMode ? R.string.create : R.string.save);
        shareButton.setVisibility(isAddMode ? View.GONE : View.VISIBLE);

        usernameEdit.setText(isAddMode ? "" : userInfo.getUsername());
        firstNameEdit.setText(isAddMode ? "" : userInfo.getFirstName());
        lastNameEdit.setText(isAddMode ? "" : userInfo.getLastName());

        passwordEdit.setText("");
        confirmPasswordEdit.setText("");

        if (isAddMode) {
            startDateText.setText("");
            endDateText.setText("");
            // Add mode keeps the current state of the unlimited checkbox and sets the date fields'
            // visibility from it.
            timerLayout.setVisibility(unlimitedCheckBox.isChecked() ? View.GONE : View.VISIBLE);

        } else {
            // A user with timers is shown as time-limited, and one without is shown as unlimited.
            // Changing the checkbox fires its listener, which shows or hides the date fields.
            List<UserInfo.TimersBean> timers = userInfo.getTimers();
            if (timers != null && timers.size() > 0) {
                unlimitedCheckBox.setChecked(false);
                List<UserInfo.TimersBean.DatesBean> dates = timers.get(0).getDates();
                if (dates != null && dates.size() > 0) {
                    // Stored times are in seconds, and multiplying by 1000L turns them into
                    // milliseconds for formatting without int overflow.
                    long toTimes = dates.get(0).getTo() * 1000L;
                    long fromTimes = dates.get(0).getFrom() * 1000L;
                    startDateText.setText(CommonUtils.formatTimestampDate(fromTimes));
                    endDateText.setText(CommonUtils.formatTimestampDate(toTimes));
                } else {
                    startDateText.setText("");
                    endDateText.setText("");
                }

            } else {
                unlimitedCheckBox.setChecked(true);
                startDateText.setText("");
                endDateText.setText("");
            }
        }
    }

    /**
     * Checks the fields in order and stops at the first failure, marking that field as selected
     * and telling the user why. Only a fully valid form shows the progress HUD and reaches the
     * presenter.
     */
    private void submitForm() {
        // Lower-casing with Locale.ROOT happens before validation, so a name such as "Frontend" is
        // still caught by the reserved-name check.
        String username = usernameEdit.getText().toString().toLowerCase(Locale.ROOT);
        String password = passwordEdit.getText().toString();
        String confirmPassword = confirmPasswordEdit.getText().toString();
        String firstName = firstNameEdit.getText().toString();
        String lastName = lastNameEdit.getText().toString();
        String startDate = startDateText.getText().toString();
        String endDate = endDateText.getText().toString();
        boolean isUnlimited = unlimitedCheckBox.isChecked();
        long to = 0;
        long from = 0;

        // The username must be 1 to 40 ASCII letters or digits. For example, "guest01" passes,
        // while "guest_01" fails because of the underscore.
        if (TextUtils.isEmpty(username) || username.length() > 40 || !username.matches("^[A-Za-z0-9]+$")) {
            ToastUtils.showToast(R.string.username_rule_tips);
            usernameEdit.setSelected(true);
            return;
        } else if ("frontend".equals(username) || "qxmpp".equals(username)) {
            // Reserved user names are rejected
            ToastUtils.showToast(R.string.username_illegal_tips);
            usernameEdit.setSelected(true);
            return;
        } else {
            usernameEdit.setSelected(false);
        }

        // First and last names are optional, but each is limited to 40 characters.
        if (!TextUtils.isEmpty(firstName) && firstName.length() > 40) {
            ToastUtils.showToast(R.string.first_name_rule_tips);
            firstNameEdit.setSelected(true);
            return;
        } else {
            firstNameEdit.setSelected(false);
        }

        if (!TextUtils.isEmpty(lastName) && lastName.length() > 40) {
            ToastUtils.showToast(R.string.last_name_rule_tips);
            lastNameEdit.setSelected(true);
            return;
        } else {
            lastNameEdit.setSelected(false);
        }

        // The password must be 10 to 26 characters long and contain at least one uppercase letter,
        // one lowercase letter, one digit and one non-alphanumeric character. For example,
        // "Abcdefgh1!" passes, and "abcdefgh1!" fails for lack of an uppercase letter.
        if (TextUtils.isEmpty(password) || !password.matches("^(?:(?=.*[A-Z])(?=.*[a-z])(?=.*[0-9])(?=.*[^A-Za-z0-9])).{10,26}$")) {
            showEmptyDialog();
            passwordEdit.setSelected(true);
            return;
        } else {
            passwordEdit.setSelected(false);
        }

        if (!password.equals(confirmPassword)) {
            ToastUtils.showToast(R.string.confirm_password_wrong);
            confirmPasswordEdit.setSelected(true);
            return;
        } else {
            confirmPasswordEdit.setSelected(false);
        }

        // Dates are checked only for a limited user. An unlimited user is sent with from and to
        // both 0.
        if (!isUnlimited) {
            if (TextUtils.isEmpty(startDate)) {
                ToastUtils.showToast(R.string.start_date_empty);
                startDateText.setSelected(true);
                return;
            } else {
                startDateText.setSelected(false);
            }
            if (TextUtils.isEmpty(endDate)) {
                ToastUtils.showToast(R.string.end_date_empty);
                endDateText.setSelected(true);
                return;
            } else {
                endDateText.setSelected(false);
            }

            // The period covers whole days, from the start of the first to the end of the last
            startDate = startDate + " 00:00:00";
            endDate = endDate + " 23:59:59";
            // Both bounds are in seconds, the same unit as the stored timers. A period of a single
            // day gives to - from = 86399.
            from = CommonUtils.parseDateTimeToMillis(startDate) / 1000;
            to = CommonUtils.parseDateTimeToMillis(endDate) / 1000;

            // A start date after the end date is rejected. Equal dates are allowed because the end
            // time is 23:59:59.
            if (from > to) {
                ToastUtils.showToast(R.string.start_date_grater_end_date);
                endDateText.setSelected(true);
                return;
            }
        }

        showProgress();
        // The username is locked in edit mode, so an update always targets the user that was
        // loaded into the form.
        if (isAddMode) {
            presenter.createUser(username, password, from, to, lastName, firstName);
        } else {
            presenter.updateUser(username, password, from, to, lastName, firstName);
        }
    }
}
