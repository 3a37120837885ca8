/*
 * Lets the user choose what each of two programmable panel buttons does, and writes that choice to
 * the panel over XMPP. The mode radio button picks which button id, "1" or "2", is being edited.
 * Each function label either saves a fixed function at once or opens a detail screen; that
 * screen's result comes back through onActivityResult and is saved there. All work goes through
 * one Handler: message 2 redraws the check icons from the cached buttons list, 3 queries the panel
 * and 4 saves selectedButton. EventBus replies close the loop: a successful query refreshes the
 * list and icons, and a successful save triggers a fresh query.
 */
package com.zenrevo.welcome.activity.wifipanel;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.zenrevo.welcome.R;
import com.zenrevo.welcome.activity.base.PanelBaseActivity;
import com.zenrevo.welcome.util.LoginPrefs;
import com.zenrevo.welcome.devicecommand.ProgrammableButtonCommand;
import com.zenrevo.welcome.pairing.listener.ConnectionErrorListener;
import com.zenrevo.welcome.pairing.listener.PanelStatusListener;
import com.zenrevo.welcome.panel.request.PanelRequests;
import com.zenrevo.welcome.util2.WifiScanCache;
import com.zenrevo.welcome.wifipanelBean.PanelBaseResponse;
import com.zenrevo.welcome.wifipanelBean.ProgramButtonBackBean;
import com.zenrevo.welcome.wifipanelBean.ProgramButtonBean;
import com.zenrevo.welcome.wifipanelBean.WifiPanelScanBean;
import com.zenrevo.welcome.xmpp.resp.BaseIQResponse;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PanelProgramButtonActivity extends PanelBaseActivity implements View.OnClickListener, PanelStatusListener {
    /**
     * Check icons, one per function code, shown only for buttons whose id matches selectedId;
     * codes 3 and 4 share func3And4Icon.
     */
    private ImageView func1Icon, func2Icon, func3And4Icon, func5Icon, func6Icon;

    /**
     * Sends the get and set programmable-button requests. It is created in initViews and created
     * again in onXmppConnected only if it is still null.
     */
    private ConnectionErrorListener presenter5;
    private RadioButton modeSwitch;
    /**
     * Last list returned by a successful getProgrammableButton reply. It is null until then, so a
     * redraw hides every icon and the label lookups fall back to a new empty bean.
     */
    private List<ProgramButtonBean> buttons;
    /**
     * Button being edited. It is set by a label click or from a detail-screen result, and message
     * 4 reads it.
     */
    private ProgramButtonBean selectedButton;

    private boolean modeEnabled = true;
    /**
     * Only ever "1" or "2", so Integer.valueOf on it cannot fail; the checked mode means "1".
     */
    private String selectedId = "1";
    /**
     * Stays true until a detail-screen result arrives; while it is true, each XMPP connect queues
     * a fetch.
     */
    private boolean initialLoad = true;

    /**
     * Created while the activity is constructed, so it runs on the main thread, and every redraw,
     * fetch and save below runs there in posting order.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 2:
                    // Every icon is hidden first, so no matching button, or an unknown func,
                    // leaves none shown. Example: buttons [{id 1, func 5}, {id 2, func 2}] with
                    // selectedId "2" shows only func2Icon.
                    func1Icon.setVisibility(View.GONE);
                    func2Icon.setVisibility(View.GONE);
                    func3And4Icon.setVisibility(View.GONE);
                    func5Icon.setVisibility(View.GONE);
                    func6Icon.setVisibility(View.GONE);
                    if (buttons != null && buttons.size() != 0) {
                        for (ProgramButtonBean btn : buttons) {
                            if (String.valueOf(btn.getId()).equals(selectedId)) {
                                int func = btn.getFunc();
                                // Codes outside 1 to 6 fall through to default and show nothing.
                                switch (func) {
                                    case 1:
                                        func1Icon.setVisibility(View.VISIBLE);
                                        break;
                                    case 2:
                                        func2Icon.setVisibility(View.VISIBLE);
                                        break;
                                    case 3:
                                        func3And4Icon.setVisibility(View.VISIBLE);
                                        break;
                                    case 4:
                                        func3And4Icon.setVisibility(View.VISIBLE);
                                        break;
                                    case 5:
                                        func5Icon.setVisibility(View.VISIBLE);
                                        break;
                                    case 6:
                                        func6Icon.setVisibility(View.VISIBLE);
                                        break;
                                    default:
                                        break;
                                }
                            }
                        }
                    }
                    break;
                // Message 3 re-queries the panel; it is sent on connect and after every successful
                // save.
                case 3:
                    fetchButtons();
                    break;
                // Message 4 saves selectedButton after onActivityResult has filled it in.
                case 4:
                    saveButton(selectedButton);
                    break;
                default:
                    break;
            }
            return false;
        }
    });

    @Override
    public void onStatusTextC(String error) {
        // Failure callbacks from the command object only show a toast; the icons keep their last
        // state.
        showToast(R.string.put_edit_card_failed);
    }

    @Override
    public void onStatusTextD(String error) {
        showToast(R.string.put_edit_card_error);
    }

    @Override
    protected void onXmppConnected() {
        super.onXmppConnected();
        // Makes sure a command object exists before the fetch below is queued.
        if (presenter5 == null)
            presenter5 = new ProgrammableButtonCommand(this);  // 可编程按键

        // After a detail-screen result, a reconnect no longer refetches; the success reply of the
        // save queues the refresh instead.
        if (initialLoad) {
            sendHandlerMessage(3);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_panel_program_button_setting;
    }


    @Override
    protected void initViews() {
        presenter5 = new ProgrammableButtonCommand(this);  // 可编程按键
    }

    @Override
    protected void initData() {
        EventBus.getDefault().register(this);
        ImageView icon = findViewById(R.id.iv_back);
        TextView text = findViewById(R.id.tv_title);
        icon.setImageResource(R.drawable.selector_back);
        icon.setOnClickListener(this);
        text.setText(R.string.programmable_buttons_page_name);

        findViewById(R.id.label_intercom_call).setOnClickListener(this);
        findViewById(R.id.label_call).setOnClickListener(this);
        findViewById(R.id.label_alarm_reset).setOnClickListener(this);
        findViewById(R.id.label_switch_actua).setOnClickListener(this);
        findViewById(R.id.label_function_off).setOnClickListener(this);

        func1Icon = findViewById(R.id.iv_func_1_icon);
        func2Icon = findViewById(R.id.iv_func_2_icon);
        func3And4Icon = findViewById(R.id.iv_func_3_4_icon);
        func5Icon = findViewById(R.id.iv_func_5_icon);
        func6Icon = findViewById(R.id.iv_func_6_icon);

        modeSwitch = findViewById(R.id.rb_mode);
        RadioButton modeOn = findViewById(R.id.rb_mode_on);

        LoginPrefs.getString("configUuid", "");
        WifiPanelScanBean scanBean = WifiScanCache.getInstance().getScanBean();
        // A null scan status counts the same as 1. Both show the intercom, call and alarm-reset
        // labels and hide function-off; any other value shows function-off, and switch-actuator
        // stays visible in both cases.
        boolean showAllFunctions = scanBean.getSt() == null || scanBean.getSt().intValue() == 1;
        if (showAllFunctions) {
            findViewById(R.id.label_function_off).setVisibility(View.GONE);
        } else {
            findViewById(R.id.label_intercom_call).setVisibility(View.GONE);
            findViewById(R.id.label_call).setVisibility(View.GONE);
            findViewById(R.id.label_alarm_reset).setVisibility(View.GONE);
            findViewById(R.id.label_function_off).setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void initListeners() {

    }

    @Override
    protected void initObservers() {
        modeSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> onModeChanged(buttonView, isChecked));
    }

    /**
     * Toggling only changes which cached button the icons reflect; it does not query the panel.
     * Checked gives id "1" and unchecked gives "2".
     */
    private void onModeChanged(CompoundButton buttonView, boolean isChecked) {
        modeEnabled = isChecked;
        selectedId = isChecked ? "1" : "2";
        sendHandlerMessage(2);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The call label and the switch-actuator label both start their screens with request code
        // 1, so whichever screen returns is saved the same way.
        if (resultCode == RESULT_OK) { // -1
            if (requestCode == 1) {
                initialLoad = false;
                selectedButton = (ProgramButtonBean) data.getSerializableExtra("item");
                if (selectedButton != null) {
                    // The returned bean may carry no id, because a label can pass a new empty
                    // bean. The current id is stamped on before saving.
                    selectedButton.setId(Integer.valueOf(selectedId));
                    sendHandlerMessage(4);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.label_intercom_call:
                // Intercom call needs no parameters, so func 2 is saved for the current id right
                // away.
                selectedButton = new ProgramButtonBean();
                selectedButton.setId(Integer.valueOf(selectedId));
                selectedButton.setFunc(2);
                saveButton(selectedButton);
                break;
            case R.id.label_call:
                selectedButton = new ProgramButtonBean();
                // Reuses the existing button with this id and func 3 or 4 so the call screen can
                // prefill it. If several match, the last one wins; if none match, the new empty
                // bean is passed.
                if (buttons != null && buttons.size() != 0) {
                    for (ProgramButtonBean button : buttons) {
                        if (button.getId() == Integer.valueOf(selectedId).intValue() && (button.getFunc()==3 || button.getFunc()==4)) {
                            selectedButton = button;
                        }
                    }
                }
                // The result returns through onActivityResult with request code 1.
                UsageReporter.startInterComCall(context, selectedButton, 1);    // 呼叫内部
                break;
            case R.id.label_alarm_reset:
                selectedButton = new ProgramButtonBean();
                selectedButton.setId(Integer.valueOf(selectedId));
                // Alarm reset is saved as func 1 with no further input.
                selectedButton.setFunc(1);
                saveButton(selectedButton);
                break;
            case R.id.label_switch_actua:
                selectedButton = new ProgramButtonBean();
                // Same lookup as the call label, but matching func 5, so the switch-actuator
                // screen can prefill the name and address.
                if (buttons != null && buttons.size() != 0) {
                    for (ProgramButtonBean button : buttons) {
                        if (button.getId() == Integer.valueOf(selectedId).intValue() && button.getFunc() == 5) {
                            selectedButton = button;
                        }
                    }
                }
                UsageReporter.startSwitchActua(context, selectedButton, 1); // 切换执行器
                break;
            case R.id.label_function_off:
                selectedButton = new ProgramButtonBean();
                selectedButton.setId(Integer.valueOf(selectedId));
                // Function-off is saved as func 6 with no further input.
                selectedButton.setFunc(6);
                saveButton(selectedButton);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with register in initData; without it the bus would keep a reference to the
        // destroyed activity and keep delivering replies to it.
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }


    /**
     * 可编程按键的查询与设置结果
     *
     * @param response
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onResponseEvent(BaseIQResponse response) {
        // Replies for other methods, and queries with a non-zero status, are ignored.
        if (response.getMethod().equals("getProgrammableButton")) {
            if (response.getStatus() == 0) {
                Object data = response.getData();
                // Data arrives as a generic object, so it is serialized back to JSON and parsed
                // into ProgramButtonBackBean to get typed buttons.
                String json = new Gson().toJson(data);
                ProgramButtonBackBean bean = new Gson().fromJson(json, ProgramButtonBackBean.class);
                buttons = bean.getButtons();
                sendHandlerMessage(2);
            }
        }
        // A successful save does not update buttons locally. It re-queries, and the reply to that
        // query redraws the icons.
        if (response.getMethod().equals("setProgrammableButton") && response.getStatus() == 0) {
            sendHandlerMessage(3);
        }
    }

    @Override
    public void onStatusResponse(PanelBaseResponse response) {

    }

    private void sendHandlerMessage(int type) {
        Message msg = new Message();
        msg.what = type;
        handler.sendMessage(msg);
    }

    private void saveButton(ProgramButtonBean bean) {
        // The set request always carries a one-element list, so each save sends only the edited
        // button.
        List<ProgramButtonBean> list = new ArrayList<>();
        list.add(bean);
        presenter5.setProgrammableButton(xmppBinder, PanelRequests.buildProgramButtonsRequest("setProgrammableButton", list));
    }

    private void fetchButtons() {
        // The reply is matched by its method name in onResponseEvent.
        presenter5.getProgrammableButton(xmppBinder, PanelRequests.buildPlainRequest("getProgrammableButton"));
    }
}
