/*
 * Edits a list of project names in place: each row's EditText has its own watcher that writes
 * accepted text back into the entity at the watcher's stored position. A watcher is created once
 * per holder and re-pointed at a new position on each bind. A name whose GB18030 length is over 30
 * is rejected with a toast and is not stored.
 */
package com.zenrevo.welcome.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.zenrevo.welcome.R;
import com.zenrevo.welcome.adapter.base.BaseRecyclerAdapter;
import com.zenrevo.welcome.util.CommonUtils;
import com.zenrevo.welcome.util.ToastUtils;
import com.zenrevo.welcome.sdk.bean.ProjectEntity;

public class ProjectAdapter extends BaseRecyclerAdapter<ProjectEntity, ProjectAdapter.EditViewHolder> {

    static class EditViewHolder extends RecyclerView.ViewHolder {
        EditText editText;
        public ProjectNameWatcher watcher;

        /**
         * The watcher is attached once here, so rebinding never stacks extra listeners on the same
         * EditText.
         */
        public EditViewHolder(View view, ProjectNameWatcher watcher) {
            super(view);
            editText = (EditText) view.findViewById(R.id.et_project_name);
            this.watcher = watcher;
            editText.addTextChangedListener(watcher);
        }
    }

    private class ProjectNameWatcher implements TextWatcher {

        /**
         * The adapter position of the row that is currently bound, updated on each bind.
         */
        private int position;

        public void setPosition(int position) {
            this.position = position;
        }

        public void beforeTextChanged(CharSequence s, int start,
                                      int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start,
                                  int before, int count) {
        }

        public void afterTextChanged(Editable s) {
            String gatewayPassword = s.toString();
            // At 31 or more GB18030 length units, a toast appears and the entity keeps its last
            // accepted name, even though the field still shows the longer text.
            if (CommonUtils.getGb18030Length(gatewayPassword) > 30) {
                ToastUtils.showToast(String.format(context.getResources().getString(R.string.name_too_long), 30));
            } else {
                items.get(position).setProjectName(gatewayPassword);
            }
        }
    }

    public ProjectAdapter(Context context) {
        super(context);
    }

    @Override
    public EditViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_project_name, parent, false);
        return new EditViewHolder(view, new ProjectNameWatcher());
    }

    @Override
    public void onBindViewHolder(EditViewHolder holder, int position) {
        // The position must be set before setText, because setText fires afterTextChanged, which
        // writes the shown text into items at the watcher's position; in the reverse order, a
        // recycled row would overwrite the item it showed before.
        holder.watcher.setPosition(holder.getAdapterPosition());
        holder.editText.setText(items.get(position).getProjectName());
    }
}
