/*
 * Renames a single room taken from the "room" intent extra, whose current name fills the edit
 * field. Confirm rejects an empty name or one whose getGb18030Length exceeds 30, then stores the
 * room on a ThreadPoolManager thread. A Handler made in initData then returns the updated room
 * with RESULT_OK.
 */
package com.zenrevo.welcome.activity.buildhouse;

import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.zenrevo.welcome.R;
import com.zenrevo.welcome.activity.buildhouse.base.BaseBuildHouseActivity;
import com.zenrevo.welcome.util.CommonUtils;
import com.zenrevo.welcome.util.ThreadPoolManager;
import com.zenrevo.welcome.util.ToastUtils;
import com.zenrevo.welcome.db.ProjectDAO;
import com.zenrevo.welcome.sdk.bean.BuildingRoomEntity;

public class GWRenameRoomActivity extends BaseBuildHouseActivity {
    private EditText nameEdit;
    private View cancelButton;
    private View confirmButton;

    private Handler handler;
    private BuildingRoomEntity room;

    @Override
    protected void initViews() {
        setTitleRes(R.string.gw2_rename_room, false);

        bindViews();
    }

    @Override
    protected void initData() {
        // The Handler is created in initData and is used by the confirm flow, since the worker
        // thread posts its finish step through it.
        handler = new Handler();
        room = getIntent().getParcelableExtra("room");
        nameEdit.setText(room.getName());
    }

    @Override
    protected void initListeners() {
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GWRenameRoomActivity.this.finish();
            }
        });

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = nameEdit.getText().toString();
                if(TextUtils.isEmpty(name)) {
                    ToastUtils.showToastRes(R.string.gw2_name_not_empty);
                    return;
                }
                if(CommonUtils.getGb18030Length(name) > 30) {
                    ToastUtils.showToast(String.format(context.getResources().getString(R.string.gw2_max_length_long_name), 30));
                    return;
                }
                // The name is set on the in-memory room before the background write, so the same
                // object carries it to updateRoom and to the result Intent.
                room.setName(name);
                ThreadPoolManager.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        // The outcome of updateRoom is not read, so finishing with RESULT_OK
                        // follows once the call returns.
                        ProjectDAO.getInstance().updateRoom(room);
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                Intent intent = new Intent();
                                // Returning the whole parcelable room lets the caller take the new
                                // name without reloading it.
                                intent.putExtra("room", room);
                                setResult(RESULT_OK, intent);
                                finish();
                            }
                        });
                    }
                });
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.gw2_activity_rename_room;
    }

    private void bindViews() {
        nameEdit = findViewById(R.id.gw2_et_room_name);
        cancelButton = findViewById(R.id.gw2_bt_cancel);
        confirmButton = findViewById(R.id.gw2_bt_ok);
    }
}
