/*
 * Duplicates a room on its floor: the room to copy and a list of index values come in through the
 * intent, and one or more new room entities are created. initData runs on the thread pool and
 * works out how many more rooms the floor can take and the next free name suffix, then posts the
 * default name back through the handler. The count field and its plus and minus buttons decide
 * whether the single-name field is shown. On confirm, a pool task builds the copies: one copy is
 * saved here and returned to the caller, while several copies go to a rename screen whose OK
 * result is passed back unchanged. preInit must run before initViews and initData, since both read
 * room.
 */
package com.zenrevo.welcome.activity.buildhouse;

import android.content.Intent;
import android.os.Handler;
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
import com.zenrevo.welcome.util.CommonUtils;
import com.zenrevo.welcome.util.ThreadPoolManager;
import com.zenrevo.welcome.util.ToastUtils;
import com.zenrevo.welcome.db.ProjectDAO;
import com.zenrevo.welcome.sdk.bean.BuildingRoomEntity;

import java.util.ArrayList;
import java.util.List;

public class GWDuplicateRoomActivity extends BaseBuildHouseActivity {
    private View closeButton;
    private TextView nameLabel;
    private EditText countEdit;
    private ImageButton decreaseButton;
    private ImageButton increaseButton;
    private EditText nameEdit;
    private View confirmButton;

    /**
     * Created in preInit on that thread's looper; both pool tasks post their view work through it,
     * and onDestroy drops anything still queued.
     */
    private Handler handler;
    private BuildingRoomEntity room;
    /**
     * Index values supplied by the caller; the first copies take these in order before any new
     * indexes are added after the existing rooms.
     */
    private List<Integer> nameIndexList;
    /**
     * Free room slots left on the floor, written by initData's pool task; the count field and the
     * plus button are both capped by it.
     */
    private int maxCount;
    /**
     * First free numeric suffix for names of the form name_N; it gives the default name and the
     * names of copies made without the name field.
     */
    private int nextIndex;
    /**
     * Blocks a second confirm tap while a build task is running.
     */
    private boolean submitting;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_gw_duplicate_room;
    }

    @Override
    protected void initViews()
    {
        findViews();
        // Title is the localized copy label followed by the source room's name.
        initTitleBar(getResources().getString(R.string.mini_room_copy) + " " + room.getName(), false);
    }
    
    private void findViews()
    {
        countEdit = findViewById(R.id.et_count);
        closeButton = findViewById(R.id.iv_close);
        confirmButton = findViewById(R.id.tv_ok);
        decreaseButton = findViewById(R.id.iv_decrease);
        nameLabel = findViewById(R.id.tv_name);
        nameEdit = findViewById(R.id.et_name);
        increaseButton = findViewById(R.id.iv_increase);
    }

    @Override
    protected void initData() {
        ThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                long roomCount = ProjectDAO.getInstance().countRoomByFloorId(room.getFloorId());
                // a floor holds at most 32 rooms
                maxCount = (int) (32 - roomCount);
                String roomPrefix = room.getName() + "_";
                nextIndex = ProjectDAO.getInstance().getNextDuplicateIndexRoomName(roomPrefix, room.getFloorId());
                // EditText may only be touched on the UI thread, so the default name is posted
                // rather than set here.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        nameEdit.setText(room.getName() + "_" + nextIndex);
                    }
                });
            }
        });
    }

    @Override
    protected void initListeners()
    {
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        
        
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every DAO call below is keyed on floorId, so nothing is built without it.
                if (room.getFloorId() == null) {
                        ToastUtils.showToast("floorId must not be empty");
                    return;
                }
                String countString = countEdit.getText().toString();
                if (TextUtils.isEmpty(countString))
                {
                    showCountEmptyTip();
                    return;
                }
                final int count = Integer.parseInt(countString);
                // Requests above the free slots are rejected, and the toast shows the current
                // maxCount.
                if (count > maxCount)
                {
                    showCountExceededTip();
                    return;
                }
                // The name is only checked for a single copy, because only then is the name field
                // shown and its text used.
                if (count == 1)
                {
                    String name = nameEdit.getText().toString();
                    if (TextUtils.isEmpty(name))
                    {
                        ToastUtils.showToast(R.string.mini_room_name_cannot_be_empty);
                        return;
                    }
                    if (CommonUtils.getGb18030Length(name) > 30)
                    {
                        ToastUtils.showToast(String.format(context.getResources().getString(R.string.building_name_gb18030_limit30), 30));
                        return;
                    }
                }
                // Checked after validation, so rejected input never leaves the flag set.
                if (submitting)
                {
                    return;
                }
                submitting = true;
                ThreadPoolManager.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        List<BuildingRoomEntity> roomList = new ArrayList<>();
                        // New indexes continue after this count of existing rooms plus the reused
                        // indexes.
                        long startIndex = ProjectDAO.getInstance().countRooms(room.getFloorId());
                        int j = 1;
                        int nextNameIndex = nextIndex;
                        // Example: nameIndexList [3, 5], count 4, startIndex 10 gives idx 3, 5,
                        // then 10+2+1 = 13 and 10+2+2 = 14.
                        for (int i = 1; i <= count; i++)
                        {
                            long idx;
                            // reuse the given indexes first, then append after the existing rooms
                            if (i <= nameIndexList.size())
                            {
                                idx = nameIndexList.get(i - 1);
                            }
                            else
                            {
                                idx = startIndex + nameIndexList.size() + j;
                                j++;
                            }
                            String name;
                            // With the name field hidden, copies are numbered from nextIndex, e.g.
                            // nextIndex 3 gives Kitchen_3, Kitchen_4 for a room named Kitchen.
                            if (nameEdit.getVisibility() == View.VISIBLE)
                            {
                                name = nameEdit.getText().toString();
                            }
                            else
                            {
                                name = room.getName() + "_" + nextNameIndex;
                            }
                            BuildingRoomEntity entity = new BuildingRoomEntity(null, name, idx, room.getProId(),
                                                                               room.getBuildingId(), room.getFloorId(), 0L);
                            roomList.add(entity);
                            nextNameIndex++;
                        }
                        // Only a single copy is saved here; several copies are handed to the
                        // rename screen without being saved at this point.
                        if (count == 1)
                        {
                            ProjectDAO.getInstance().addRoomsAndUpdateRoomCount(roomList);
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    Intent intent = new Intent();
                                    // The cast matches the ArrayList created above, which lets the
                                    // list travel as Parcelable extras.
                                    intent.putParcelableArrayListExtra("room_list", (ArrayList<? extends Parcelable>) roomList);
                                    setResult(RESULT_OK, intent);
                                    finish();
                                }
                            });
                            return;
                        }
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                Intent intent = new Intent(context, GWRenameRoomsActivity.class);
                                intent.putParcelableArrayListExtra("room_list", (ArrayList<? extends Parcelable>) roomList);
                                intent.putExtra("room", room.getName());
                                // Request code 1 marks the rename screen; onActivityResult relies
                                // on it.
                                startActivityForResult(intent, 1);
                                // Cleared only once the rename screen is launched, so confirm
                                // works again if the user comes back without finishing.
                                submitting = false;
                            }
                        });
                    }
                });
                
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
                // Runs after each edit, including the setText calls from the plus and minus
                // buttons.
                String countString = countEdit.getText().toString();
                if (TextUtils.isEmpty(countString))
                {
                    showCountEmptyTip();
                    return;
                }
                int count = Integer.parseInt(countString);
                // Values below 1 are rewritten to "1", which fires this watcher again and then
                // shows the name field.
                if (count < 1)
                {
                    countEdit.setText(String.valueOf(1));
                }
                else
                {
                    setNameViewsVisible(count);
                }
            }
        });
        
        decreaseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String countString = countEdit.getText().toString();
                if (TextUtils.isEmpty(countString))
                {
                    showCountEmptyTip();
                    return;
                }
                int count = Integer.parseInt(countString);
                // The minus button stops at 1.
                if (count == 1) return;
                countEdit.setText(String.valueOf(count - 1));
            }
        });
        
        increaseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String countString = countEdit.getText().toString();
                if (TextUtils.isEmpty(countString))
                {
                    showCountEmptyTip();
                    return;
                }
                int count = Integer.parseInt(countString);
                // The plus button stops at maxCount and shows the limit instead of going past it.
                if (count >= maxCount)
                {
                    showCountExceededTip();
                    return;
                }
                countEdit.setText(String.valueOf(count + 1));
            }
        });
    }

    @Override
    protected void preInit()
    {
        // Both extras are read before any view setup, because initViews and initData depend on
        // them.
        room = getIntent().getParcelableExtra("room");
        nameIndexList = getIntent().getIntegerArrayListExtra("name_index_list");
        handler = new Handler();
    }
    
    /**
     * The name views appear only for exactly one copy; INVISIBLE keeps their space in the layout,
     * so the screen does not shift.
     */
    private void setNameViewsVisible(int count)
    {
        if (count == 1)
        {
            nameLabel.setVisibility(View.VISIBLE);
            nameEdit.setVisibility(View.VISIBLE);
        }
        else
        {
            nameLabel.setVisibility(View.INVISIBLE);
            nameEdit.setVisibility(View.INVISIBLE);
        }
    }
    
    private void showCountExceededTip()
    {
        // The string resource takes maxCount as its format argument.
        ToastUtils.showToast(String.format(getResources().getString(R.string.building_max_duplicate_room_count), maxCount));
    }
    
    private void showCountEmptyTip()
    {
        ToastUtils.showToast(R.string.input_can_not_empty);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled rename leaves this screen open so the count can be changed and confirmed
        // again.
        if (resultCode != RESULT_OK)
        {
            return;
        }
        switch (requestCode)
        {
            case 1:
                // The rename screen's result data is forwarded to this screen's caller as is.
                setResult(RESULT_OK, data);
                finish();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Drops posted runnables so that a pool task finishing late cannot set text, start an
        // activity or finish after destruction.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
