/*
 * Switches from ActivityLogin back to ActivityPreLogin with a slide animation and finishes the
 * login screen, removing it from the back stack.
 */
package net.brasalia.ce.android.mobile;

import android.content.Intent;
import android.view.View;

import net.brasalia.ce.android.mobile2.R;

class LoginPreLoginClickListener implements View.OnClickListener {
    final ActivityLogin activity;

    LoginPreLoginClickListener(ActivityLogin activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(activity, ActivityPreLogin.class);
        activity.startActivity(intent);
        // The transition override must come right after startActivity to apply to this switch.
        activity.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        activity.finish();
    }
}
