/*
 * Binds ProjectEntity items into slidable rows that BaseSlideAdapter builds from the content, left
 * and right layouts given here. Each row shows the building name and a floors-and-rooms summary.
 * Each row also has four action buttons, whose clicks go to a ProjectItemListener with the row
 * position and a code from 0 to 3. The project list is kept by reference, and count and items read
 * from it directly.
 */
package com.zenrevo.welcome.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenrevo.welcome.R;
import com.zenrevo.welcome.customview.listview.BaseSlideAdapter;
import com.zenrevo.welcome.customview.listview.SlideListView;
import com.zenrevo.welcome.sdk.bean.ProjectEntity;
import com.zenrevo.welcome.util.Logger;

import java.util.List;

public class ProjectListAdapter extends BaseSlideAdapter {

    private static final String TAG = ProjectListAdapter.class.getSimpleName();
    private List<ProjectEntity> projects;
    private ProjectItemListener listener;

    public ProjectListAdapter(Context context, List<ProjectEntity> projects) {
        super(context);
        this.projects = projects;
    }

    @Override
    public SlideListView.SlideBehavior getSlideBehavior(int position) {
        // Keeps the base class behavior for every row.
        return super.getSlideBehavior(position);
    }

    @Override
    public int getCount() {
        return projects.size();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View v = convertView;
        ProjectViewHolder holder = null;
        if (v == null) {
            holder = new ProjectViewHolder();
            v = createItemView(position);
            ImageView iconView = (ImageView)v.findViewById(R.id.device_icon);
            holder.titleView = (TextView)v.findViewById(R.id.device_title);
            holder.subtitleView = (TextView)v.findViewById(R.id.device_subtitle);
            holder.actionButtonA = (ImageButton)v.findViewById(R.id.device_action_a);
            holder.actionButtonB = (ImageButton)v.findViewById(R.id.device_action_b);
            holder.actionButtonC = (ImageButton)v.findViewById(R.id.device_action_c);
            holder.actionButtonD = (ImageButton)v.findViewById(R.id.device_action_d);
            v.setTag(holder);
        } else {
            holder = (ProjectViewHolder)v.getTag();
        }

        // On every bind, A is hidden and C is shown with the edit icon, so a recycled row always
        // ends in the same state.
        holder.actionButtonA.setVisibility(View.GONE);
        holder.actionButtonC.setVisibility(View.VISIBLE);
        holder.actionButtonC.setImageResource(R.drawable.btn_edit);

        // The null checks let a layout leave out any of the four buttons. Listeners are
        // re-attached on each bind to capture the current position. They call the listener without
        // a null check, so setOnlListItemClickListener must be called before any button can be
        // clicked. Codes: A sends 0, B sends 1, C sends 2, D sends 3.
        if (holder.actionButtonA != null) {
            holder.actionButtonA.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemAction(position, 0);
                }
            });
        }

        if (holder.actionButtonB != null) {
            holder.actionButtonB.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemAction(position, 1);
                }
            });
        }

        if (holder.actionButtonC != null) {
            holder.actionButtonC.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemAction(position, 2);
                }
            });
        }

        if (holder.actionButtonD != null) {
            holder.actionButtonD.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Logger.w(TAG, "project大小"+ projects.size());
                    Logger.w(TAG, "project i"+ position);
                    listener.onItemAction(position, 3);
                }
            });
        }

        // Example: 3 floors and 12 rooms give "3", the floors string, "12" and the rooms string,
        // joined by single spaces.
        ProjectEntity project = getItem(position);
        holder.titleView.setText(project.getBuildingDisplayName());
        holder.subtitleView.setText(project.getFloorCount() + " " + context.getString(R.string.floors) + " " +
                project.getRoomCount() + " " + context.getString(R.string.rooms));
        return v;
    }

    @Override
    public int getContentLayoutId(int position) {
        return R.layout.project_list_item;
    }

    @Override
    public int getLeftLayoutId(int position) {
        return R.layout.project_list_item_view_a;
    }

    @Override
    public int getRightLayoutId(int position) {
        return R.layout.project_list_item_view_c;
    }

    @Override
    public ProjectEntity getItem(int position) {
        return projects.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    public void setOnlListItemClickListener(ProjectItemListener listener){
        this.listener = listener;
    }

    /**
     * Receives the row position and an action code from 0 to 3, as set in getView.
     */
    public interface ProjectItemListener{
        void onItemAction(int position,int type);
    }

    static class ProjectViewHolder {
        TextView titleView;
        TextView subtitleView;
        ImageButton actionButtonA;
        ImageButton actionButtonB;
        ImageButton actionButtonC; // 编辑
        ImageButton actionButtonD;
    }
}
