/*
 * Shows a project's floors as two swipeable lists: ground floors, and underground floors (those
 * with a negative name index). It also starts the add, duplicate, detail and delete screens for
 * them. Reads and deletes run on the shared thread pool. Their results reach the views only as
 * messages to FloorHandler, which rebuilds or trims the lists, refreshes the adapters and calls
 * updateVisibility. The handler exists only between onCreateView and onDestroyView, and the
 * "project" argument read in onCreate must be set before the first reload.
 */
package com.zenrevo.welcome.fragment.buildhouse;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import com.zenrevo.welcome.R;
import com.zenrevo.welcome.activity.buildhouse.GWAddFloorActivity;
import com.zenrevo.welcome.activity.buildhouse.GWDuplicateFloorActivity;
import com.zenrevo.welcome.activity.buildhouse.GWFloorDetailActivity;
import com.zenrevo.welcome.adapter.FloorListAdapter;
import com.zenrevo.welcome.building.layout.BuildingDataHelper;
import com.zenrevo.welcome.customview.RoofView;
import com.zenrevo.welcome.customview.listview.SlideListView;
import com.zenrevo.welcome.db.ProjectDAO;
import com.zenrevo.welcome.util.Logger;
import com.zenrevo.welcome.util.ThreadPoolManager;
import com.zenrevo.welcome.util.ToastUtils;
import com.zenrevo.welcome.util2.DialogHelper;
import com.zenrevo.welcome.sdk.bean.FloorEntity;
import com.zenrevo.welcome.sdk.bean.ProjectEntity;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class HouseStructureFragment extends Fragment implements View.OnClickListener {

    private View rootView;
    /**
     * Both adapters are built in onCreateView over groundFloors and undergroundFloors. Every list
     * change in this class is made in place and followed by notifyDataSetChanged on the matching
     * adapter.
     */
    private FloorListAdapter undergroundAdapter;
    private FloorListAdapter groundAdapter;

    private SlideListView groundList;
    private SlideListView undergroundList;

    /**
     * Changed only through clear, addAll and remove, never reassigned, because it is the list
     * handed to groundAdapter.
     */
    private List<FloorEntity> groundFloors = new ArrayList<>();
    private List<FloorEntity> undergroundFloors = new ArrayList<>();

    private View groundHeader;
    private View undergroundHeader;
    private View footerDivider;
    private ProjectEntity project;

    /**
     * Background runnables copy this field into a local before the null check, so a clear by
     * onDestroyView between the check and the send cannot cause a call on null.
     */
    private FloorHandler handler;

    RelativeLayout emptyView;
    private RoofView roofView;

    /**
     * True unless the project's build type is "1". It enables both-direction swipe on the ground
     * list and is passed to the add screen.
     */
    private boolean functional;

    /**
     * reloadFloors replaces this list on a pool thread. handleMessage then removes the
     * negative-index floors from this same list, so what remains becomes the ground list.
     */
    List<FloorEntity> floors = new ArrayList<>();

    /**
     * Static, and holds the fragment only weakly, so queued messages do not keep a destroyed
     * fragment alive. It is created on the main thread in onCreateView, so handleMessage runs
     * there.
     */
    static class FloorHandler extends Handler {
        WeakReference<HouseStructureFragment> fragmentRef;

        FloorHandler(HouseStructureFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            HouseStructureFragment fragment = fragmentRef.get();
            if (fragment == null) {
                return;
            }
            switch (msg.what) {
                case 291:
                    // floors reloaded: move those with a negative index into the underground list
                    fragment.undergroundFloors.clear();
                    // Walks backwards so that remove(i) never shifts an element that has not been
                    // visited yet. For floors with indexes [1, -1, -2], i=2 moves -2 and i=1 moves
                    // -1, leaving [1] and giving underground [-2, -1] before sorting.
                    for (int i = fragment.floors.size() - 1; i >= 0; i--) {
                        if (fragment.floors.get(i).getNameIndex() < 0) {
                            fragment.undergroundFloors.add(fragment.floors.get(i));
                            fragment.floors.remove(i);
                        }
                    }
                    // Sorts by name index, highest first, so the floor nearest the surface leads.
                    // Comparing -1 with -2 gives (-2) - (-1) = -1, so -1 comes before -2, and the
                    // order is -1, -2, -3.
                    Collections.sort(fragment.undergroundFloors, new Comparator<FloorEntity>() {
                        @Override
                        public int compare(FloorEntity f1, FloorEntity f2) {
                            return (int) (f2.getNameIndex() - f1.getNameIndex());
                        }
                    });

                    fragment.undergroundAdapter.notifyDataSetChanged();
                    // The ground list keeps the order that getFloors returned and is not sorted
                    // here.
                    fragment.groundFloors.clear();
                    fragment.groundFloors.addAll(fragment.floors);
                    fragment.groundAdapter.notifyDataSetChanged();
                    updateVisibility(fragment);
                    break;
                case 768:
                    // a ground floor was deleted
                    fragment.groundFloors.remove(msg.obj);
                    fragment.groundAdapter.notifyDataSetChanged();
                    updateVisibility(fragment);
                    break;

                case 1024:
                    // an underground floor was deleted
                    fragment.undergroundFloors.remove(msg.obj);
                    fragment.undergroundAdapter.notifyDataSetChanged();
                    updateVisibility(fragment);
                    break;
            }
        }
    }

    /**
     * Any floor in either list shows the ground list, roof, ground header and divider, and hides
     * the empty view. With underground floors only, the ground list is still shown, but empty. The
     * underground header depends on the underground count alone.
     */
    private static void updateVisibility(HouseStructureFragment fragment) {
        if (fragment.groundFloors.size() > 0 || fragment.undergroundFloors.size() > 0) {
            fragment.emptyView.setVisibility(View.GONE);
            fragment.groundList.setVisibility(View.VISIBLE);
            fragment.roofView.setVisibility(View.VISIBLE);
            fragment.groundHeader.setVisibility(View.VISIBLE);
            fragment.footerDivider.setVisibility(View.VISIBLE);
        } else {
            fragment.emptyView.setVisibility(View.VISIBLE);
            fragment.groundList.setVisibility(View.GONE);
            fragment.roofView.setVisibility(View.GONE);
            fragment.groundHeader.setVisibility(View.GONE);
            fragment.footerDivider.setVisibility(View.GONE);
        }

        if (fragment.undergroundFloors.size() <= 0) {
            fragment.undergroundHeader.setVisibility(View.GONE);
        } else {
            fragment.undergroundHeader.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onResume() {
        // Reloads every time onResume runs, so the lists follow the stored project whenever onResume is
        // called.
        super.onResume();
        reloadFloors();
    }

    /**
     * Reads the floors off the main thread and leaves every list and adapter change to the
     * handler. Once onDestroyView has cleared the handler, the reloaded floors are not shown.
     */
    public void reloadFloors() {
        ThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // resetFloors and getFloors both run on the pool thread. floors is assigned before
                // the message is sent, so handleMessage works on the newly read list.
                project.resetFloors();
                floors = project.getFloors();
                FloorHandler h = handler;
                if (h != null) {
                    h.sendEmptyMessage(291);
                }
            }
        });
    }

    /**
     * Sets no arguments. onCreate reads the "project" parcelable from them, so the caller must
     * supply it before the fragment is created.
     */
    public static HouseStructureFragment newInstance() {
        return new HouseStructureFragment();
    }

    /**
     * Handles the detail screen's result (request 256). With RESULT_OK and an "action" extra of
     * "delete", the returned floor is removed from groundFloors by equals. The method expects data
     * and its "action" extra to be present.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        if (requestCode == 256) {
            String action = data.getStringExtra("action");

            if (action.equals("delete")) {
                FloorEntity floor = data.getParcelableExtra("floor");
                groundFloors.remove(floor);
                groundAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        project = getArguments().getParcelable("project");
        // Compared as "1".equals(...), so a null build type counts as functional.
        functional = !"1".equals(project.getBuildType());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.gw_fragment_house_structure, container, false);
        ImageButton addButton = (FloatingActionButton) rootView.findViewById(R.id.add_button);
        groundHeader = rootView.findViewById(R.id.ground_header);
        undergroundHeader = rootView.findViewById(R.id.undergrond_header);
        footerDivider = rootView.findViewById(R.id.footer_divider);

        // Headers, divider and roof stay hidden until the first reload reaches updateVisibility.
        groundHeader.setVisibility(View.GONE);
        undergroundHeader.setVisibility(View.GONE);
        footerDivider.setVisibility(View.GONE);

        addButton.setOnClickListener(this);

        roofView = rootView.findViewById(R.id.roof_view);
        roofView.setVisibility(View.GONE);

        emptyView = rootView.findViewById(R.id.empty_view);

        // Swipe in both directions is configured only for the ground list. The underground adapter
        // keeps its default.
        groundAdapter = new FloorListAdapter(getActivity(), groundFloors);
        groundAdapter.setBothSwipeEnabled(functional);
        groundList = (SlideListView) rootView.findViewById(R.id.ground_list);
        groundList.setAdapter(groundAdapter);

        undergroundAdapter = new FloorListAdapter(getActivity(), undergroundFloors);
        undergroundList = (SlideListView) rootView.findViewById(R.id.undergrout_list);
        undergroundList.setAdapter(undergroundAdapter);

        // Must run after both lists and adapters exist, because setListeners attaches to all four.
        setListeners();
        // Created here and cleared in onDestroyView, so reloads started before onCreateView or after onDestroyView post
        // nothing.
        handler = new FloorHandler(this);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Drops queued reload and delete messages before the reference is cleared, so none of them
        // touches the views after onDestroyView.
        handler.removeCallbacksAndMessages(null);
        // From here on, reloads and deletes still finishing on the pool see null and post nothing.
        handler = null;
        super.onDestroyView();
    }

    /**
     * True only at exactly seven underground floors. The add screen is then told via
     * "has_underground" that no underground floor may be added.
     */
    private boolean isUndergroundFull() {
        return undergroundFloors.size() == 7;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.add_button) {

            // The total across both lists is capped at 63. For example, 60 ground + 3 underground
            // = 63 shows the limit toast and opens nothing.
            if (groundFloors.size() + undergroundFloors.size() == 63) {
                ToastUtils.showToast(
                        String.format(
                                getResources().getString(R.string.gw_floor_full),
                                63)
                );
                return;
            }

            boolean underGroundFull = isUndergroundFull();
            Intent intent = new Intent(getActivity(), GWAddFloorActivity.class);
            intent.putExtra("has_underground", !underGroundFull);
            intent.putExtra("project", project);
            intent.putExtra("max_floor_count", 63);
            // Free name indexes are computed separately: ground from groundFloors, underground
            // from undergroundFloors with the descending variant.
            intent.putExtra("name_index", BuildingDataHelper.getInstance().findFreeFloorIndex(groundFloors));
            intent.putExtra("is_functional", functional);
            intent.putExtra("name_index_under", BuildingDataHelper.getInstance().findFreeFloorIndexDescending(undergroundFloors));
            intent.putExtra("only_underground", false);

            // Started without a result code. A floor added there appears through the reload that
            // onResume runs when this screen returns.
            getActivity().startActivity(intent);
        }
    }

    private void setListeners() {
        groundList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes groundFloors directly, the same list the ground adapter shows.
                FloorEntity device = groundFloors.get(position);
                Intent intent = new Intent(getActivity(), GWFloorDetailActivity.class);
                intent.putExtra("device", device);
                // Started from the fragment with request 256, so the result returns to this
                // fragment's onActivityResult.
                startActivityForResult(intent, 256);
            }
        });

        groundAdapter.setOnListItemClickListener(new FloorListAdapter.FloorClickListener() {
            @Override
            public void onButtonClick(int position, int action) {

                final FloorEntity floor = groundFloors.get(position);
                // Action 0 duplicates and action 1 deletes after confirmation. Other action values
                // do nothing.
                if (action == 0) { //Duplicate

                    // Blocks the duplicate at 63 or more floors across both lists.
                    boolean full = groundFloors.size() + undergroundFloors.size() >= 63;
                    if (full) {
                        ToastUtils.showToast(
                                String.format(
                                        getResources().getString(R.string.gw_floor_full),
                                        63
                                )
                        );
                     return;
                    }
                    Intent intent = new Intent(getActivity(), GWDuplicateFloorActivity.class);

                    // The cast needs getMissingFloorIndexes to return an ArrayList, because
                    // putIntegerArrayListExtra takes only that type.
                    List<Integer> missingIndexList = BuildingDataHelper.getInstance().getMissingFloorIndexes(groundFloors);
                    intent.putIntegerArrayListExtra("name_index_list", (ArrayList<Integer>) missingIndexList);
                    intent.putExtra("floor", floor);
                    // onActivityResult has no branch for request 3, so a duplicated floor shows up
                    // through the onResume reload.
                    startActivityForResult(intent, 3);
                } else if (action == 1) {
                    String message = getResources().getString(R.string.delete_message) + " " + floor + "?";
                    DialogHelper.showAlert(getActivity(), message, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            // Deletion starts only after the user confirms the alert. The list
                            // entry is removed after the database delete finishes.
                            deleteGroundFloor(floor);
                        }
                    });
                }
            }
        });


        undergroundList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                FloorEntity device = undergroundFloors.get(position);
                Intent intent = new Intent(getActivity(), GWFloorDetailActivity.class);
                intent.putExtra("device", device);
                startActivityForResult(intent, 256);
            }
        });

        undergroundAdapter.setOnListItemClickListener(new FloorListAdapter.FloorClickListener() {
            @Override
            public void onButtonClick(int position, int action) {
                final FloorEntity floor = undergroundFloors.get(position);
                // The underground adapter's listener handles only action 1 (delete). Duplicating
                // is offered only for ground floors.
                if (action == 1) {
                    String message = getResources().getString(R.string.delete_message) + " " + floor + "?";
                    DialogHelper.showAlert(getActivity(), message, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            deleteUndergroundFloor(floor);
                        }
                    });
                }
            }
        });
    }

    /**
     * Deletes the floor and its rooms through ProjectDAO on the pool. It then sends the floor as
     * message 768, so the ground list changes only after the database call returns.
     */
    private void deleteGroundFloor(final FloorEntity floor) {
        ThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                ProjectDAO.getInstance().deleteFloorAndRooms(floor);
                FloorHandler h = handler;
                if (h != null) {
                    h.sendMessage(h.obtainMessage(768, floor));
                }
            }
        });
    }

    /**
     * Same sequence as deleteGroundFloor, but message 1024 removes the floor from
     * undergroundFloors.
     */
    private void deleteUndergroundFloor(final FloorEntity floor) {
        ThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                ProjectDAO.getInstance().deleteFloorAndRooms(floor);
                FloorHandler h = handler;
                if (h != null) {
                    h.sendMessage(h.obtainMessage(1024, floor));
                }
            }
        });
    }

    /**
     * Only logs the hidden or visible state under a fixed tag. Becoming visible again does not
     * reload; reloads come from onResume.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        if (hidden) {
            Logger.log("GWHouseStructureFragment", "界面不可见");
        } else {
            Logger.log("GWHouseStructureFragment", "界面可见");
        }
    }
}
