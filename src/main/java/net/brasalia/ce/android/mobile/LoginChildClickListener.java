/*
 * When a child entry in ActivityLogin's group list is tapped, looks up its JSON object in the
 * group's "children" array at the same positions LoginGroupAdapter uses. It passes that object to
 * openGroupLogin and returns true to mark the click handled.
 */
package net.brasalia.ce.android.mobile;

import android.view.View;
import android.widget.ExpandableListView;

import org.json.JSONObject;

class LoginChildClickListener implements ExpandableListView.OnChildClickListener {
    final ActivityLogin activity;

    LoginChildClickListener(ActivityLogin activity) {
        this.activity = activity;
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View view, int groupPosition,
                                int childPosition, long id) {
        JSONObject group = activity.groups.optJSONObject(groupPosition);
        JSONObject child = group.optJSONArray("children").optJSONObject(childPosition);
        activity.openGroupLogin(child);
        return true;
    }
}
