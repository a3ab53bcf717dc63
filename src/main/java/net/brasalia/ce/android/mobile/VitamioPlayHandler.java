/*
 * Mirrors PlayHandler for ActivityCoursewarePlayVitamio, whose fields have different names.
 * Message 1319 loads pendingUrl and shows loadingDialog. Message 1320 refreshes the position,
 * pauses on a silent or vibrate ringer, hides the controllers after 10 seconds, clears
 * backPressedOnce after more than 10 ticks, and saves progressRecord.
 */
package net.brasalia.ce.android.mobile;

import android.app.ProgressDialog;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import net.brasalia.ce.android.mobile2.R;

// Vitamio 播放控制处理器，动态更新播放进度
class VitamioPlayHandler extends Handler {
final ActivityCoursewarePlayVitamio vitamioActivity;
VitamioPlayHandler(ActivityCoursewarePlayVitamio activity) {
this.vitamioActivity = activity;
}
public void handleMessage(Message msg) {
if (msg.what == 1319) {
vitamioActivity.videoView.setVideoURI(Uri.parse(vitamioActivity.pendingUrl));
if (vitamioActivity.loadingDialog == null
|| !vitamioActivity.loadingDialog.isShowing())
vitamioActivity.loadingDialog = ProgressDialog
.show(vitamioActivity,
null,
vitamioActivity
.resources
.getString(
R.string.progressdialog_processing_networkmedia_tips),
true, true);
} else if (msg.what == 1320) {
// Positions come back as long values and are cast to int for formatTime and the seek bar.
if (vitamioActivity.videoView.isPlaying()) {
vitamioActivity.currentTimeView
.setText(vitamioActivity.formatTime((int) vitamioActivity.videoView
.getCurrentPosition()));
vitamioActivity.seekBar
.setProgress((int) vitamioActivity.videoView
.getCurrentPosition());
if (vitamioActivity.audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL)
vitamioActivity.ringerSilent = false;
if (vitamioActivity.audioManager.getRingerMode() == AudioManager.RINGER_MODE_SILENT)
vitamioActivity.ringerSilent = true;
if (vitamioActivity.audioManager.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE)
vitamioActivity.ringerSilent = true;
if (vitamioActivity.ringerSilent) {
vitamioActivity.videoView.pause();
vitamioActivity.updatePlayPauseIcon();
Toast.makeText(vitamioActivity.getApplication(),
vitamioActivity.resources.getString(R.string.error_audio_silent), Toast.LENGTH_SHORT)
.show();
}

// The cast applies to the duration before the multiply, so the int product is divided by 100:
// 600,000 ms at 40% gives 240,000.
vitamioActivity.seekBar.setSecondaryProgress((int) vitamioActivity.videoView.getDuration()
* vitamioActivity.videoView.getBufferPercentage() / 100);
if (vitamioActivity.controllerShown)
if (System.currentTimeMillis() - vitamioActivity.lastShowTime > 10000)
vitamioActivity.hideControllers();
vitamioActivity.timeoutCount++;
// backPressedOnce is cleared on the 11th playing tick after the last reset.
if (vitamioActivity.timeoutCount > 10) {
vitamioActivity.backPressedOnce = false;
vitamioActivity.timeoutCount = 0;
}
try {
vitamioActivity.progressRecord
.setLastPosition(vitamioActivity.videoView.getCurrentPosition());
vitamioActivity.progressRecord.setLastDate(System
.currentTimeMillis());
// Adds one study second per tick, and only ticks during playback do this work.
vitamioActivity.progressRecord.setStudySeconds(vitamioActivity.progressRecord
.getStudySeconds() + 1);
vitamioActivity.progressRecord.update();
} catch (Exception ex) {
// Save errors are logged and ignored; the next playing tick calls update again.
Log.d("ActivityCoursewarePlayVitamio", "更新数据库播放位置失败", ex);
}
}
}
}
}
