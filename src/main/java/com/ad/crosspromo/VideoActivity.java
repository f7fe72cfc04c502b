/*
 * Video form of the interstitial activity. It plays the cached video with a per-second countdown
 * and a mute toggle, and reports the impression when playback is requested. A tap opens the
 * market. On completion it swaps its layout for the parent's still card, whose close cross and
 * finish then apply. The MediaPlayer is only handed over in the prepared callback, so it is kept
 * in a field that stays null until then.
 */
package com.ad.crosspromo;

import android.media.MediaPlayer;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.VideoView;

public class VideoActivity extends InterstitialActivity {

    /**
     * Set in onPrepared and null before it; setVolume allows for that.
     */
    private MediaPlayer player;

    /**
     * Kept per activity instance. A mute chosen before preparation is applied once the player
     * arrives.
     */
    private boolean muted;

    private ImageButton soundButton;

    @Override
    protected void show() {
        setContentView(R.layout.video_banner);
        final String marketUrl = CacheCrossPromo.Api.getVideoMarketUrl(this);
        final String clickStatUrl = CacheCrossPromo.Api.getVideoClickStatUrl(this);
        final TextView counter = findViewById(R.id.video_downcounter);
        soundButton = findViewById(R.id.sound_button);
        VideoView video = findViewById(R.id.video_view);
        video.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                player = mediaPlayer;
                setVolume();
                // The timer spans the video's duration with one tick a second; it is not tied to
                // the player, so pausing does not stop it.
                new CountDownTimer(mediaPlayer.getDuration(), 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Rounds up so a partial second still counts: 1999 ms left shows 2 and
                        // 1000 ms shows 1. After 1 s of a 3000 ms video about 2000 ms remain,
                        // which shows 2.
                        counter.setText(String.valueOf((millisUntilFinished + 999) / 1000));
                    }

                    @Override
                    public void onFinish() {
                    }
                }.start();
            }
        });
        video.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                // The card keeps the video's market and click URLs, not the interstitial's.
                showCard(CacheCrossPromo.Api.getVideoInterstitial(VideoActivity.this), marketUrl, clickStatUrl);
            }
        });
        video.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openMarket(marketUrl, clickStatUrl);
            }
        });
        soundButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                muted = !muted;
                setVolume();
            }
        });
        // VideoView holds the start request and begins playback once the media is prepared.
        video.setVideoPath(CacheCrossPromo.Api.getVideo(this));
        video.start();
        Network.get(CacheCrossPromo.Api.getVideoImpStatUrl(this));
    }

    /** the button shows what a tap does */
    private void setVolume() {
        // When muted, both channels go to 0; otherwise both go to full volume, 1.
        soundButton.setImageResource(muted ? R.drawable.unmute_button : R.drawable.mute_button);
        if (player != null) {
            player.setVolume(muted ? 0 : 1, muted ? 0 : 1);
        }
    }
}
