/*
 * Opens a list dialog of picture sources taken from a string array resource. PictureOptionListener
 * acts on the chosen index, and touching outside closes the list with no choice made.
 */
package net.brasalia.ce.android.mobile;

import android.app.AlertDialog;
import android.view.View;

import net.brasalia.ce.android.mobile2.R;

//帖子私有类数据监听器
class PostChoosePictureListener implements View.OnClickListener{

final ActivityNewPost activity;
    
    PostChoosePictureListener(ActivityNewPost activity){
        this.activity = activity;
    }
    
    @Override
    public void onClick(View v) {
        AlertDialog dialog = new AlertDialog.Builder(activity)
        .setItems(R.array.arr_select_picture_function, new PictureOptionListener(this))
        .create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }
}
