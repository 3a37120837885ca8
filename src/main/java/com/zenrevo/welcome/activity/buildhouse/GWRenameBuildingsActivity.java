/*
 * Lets the user edit the names of a batch of buildings and save them all in one step. The list
 * comes in through a static cache in preInit, is handed to the adapter in initData, and is checked
 * and then written on a worker thread when confirm is tapped. The worker posts back through a
 * Handler to close the progress dialog, return RESULT_OK and finish. The RecyclerView must be
 * bound in initViews before initData attaches the adapter.
 */
package com.zenrevo.welcome.activity.buildhouse;

import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenrevo.welcome.R;
import com.zenrevo.welcome.activity.buildhouse.base.BaseBuildHouseActivity;
import com.zenrevo.welcome.adapter.ProjectAdapter;
import com.zenrevo.welcome.util.AppCache;
import com.zenrevo.welcome.util.CommonUtils;
import com.zenrevo.welcome.util.ThreadPoolManager;
import com.zenrevo.welcome.util.ToastUtils;
import com.zenrevo.welcome.customview.LoadingDialogs;
import com.zenrevo.welcome.db.ProjectDAO;
import com.zenrevo.welcome.sdk.bean.ProjectEntity;
import com.kaopiz.kprogresshud.KProgressHUD;

import java.util.List;

public class GWRenameBuildingsActivity extends BaseBuildHouseActivity {
    private RecyclerView recyclerView;
    private ProjectAdapter adapter;
    private View cancelButton;
    private View confirmButton;

    /**
     * Built in preInit with no Looper argument, so it runs posted work on the looper of the thread
     * that ran preInit; the save worker uses it to get back to that thread.
     */
    private Handler handler;

    /**
     * The list given to the adapter in initData, and later checked and saved as a whole.
     */
    private List<ProjectEntity> projects;
    private String buildingName;
    private KProgressHUD progressHud;

    @Override
    protected void preInit() {
        handler = new Handler();

        // Buildings are handed over through a static cache and cleared right away
        projects = AppCache.projects;
        AppCache.projects = null;

        buildingName = getIntent().getStringExtra("building");
    }

    @Override
    protected void initViews() {
        // Title is the batch-rename label, a space, then the "building" extra; if that extra is
        // absent, string concatenation shows "null".
        initTitleBar(getResources().getString(R.string.gw2_batch_rename) + " " + buildingName, false);

        bindViews();
    }

    @Override
    protected void initData() {
        createAdapter();

        // Uses recyclerView from bindViews, so initViews must have run first.
        adapter.replaceItems(projects);
    }

    @Override
    protected void initListeners() {
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GWRenameBuildingsActivity.this.finish();
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveBuildings();
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.gw2_activity_rename_buildings;
    }

    private void bindViews() {
        recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));

        confirmButton = findViewById(R.id.gw2_bt_confirm);
        cancelButton = findViewById(R.id.gw2_bt_cancel);
    }

    private void saveBuildings() {
        // Every name is checked before anything is saved; the first empty or over-long name shows
        // a toast and stops, so nothing is written unless all names pass.
        for (int i = 0; i < projects.size(); i++) {
            ProjectEntity project = projects.get(i);
            if(TextUtils.isEmpty(project.getProjectName())) {
                ToastUtils.showToast(getString(R.string.gw2_building_name_not_empty));
                return;
            }
            // The limit uses getGb18030Length, not String.length(): a name measuring 31 is
            // rejected and 30 passes, and the same 30 is formatted into the message.
            if(CommonUtils.getGb18030Length(project.getProjectName()) > 30) {
                ToastUtils.showToast(String.format(context.getResources().getString(R.string.gw2_max_length_long_name), 30));
                return;
            }
        }
        progressHud = LoadingDialogs.createLoadingDialogWithCancel(context,
                context.getResources().getString(R.string.common_saving), false);
        progressHud.show();
        ThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // Database write runs off the calling thread, with the whole list in one call.
                ProjectDAO.getInstance().addBuildingsAndFloorsAndRooms(projects);

                // Dismissal, result and finish go through handler so they run on its looper's
                // thread rather than the worker.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        progressHud.dismiss();
                        Intent intent = new Intent();
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                });
            }
        });
    }

    private void createAdapter() {
        adapter = new ProjectAdapter(context);
        recyclerView.setAdapter(adapter);
    }
}
