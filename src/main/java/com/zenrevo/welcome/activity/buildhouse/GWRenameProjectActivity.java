/*
 * Renames one project or, when the is_building extra is true, one building, whose index can also
 * be edited within 1 to 999. The entity comes in as a parcelable extra and fills the form. On
 * confirm it is checked, changed in place and written on a worker thread. The worker reports back
 * through a static Handler that holds the activity weakly. On success that handler returns the
 * updated entity as the "project" extra with RESULT_OK and finishes; on failure it shows a toast.
 * onDestroy clears and nulls the handler so a late result is dropped.
 */
package com.zenrevo.welcome.activity.buildhouse;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zenrevo.welcome.R;
import com.zenrevo.welcome.activity.buildhouse.base.BaseBuildHouseActivity;
import com.zenrevo.welcome.util.CommonUtils;
import com.zenrevo.welcome.util.ThreadPoolManager;
import com.zenrevo.welcome.util.ToastUtils;
import com.zenrevo.welcome.db.ProjectDAO;
import com.zenrevo.welcome.sdk.bean.ProjectEntity;

import java.lang.ref.WeakReference;

public class GWRenameProjectActivity extends BaseBuildHouseActivity {
    private TextView titleText;
    private EditText nameEdit;
    private TextView indexLabel;
    private EditText indexEdit;

    private View cancelButton;
    private View confirmButton;

    /**
     * Created in preInit on the activity's thread; the worker reads this field to send results,
     * and it is null after onDestroy.
     */
    private ProjectResultHandler handler;

    private ProjectEntity project;
    /**
     * From the is_building extra, default false; it picks the title, shows or hides the index
     * field, and decides whether the index is checked and saved.
     */
    private boolean isBuilding;

    @Override
    protected void preInit() {
        handler = new ProjectResultHandler(this);

        project = getIntent().getParcelableExtra("project");
        isBuilding = getIntent().getBooleanExtra("is_building", false);
    }

    @Override
    protected void initViews() {
        setTitleRes(isBuilding ? R.string.gw2_rename_building : R.string.gw2_rename_project, false);

        bindViews();
    }

    @Override
    protected void initData() {
        nameEdit.setText(project.getProjectName());
        if(isBuilding) {
            indexEdit.setText(project.getProjectNameIndex() + "");
        }
    }

    @Override
    protected void initListeners() {
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GWRenameProjectActivity.this.finish();
            }
        });

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = nameEdit.getText().toString();
                // Read even for projects, where the field is hidden; saveProject ignores it in
                // that case.
                String index = indexEdit.getText().toString();
                saveProject(name, index);
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Dropping queued messages and nulling the field lets a worker that is still running see
        // null and skip sending.
        handler.removeCallbacksAndMessages(null);
        handler = null;
        super.onDestroy();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.gw2_activity_rename_project;
    }

    private void bindViews() {
        titleText = findViewById(R.id.gw2_tv_title);

        nameEdit = findViewById(R.id.gw2_et_name);
        indexLabel = findViewById(R.id.gw2_tv_label_index);
        indexEdit = findViewById(R.id.gw2_et_index);

        cancelButton = findViewById(R.id.gw2_bt_cancel);
        confirmButton = findViewById(R.id.gw2_bt_save);

        // For buildings the header text is replaced as well; for projects GONE takes the index row
        // out of the layout.
        if(isBuilding) {
            titleText.setText(R.string.gw2_dl_select_building);
            indexLabel.setVisibility(View.VISIBLE);
            indexEdit.setVisibility(View.VISIBLE);
        }
        else {
            indexLabel.setVisibility(View.GONE);
            indexEdit.setVisibility(View.GONE);
        }
    }

    private void saveProject(String name, String index) {
        if(TextUtils.isEmpty(name)) {
            ToastUtils.showToastRes(R.string.gw2_name_not_empty);
            return;
        }
        if(CommonUtils.getGb18030Length(name) > 30) {
            ToastUtils.showToast(String.format(context.getResources().getString(R.string.gw2_max_length_long_name), 30));
            return;
        }
        project.setProjectName(name);
        if(!isBuilding) {
            // Projects always get index 0; a building keeps its old index until the worker sets
            // the new one.
            project.setProjectNameIndex(0L);
        }
        long index2 = 0;
        if(isBuilding) {

            if(TextUtils.isEmpty(index)) {
                ToastUtils.showToastRes(R.string.common_index_not_empty);
                return;
            }
            index2 = Long.parseLong(index);
            // Accepts 1 to 999 inclusive: 0 and 1000 are both rejected with a toast that formats
            // in those same bounds.
            if(index2 <= 0 || index2 > 999) {
                ToastUtils.showToast(context.getResources().getString(R.string.gw2_building_index_range, 1, 999));
                return;
            }
        }
        // Effectively final copy so the anonymous Runnable can capture it; index2 itself is
        // reassigned above.
        long finalIndex2 = index2;
        ThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                if(isBuilding) {
                    project.setProjectNameIndex(finalIndex2);
                }
                boolean result = ProjectDAO.getInstance().updateProject(project);
                // The field is read once into a local because onDestroy may null it on the main
                // thread while this runs.
                ProjectResultHandler resultHandler = handler;
                if(resultHandler == null) {
                    return;
                }
                if(result) {
                    // The updated entity travels in msg.obj and becomes the result extra.
                    resultHandler.sendMessage(resultHandler.obtainMessage(ProjectResultHandler.MSG_PROJECT_CHANGED, project));
                }
                else {
                    resultHandler.sendEmptyMessage(ProjectResultHandler.MSG_UPDATE_ERROR);
                }
            }
        });
    }

    /**
     * Static, holding the activity through a WeakReference, so pending messages do not keep it
     * alive; messages that arrive after it is collected are ignored.
     */
    private static final class ProjectResultHandler extends Handler {
        public static final int MSG_PROJECT_CHANGED = 256;
        public static final int MSG_UPDATE_ERROR = 512;
        public static final int MSG_DUPLICATE_NAME = 768;

        WeakReference<GWRenameProjectActivity> activityRef;

        public ProjectResultHandler(GWRenameProjectActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            GWRenameProjectActivity activity = activityRef.get();
            if(activity == null) {
                return;
            }
            switch (msg.what) {
                case MSG_PROJECT_CHANGED:
                    Intent intent = new Intent();
                    intent.putExtra("project", (ProjectEntity) msg.obj);
                    // RESULT_OK resolves to Activity's static constant, which this nested class
                    // can reach.
                    activity.setResult(RESULT_OK, intent);
                    activity.finish();
                    break;
                case MSG_UPDATE_ERROR:
                    ToastUtils.showToastRes(R.string.common_failed_to_save_e);
                    break;
                case MSG_DUPLICATE_NAME:
                    ToastUtils.showToastRes(R.string.gw2_building_name_already_exists);
                    break;
                default:
                    break;
            }
        }
    }
}
