/*
 * Click handler on ActivityMain that opens ActivityHelp on top of it. The main activity is not
 * finished, so back returns to it.
 */
package net.brasalia.ce.android.mobile;

import android.content.Intent;
import android.view.View;

class HelpClickListener implements View.OnClickListener {
    final ActivityMain activity;

    HelpClickListener(ActivityMain activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(activity, ActivityHelp.class);
        activity.startActivity(intent);
    }
}
