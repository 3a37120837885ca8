/*
 * Batch-renames a list of rooms passed as the "room_list" parcelable array extra, and titles the
 * screen with the batch-rename label plus the "room" extra. The list goes to a RoomNameAdapter.
 * Confirm checks every room name for emptiness and for a getGb18030Length over 30, stopping at the
 * first failure. Only when all rooms pass is the list written on a ThreadPoolManager thread, after
 * which the Handler made in preInit returns the same list with RESULT_OK.
 */
package com.zenrevo.welcome.activity.buildhouse;

import android.content.Intent;
import android.os.Handler;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenrevo.welcome.R;
import com.zenrevo.welcome.activity.buildhouse.base.BaseBuildHouseActivity;
import com.zenrevo.welcome.adapter.RoomNameAdapter;
import com.zenrevo.welcome.util.CommonUtils;
import com.zenrevo.welcome.util.ThreadPoolManager;
import com.zenrevo.welcome.util.ToastUtils;
import com.zenrevo.welcome.db.ProjectDAO;
import com.zenrevo.welcome.sdk.bean.BuildingRoomEntity;

import java.util.ArrayList;
import java.util.List;

public class GWRenameRoomsActivity extends BaseBuildHouseActivity {
    private RecyclerView recyclerView;
    private RoomNameAdapter adapter;
    private View cancelButton;
    private View confirmButton;

    private Handler handler;

    private List<BuildingRoomEntity> rooms;
    private String roomName;

    @Override
    protected void preInit() {
        handler = new Handler();

        // getParcelableArrayListExtra returns an ArrayList, which is what lets saveRooms cast the
        // list back to ArrayList.
        rooms = getIntent().getParcelableArrayListExtra("room_list");

        roomName = getIntent().getStringExtra("room");
    }

    @Override
    protected void initViews() {
        // The title relies on roomName, which preInit reads from the intent.
        initTitleBar(getResources().getString(R.string.gw2_batch_rename) + " " + roomName, false);

        recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));

        confirmButton = findViewById(R.id.gw2_bt_confirm);
        cancelButton = findViewById(R.id.gw2_bt_cancel);
    }

    @Override
    protected void initData() {
        createAdapter();

        adapter.replaceItems(rooms);
    }

    @Override
    protected void initListeners() {
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GWRenameRoomsActivity.this.finish();
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveRooms();
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.gw2_activity_rename_rooms;
    }

    private void saveRooms() {
        // With three rooms where the second has an empty name, the loop shows
        // gw2_room_name_not_empty at index 1 and never checks the third; no write starts.
        for (int i = 0; i < rooms.size(); i++) {
            BuildingRoomEntity room = rooms.get(i);
            if(TextUtils.isEmpty(room.getName())) {
                ToastUtils.showToast(getString(R.string.gw2_room_name_not_empty));
                return;
            }
            // The cap compares the getGb18030Length result, not String.length(), against 30, and
            // the same 30 is formatted into the message.
            if(CommonUtils.getGb18030Length(room.getName()) > 30) {
                ToastUtils.showToast(String.format(context.getResources().getString(R.string.gw2_max_length_long_name), 30));
                return;
            }
        }
        ThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // The whole list is written in one call. Nothing it returns is read, so the finish
                // step follows once the call returns.
                ProjectDAO.getInstance().addRoomsAndUpdateRoomCount(rooms);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent();
                        // Handing back the same list object under "room_list" gives the caller the
                        // edited names in their original order.
                        intent.putParcelableArrayListExtra("room_list", (ArrayList<? extends Parcelable>) rooms);
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                });
            }
        });
    }

    private void createAdapter() {
        adapter = new RoomNameAdapter(context);
        recyclerView.setAdapter(adapter);
    }
}
