/*
 * Lets the user rename one camera row and, for is rows, make it the main camera, then returns the
 * changed row. The row arrives as a serialized CameraShowBean under the item extra. On confirm,
 * the trimmed name is validated and written into that bean together with the main slot. The bean
 * is then sent back with RESULT_OK under the same key. main holds a 1-based slot number, so a row
 * is main when main equals its tag plus 1.
 */
package com.zenrevo.welcome.activity.wifipanel;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenrevo.welcome.R;
import com.zenrevo.welcome.activity.base.PanelBaseActivity;
import com.zenrevo.welcome.panel.request.InputValidator;
import com.zenrevo.welcome.util.ToastUtils;
import com.zenrevo.welcome.util2.LengthLimitFilter;
import com.zenrevo.welcome.wifipanelBean.CameraShowBean;

/**
 * 编辑摄像头name
 */
public class PanelEditCameraActivity extends PanelBaseActivity implements View.OnClickListener {

    private CameraShowBean item;
    private EditText nameEdit;
    private CheckBox mainCheckBox;
    /**
     * Flipped on each tap of the box; confirm reads the box's state directly.
     */
    private boolean checked=false;//是否选中主摄像头
    private String inputText;


    @Override
    protected int getLayoutId() {
       return R.layout.activity_config_edit_camera;
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void initListeners() {

    }

    @Override
    protected void initObservers() {

    }

    @Override
    protected void onXmppConnected() {
        super.onXmppConnected();
    }

    @Override
    protected void initData() {
        // The caller must supply item; every later step reads from it.
        item = (CameraShowBean) getIntent().getSerializableExtra("item");
        ImageView ivToolbarLeftIcon = findViewById(R.id.iv_toolbar_leftIcon);
        TextView tvToolbarTitle = findViewById(R.id.tv_toolbar_title);

        ivToolbarLeftIcon.setImageResource(R.drawable.back_icon);
        ivToolbarLeftIcon.setOnClickListener(this);
        tvToolbarTitle.setText(item.getShowText());
        Button btConfirm = findViewById(R.id.patient_bt_confirm);
        btConfirm.setVisibility(View.VISIBLE);
        btConfirm.setText(R.string.confirm);
        btConfirm.setOnClickListener(this);
        nameEdit = findViewById(R.id.et_input_content);
        mainCheckBox = findViewById(R.id.cb_set_main);
        mainCheckBox.setOnClickListener(this);
        nameEdit.setFilters(new LengthLimitFilter[]{new LengthLimitFilter()});

        fillData();
    }

    private void fillData() {
        // The main checkbox applies only to is rows, so os rows hide it.
        if("os".equals(item.getType())){
            mainCheckBox.setVisibility(View.GONE);
        }else{
            mainCheckBox.setVisibility(View.VISIBLE);
        }
        nameEdit.setText(item.getShowText());
        if("is".equals(item.getType())){
            // Example: tag 2 with main 3 means this row is main and the box starts checked.
            if(item.getMain()== item.getTag() +1){
                checked = true;
                mainCheckBox.setChecked(true);
            }else{
                checked = false;
                mainCheckBox.setChecked(false);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_toolbar_leftIcon:
                finish();
                break;
            case R.id.patient_bt_confirm:
                inputText = nameEdit.getText().toString().trim();
                // Whitespace-only names become empty after trim and are rejected like blank ones.
                if(TextUtils.isEmpty(inputText)){
                    showToast(R.string.input_place_name);
                    return;
                }
                // Both checks return before item is changed, so a rejected confirm leaves the
                // screen open and the row untouched.
                if(InputValidator.isInvalid(inputText)){
                    ToastUtils.showToast(R.string.string_input_valid);
                    return;
                }
                item.setShowText(inputText);
                // Checking sets main to this row's slot number. Unchecking clears main only when
                // it pointed at this row, so a main belonging to another slot of the same bean is
                // kept. Example: tag 0 with main 2, left unchecked, keeps main 2.
                if("is".equals(item.getType())){
                    if(mainCheckBox.isChecked()){
                        item.setMain(item.getTag() +1);
                    }else{
                        if(item.getMain()== item.getTag() +1){
                            item.setMain(0);
                        }
                    }
                }
                //点击确认 将结果返回
                Intent intent = new Intent();
                // The caller reads the edited bean back from the item extra.
                intent.putExtra("item",item);
                setResult(Activity.RESULT_OK,intent);
                //结束当前活动
                finish();
                break;
            case R.id.cb_set_main:
                if(checked){
                    checked =false;
                }else{
                    checked =true;
                }
                break;
            default:
                break;
        }
    }
}
