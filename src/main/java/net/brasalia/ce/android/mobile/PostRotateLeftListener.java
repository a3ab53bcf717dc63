/*
 * Rotates the post picture 90 degrees counter-clockwise by drawing activity.picture through a
 * rotation matrix into a new bitmap.
 */
package net.brasalia.ce.android.mobile;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.view.View;
import android.widget.ImageView;

import net.brasalia.ce.android.mobile2.R;

class PostRotateLeftListener implements View.OnClickListener {
    
    final ActivityNewPost activity;
    
    PostRotateLeftListener(ActivityNewPost activity){
        this.activity = activity;
    }
    
    @Override
    public void onClick(View view) {
        Matrix matrix = new Matrix();
        matrix.postRotate(-90);
        ImageView iv = (ImageView) activity.findViewById(R.id.iv_pic);
        // The new bitmap is created before the old one is recycled, because createBitmap reads the
        // old pixels. activity.picture is then replaced, so a later rotation starts from this
        // result.
        Bitmap rotated = Bitmap.createBitmap(activity.picture, 0, 0, activity.picture.getWidth(),  
                activity.picture.getHeight(), matrix, true);
        activity.picture.recycle();
        activity.picture = rotated;
        iv.setImageBitmap(activity.picture);
    }

}
