/*
 * Collects a building name and a numeric name index for a new building under the project passed in
 * the intent. Both inputs are checked on the main thread. A ThreadPoolManager task then looks for
 * a duplicate index and inserts the building through ProjectDAO. The task reports back through
 * mainHandler, which initData creates. On a successful insert the activity returns RESULT_OK and
 * closes; a duplicate index only shows a toast and leaves the screen open.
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
import com.zenrevo.welcome.sdk.bean.ProjectEntity;

public class GWAddBuildingActivity extends BaseBuildHouseActivity {
    private EditText buildingNameEdit;
    private EditText nameIndexEdit;
    private View cancelView;
    private View confirmView;
    /**
     * Id of the parent project, read in initData from the "project" extra; the confirm click
     * refuses to run while it is null.
     */
    private Long projectId;
    /**
     * Starts as the name_index extra (default 0) and is overwritten with the accepted value just
     * before the insert.
     */
    private int nameIndex;
    private Handler mainHandler;

    @Override
    protected void initViews() {
        setTitleRes(R.string.add_building);
        titleView = findViewById(R.id.tv_title);
        buildingNameEdit = findViewById(R.id.project_name);
        nameIndexEdit = findViewById(R.id.name_index_edit);
        cancelView = findViewById(R.id.cancel_view);
        confirmView = findViewById(R.id.confirm_view);
    }

    @Override
    protected void initData() {
        ProjectEntity project = getIntent().getParcelableExtra("project");
        projectId = project.getId();
        nameIndex = getIntent().getIntExtra("name_index", 0);
        // A Handler built without a looper argument binds to the looper of the thread that creates
        // it; the worker thread posts its UI work back through it.
        mainHandler = new Handler();
    }

    @Override
    protected void initListeners() {
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (projectId == null) {
                    ToastUtils.showToast("projectId must not be empty");
                    return;
                }

                final String buildingName = buildingNameEdit.getText().toString();
                String nameIndexText = nameIndexEdit.getText().toString();
                if (TextUtils.isEmpty(buildingName)) {
                    ToastUtils.showToast(R.string.error_project_name_empty);
                    return;
                }

                // The 30 limit applies to the length CommonUtils.getGb18030Length reports, not to
                // String.length(), and the same 30 is formatted into the error text.
                int length = CommonUtils.getGb18030Length(buildingName);
                if (length > 30) {
                    ToastUtils.showToast(String.format(context.getResources().getString(R.string.error_project_name_over_input), 30));
                    return;
                }

                if (TextUtils.isEmpty(nameIndexText)) {
                    ToastUtils.showToast(R.string.error_project_name_index_empty);
                    return;
                }

                // The text is parsed as a long, so the range check also covers values beyond int.
                // For example, 0 and 1000 are rejected while 1 and 999 pass, and the same bounds
                // fill the error message.
                final long nameIndexValue = Long.parseLong(nameIndexText);
                if (nameIndexValue <= 0 || nameIndexValue > 999) {
                    ToastUtils.showToast(context.getResources().getString(R.string.error_building_name_index, 1, 999));
                    return;
                }
                //如果项目下 nameIndex 重复,提示用户
                //数据库IO操作，不能放到main线程中执行
                ThreadPoolManager.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        // A non-null result is treated as an existing building with this index
                        // under the same project, so the worker stops without inserting.
                        if (ProjectDAO.getInstance().countBuildingByNameIndexAndParentId(nameIndexValue, projectId) != null) {
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtils.showToast(R.string.name_index_repeat_tips);
                                }
                            });
                            return;
                        }
                        // The cast to int cannot lose digits because the value was already limited
                        // to 1..999.
                        nameIndex = (int) nameIndexValue;
                        ProjectEntity entity = new ProjectEntity();
                        entity.setProjectName(buildingName);
                        entity.setProjectNameIndex((long) nameIndex);
                        entity.setParentId(projectId);

                        // The insert result is held in a final local so the posted runnable can
                        // read it; when it is false, nothing happens on the UI thread and the
                        // activity stays open.
                        final boolean addBuilding = ProjectDAO.getInstance().addBuilding(entity);
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (addBuilding) {
                                    Intent intent = new Intent();
                                    // The result Intent carries no extras, so the caller only
                                    // learns that a building was added.
                                    setResult(RESULT_OK, intent);
                                    finish();
                                }
                            }
                        });
                    }
                });
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_add_building_layout;
    }
}
