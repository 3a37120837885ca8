/*
 * Lists the buildings under the project passed in the arguments as "project". They are reloaded
 * from ProjectDAO on a pool thread every time the fragment resumes, and the results reach the UI
 * thread through BuildingListHandler. The handler replaces or trims the buildings list, which the
 * adapter also displays, then switches between the rows and the empty view. Row actions open the
 * rename, duplicate and detail screens, or delete a building in the background after a
 * confirmation dialog. onViewCreated must run before onResume's load because it sets up the views,
 * the handler and the project field. onDestroyView clears the handler so late background results
 * are dropped.
 */
package com.zenrevo.welcome.fragment.buildhouse;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.zenrevo.welcome.R;
import com.zenrevo.welcome.activity.buildhouse.GWAddBuildingActivity;
import com.zenrevo.welcome.activity.buildhouse.GWBuildingDetailActivity;
import com.zenrevo.welcome.activity.buildhouse.GWDuplicateBuildingActivity;
import com.zenrevo.welcome.activity.buildhouse.GWRenameProjectActivity;
import com.zenrevo.welcome.adapter.ProjectListAdapter;
import com.zenrevo.welcome.building.layout.BuildingDataHelper;
import com.zenrevo.welcome.customview.listview.SlideListView;
import com.zenrevo.welcome.db.ProjectDAO;
import com.zenrevo.welcome.sdk.bean.ProjectEntity;
import com.zenrevo.welcome.util.ThreadPoolManager;
import com.zenrevo.welcome.util.ToastUtils;
import com.zenrevo.welcome.util2.DialogHelper;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class BuildingListFragment extends Fragment {

    private SlideListView listView;
    private FloatingActionButton addButton;
    private View emptyView;
    /**
     * The same list instance is handed to the adapter, so changes made here show up after
     * notifyDataSetChanged; the handler changes it on the UI thread.
     */
    private List<ProjectEntity> buildings = new ArrayList<>();
    private ProjectListAdapter buildingAdapter;
    /**
     * Null before onViewCreated and after onDestroyView; the background tasks check for null so
     * results that arrive after the view is gone are discarded.
     */
    private BuildingListHandler handler;
    /**
     * Read from the arguments in initEmptyView; it is the parent used for the DAO query and is
     * passed to the add screen.
     */
    private ProjectEntity project;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_building_list, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        listView = view.findViewById(R.id.list);
        addButton = view.findViewById(R.id.add_button);
        emptyView = view.findViewById(R.id.empty);
        // Created on the main thread with no explicit Looper, so it binds to the main looper and
        // handleMessage runs where views may be touched.
        handler = new BuildingListHandler(this);
        setupAdapter();
        setupListeners();
        // Also reads the "project" argument, so the fragment must be created with arguments that
        // contain it, or the load in onResume fails.
        initEmptyView();
    }

    private void setupAdapter() {
        buildingAdapter = new ProjectListAdapter(getActivity(), buildings);
        listView.setAdapter(buildingAdapter);
    }

    private void initEmptyView() {
        Bundle args = getArguments();
        project = args.getParcelable("project");
        // Kept hidden until a load actually reports an empty result.
        emptyView.setVisibility(View.GONE);
        ImageView emptyImg = emptyView.findViewById(R.id.no_device_image);
        emptyImg.setImageResource(R.drawable.image_no_building_default);
        String emptyString = getActivity().getResources().getString(R.string.no_building_tip);
        TextView emptyText = emptyView.findViewById(R.id.tv_no_device);
        emptyText.setText(emptyString);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume is how changes made in the add, rename, duplicate and detail
        // screens appear when the user comes back.
        loadBuildings();
    }

    private void loadBuildings() {
        ThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                project.resetChilds();
                List<ProjectEntity> buildingList = ProjectDAO.getInstance().getBuildingsWithRoomCountByParentId(project.getId());
                // The field is copied once so that a concurrent onDestroyView cannot null it
                // between the check and the send.
                BuildingListHandler h = handler;
                if (h != null) {
                    // 256 means a full reload; obj carries the list that replaces the current
                    // contents.
                    Message message = h.obtainMessage(256, buildingList);
                    h.sendMessage(message);
                }
            }
        });
    }

    private void setupListeners() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), GWBuildingDetailActivity.class);
                // The position indexes buildings directly, which holds while the adapter shows
                // this same list in the same order.
                intent.putExtra("building", buildings.get(position));
                startActivity(intent);
            }
        });
        buildingAdapter.setOnlListItemClickListener(new ProjectListAdapter.ProjectItemListener() {
            @Override
            public void onItemAction(int position, int actionId) {
                // Taken before the switch so that the delete callback keeps this exact object even
                // if a reload replaces the list before the dialog is confirmed.
                final ProjectEntity building = buildings.get(position);
                switch (actionId) {
                    case 1: // rename
                        Intent intent = new Intent(getActivity(), GWRenameProjectActivity.class);
                        intent.putExtra("project", building);
                        intent.putExtra("is_building", true);
                        startActivity(intent);
                        break;
                    case 2: // duplicate
                        // Duplicating adds a building, so the same 999 cap as the add button
                        // applies.
                        if (isBuildingLimitReached()) {
                            return;
                        }
                        Intent duplicate = new Intent(getActivity(), GWDuplicateBuildingActivity.class);
                        duplicate.putExtra("building", building);
                        List<Integer> nameIndexes = BuildingDataHelper.getInstance().getMissingProjectIndexes(buildings);
                        // The cast requires getMissingProjectIndexes to return an ArrayList, or it
                        // throws ClassCastException.
                        duplicate.putIntegerArrayListExtra("name_index_list", (ArrayList<Integer>) nameIndexes);
                        // No result handling follows; the copied building shows through the reload
                        // in onResume.
                        startActivityForResult(duplicate, 2);
                        break;
                    case 3: { // delete
                            String message = getResources().getString(R.string.message_confirm_delete_project) + " " + building.getProjectName() + "?";
                            DialogHelper.showAlert(getActivity(), message, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    deleteBuilding(building);
                                }
                            });
                        }
                        break;
                    default:
                        break;
                }
            }
        });
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isBuildingLimitReached()) return;
                Intent intent = new Intent(getActivity(), GWAddBuildingActivity.class);
                intent.putExtra("project", project);
                // Computed from the current list, so it reflects the last completed load.
                int nameIndex = BuildingDataHelper.getInstance().findFreeProjectIndex(buildings);
                intent.putExtra("name_index", nameIndex);
                startActivityForResult(intent, 1);

            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request codes 1 and 2 need nothing here, because onResume reloads the whole list when
        // this fragment comes back.
        super.onActivityResult(requestCode, resultCode, data);
    }

    // Shows a toast and returns true when no more buildings may be added
    private boolean isBuildingLimitReached() {
        // Example: with 999 buildings the check passes, 999 is formatted into the message, a toast
        // shows and the caller stops; with 998 it returns false.
        if (buildings.size() >= 999) {
            String message = String.format(getResources().getString(R.string.building_limit), 999);
            ToastUtils.showToast(message);
            return true;
        }
        return false;
    }

    private void deleteBuilding(final ProjectEntity building) {
        ThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // The database delete runs off the UI thread; the list is only changed afterwards,
                // through message 512.
                ProjectDAO.getInstance().deleteBuildingAndFloorAndRoomAndDevice(building);
                BuildingListHandler h = handler;
                if (h != null) {
                    Message message = h.obtainMessage(512, building);
                    h.sendMessage(message);
                }
            }
        });
    }

    /**
     * Takes the fragment explicitly so the static handler can call it; an empty or null list shows
     * the empty view and registers it with the list, otherwise the view is hidden and the rows are
     * refreshed.
     */
    private void refreshEmptyState(BuildingListFragment fragment) {
        if (fragment.buildings == null || fragment.buildings.size() == 0) {// Handle no result
            fragment.emptyView.setVisibility(View.VISIBLE);
            fragment.listView.setEmptyView(fragment.emptyView);
        } else {
            fragment.emptyView.setVisibility(View.GONE);
            fragment.buildingAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroyView() {
        // Removing queued messages and nulling the field stops pending 256 and 512 results from
        // touching views that no longer exist.
        handler.removeCallbacksAndMessages(null);
        handler = null;
        super.onDestroyView();
    }

    /**
     * Static, with a weak reference, so that queued messages do not keep a destroyed fragment
     * reachable.
     */
    static class BuildingListHandler extends Handler {
        WeakReference<BuildingListFragment> fragmentRef;

        public BuildingListHandler(BuildingListFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            BuildingListFragment fragment = fragmentRef.get();
            if (fragment == null) return;
            switch (msg.what) {
                case 256: // building list loaded
                    fragment.buildings.clear();
                    // An unchecked cast that relies on every 256 message carrying the
                    // List<ProjectEntity> from loadBuildings.
                    fragment.buildings.addAll((Collection<? extends ProjectEntity>) msg.obj);
                    fragment.refreshEmptyState(fragment);
                    break;
                case 512: // building deleted
                    // Removal uses equals; the object is the one taken from the list when delete
                    // was chosen.
                    fragment.buildings.remove(msg.obj);
                    fragment.refreshEmptyState(fragment);
                    break;
                default:
                    break;
            }
        }
    }
}
