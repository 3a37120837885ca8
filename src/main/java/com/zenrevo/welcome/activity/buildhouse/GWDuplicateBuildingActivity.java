/*
 * Copies a building, received as the "building" extra, one or more times under the same parent.
 * initData counts the parent's buildings and finds the highest duplicate index on a pool thread,
 * derives maxCount and the next name suffix, and pre-fills the name field. The count field, its
 * watcher and the stepper buttons keep the count between 1 and maxCount, and the name field is
 * shown only when the count is 1. On confirm, a pool thread reloads the floors and builds the
 * copies: a single copy is saved at once and returned to the caller (512), while several are
 * handed to GWRenameBuildingsActivity through AppCache.projects (256), whose OK result is
 * forwarded back. The handler holds the activity weakly, and onDestroy nulls the field, which
 * background work checks before posting.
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
import android.widget.TextView;

import com.zenrevo.welcome.R;
import com.zenrevo.welcome.activity.buildhouse.base.BaseBuildHouseActivity;
import com.zenrevo.welcome.customview.LoadingDialogs;
import com.zenrevo.welcome.db.ProjectDAO;
import com.zenrevo.welcome.util.AppCache;
import com.zenrevo.welcome.util.CommonUtils;
import com.zenrevo.welcome.util.Logger;
import com.zenrevo.welcome.util.ThreadPoolManager;
import com.zenrevo.welcome.util.ToastUtils;
import com.zenrevo.welcome.sdk.bean.ProjectEntity;
import com.kaopiz.kprogresshud.KProgressHUD;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class GWDuplicateBuildingActivity extends BaseBuildHouseActivity {

    private ProjectEntity building;
    private DuplicateBuildingHandler handler;

    private ImageButton decreaseButton;
    private ImageButton increaseButton;
    private EditText countEdit;
    private TextView hintView;
    private EditText nameEdit;
    private View backButton3;
    private View confirmButton;

    /**
     * Number of buildings under the source's parent; it bounds maxCount and supplies name indexes
     * once nameIndexList runs out.
     */
    private long buildingCount;
    /**
     * The most copies allowed at once, the smaller of 100 and 999 minus buildingCount.
     */
    private int maxCount;
    /**
     * Suffix of the first copy's name and its duplicate index; later copies count up from it.
     */
    private int nextDuplicateIndex;
    /**
     * Name indexes supplied by the caller, used in order before any index is derived from
     * buildingCount.
     */
    private List<Integer> nameIndexList;
    private KProgressHUD progressDialog;

    /*
     * 作用：设置提示显示
     **/
    private void setHintVisibility(int value) {
        // The value is the copy count: only a single copy takes the typed name, so the field and
        // hint show only for 1.
        if (value == 1) {
            hintView.setVisibility(View.VISIBLE);
            nameEdit.setVisibility(View.VISIBLE);
        } else {
            hintView.setVisibility(View.INVISIBLE);
            nameEdit.setVisibility(View.INVISIBLE);
        }
    }

    /*
     * 作用：取消并提示最大取值
     **/
    private void showMaxCountWarning() {
        String message;
        // maxCount reaches 100 only when capped, so that case just warns; below the cap the field
        // is also reset to the limit, which fires the count watcher again.
        if (maxCount >= 100) {
            message = getResources().getString(R.string.max_duplicate_hundred_warning);
        } else {
            message = getResources().getString(R.string.max_duplicate_warning);
            countEdit.setText(maxCount + "");
        }
        ToastUtils.showToast(message);
    }

    /*
     * 作用：空数量提示
     **/
    private void showEmptyCountWarning() {
        ToastUtils.showToast(R.string.duplicate_empty_warning);
    }

    @Override
    protected void preInit() {
        building = getIntent().getParcelableExtra("building");
        nameIndexList = getIntent().getIntegerArrayListExtra("name_index_list");
        handler = new DuplicateBuildingHandler(this);
    }

    @Override
    protected void initViews() {
        // 0.主标题
        String title = getResources().getString(R.string.copy) + " " + building.getProjectName();
        initTitleBar(title, false);

        // 1.顶部区域
        decreaseButton = findViewById(R.id.decrease_button);
        increaseButton = findViewById(R.id.increase_button);
        countEdit = findViewById(R.id.duplicate_count);

        // 2.中部区域
        hintView = findViewById(R.id.duplicate_building_hint);
        nameEdit = findViewById(R.id.building_name_edit);

        // 3.操作区域
        backButton3 = findViewById(R.id.back_button_3);
        confirmButton = findViewById(R.id.confirm_button);
    }

    @Override
    protected void initData() {
        ThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                ProjectDAO projectDAO = ProjectDAO.getInstance();
                buildingCount = projectDAO.countBuildingByParentId(building.getParentId());
                // Example: 850 buildings leave 149 slots, so the cap of 100 applies; 950 buildings
                // leave 49, so maxCount is 49.
                maxCount = (int) (100 > 999 - buildingCount ? (999 - buildingCount) : 100);

                ProjectEntity maxDuplicateObj = projectDAO.getBuildingMaxDuplicateIndex(building.getId());
                // No earlier copy of this building gives null, so numbering starts at 1.
                if (maxDuplicateObj == null) {
                    nextDuplicateIndex = 1;
                } else {
                    nextDuplicateIndex = maxDuplicateObj.getDuplicateIndex() + 1;
                }

                // The field is read into a local because onDestroy may set it to null on the main
                // thread while this job runs.
                DuplicateBuildingHandler h = handler;
                if (h != null) {
                    h.post(new Runnable() {
                        @Override
                        public void run() {
                            // 设置复制品的名称
                            String str = building.getProjectName() + "_" + nextDuplicateIndex;
                            // For a building named "Tower" whose highest duplicate index is 2, the
                            // field shows "Tower_3".
                            nameEdit.setText(str);
                        }
                    });
                }
            }
        });

    }

    @Override
    protected void initListeners() {
        backButton3.setOnClickListener(new View.OnClickListener() {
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
                // An empty field returns before parseInt, which would throw on an empty string;
                // the field is left empty.
                if (TextUtils.isEmpty(countStr)) {
                    showEmptyCountWarning();
                    return;
                }

                int countNum = Integer.parseInt(countStr);
                // Resetting to "1" triggers this watcher again, which then shows the name field
                // for a single copy.
                if (countNum < 1) {
                    countEdit.setText(String.valueOf(1));
                    return;
                }

                setHintVisibility(countNum);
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
                // The stepper stops at 1 and never goes below it.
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
                // The stepper stops at maxCount; anything typed above it is caught again on
                // confirm.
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
            public void onClick(View v) {
                // The parent id is required because maxCount and the sibling count were worked out
                // under it.
                if (building.getParentId() == null) {
                    ToastUtils.showToast("parentId must not be empty");
                    return;
                }
                String countStr = countEdit.getText().toString();
                if (TextUtils.isEmpty(countStr)) {
                    showEmptyCountWarning();
                    return;
                }

                int countNum = Integer.parseInt(countStr);
                if (countNum > maxCount) {
                    showMaxCountWarning();
                    return;
                }

                final String buildingName = nameEdit.getText().toString();
                // A name is required only for a single copy; several copies are named from the
                // source name and a running suffix.
                if (TextUtils.isEmpty(buildingName) && countNum == 1) {
                    ToastUtils.showToast(R.string.prompt_please_fill_in_the_building_name);
                    return;
                }

                // 最大长度
                int gb18030Length = CommonUtils.getGb18030Length(buildingName);
                if (gb18030Length > 30) {
                    //楼盘名称不能超过30个字节
                    ToastUtils.showToast(context.getString(R.string.building_max_size, 30));
                    return;
                }
                // Dismissed in the handler on either result code 256 or 512.
                progressDialog = LoadingDialogs.createLoadingDialogWithCancel(context, context.getString(R.string.copying), false);
                progressDialog.show();

                final int count = countNum;
                ThreadPoolManager.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        ArrayList<ProjectEntity> duplicatedBuildings = new ArrayList<>();
                        // The floors are reloaded from ProjectDAO into the source building before
                        // any duplicate() call.
                        building.resetFloors();
                        building.setFloors(ProjectDAO.getInstance().getFloorsByProjectId(building.getId()));
                        int duplicateIndex = nextDuplicateIndex;

                        if (count == 1) {
                            ProjectEntity newBuilding = building.duplicate();
                            newBuilding.setProjectName(buildingName);
                            // The single copy takes the first supplied name index, or
                            // buildingCount + 1 when none was supplied.
                            if (nameIndexList.size() > 0)
                                newBuilding.setProjectNameIndex((long) nameIndexList.get(0));
                            else
                                newBuilding.setProjectNameIndex(buildingCount + 1);
                            newBuilding.setDuplicatedFromId(building.getId());
                            newBuilding.setDuplicateIndex(duplicateIndex);
                            duplicatedBuildings.add(newBuilding);

                            // Only the single-copy path saves here; the multi-copy path below
                            // returns unsaved entities.
                            ProjectDAO.getInstance().addBuildingsAndFloorsAndRooms(duplicatedBuildings);
                            DuplicateBuildingHandler h = handler;
                            if (h != null) {
                                Message message = h.obtainMessage(512, duplicatedBuildings);
                                h.sendMessage(message);
                            }
                            return;
                        }

                        int k = 0; // 表示从nameIndexList集合中获取了多少个名称索引
                        int j = 1; // 表示从最大索引后取了多少个名称索引

                        // Example: nameIndexList [4, 7], buildingCount 10, count 4 give name
                        // indexes 4, 7, 13, 14, with names Tower_3 to Tower_6 when
                        // nextDuplicateIndex is 3; k advances with i, so supplied indexes are used
                        // in order.
                        for (int i = 1; i <= count; i++) {
                            ProjectEntity newBuilding = building.duplicate();

                            long nameIndex;
                            if (i <= nameIndexList.size()) {
                                nameIndex = nameIndexList.get(k);
                                k++;
                            } else {
                                nameIndex = nameIndexList.size() + buildingCount + j;
                                j++;
                            }

                            // With several copies the typed name is ignored and every copy is
                            // named from the source plus its duplicate index.
                            newBuilding.setProjectName(building.getProjectName() + "_" + duplicateIndex);
                            newBuilding.setProjectNameIndex(nameIndex);
                            newBuilding.setDuplicatedFromId(building.getId());
                            newBuilding.setDuplicateIndex(duplicateIndex);
                            duplicatedBuildings.add(newBuilding);

                            duplicateIndex++;
                            Logger.debug(tag, "duplicate " + i);
                        }

                        // These copies go unsaved to the rename screen by way of code 256.
                        DuplicateBuildingHandler h = handler;
                        if (h != null) {
                            Message message = h.obtainMessage(256, duplicatedBuildings);
                            h.sendMessage(message);
                        }
                    }
                });
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only OK results go further; request 1 is the rename screen started from the handler, and
        // its data is passed on unchanged.
        if (RESULT_OK != resultCode) {
            return;
        }

        if (requestCode == 1) {
            setResult(RESULT_OK, data);
            finish();
        }
    }


    @Override
    protected void onDestroy() {
        // Drops pending posts and messages; nulling the field makes the background null checks
        // skip sending.
        handler.removeCallbacksAndMessages(null);
        handler = null;
        super.onDestroy();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_duplicate_building_2;
    }

    static class DuplicateBuildingHandler extends Handler {

        /**
         * A weak reference lets the activity be collected while work is still queued;
         * handleMessage returns if it is gone.
         */
        private WeakReference<GWDuplicateBuildingActivity> activityRef;

        public DuplicateBuildingHandler(GWDuplicateBuildingActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message message) {
            final GWDuplicateBuildingActivity activity = activityRef.get();
            if (activity == null) return;

            switch (message.what) {
                case 256:
                    activity.progressDialog.dismiss();

                    List<ProjectEntity> duplicateBuildings = (List<ProjectEntity>) message.obj;
                    // 打开编辑页面
                    Intent intent2 = new Intent(activity, GWRenameBuildingsActivity.class);
                    // The copies are passed through the static AppCache.projects field, not the
                    // intent; only the source name travels as an extra.
                    AppCache.projects = duplicateBuildings;
                    intent2.putExtra("building", activity.building.getProjectName());
                    activity.startActivityForResult(intent2, 1);
                    break;
                case 512: {

                    activity.progressDialog.dismiss();
                    Intent intent3 = new Intent();
                    List<ProjectEntity> projectEntityList = (List<ProjectEntity>) message.obj;
                    // The cast holds because the list was built as an ArrayList in the confirm
                    // job.
                    intent3.putParcelableArrayListExtra("building_list", (ArrayList<? extends Parcelable>) projectEntityList);
                    activity.setResult(RESULT_OK, intent3);
                    activity.finish();

                }
                break;
            }
        }
    }

}
