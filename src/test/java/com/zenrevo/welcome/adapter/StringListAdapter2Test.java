/*
 * Checks that StringListAdapter2, built from just a context, takes its items from the
 * device_merge_array resource. Its count must equal the array length, and binding position 1 must
 * put the array's second string into the holder's label view.
 */
package com.zenrevo.welcome.adapter;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zenrevo.welcome.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StringListAdapter2Test {

    @Test
    public void bindsTheMergeChoicesFromTheArray() {
        Application app = RuntimeEnvironment.getApplication();
        // Nothing is passed but the context, so the items must come from the adapter itself.
        StringListAdapter2 adapter = new StringListAdapter2(app);
        String[] items = app.getResources().getStringArray(R.array.device_merge_array);
        assertEquals(items.length, adapter.getItemCount());

        // A bare FrameLayout serves as the parent for inflation, with view type 0.
        StringListAdapter2.StringViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(app), 0);
        // Position 1 is bound, so items[1] is the expected label.
        adapter.onBindViewHolder(holder, 1);
        assertEquals(items[1], ((TextView) holder.itemView.findViewById(R.id.label)).getText().toString());
    }
}
