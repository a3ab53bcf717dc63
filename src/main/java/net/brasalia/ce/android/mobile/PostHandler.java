/*
 * Message handler for the new-post page: on message 1319 it shows a saved toast and finishes the
 * activity, and it ignores every other message code.
 */
package net.brasalia.ce.android.mobile;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import net.brasalia.ce.android.mobile2.R;

//帖子私有类数据处理器
class PostHandler extends Handler {

    final ActivityNewPost activity;
    
    PostHandler(ActivityNewPost activity){
        super();
        this.activity = activity;
    }
    
    @Override
    public void handleMessage(Message msg){
        if(msg.what == 1319){
            Toast.makeText(activity.getApplication(), R.string.tips_new_post_save_ok, Toast.LENGTH_SHORT)
                .show();
            activity.finish();
        }
    }
}
