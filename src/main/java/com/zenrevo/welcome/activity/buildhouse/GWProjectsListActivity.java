/*
 * Lists root projects read from ProjectDAO and lets the user open, upload, rename, delete and add
 * them. Each resume, and each pull-to-refresh after a 5 second delay, queries on a pool thread and
 * posts message 291 to a weak-reference handler. That handler replaces the list contents on the
 * main thread and switches between the list and the empty layout. Rename results return through
 * onActivityResult, while deletion updates the list directly. Both the back key and the back
 * button ask for confirmation before finishing.
 */
package com.zenrevo.welcome.activity.buildhouse;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zenrevo.welcome.R;
import com.zenrevo.welcome.activity.buildhouse.base.BaseProjectUploadActivity;
import com.zenrevo.welcome.adapter.ProjectListAdapter;
import com.zenrevo.welcome.customview.listview.SlideListView;
import com.zenrevo.welcome.db.ProjectDAO;
import com.zenrevo.welcome.util.Logger;
import com.zenrevo.welcome.util.ThreadPoolManager;
import com.zenrevo.welcome.util.ToastUtils;
import com.zenrevo.welcome.util2.DialogHelper;
import com.zenrevo.welcome.sdk.bean.ProjectEntity;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class GWProjectsListActivity extends BaseProjectUploadActivity implements SwipeRefreshLayout.OnRefreshListener {
    private SlideListView projectListView;

    private ProjectListAdapter projectAdapter;

    /**
     * Shared with projectAdapter and created with the field, so it is never null; updates change
     * its contents in place.
     */
    private List<ProjectEntity> projects = new ArrayList<ProjectEntity>();
    private FloatingActionButton addProjectButton;
    RelativeLayout emptyLayout;
    private ImageView importIcon;

    /**
     * Position of the row last chosen for upload.
     */
    private int selectedIndex;

    private ProjectsListHandler handler;
    /**
     * Read from the default shared preferences key "pc_mgr_ip"; it is the empty string when unset.
     */
    private String pcManagerIp;

    private void closeActivity() {
        finish();
    }

    private void initListAdapter() {
        projectAdapter = new ProjectListAdapter(this, projects);
        projectListView.setAdapter(projectAdapter);
    }

    /**
     * At 100 or more projects this shows a toast formatted with 100 and returns true, so the add
     * screen is not opened.
     */
    private boolean checkProjectLimit() {
        if (projects.size() >= 100) {
            ToastUtils.showToast(String.format(getResources().getString(R.string.txt_project_limit), 100));
            return true;
        }
        return false;
    }


    /**
     * Only the dialog's confirm button closes the activity.
     */
    private void showExitDialog() {
        DialogHelper.showTitledDialog(context, context.getString(R.string.txt_exit),
                context.getString(R.string.txt_exit_pms), R.string.txt_exit_ok,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        closeActivity();
                    }
                });
    }

    @Override
    public void onRefresh() {
        // A Handler created without a looper uses the calling thread's looper; the reload is
        // posted 5000 ms later.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                loadProjects();
            }
        }, 5000);
    }

    /** Static Inner Class to avoid memory leaks. */
    static class ProjectsListHandler extends Handler {
        WeakReference<GWProjectsListActivity> activityRef;

        ProjectsListHandler(GWProjectsListActivity activity) {
            this.activityRef = new WeakReference<GWProjectsListActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            GWProjectsListActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }

            // Message 291 is the only code handled; any other what value is ignored.
            if (msg.what == 291) {
                activity.projects.clear();
                activity.projects.addAll((List<ProjectEntity>)msg.obj);
                activity.projectAdapter.notifyDataSetChanged();
                checkEmptyState(activity);
            }
        }
    }

    /**
     * Shows the empty layout when no projects exist and the list otherwise; the two views are
     * never visible together.
     */
    private static void checkEmptyState(GWProjectsListActivity activity) {
        if (activity.projects.size() <= 0) {
            activity.emptyLayout.setVisibility(View.VISIBLE);
            activity.projectListView.setVisibility(View.GONE);
        } else {
            activity.emptyLayout.setVisibility(View.GONE);
            activity.projectListView.setVisibility(View.VISIBLE);
        }
    }

    public void loadProjects() {
        ThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // The query runs off the main thread; the handler field is read at send time, and
                // the result is dropped if onDestroy has already cleared it.
                List<ProjectEntity> projects = ProjectDAO.getInstance().getRootProjectEntitys();
                ProjectsListHandler currentHandler = handler;
                if (currentHandler != null)
                    currentHandler.sendMessage(currentHandler.obtainMessage(291, projects));
            }
        });
    }

    @Override
    protected void preInit() {
        super.preInit();
        // Base-class setup runs first, then the handler is created before any load can post.
        handler = new ProjectsListHandler(this);
    }

    @Override
    protected void initViews() {
        setTitleRes(R.string.txt_projects);
        importIcon = (ImageView) findViewById(R.id.button_right);
        importIcon.setVisibility(View.VISIBLE);
        importIcon.setImageResource(R.drawable.pms_buttonbar_import_icon_selector);
        addProjectButton = (FloatingActionButton) findViewById(R.id.project_add_button);
        emptyLayout = (RelativeLayout) findViewById(R.id.empty_layout);
        projectListView = (SlideListView) findViewById(R.id.project_listview);
    }

    @Override
    protected void initData() {
        pcManagerIp = PreferenceManager.getDefaultSharedPreferences(context).getString("pc_mgr_ip", "");
        initListAdapter();
    }

    @Override
    protected void initListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showExitDialog();
            }
        });

        importIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(GWProjectsListActivity.this,GWImportProjectActivity.class));
            }
        });
        // The icon is made invisible here after initViews showed it, and an invisible view gets no
        // taps.
        importIcon.setVisibility(View.INVISIBLE);
        addProjectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkProjectLimit())
                    return;

                Intent intent = new Intent(GWProjectsListActivity.this,
                        GWAddProjectActivity.class);
                startActivity(intent);
            }
        });

        projectListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The project is taken from the adapter at the tapped position; a null item is
                // ignored.
                ProjectEntity project = (ProjectEntity) parent.getAdapter().getItem(position);
                if (project == null) return;
                Intent intent = new Intent();
                // A build type of "1" opens GWProjectDetailActivity; any other value opens the
                // functional detail screen.
                if (project.getBuildType().equals("1")) {
                    intent.setClass(GWProjectsListActivity.this, GWProjectDetailActivity.class);
                } else {
                    intent.setClass(GWProjectsListActivity.this, GWProjectDetailForFunctionalActivity.class);
                }
                project.resetChilds();
                project.resetFloors();
                intent.putExtra("project", project);
                startActivity(intent);
            }
        });

        projectAdapter
                .setOnlListItemClickListener(new ProjectListAdapter.ProjectItemListener() {
                    @Override
                    public void onItemAction(int position, int actionType) {
                        // Action codes: 0 uploads, 1 renames under request code 256, 3 deletes
                        // after a confirmation; any other code does nothing.
                        switch (actionType) {
                            case 0:
                                selectedIndex = position;
                                Logger.log(tag, "action upload mIp:"+pcManagerIp);
                                // The connection state is only logged, and only when an address is
                                // stored; the upload screen opens either way.
                                if (!TextUtils.isEmpty(pcManagerIp)) {
                                    Logger.log(tag, "is xmpp connected:"+xmppBinder.isConnected(pcManagerIp));
                                }
                                Intent intent = new Intent(GWProjectsListActivity.this, GWBuildingUpnpActivity.class);
                                intent.putExtra("ProjectEntity", projects.get(position));
                                startActivity(intent);
                                break;
                            case 1:
                                Intent renameIntent = new Intent(context, GWRenameProjectActivity.class);
                                renameIntent.putExtra("project", projects.get(position));
                                startActivityForResult(renameIntent, 256);
                                break;
                            case 3:
                                final ProjectEntity project = projects.get(position);
                                String msg = getResources().getString(R.string.txt_delete_msg) + " " + project.getProjectName() + "?";
                                DialogHelper.showAlert(context, msg, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // The delete runs in the dialog callback, and the list,
                                        // adapter and empty state change only when it reports
                                        // success.
                                        Boolean deleteResult = ProjectDAO.getInstance().deleteProjectAndBuildingAndFloorAndRoomAndDevice(project);
                                        if(deleteResult){
                                            projects.remove(project);
                                            projectAdapter.notifyDataSetChanged();
                                            checkEmptyState(GWProjectsListActivity.this);
                                        }
                                    }
                                });
                                break;
                        }
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any result other than RESULT_OK, including a cancel, is ignored.
        if (resultCode != RESULT_OK)
            return;

        if (requestCode == 256) {
            ProjectEntity mProject = data.getParcelableExtra("project");
            // The renamed project is found with indexOf, which uses equals, and replaced at the
            // same position.
            int index = projects.indexOf(mProject);
            projects.set(index, mProject);
            projectAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onBackPressed() {
        // The back key shows the exit confirmation instead of finishing at once.
        showExitDialog();
    }

    @Override
    protected void onDestroy() {
        // Drops queued messages; the null field makes a load still running skip its send.
        handler.removeCallbacksAndMessages(null);
        handler = null;

        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        Logger.log(tag, "onPause()");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every resume, so projects added or renamed in other screens show up on
        // return.
        loadProjects();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.gw_activity_projects;
    }
}
