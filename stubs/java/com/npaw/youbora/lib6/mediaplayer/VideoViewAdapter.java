/*
 * Stand-in for the Youbora (NPAW) VideoView adapter, which is not served here: the app forwards
 * the MediaPlayer's prepare, error and completion callbacks, which are reported through
 * PlayerAdapter.
 */
package com.npaw.youbora.lib6.mediaplayer;

import android.media.MediaPlayer;
import android.widget.VideoView;

import com.npaw.youbora.lib6.adapter.PlayerAdapter;

public class VideoViewAdapter extends PlayerAdapter<VideoView> {

    public VideoViewAdapter(VideoView videoView) {
        super(videoView);
    }

    public void onPrepared(MediaPlayer mediaPlayer) {
        fireEvent("join");
    }

    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        fireEvent("error " + what + "/" + extra);
        return false;
    }

    public void onCompletion(MediaPlayer mediaPlayer) {
        fireEvent("stop");
    }
}
