/*
 * Back button on the new-post page; it closes the page at once, with no check for entered text.
 */
package net.brasalia.ce.android.mobile;

import android.view.View;

class PostBackListener implements View.OnClickListener{

    final ActivityNewPost activity;
    
    PostBackListener(ActivityNewPost activity){
        this.activity = activity;
    }
    
    @Override
    public void onClick(View v) {
        activity.closePage();
    }
}
