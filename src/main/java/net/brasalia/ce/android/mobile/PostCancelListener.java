/*
 * Cancel button on the new-post page. If both the title and the content are at most one character
 * long, the page closes at once. Otherwise a confirm dialog asks first: ConfirmExitListener closes
 * the page and CancelPostDismissListener keeps it open. Example: title "a" with empty content
 * closes directly, while title "ab" shows the dialog.
 */
package net.brasalia.ce.android.mobile;

import android.app.AlertDialog;
import android.view.View;

import net.brasalia.ce.android.mobile2.R;

//帖子私有类数据监听器
class PostCancelListener implements View.OnClickListener {

    final ActivityNewPost activity;
    
    PostCancelListener(ActivityNewPost activity){
        this.activity = activity;
    }
    
    @Override
    public void onClick(View v) {
        if(activity.titleInput.getText().toString().length()<=1 && activity.contentInput.getText().toString().length()<=1){
            activity.closePage();
        } else {
            AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.title_dialog_confirm)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setMessage(R.string.tips_new_post_cancel)
                .setPositiveButton(R.string.button_text_ok, new ConfirmExitListener(this))
                .setNegativeButton(R.string.button_text_cancel, new CancelPostDismissListener(this))
                .create();
            // Outside touches cannot close the dialog, so the user must choose a button.
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        }
    }
}
