/*
 * Links seek bar drags to the video view. Playback pauses while the thumb is held, then seeks to
 * the released position and resumes.
 */
package net.brasalia.ce.android.mobile;

import android.widget.SeekBar;

class PlaybackSeekListener implements SeekBar.OnSeekBarChangeListener
{
    
    final ActivityCoursewarePlayVitamio activity;
    
    PlaybackSeekListener( ActivityCoursewarePlayVitamio activity )
    {
        super();
        this.activity = activity;
    }
    
    @Override
    public void onProgressChanged( SeekBar seekBar, int progress, boolean fromUser )
    {
        // fromUser is ignored, so the label also follows progress set from code.
        activity.currentTimeView.setText( activity.formatTime( progress ) );
    }
    
    @Override
    public void onStartTrackingTouch( SeekBar seekBar )
    {
        if ( activity.videoView.isPlaying() )
        {
            activity.videoView.pause();
        }
        activity.updatePlayPauseIcon();
    }
    
    @Override
    public void onStopTrackingTouch( SeekBar seekBar )
    {
        // Progress is in milliseconds because the bar's maximum is the media duration.
        activity.videoView.seekTo( seekBar.getProgress() );
        // Playback resumes after a drag even if it was paused before the drag began.
        activity.videoView.start();
        activity.updatePlayPauseIcon();
    }
    
}
