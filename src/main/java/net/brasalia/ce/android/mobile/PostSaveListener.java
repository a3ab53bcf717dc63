/*
 * Save button on the new-post page: a title shorter than two characters shows a toast and stops,
 * and any longer title runs uploadPost. The content text is not checked here.
 */
package net.brasalia.ce.android.mobile;

import android.view.View;
import android.widget.Toast;

import net.brasalia.ce.android.mobile2.R;

class PostSaveListener implements View.OnClickListener{

    final ActivityNewPost activity;
    
    PostSaveListener(ActivityNewPost activity){
        this.activity = activity;
    }
    
    @Override
    public void onClick(View v) {
        if(activity.titleInput.getText().toString().length()<2){
            Toast.makeText(activity.getApplication(), R.string.tips_new_post_no_title, Toast.LENGTH_SHORT).show();
        } else {
            activity.uploadPost();
        }
    }
}
