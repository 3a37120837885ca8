package com.zenrevo.welcome.activity.wifipanel;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.zenrevo.welcome.R;
import com.zenrevo.welcome.activity.base.PanelBaseActivity;
import com.zenrevo.welcome.util.ToastUtils;
import com.zenrevo.welcome.panel.request.InputValidator;
import com.zenrevo.welcome.util2.LengthLimitFilter;
import com.zenrevo.welcome.wifipanelBean.PanelParamsBean;
import com.zenrevo.welcome.wifipanelBean.ProgramButtonBean;

/**
 * Edits one intercom-call program button and hands it back to the caller under the "item" extra.
 */
public class PanelInterComCallActivity extends PanelBaseActivity implements View.OnClickListener {

    private LinearLayout nameLayout;
    private LinearLayout addressLayout;
    private EditText nameEdit;
    private EditText addressEdit;
    private EditText secondNameEdit;
    private RadioButton nameRadio;
    private RadioButton addressRadio;
    private ProgramButtonBean buttonBean;
    private boolean nameMode = true;
    private String inputName;
    private String inputPort;

    /**
     * Shows exactly one of the two input layouts. nameMode also decides which fields onClick reads
     * when saving.
     */
    private void setNameMode(boolean z) {
        this.nameMode = z;
        this.nameLayout.setVisibility(z ? View.VISIBLE : View.GONE);
        this.addressLayout.setVisibility(z ? View.GONE : View.VISIBLE);
    }

    private void onNameModeChanged(CompoundButton compoundButton, boolean z) {
        setNameMode(z);
    }

    @Override
    protected void onXmppConnected() {
        super.onXmppConnected();
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_panel_intercom_call;
    }

    @Override
    protected void initListeners() {

    }

    @Override
    protected void initData() {
        ImageView backArrow = findViewById(R.id.iv_panel_pane_setting_back_arrow);
        TextView settingTitle = findViewById(R.id.tv_panel_pane_setting_title);
        backArrow.setImageResource(R.drawable.arrow_back_selector);
        backArrow.setOnClickListener(this);
        settingTitle.setText(R.string.intercom_panel);

        Button confirmButton = findViewById(R.id.btn_base_save);
        confirmButton.setVisibility(View.VISIBLE);
        confirmButton.setText(R.string.confirm);
        confirmButton.setOnClickListener(this);

        nameLayout = findViewById(R.id.input_name);
        addressLayout = findViewById(R.id.input_address);
        nameEdit = findViewById(R.id.nameET);
        addressEdit = findViewById(R.id.portET);
        secondNameEdit = findViewById(R.id.nameETAdd);
        nameRadio = findViewById(R.id.radioNamePane);
        addressRadio = findViewById(R.id.radioAddressPane);

        nameEdit.setFilters(new LengthLimitFilter[]{new LengthLimitFilter()});
        secondNameEdit.setFilters(new LengthLimitFilter[]{new LengthLimitFilter()});
        buttonBean = (ProgramButtonBean) getIntent().getSerializableExtra("item");
        // With no item or no params, a fresh bean is used and nameMode keeps its default of true.
        // setNameMode is not called then, so the layouts keep the visibility set in the layout
        // file.
        if (buttonBean == null || buttonBean.getParams() == null) {
            buttonBean = new ProgramButtonBean();
        } else {
            // func 3 calls by name, any other value by name and address
            if (buttonBean.getFunc() == 3) {
                nameMode = true;
                nameRadio.setChecked(true);
                nameEdit.setText(TextUtils.isEmpty(buttonBean.getParams().getName()) ? "" : buttonBean.getParams().getName());
            } else {
                nameMode = false;
                addressRadio.setChecked(true);
                secondNameEdit.setText(TextUtils.isEmpty(buttonBean.getParams().getName()) ? "" : buttonBean.getParams().getName());
                addressEdit.setText(TextUtils.isEmpty(buttonBean.getParams().getAddr()) ? "" : buttonBean.getParams().getAddr());
            }
            setNameMode(nameMode);
        }
    }

    @Override
    protected void initObservers() {
        // Only the name radio is observed, so its checked state alone switches the mode.
        nameRadio.setOnCheckedChangeListener((compoundButton, z) -> onNameModeChanged(compoundButton, z));
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {

            case R.id.iv_panel_pane_setting_back_arrow:
                finish();
                break;

            case R.id.btn_base_save:
                inputName = nameEdit.getText().toString().trim();
                inputPort = addressEdit.getText().toString().trim();

                if (nameMode) {
                    inputName = nameEdit.getText().toString().trim();
                    if (TextUtils.isEmpty(inputName)) {
                        showToast(R.string.toast_enter_name);
                        return;
                    }

                    if (InputValidator.isInvalid(inputName)) {
                        ToastUtils.showToast(R.string.prompt_key_enter);
                        return;
                    }
                    // Func 3 stores a name-only call, and its params carry just the name.
                    buttonBean.setFunc(3);
                    buttonBean.setParams(new PanelParamsBean(inputName));
                } else {
                    // In address mode the name comes from the second name field, not from
                    // nameEdit.
                    inputName = secondNameEdit.getText().toString().trim();
                    inputPort = addressEdit.getText().toString().trim();

                    if (TextUtils.isEmpty(inputName)) {
                        showToast(R.string.toast_enter_name);
                        return;
                    }

                    if (InputValidator.isInvalid(inputName)) {
                        ToastUtils.showToast(R.string.prompt_key_enter);
                        return;
                    }

                    if (TextUtils.isEmpty(inputPort)) {
                        showToast(R.string.toast_enter_address);
                        return;
                    }
                    // The address must lie between 1 and 250, so "0" and "251" are both rejected.
                    if (Integer.valueOf(inputPort) > 250 || Integer.valueOf(inputPort) == 0) {
                        showToast(R.string.toast_correct_address);
                        return;
                    }
                    // Func 4 stores a call by name and address.
                    buttonBean.setFunc(4);
                    buttonBean.setParams(new PanelParamsBean(inputName, inputPort));
                }

                Intent intent = new Intent();
                intent.putExtra("item", buttonBean);
                // -1 is Activity.RESULT_OK. The caller reads the edited bean back from "item".
                setResult(-1, intent);
                finish();

                break;
        }
    }
}
