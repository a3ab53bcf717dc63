/*
 * Handles a tap on a group in the pre-login list. It passes that group's JSON, as text under the
 * extra "grouplist", to ActivityLogin and finishes this activity so that Back does not return to
 * it.
 */
package net.brasalia.ce.android.mobile;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import org.json.JSONObject;

class PreLoginItemClickListener implements AdapterView.OnItemClickListener {
    final ActivityPreLogin activity;
    PreLoginItemClickListener(ActivityPreLogin activity){
        this.activity = activity;
    }
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // 根据用户点击的结果来取记录内容
        JSONObject group = this.activity.results.optJSONObject(i);
        Intent intent = new Intent(this.activity, ActivityLogin.class);
        // The JSONObject is sent as a string because an Intent extra cannot hold it directly; the
        // login activity has to parse the text back into JSON.
        intent.putExtra("grouplist", group.toString());
        this.activity.startActivity(intent);
        this.activity.finish();
    }
}
