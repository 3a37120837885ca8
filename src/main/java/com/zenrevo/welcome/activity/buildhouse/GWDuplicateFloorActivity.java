/*
 * Copies one floor, received as the "floor" extra, a chosen number of times into the building that
 * owns it. initData starts three independent pool-thread jobs: maxCount becomes 63 minus the
 * floors already in the project, the floor's rooms are reloaded, and the sibling buildings are
 * loaded with the position of the floor's own building. On confirm, duplicateFloors builds the
 * copies, taking name indexes first from name_index_list and then from the next free index in
 * ProjectDAO. It checks the new names against the target building's floors, then either saves the
 * copies and returns them to the caller (512) or shows a duplicate-name warning (1024). The
 * handler holds the activity weakly, and onDestroy clears its pending messages.
 */
package com.zenrevo.welcome.activity.buildhouse;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;

import com.zenrevo.welcome.R;
import com.zenrevo.welcome.activity.buildhouse.base.BaseBuildHouseActivity;
import com.zenrevo.welcome.db.ProjectDAO;
import com.zenrevo.welcome.util.ThreadPoolManager;
import com.zenrevo.welcome.util.ToastUtils;
import com.zenrevo.welcome.sdk.bean.FloorEntity;
import com.zenrevo.welcome.sdk.bean.ProjectEntity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GWDuplicateFloorActivity extends BaseBuildHouseActivity {

    private View backButton4;
    private ImageButton decreaseButton;
    private ImageButton increaseButton;
    private EditText countEdit;
    private View confirmButton;

    private FloorEntity floor;
    private DuplicateFloorHandler handler;

    /**
     * Position of the floor's own building in buildings; it picks the target project id and the
     * name in the duplicate warning.
     */
    private int currentIndex;
    /**
     * Floor slots left in the project, 63 minus its current floor count.
     */
    private int maxCount;
    /**
     * Name indexes supplied by the caller, used in order before ProjectDAO's next free index.
     */
    private List<Integer> nameIndexList;

    /**
     * Written by the loadBuildings pool thread and read on the main thread, hence volatile; it
     * stays null until loading ends.
     */
    private volatile List<ProjectEntity> buildings;

    /*
     * 作用：复制楼层
     **/
    private void duplicateFloors() {
        String countStr = countEdit.getText().toString();
        if (TextUtils.isEmpty(countStr)) {
            showEmptyCountWarning();
            return;
        }

        final int countNum = Integer.parseInt(countStr);
        if (countNum > maxCount) {
            showMaxCountWarning();
            return;
        }

        // Until loadBuildings finishes, confirming does nothing and shows no message.
        if (buildings == null) {
            return;
        }

        final DuplicateFloorHandler resultHandler = handler;
        final String floorString = context.getString(R.string.floor);
        ThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                ProjectDAO projectDAO = ProjectDAO.getInstance();
                // Copies beyond the supplied indexes number upward from this value.
                int nextFloorNameIndex = projectDAO.getNextFloorNameIndex(floor.getProjectId());

                List<FloorEntity> duplicateFloors = new ArrayList<>();
                Long projectId = buildings.get(currentIndex).getId();

                int j = 0;
                int k = 0;
                // Example: nameIndexList [2, 5], next free index 8 and count 3 give name indexes
                // 2, 5 and 8, named "2." + floorString and so on; i and k advance together.
                for (int i = 0; i < countNum; i++) {
                    FloorEntity newFloor = floor.duplicate();
                    newFloor.setProjectId(projectId);
                    if (i < nameIndexList.size()) {
                        newFloor.setNameIndex(nameIndexList.get(k));
                        k++;
                    } else {
                        newFloor.setNameIndex(j + nextFloorNameIndex);
                        j++;
                    }
                    newFloor.setFloorName(newFloor.getNameIndex() + "." + floorString);
                    duplicateFloors.add(newFloor);

                }

                //验证所有要复制的楼层的名字，是否有重复
                String[] floorNames = new String[duplicateFloors.size()];
                for (int i = 0; i < duplicateFloors.size(); i++) {
                    floorNames[i] = duplicateFloors.get(i).getFloorName();
                }
                // Any existing floor in the target building with one of these names cancels the
                // whole batch, and nothing is saved.
                List<FloorEntity> floors = projectDAO.getFloorsIn(floorNames, projectId);
                if (floors.size() > 0) {
                    resultHandler.sendEmptyMessage(1024);
                    return;
                }

                // The list returned by duplicateFloor, not the one built above, goes back to the
                // caller.
                duplicateFloors = projectDAO.duplicateFloor(duplicateFloors);
                Message message = resultHandler.obtainMessage(512, duplicateFloors);
                resultHandler.sendMessage(message);
            }
        });
    }

    /*
     * 作用：设置最大数量
     **/
    private void loadMaxCount() {
        ThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                ProjectDAO projectDAO = ProjectDAO.getInstance();
                long count = projectDAO.countFloorsByProjectId(floor.getProjectId());
                // Example: a project with 60 floors leaves 3, so at most 3 copies pass the checks.
                long availableCount = 63 - count;
                maxCount = (int) availableCount;
            }
        });
    }

    /*
     * 作用：绑定控件
     **/
    private void bindViews() {
        countEdit = findViewById(R.id.duplicate_count);
        decreaseButton = findViewById(R.id.decrease_button);
        increaseButton = findViewById(R.id.increase_button);
        backButton4 = findViewById(R.id.back_button_3);
        confirmButton = findViewById(R.id.confirm_button);
    }

    /*
     * 作用：楼盘数据初始化
     **/
    private void loadBuildings() {
        final DuplicateFloorHandler buildingsHandler = handler;
        ThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                ProjectEntity projectEntity = floor.getProject();
                Long parentId = projectEntity.getParentId();
                ProjectDAO projectDAO = ProjectDAO.getInstance();
                // A root (building-type) project has no parent: its floors are copied into it.
                List<ProjectEntity> loaded = parentId == null ? Collections.singletonList(projectEntity)
                        : projectDAO.getBuildingsByParentId(parentId);
                currentIndex = loaded.indexOf(projectEntity);
                // currentIndex is written before the volatile buildings field, so a thread that
                // sees buildings set also sees the matching index.
                buildings = loaded;
                buildingsHandler.sendEmptyMessage(768);
            }
        });
    }

    /*
     * 作用：房间数据初始化
     **/
    private void loadRooms() {
        final DuplicateFloorHandler roomsHandler = handler;
        ThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                floor.resetRooms();

                // 调用getRooms()，加载房间数据
                floor.getRooms();

                roomsHandler.sendEmptyMessage(256);
            }
        });
    }

    /*
     * 作用：空数量提示
     **/
    private void showEmptyCountWarning() {
        ToastUtils.showToast(R.string.duplicate_empty_warning);
    }

    /*
     * 作用：最大数量提示
     **/
    private void showMaxCountWarning() {
        String format = getResources().getString(R.string.max_duplicate_count_warning);
        // The format receives maxCount as its only argument.
        String message = String.format(format, maxCount);
        ToastUtils.showToast(message);
    }

    @Override
    protected void preInit() {
        // Created first because every load job started in initData captures it.
        handler = new DuplicateFloorHandler(this);
        floor = getIntent().getParcelableExtra("floor");
        nameIndexList = getIntent().getIntegerArrayListExtra("name_index_list");
    }

    @Override
    protected void initViews() {
        // 0.主标题
        String title = getResources().getString(R.string.copy) + " " + floor.getFloorName();
        initTitleBar(title, false);

        bindViews();
    }

    @Override
    protected void initData() {
        // The three jobs run on the pool with no ordering among them; each writes separate fields.
        loadMaxCount();
        loadRooms();
        loadBuildings();
    }

    @Override
    protected void initListeners() {
        backButton4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        countEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String countStr = countEdit.getText().toString();
                if (TextUtils.isEmpty(countStr)) {
                    showEmptyCountWarning();
                    return;
                }

                int countNum = Integer.parseInt(countStr);
                // Resetting to "1" fires this watcher once more, and the value then passes.
                if (countNum < 1) {
                    countEdit.setText(String.valueOf(1));
                }
            }
        });

        decreaseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String countStr = countEdit.getText().toString();
                if (TextUtils.isEmpty(countStr)) {
                    showEmptyCountWarning();
                    return;
                }

                int countNum = Integer.parseInt(countStr);
                if (countNum == 1) {
                    return;
                }

                countNum--;
                countEdit.setText(String.valueOf(countNum));
            }
        });

        increaseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String countStr = countEdit.getText().toString();
                if (TextUtils.isEmpty(countStr)) {
                    showEmptyCountWarning();
                    return;
                }

                int countNum = Integer.parseInt(countStr);
                if (countNum >= maxCount) {
                    showMaxCountWarning();
                    return;
                }

                countNum++;
                countEdit.setText(String.valueOf(countNum));
            }
        });

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                duplicateFloors();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Pending messages are dropped; jobs already running keep the handler they captured when
        // they started.
        handler.removeCallbacksAndMessages(null);
        handler = null;
        super.onDestroy();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_duplicate_floor;
    }

    static class DuplicateFloorHandler extends Handler {

        private WeakReference<GWDuplicateFloorActivity> activityRef;

        public DuplicateFloorHandler(GWDuplicateFloorActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message message) {
            GWDuplicateFloorActivity activity = activityRef.get();
            if (activity == null) return;

            switch (message.what) {
                case 512: {
                    Intent intent = new Intent();
                    List<FloorEntity> objects = (List<FloorEntity>) message.obj;
                    intent.putParcelableArrayListExtra("floor_list", (ArrayList<? extends Parcelable>) objects);
                    activity.setResult(RESULT_OK, intent);
                    activity.finish();
                }
                break;
                case 1024: {
                    String format = activity.getResources().getString(R.string.build_floor_name_duplicate);
                    // buildings is set here, because duplicateFloors sends 1024 only after its
                    // null check on buildings has passed.
                    String warning = String.format(format, activity.buildings.get(activity.currentIndex).getProjectName());
                    ToastUtils.showToast(warning);
                }
                break;
            }
        }
    }
}
