/*
 * Handles the picture-source list shown by PostChoosePictureListener: item 0 picks from the
 * gallery, item 1 takes a photo, and any other index does nothing.
 */
package net.brasalia.ce.android.mobile;

import android.content.DialogInterface;

class PictureOptionListener implements DialogInterface.OnClickListener {

    final PostChoosePictureListener owner;
    
    PictureOptionListener(PostChoosePictureListener owner){
        this.owner = owner;
    }
    
    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch(which){
        case 0://从分区相册中选取
            owner.activity.pickFromGallery();
            break;
        case 1://拍照
            owner.activity.takePhoto();
            break;
        }
    }
}
