/*
 * Reacts to the Vitamio player finishing preparation by syncing the activity's playback screen to
 * the new media, then starting playback. It writes directly into the activity's package-visible
 * fields: it dismisses the loading dialog, stores the player, fills the seek bar and labels from
 * the duration and stores that duration in the progress record. It also resumes from a saved
 * position and restarts a one-second progress timer.
 */
package net.brasalia.ce.android.mobile;

import android.widget.Toast;

import io.vov.vitamio.MediaPlayer;

import java.util.Timer;

import net.brasalia.ce.android.mobile2.R;

class PlaybackPreparedListener implements MediaPlayer.OnPreparedListener
{
    
    final ActivityCoursewarePlayVitamio activity;
    
    PlaybackPreparedListener( ActivityCoursewarePlayVitamio activity )
    {
        super();
        this.activity = activity;
    }
    
    @Override
    public void onPrepared( MediaPlayer mp )
    {
        activity.toggleControllers();
        
        if( activity.loadingDialog != null && activity.loadingDialog.isShowing() )
        {
            activity.loadingDialog.dismiss();
        }
        activity.mediaPlayer = mp;
        
        // Previous and next stay as they were unless the course holds more than one courseware.
        if ( activity.course.getCoursewares().size() > 1 )
        {
            activity.nextButton.setEnabled( true );
            activity.previousButton.setEnabled( true );
        }
        
        // The seek bar range is the duration in milliseconds, so its progress values can go
        // straight to seekTo.
        activity.seekBar.setMax( ( int )mp.getDuration() );
        activity.totalTimeView.setText( activity.formatTime( ( int )mp.getDuration() ) );
        
        // currentIndex is zero-based, so index 0 of three coursewares shows "[1/3]".
        activity.fileNameView.setText( activity.course.getCourseName() + " [" + ( activity.currentIndex + 1 ) + "/"
            + activity.course.getCoursewares().size() + "]" );
        
        activity.progressRecord.setDuration( mp.getDuration() );
        activity.progressRecord.updateDuration();
        activity.paraNameView.setText( activity.currentCourseware.getCoursewareName() );
        
        // Start from the beginning when the saved position lies within the last minute
        if ( mp.getDuration() - activity.resumePosition < 60000L )
        {
            // For a 600000 ms video with a saved position of 570000, the gap of 30000 is under
            // 60000, so playback restarts at 0. A saved position beyond the duration also gives a
            // negative gap and resets.
            activity.resumePosition = 0L;
        }
        
        if ( activity.resumePosition > 0L )
        {
            activity.videoView.seekTo( ( int )( activity.resumePosition ) );
            Toast.makeText( activity.getApplication(), R.string.tips_seeked_to_last_position, Toast.LENGTH_SHORT )
                .show();
        }
        
        activity.videoView.start();
        activity.updatePlayPauseIcon();
        // A new Timer each time preparation finishes, replacing the previous one.
        if ( activity.timer != null ) activity.timer.cancel();
        activity.timer = new Timer();
        // The task runs immediately and then every 1000 ms, and receives this listener.
        activity.timer.schedule( new VitamioProgressTimerTask( this ), 0L, 1000L );
    }
    
}
