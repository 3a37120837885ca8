/*
 * Adds one floor to the project passed in the intent. preInit reads the project, the next name
 * index for above-ground and underground floors, which floor types to offer and the floor cap.
 * initData builds the type arrays and chooses which one backs the spinner, so it must run before
 * any confirm click. The confirm click maps the spinner index back into that same array, then a
 * thread-pool worker counts the project's floors, inserts a FloorEntity unless the cap is reached,
 * and posts the outcome to FloorHandler. FloorHandler finishes the activity on success or shows
 * the cap in a toast.
 */
package com.zenrevo.welcome.activity.buildhouse;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;

import com.zenrevo.welcome.R;
import com.zenrevo.welcome.activity.buildhouse.base.BaseBuildHouseActivity;
import com.zenrevo.welcome.building.uploadbean.FloorType;
import com.zenrevo.welcome.util.ThreadPoolManager;
import com.zenrevo.welcome.util.ToastUtils;
import com.zenrevo.welcome.db.ProjectDAO;
import com.zenrevo.welcome.building.layout.BuildingDataHelper;
import com.zenrevo.welcome.sdk.bean.FloorEntity;
import com.zenrevo.welcome.sdk.bean.ProjectEntity;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.List;

import org.angmarch.views.NiceSpinner;

public class GWAddFloorActivity extends BaseBuildHouseActivity {
    private View cancelView;
    NiceSpinner floorTypeSpinner;
    FloorType[] floorTypes;
    FloorType[] aboveGroundTypes;
    FloorType[] undergroundTypes;
    private RelativeLayout confirmLayout;
    /**
     * Used both for the generated label and as the stored floor index; it is read once from the
     * intent and never advanced here, so each visit adds exactly one floor with the caller's
     * index.
     */
    private int nameIndex;
    private int nameIndexUnderground;
    private ProjectEntity project;
    /**
     * Read with default 0, so when the extra is absent every confirm is refused as exceeding the
     * limit, since any floor count is at least 0.
     */
    private long maxFloorCount;
    private FloorHandler handler;
    private boolean onlyUnderground;
    private boolean hasUnderground;
    private boolean autoName;

    /**
     * Type id 1 is above ground and 2 is underground. The confirm handler and formatFloorLabel branch
     * on these ids.
     */
    private void initFloorTypes() {
        floorTypes = new FloorType[]{
                new FloorType(1, context.getString(R.string.above_ground)),
                new FloorType(2, context.getString(R.string.underground))
        };
        // Single-element arrays let spinner index 0 map straight back to the only offered type.
        aboveGroundTypes = new FloorType[]{new FloorType(1, context.getString(R.string.above_ground))};
        undergroundTypes = new FloorType[]{new FloorType(2, context.getString(R.string.underground))};
    }

    @Override
    protected void preInit() {
        project = getIntent().getParcelableExtra("project");
        nameIndex = getIntent().getIntExtra("name_index", 0);
        nameIndexUnderground = getIntent().getIntExtra("name_index_under", 0);
        onlyUnderground = getIntent().getBooleanExtra("only_underground", false);
        hasUnderground = getIntent().getBooleanExtra("has_underground", false);
        maxFloorCount = getIntent().getIntExtra("max_floor_count", 0);
        autoName = true;

        handler = new FloorHandler(this);
    }

    @Override
    protected void initViews() {
        setTitleRes(R.string.add_floor, false);
        cancelView = findViewById(R.id.cancel_view);
        floorTypeSpinner = findViewById(R.id.nice_edit_spinner);
        confirmLayout = findViewById(R.id.confirm_layout);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_add_floor_layout;
    }

    @Override
    protected void initData() {
        initFloorTypes();
        List<FloorType> floorTypeList;
        // onlyUnderground is checked first, so when both flags are true only the underground type
        // is offered.
        if (onlyUnderground) {
            floorTypeList = Arrays.asList(undergroundTypes);
        } else if (hasUnderground) {
            floorTypeList = Arrays.asList(floorTypes);
        } else {
            floorTypeList = Arrays.asList(aboveGroundTypes);
        }
        floorTypeSpinner.n(floorTypeList);
    }

    @Override
    protected void initListeners() {
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        confirmLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int selectedIndex = floorTypeSpinner.getSelectedIndex();
                final FloorType floorType;
                // Must mirror the branch in initData so selectedIndex points into the array the
                // spinner shows; e.g. with hasUnderground set, index 1 yields type id 2.
                if (onlyUnderground) {
                    floorType = undergroundTypes[selectedIndex];
                } else if (hasUnderground) {
                    floorType = floorTypes[selectedIndex];
                } else {
                    floorType = aboveGroundTypes[selectedIndex];
                }
                // A final local copy is needed for the worker, and it keeps working even though
                // onDestroy nulls the field.
                final FloorHandler floorHandler = handler;
                ThreadPoolManager.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        // Locking on the class object makes count-then-insert one step across
                        // workers; e.g. with a cap of 5 and 4 floors, two quick taps add one floor
                        // and the second sees 5 and reports the limit.
                        synchronized (GWAddFloorActivity.class) {
                        long floorCount = ProjectDAO.getInstance().countFloorsByProjectId(project.getId());
                        if (floorCount >= maxFloorCount) {
                            floorHandler.sendEmptyMessage(MSG_FLOOR_EXCEED);
                            return;
                        }
                        int index;
                        // Id 1 takes the above-ground index; any other id takes the underground
                        // index.
                        if (floorType.id == 1) {
                            index = nameIndex;
                        } else {
                            index = nameIndexUnderground;
                        }

                        String floorName = BuildingDataHelper.getInstance().formatFloorLabel(autoName, floorType.id, index);
                        // The last id is the project's parent when set, otherwise the project's
                        // own id, so floors of a top-level project point to that project.
                        FloorEntity floor = new FloorEntity(null, floorName, index, project.getId(), project.getParentId() == null ? project.getId() : project.getParentId(), "0");
                        ProjectDAO.getInstance().addFloor(floor);
                        // Posting through the handler runs finish on the looper thread the handler
                        // was created on, not on the pool thread.
                        floorHandler.sendEmptyMessage(MSG_FLOOR_ADD);
                        }
                    }
                });
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Drops messages queued so far so a pending result does not finish or toast after destroy.
        handler.removeCallbacksAndMessages(null);
        handler = null;
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    static final int MSG_FLOOR_ADD = 256;
    static final int MSG_FLOOR_EXCEED = 512;

    /**
     * Holds the activity weakly so queued messages do not keep it alive; once it has been
     * collected, messages are dropped.
     */
    static class FloorHandler extends Handler {
        WeakReference<GWAddFloorActivity> activityRef;

        FloorHandler(GWAddFloorActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            GWAddFloorActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            switch (msg.what) {
                case MSG_FLOOR_ADD:
                    activity.finish();
                    break;
                case MSG_FLOOR_EXCEED:
                    // The cap is formatted into the message so the user sees the actual limit.
                    ToastUtils.showToast(activity.getString(R.string.error_add_building_exceed, activity.maxFloorCount));
                    break;
            }
        }
    }
}
