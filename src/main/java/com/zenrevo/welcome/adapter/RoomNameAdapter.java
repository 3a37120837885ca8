/*
 * Lets the user edit room names in place. Each row's EditText gets its own NameTextWatcher,
 * created together with the holder, which writes accepted text back into the BuildingRoomEntity at
 * the watcher's current position. A name whose GB18030 length is over 30 is rejected with a toast
 * and is not stored.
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
import com.zenrevo.welcome.sdk.bean.BuildingRoomEntity;

public class RoomNameAdapter extends BaseRecyclerAdapter<BuildingRoomEntity, RoomNameAdapter.NameViewHolder> {

    public RoomNameAdapter(Context context) {
        super(context);
    }

    @Override
    public NameViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.single_room_list_content_item, parent, false);
        return new NameViewHolder(view, new NameTextWatcher());
    }

    @Override
    public void onBindViewHolder(NameViewHolder holder, int position) {
        // The position must be set before setText, because setText fires afterTextChanged;
        // otherwise the bound text would be written into the item this holder showed before.
        holder.watcher.setPosition(holder.getAdapterPosition());
        holder.nameEdit.setText(items.get(position).getName());
    }

    static class NameViewHolder extends RecyclerView.ViewHolder {
        EditText nameEdit;
        public NameTextWatcher watcher;

        public NameViewHolder(View itemView, NameTextWatcher watcher) {
            super(itemView);
            nameEdit = itemView.findViewById(R.id.modify_name_edit);
            this.watcher = watcher;
            nameEdit.addTextChangedListener(watcher);
        }
    }

    /**
     * Non-static so it can reach the adapter's items and context.
     */
    private class NameTextWatcher implements TextWatcher {

        /**
         * Updated on every bind, so it always names the item currently shown in this holder.
         */
        private int position;

        public void setPosition(int position) {
            this.position = position;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            String str = s.toString();
            // For example, a name of length 31 shows the hint with 30 filled in and leaves the
            // entity's old name, while the EditText still shows what was typed.
            if (CommonUtils.getGb18030Length(str) > 30) {
                ToastUtils.showToast(String.format(context.getResources().getString(R.string.project_name_lenght_hint
                ), 30));
            } else {
                items.get(position).setName(str);
            }
        }
    }
}
