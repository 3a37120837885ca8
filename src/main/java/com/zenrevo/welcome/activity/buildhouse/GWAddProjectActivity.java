/*
 * Creates a new root project from a typed name and a chosen type, building or gateway. The confirm
 * click checks the name, fills a ProjectEntity, disables the confirm view and passes the entity to
 * saveProject. saveProject counts root projects on a thread-pool worker, refuses once there are
 * 100, and otherwise stores the entity and posts the boolean result. ProjectHandler finishes the
 * activity on success, or re-enables confirm and shows a toast on failure or when the limit is
 * hit.
 */
package com.zenrevo.welcome.activity.buildhouse;

import android.os.Handler;
import android.os.Message;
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

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.List;

import org.angmarch.views.NiceSpinner;

public class GWAddProjectActivity extends BaseBuildHouseActivity implements View.OnClickListener {
    private View cancelView;
    private View confirmView;
    private EditText projectNameEdit;
    private NiceSpinner buildTypeSpinner;
    private ProjectHandler projectHandler;
    /**
     * Rebuilt from string resources in each initData; index 0 is building and 1 is gateway, which
     * the confirm click turns into build type "1" and "2".
     */
    private static String[] projectTypeNames;

    private void saveProject(final ProjectEntity project) {
        // Copied into a final local for the worker, since onDestroy nulls the field.
        final ProjectHandler handler = projectHandler;
        ThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // The limit of 100 is checked before inserting; with 100 root projects already
                // stored, nothing is added and the limit message is sent instead.
                long rootProjectCount = ProjectDAO.getInstance().countRootProject();
                if (rootProjectCount >= 100) {
                    handler.sendEmptyMessage(MSG_BUILDING_EXCEED);
                    return;
                }
                boolean addProject = ProjectDAO.getInstance().addProject(project);
                // The insert result is boxed into the message's obj and unboxed by the handler.
                handler.sendMessage(handler.obtainMessage(MSG_ADD_ROOT_BUILDING,addProject));
            }
        });
    }

    @Override
    protected void preInit() {
        projectHandler = new ProjectHandler(this);
    }

    @Override
    protected void initViews() {
        setTitleRes(R.string.add_project, false);
        buildTypeSpinner = findViewById(R.id.build_type_spinner);
        cancelView = findViewById(R.id.cancel_view);
        confirmView = findViewById(R.id.confirm_view);
        projectNameEdit = findViewById(R.id.project_name);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_add_project_layout;
    }

    @Override
    protected void initData() {
        projectTypeNames = new String[]{context.getString(R.string.building), context.getString(R.string.gateway)};
        List<String> rs = Arrays.asList(projectTypeNames);
        buildTypeSpinner.n(rs);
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
                ProjectEntity entity = new ProjectEntity();
                String projectName = projectNameEdit.getText().toString();
                // An empty name is refused before anything is built or saved.
                if (TextUtils.isEmpty(projectName)) {
                    ToastUtils.showToast(R.string.error_project_name_empty);
                    return;
                }
                // Length is measured by getGb18030Length rather than String.length, and anything
                // over 30 is refused with 30 shown in the message.
                int length = CommonUtils.getGb18030Length(projectName);
                if (length > 30) {
                    ToastUtils.showToast(String.format(context.getResources().getString(R.string.error_project_name_over_input), 30));
                    return;
                }
                entity.setProjectName(projectName);
                entity.setProjectNameIndex(0L);
                // Any index other than 0 is saved as type "2".
                if (buildTypeSpinner.getSelectedIndex() == 0) {
                    entity.setBuildType("1");
                } else {
                    entity.setBuildType("2");
                }
                // Disabled so repeated taps cannot start a second save; the handler re-enables it
                // on failure or limit, and the activity finishes on success.
                confirmView.setEnabled(false);
                saveProject(entity);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel_view:
                finish();
                break;
            default:
                break;
        }
    }

    static final int MSG_ADD_ROOT_BUILDING = 256;
    static final int MSG_BUILDING_EXCEED = 512;


    @Override
    protected void onDestroy() {
        // Drops queued results so nothing finishes or toasts after destroy.
        projectHandler.removeCallbacksAndMessages(null);
        projectHandler = null;
        super.onDestroy();
    }


    /**
     * Holds the activity weakly so a pending result does not keep it alive; messages are ignored
     * once it is gone.
     */
    static class ProjectHandler extends Handler {
        WeakReference<GWAddProjectActivity> activityRef;

        public ProjectHandler(GWAddProjectActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            GWAddProjectActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            switch (msg.what) {
                case MSG_ADD_ROOT_BUILDING:
                    // obj carries the result of addProject
                    boolean b = (boolean) msg.obj;
                    if (b){
                        activity.finish();
                    }else{
                        // Re-enabled so the user can retry after a failed insert.
                        activity.confirmView.setEnabled(true);
                        ToastUtils.showToast(R.string.create_project_failed);
                    }
                    break;
                case MSG_BUILDING_EXCEED:
                    activity.confirmView.setEnabled(true);
                    ToastUtils.showToast(activity.getString(R.string.error_add_project_exceed, 100));
                    break;
            }
        }
    }
}
