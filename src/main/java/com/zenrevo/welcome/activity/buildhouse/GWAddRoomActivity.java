/*
 * Adds a room to the floor passed in the intent. When the floor's project has buildType "1", the
 * name comes from an editable spinner with three preset names; otherwise it comes from a plain
 * text field. Once the name passes the empty and length checks, a ThreadPoolManager task picks a
 * free room name index from the floor's rooms. It then inserts the room through ProjectDAO and
 * fetches it back with getRoomMaxId. On success the fetched room goes back to the caller in the
 * result Intent under "room", and the activity closes.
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
import com.zenrevo.welcome.building.layout.BuildingDataHelper;
import com.zenrevo.welcome.sdk.bean.BuildingRoomEntity;
import com.zenrevo.welcome.sdk.bean.FloorEntity;

import java.util.Arrays;
import java.util.List;

import org.angmarch.views.NiceEditSpinner;

public class GWAddRoomActivity extends BaseBuildHouseActivity {
    private EditText roomNameEdit;
    private NiceEditSpinner roomNameSpinner;
    private View cancelView;
    private View confirmView;
    /**
     * Set in initData; tells the confirm handler which of the two input views holds the name.
     */
    private boolean useSpinner;
    private String[] roomNameOptions;
    private FloorEntity floor;
    private Long floorId;
    private Long projectId;
    /**
     * Taken from floor.getProId() in both branches of initData and stored on the new room.
     */
    private Long buildingId;
    /**
     * Created in initData; the worker posts its result back to the creating thread through it.
     */
    private Handler handler;

    private void bindViews() {
        roomNameEdit = findViewById(R.id.project_name);
        cancelView = findViewById(R.id.cancel_view);
        confirmView = findViewById(R.id.confirm_view);
        roomNameSpinner = findViewById(R.id.room_name_spinner);
    }

    @Override
    protected void initViews() {
        setTitleRes(R.string.add_room, false);
        bindViews();
    }

    @Override
    protected void initData() {
        floor = getIntent().getParcelableExtra("floor");
        floorId = floor.getId();
        projectId = floor.getProjectId();
        handler = new Handler();

        // "1".equals already yields false for a null buildType, so only an exact "1" selects the
        // spinner layout.
        if(floor.getProject().getBuildType() != null && "1".equals(floor.getProject().getBuildType())) {
            useSpinner = true;
            buildingId = floor.getProId();
            roomNameSpinner.setVisibility(View.VISIBLE);
            roomNameEdit.setVisibility(View.GONE);
            // The preset names are read from string resources and given as a list to the spinner's
            // h method.
            roomNameOptions = new String[]{context.getString(R.string.bathroom), context.getString(R.string.restaurant), context.getString(R.string.toilet)};
            List<String> roomNames = Arrays.asList(roomNameOptions);
            roomNameSpinner.h(roomNames);
        } else {
            useSpinner = false;
            buildingId = floor.getProId();
            roomNameSpinner.setVisibility(View.GONE);
            roomNameEdit.setVisibility(View.VISIBLE);
        }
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
                // floorId is a Long taken from the floor entity; when it is null, the add stops
                // here with a toast.
                if (floorId == null) {
                    ToastUtils.showToast("floorId must not be empty");
                    return;
                }

                String roomNameText;
                // Reads the name from the view that initData made visible, so the choice matches
                // the layout.
                if(useSpinner){
                    roomNameText = roomNameSpinner.getText().toString();
                } else {
                    roomNameText = roomNameEdit.getText().toString();
                }
                if (TextUtils.isEmpty(roomNameText)) {
                    ToastUtils.showToast(R.string.error_project_name_empty);
                    return;
                }

                // The same 30 limit used on the other add screens, measured by
                // CommonUtils.getGb18030Length.
                int length = CommonUtils.getGb18030Length(roomNameText);
                if (length > 30) {
                    ToastUtils.showToast(String.format(context.getResources().getString(R.string.error_project_name_over_input), 30));
                    return;
                }

                final String text = roomNameText;

                ThreadPoolManager.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        // resetRooms is called before getRooms, so the index search works on the
                        // list read after the reset.
                        floor.resetRooms();
                        List<BuildingRoomEntity> rooms = floor.getRooms();
                        // The room's name index comes from findFreeRoomIndex over the floor's
                        // rooms, not from user input.
                        long roomNameIndex = BuildingDataHelper.getInstance().findFreeRoomIndex(rooms);
                        BuildingRoomEntity entity = new BuildingRoomEntity(null, text, roomNameIndex, buildingId, projectId, floorId, 0L);
                        final boolean addRoom = ProjectDAO.getInstance().addRoom(entity);
                        final BuildingRoomEntity room;
                        if (addRoom) {
                            // The room is fetched back with getRoomMaxId only when the insert
                            // succeeded, and that entity is what the caller receives.
                            room = ProjectDAO.getInstance().getRoomMaxId(floorId);
                        } else {
                            room = null;
                        }
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // If the insert failed, the posted runnable does nothing and the
                                // screen stays open without a message.
                                if (addRoom) {
                                    Intent intent = new Intent();
                                    intent.putExtra("room", room);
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
        return R.layout.activity_add_room_layout;
    }
}
