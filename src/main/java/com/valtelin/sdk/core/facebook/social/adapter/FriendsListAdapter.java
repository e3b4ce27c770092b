/*
 * Adds per-position selection flags to a CommonAdapter of Friend items and leaves row binding to
 * subclasses. Flags are keyed by list position, not by friend, so callers reset them whenever the
 * list changes.
 */
package com.valtelin.sdk.core.facebook.social.adapter;

import android.content.Context;

import com.valtelin.sdk.core.facebook.social.model.Friend;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class FriendsListAdapter extends CommonAdapter<Friend> {

    // HashMap ：用来记录哪些item是被选中了的
    private Map<Integer, Boolean> isSelectedData = null;

    public FriendsListAdapter(Context context, List<Friend> datas, int itemLayoutResId) {
        super(context, datas, itemLayoutResId);

        isSelectedData = new HashMap<Integer, Boolean>();
    }

    public void clearAllSelectedState() {
        // Existing keys are set to false rather than removed; positions never set already read as
        // unselected.
        for (Map.Entry<Integer, Boolean> entry : isSelectedData.entrySet()) {
            entry.setValue(false);
        }
        notifyDataSetChanged();
    }

    public boolean getIsSelected(int position) {
        Object obj = isSelectedData.get(position);
        boolean isSelected = false;
        if (obj != null) {
            isSelected = (Boolean) obj;
        }
        return isSelected;
    }

    public void setIsSelected(int position, boolean isSelected) {
        // Does not refresh the list, so callers must notify after changing flags.
        isSelectedData.put(position, isSelected);
    }

}
