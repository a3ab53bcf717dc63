/*
 * Adapts ActivityLogin's groups JSONArray to an ExpandableListView. Each element is a group with a
 * "name" and a "children" array whose elements also carry a "name". Every call reads the array
 * afresh rather than caching it, so the current contents of groups are shown whenever the list
 * redraws. Group rows show an indicator only when the group has children, and they switch
 * background, text color and arrow icon with the expanded state.
 */
package net.brasalia.ce.android.mobile;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.brasalia.ce.android.mobile2.R;

import org.json.JSONArray;
import org.json.JSONObject;

class LoginGroupAdapter extends BaseExpandableListAdapter {
    final ActivityLogin activity;

    LoginGroupAdapter(ActivityLogin activity) {
        this.activity = activity;
    }

    public JSONObject getGroupObject(int groupPosition) {
        return activity.groups.optJSONObject(groupPosition);
    }

    public JSONObject getChildObject(int groupPosition, int childPosition) {
        JSONObject group = getGroupObject(groupPosition);
        JSONArray children = group.optJSONArray("children");
        return children.optJSONObject(childPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return getChildObject(groupPosition, childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids combine positions as group*1000+child; for example, group 2, child 5 gives
        // 2005. Ids stay distinct only while each group has fewer than 1000 children.
        return groupPosition * 1000 + childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
                      View convertView, ViewGroup parent) {
        // A new row is inflated on every call and convertView is not reused.
        TextView child = (TextView) LayoutInflater.from(activity).inflate(R.layout.view_login_group_item, null);
        child.setText(getChildObject(groupPosition, childPosition).optString("name"));
        return child;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Each group object must hold a "children" array, even an empty one, because its length is
        // read directly.
        JSONObject group = getGroupObject(groupPosition);
        JSONArray children = group.optJSONArray("children");
        return children.length();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return getGroupObject(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return activity.groups.length();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        LinearLayout group = (LinearLayout) LayoutInflater.from(activity).inflate(R.layout.view_login_group_title, null);
        JSONObject groupData = getGroupObject(groupPosition);
        TextView title = (TextView) group.findViewById(R.id.group_title);
        ImageView indicator = (ImageView) group.findViewById(R.id.group_indicator);
        title.setText(groupData.optString("name"));
        // Childless groups get no arrow; LoginGroupClickListener logs straight into such a group
        // instead of expanding it.
        if (groupData.optJSONArray("children").length() == 0) {
            indicator.setVisibility(View.GONE);
        } else {
            indicator.setVisibility(View.VISIBLE);
            // Expanded groups use the title colors and a down arrow, while collapsed ones fall
            // back to the list-item background and black text.
            if (isExpanded) {
                group.setBackgroundResource(R.color.title_background_color);
                title.setTextColor(activity.resources.getColor(R.color.title_text_color));
                indicator.setImageResource(R.drawable.ic_main_item_indicator_down);
            } else {
                group.setBackgroundResource(R.drawable.bg_title_list_item);
                title.setTextColor(Color.BLACK);
                indicator.setImageResource(R.drawable.ic_main_item_indicator);
            }
        }

        return group;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
