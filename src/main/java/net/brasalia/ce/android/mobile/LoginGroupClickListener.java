/*
 * Handles taps on a group row in ActivityLogin. A group with an empty "children" array is logged
 * into directly through openGroupLogin and the click is consumed. Any other group returns false,
 * so the list expands or collapses it as usual.
 */
package net.brasalia.ce.android.mobile;

import android.view.View;
import android.widget.ExpandableListView;

import org.json.JSONObject;

class LoginGroupClickListener implements ExpandableListView.OnGroupClickListener {
    final ActivityLogin activity;

    LoginGroupClickListener(ActivityLogin activity) {
        this.activity = activity;
    }

    @Override
    public boolean onGroupClick(ExpandableListView parent, View view, int groupPosition, long id) {
        JSONObject group = activity.groups.optJSONObject(groupPosition);
        if (group.optJSONArray("children").length() == 0) {
            activity.openGroupLogin(group);
            return true;
        }

        return false;
    }
}
