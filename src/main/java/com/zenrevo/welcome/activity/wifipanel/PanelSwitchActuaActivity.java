/*
 * Collects a name and a numeric address for the switch-actuator function of a programmable button
 * and returns them to the caller as a result. The caller passes the current button under "item",
 * and its params prefill both fields. On save the inputs are checked, the bean gets func 5 and the
 * new params, and it goes back with RESULT_OK under the same "item" key. Nothing is sent to the
 * panel here; the caller saves the returned bean.
 */
package com.zenrevo.welcome.activity.wifipanel;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenrevo.welcome.R;
import com.zenrevo.welcome.activity.base.PanelBaseActivity;
import com.zenrevo.welcome.util.ToastUtils;
import com.zenrevo.welcome.panel.request.InputValidator;
import com.zenrevo.welcome.util2.LengthLimitFilter;
import com.zenrevo.welcome.util2.WifiScanCache;
import com.zenrevo.welcome.wifipanelBean.PanelParamsBean;
import com.zenrevo.welcome.wifipanelBean.ProgramButtonBean;
import com.zenrevo.welcome.wifipanelBean.WifiPanelScanBean;

public class PanelSwitchActuaActivity extends PanelBaseActivity implements View.OnClickListener {

    private EditText nameEdit, addressEdit;
    private String name, address;
    private ProgramButtonBean selectedButton;
    /**
     * True when the scan status is null or 1; it picks the upper bound for the address.
     */
    private Boolean isRangeExtended;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_panel_switch_actua;
    }

    private int getMaxValue() {
        // Gives 199 when isRangeExtended is true, otherwise 99. It must only run after initData
        // has set isRangeExtended, because the value is unboxed here.
        return !isRangeExtended.booleanValue() ? 99 : 199;
    }

    private int getMinValue() {
        return 1;
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void initData() {
        ImageView icon = findViewById(R.id.iv_back);
        TextView text = findViewById(R.id.tv_title);
        icon.setImageResource(R.drawable.selector_back);
        icon.setOnClickListener(this);
        text.setText(R.string.switch_actuator_page_name);

        Button save = findViewById(R.id.btn_save);
        save.setVisibility(View.VISIBLE);
        save.setText(R.string.set_pswd_save_name);
        save.setOnClickListener(this);

        nameEdit = findViewById(R.id.et_name);
        addressEdit = findViewById(R.id.et_address);
        // The name's length is limited by LengthLimitFilter as the user types.
        nameEdit.setFilters(new LengthLimitFilter[]{new LengthLimitFilter()});

        selectedButton = (ProgramButtonBean) getIntent().getSerializableExtra("item");
       if (selectedButton != null) {
            // Params that are missing leave both fields empty, and a null or empty name or address
            // is shown as blank.
            if (selectedButton.getParams() != null) {
                nameEdit.setText(TextUtils.isEmpty(selectedButton.getParams().getName())?"":selectedButton.getParams().getName());
                addressEdit.setText(TextUtils.isEmpty(selectedButton.getParams().getAddr())?"":selectedButton.getParams().getAddr());
            }
        }

        WifiPanelScanBean scanBean =  WifiScanCache.getInstance().getScanBean();
        boolean z;
        // A null status gets the wider range, the same as 1.
        if (scanBean.getSt() != null) {
            z = scanBean.getSt().intValue() == 1;
        } else {
            z = true;
        }
        isRangeExtended = Boolean.valueOf(z);
        // The hint shows the accepted range: "1-199" when the status is null or 1, otherwise
        // "1-99".
        addressEdit.setHint(getMinValue() + "-" + getMaxValue());
    }

    @Override
    protected void initListeners() {

    }

    @Override
    protected void initObservers() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.btn_save:
                name = nameEdit.getText().toString().trim();
                address = addressEdit.getText().toString().trim();
                // Checks run in order and stop at the first failure: empty name, illegal
                // characters according to InputValidator, empty address, then the range.
                if (TextUtils.isEmpty(name)) {
                    showToast(R.string.switch_actua_name_error);
                    return;
                }
                if (InputValidator.containsIllegalChars(name)) {
                    ToastUtils.showToast(R.string.string_wrong_input);
                    return;
                }
                if (TextUtils.isEmpty(address)) {
                    showToast(R.string.switch_actua_null_address);
                    return;
                }

                int minValue = getMinValue();
                int maxValue = getMaxValue();
                // This local int hides the address field. The field still holds the trimmed text,
                // and that text is what goes into params.
                int address = Integer.valueOf(this.address);

                // Both bounds are inclusive. With status 0 the maximum is 99, so 99 passes and 150
                // gets the address error toast; with status 1 or null, 150 passes.
                if (address <= maxValue && address >= minValue) {
                    // A null incoming bean is replaced by a new one. Its id stays unset here; the
                    // caller fills it in.
                    if (selectedButton == null) {
                        selectedButton = new ProgramButtonBean();
                    }
                    selectedButton.setFunc(5);
                    selectedButton.setParams(new PanelParamsBean(name, this.address));

                    Intent intent = new Intent();
                    intent.putExtra("item", selectedButton);
                    setResult(RESULT_OK, intent);
                    finish();
                    return;
                }

                showToast(R.string.switch_actua_error_address);
                break;
        }
    }
}
