/*
 * Shows the rooms of one floor, which arrives as the "device" intent extra, and lets the user
 * open, add, rename, duplicate and delete them. Each resume starts a pool-thread task that posts
 * message 1024 (swipe mode) and then 512 (room list) to a static handler. The handler runs on the
 * main thread, updates the shared rooms list in place and calls refreshRoomList for the adapter
 * and empty view. Deletion also runs on a pool thread and reports back through message 256.
 */
package com.zenrevo.welcome.activity.buildhouse;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenrevo.welcome.R;
import com.zenrevo.welcome.activity.buildhouse.base.BaseBuildHouseActivity;
import com.zenrevo.welcome.adapter.RoomListAdapter;
import com.zenrevo.welcome.building.layout.BuildingDataHelper;
import com.zenrevo.welcome.customview.listview.SlideListView;
import com.zenrevo.welcome.db.ProjectDAO;
import com.zenrevo.welcome.util.ThreadPoolManager;
import com.zenrevo.welcome.util.ToastUtils;
import com.zenrevo.welcome.util2.DialogHelper;
import com.zenrevo.welcome.sdk.bean.BuildingRoomEntity;
import com.zenrevo.welcome.sdk.bean.FloorEntity;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class GWFloorDetailActivity extends BaseBuildHouseActivity {
    private SlideListView roomListView;
    private RoomListAdapter roomAdapter;
    /**
     * Backing list handed to roomAdapter; it is only cleared, refilled or trimmed in place, so the
     * adapter always sees the same instance.
     */
    private List<BuildingRoomEntity> rooms;
    private FloatingActionButton addRoomButton;

    private FloorEntity floor;
    private View emptyView;

    /**
     * Created in preInit and set to null in onDestroy; background tasks copy it into a local
     * before they run.
     */
    private FloorDetailHandler handler;


    /**
     * The list starts empty and stays so until message 512 fills it.
     */
    private void initAdapter() {
        rooms = new ArrayList<>();
        roomAdapter = new RoomListAdapter(context, rooms);
        roomListView.setAdapter(roomAdapter);
    }

    private void findViews() {
        roomListView = (SlideListView) findViewById(R.id.gw_room_listview_id);
        addRoomButton = (FloatingActionButton) findViewById(R.id.device_add_btn_id);
        emptyView = findViewById(com.zenrevo.welcome.R.id.gw_empty_floor_layout);
    }

    /**
     * Returns true, after a toast formatted with the limit, once 32 or more rooms exist (32 rooms
     * gives true, 31 gives false); callers return early on true.
     */
    private boolean checkRoomLimit() {
        if (rooms.size() >= 32) {
            ToastUtils.showToast(String.format(getResources().getString(com.zenrevo.welcome.R.string.txt_room_limit), 32));
            return true;
        }
        return false;
    }

    @Override
    protected void preInit() {
        // The handler exists before any loader can post to it.
        handler = new FloorDetailHandler(this);
        // The floor must be present here, because initViews and initData dereference it without a
        // null check.
        floor = getIntent().getParcelableExtra("device");
    }

    @Override
    protected void initViews() {
        setTitle(floor.getFloorName());
        findViews();
        initAdapter();
    }

    @Override
    protected void initData() {
        titleView.setText(floor.getFloorName());
        floor.resetRooms();

        ImageView addRoomIcon = (ImageView) findViewById(R.id.floor_add_layout_id);
        addRoomIcon.setImageResource(R.drawable.gw_add_room_icon);
        // With no arguments, String.format returns the resource text with any format escapes such
        // as %% resolved.
        String addRoomTitle = String.format(getResources().getString(com.zenrevo.welcome.R.string.txt_add_room));
        TextView textView = (TextView) findViewById(R.id.floor_desc_id);
        textView.setText(addRoomTitle);
    }

    @Override
    protected void initListeners() {
        addRoomButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The limit is checked before the add screen opens under request code 1.
                if (checkRoomLimit()) return;
                Intent intent = new Intent(context, GWAddRoomActivity.class);
                intent.putExtra("floor", floor);
                startActivityForResult(intent, 1);
            }
        });

        roomListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping a row opens the device list for the room at that position.
                Intent intent = new Intent(context, GWDeviceListActivity.class);
                intent.putExtra("room", rooms.get(position));
                startActivity(intent);
            }
        });

        roomAdapter.setOnlListItemClickListener(new RoomListAdapter.RoomClickListener() {
            @Override
            public void onButtonClick(int position, int action) {
                // Adapter action codes: 1 renames under request code 4, 2 duplicates under request
                // code 2, 3 deletes after a confirmation; other codes do nothing.
                switch (action) {
                    case 1:
                        Intent renameIntent = new Intent(context, GWRenameRoomActivity.class);
                        renameIntent.putExtra("room", rooms.get(position));
                        startActivityForResult(renameIntent, 4);
                        break;
                    case 2:
                        // This return leaves onButtonClick, so no duplicate screen opens at the
                        // limit.
                        if (checkRoomLimit()) return;
                        Intent copyIntent = new Intent(context, GWDuplicateRoomActivity.class);
                        copyIntent.putExtra("room", rooms.get(position));
                        // Indexes are computed from the current rooms; the cast to ArrayList
                        // succeeds only if the helper returns an ArrayList.
                        List<Integer> missingIndexes = BuildingDataHelper.getInstance().getMissingRoomIndexes(rooms);
                        copyIntent.putIntegerArrayListExtra("name_index_list", (ArrayList<Integer>) missingIndexes);
                        startActivityForResult(copyIntent, 2);
                        break;
                    case 3:
                        // Held in a final local so the dialog callback deletes the room chosen
                        // now, even if the list changes before the user confirms.
                        final BuildingRoomEntity room = rooms.get(position);
                        String msg = getResources().getString(R.string.txt_delete_msg) + " " + room.getName() + "?";
                        DialogHelper.showAlert(context, msg, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                deleteRoom(room);
                            }
                        });
                        break;
                }
            }
        });
    }

    private void loadRooms() {
        // The runnable keeps the handler that exists now, instead of reading the field later,
        // after onDestroy may have cleared it.
        final FloorDetailHandler h = handler;
        ThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // A project with a parent id enables both-direction swipe; 1024 is sent before 512
                // so the mode is set before the rows are refreshed.
                boolean bSub = floor.getProject().getParentId() != null;
                h.sendMessage(h.obtainMessage(1024, bSub));
                // The rooms are reset and read on the worker thread, which keeps the lookup off
                // the main thread.
                floor.resetRooms();
                List<BuildingRoomEntity> rooms = floor.getRooms();
                h.sendMessage(h.obtainMessage(512, rooms));
            }
        });
    }

    /**
     * Deletes the room and its devices from the database. Message 256 drops it from the list,
     * refreshes the view and shows the delete toast.
     */
    private void deleteRoom(final BuildingRoomEntity room) {
        final FloorDetailHandler h = handler;
        ThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // The database delete finishes before message 256 asks the UI to drop the same
                // object.
                ProjectDAO.getInstance().deleteRoomAndDevice(room);
                h.sendMessage(h.obtainMessage(256, room));
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        // Drops queued messages so none reach the handler after the activity is destroyed.
        handler.removeCallbacksAndMessages(null);
        handler = null;
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every resume, so changes made in the add, rename and duplicate screens appear
        // on return, because onActivityResult only calls super.
        loadRooms();
    }

    /**
     * Being static and holding only a weak reference, queued messages do not keep the activity
     * alive; each message is ignored once the activity is gone.
     */
    static class FloorDetailHandler extends Handler {
        WeakReference<GWFloorDetailActivity> activityRef;

        public FloorDetailHandler(GWFloorDetailActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            GWFloorDetailActivity activity = activityRef.get();
            if (activity == null) return;

            switch (msg.what) {
                case 256:
                    // Removal uses equals on the room object carried in the message.
                    activity.rooms.remove(msg.obj);
                    activity.refreshRoomList(activity);
                    ToastUtils.showToastRes(R.string.action_delete_ok);
                    break;
                case 512:
                    // The list replaces the contents of the adapter's list, not the list reference
                    // itself.
                    List<BuildingRoomEntity> rooms = (List<BuildingRoomEntity>) msg.obj;
                    activity.rooms.clear();
                    activity.rooms.addAll(rooms);
                    activity.refreshRoomList(activity);
                    break;
                case 768:
                    activity.rooms.clear();
                    activity.roomAdapter.notifyDataSetChanged();

                    ToastUtils.showToastRes(R.string.action_delete_ok);
                    Intent intent = new Intent();
                    intent.putExtra("action", "delete");
                    intent.putExtra("floor", activity.floor);
                    activity.setResult(RESULT_OK, intent);
                    activity.finish();
                    break;
                case 1024:
                    boolean bSub = (boolean) msg.obj;
                    activity.roomAdapter.setBothSwipeEnabled(bSub);
                    break;
            }
        }
    }

    /**
     * Shows emptyView when the list is null or empty and hides it otherwise; the adapter is
     * notified in both cases.
     */
    private void refreshRoomList(GWFloorDetailActivity activity) {
        if (activity.rooms != null && activity.rooms.size() != 0) {
            activity.emptyView.setVisibility(View.GONE);
        } else {
            activity.emptyView.setVisibility(View.VISIBLE);
            activity.roomListView.setEmptyView(activity.emptyView);
        }
        activity.roomAdapter.notifyDataSetChanged();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.gw_activity_floor_detail;
    }
}
