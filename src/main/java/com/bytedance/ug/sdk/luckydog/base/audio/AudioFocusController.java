/*
 * Asks Android for transient audio focus and turns focus changes into pause or start calls on a
 * listener the caller supplies. The AudioManager and the focus-change listener are created lazily
 * on the first request and then kept, so later requests reuse both, and only the AudioListener
 * passed on that first call is ever notified. releaseAudioFocus abandons focus with the same kept
 * listener and does nothing if no request was made before it.
 */
package com.bytedance.ug.sdk.luckydog.base.audio;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.os.Build;

public class AudioFocusController {

    private AudioManager.OnAudioFocusChangeListener mAudioFocusChangeListener;
    private AudioManager mAudioManager;

    /**
     * 请求音频焦点，焦点变化时回调 audioListener
     */
    public int requestAudioFocus(Context context, final AudioListener audioListener) {
        int request;

        if (mAudioManager == null) {
            mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        }

        if (mAudioFocusChangeListener == null) {
            mAudioFocusChangeListener = new AudioManager.OnAudioFocusChangeListener() {
                @Override
                public void onAudioFocusChange(int focusChange) {
                    // Every kind of loss, including the duckable one, pauses playback rather than
                    // lowering its volume; every kind of gain resumes it.
                    switch (focusChange) {
                        case AudioManager.AUDIOFOCUS_LOSS:// 失去焦点
                        case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT://短暂失去焦点
                        case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK://瞬间失去焦点
                            if (audioListener != null) {
                                audioListener.pause();
                            }
                            break;
                        case AudioManager.AUDIOFOCUS_GAIN:// 获取焦点
                        case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT:
                        case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK:
                            if (audioListener != null) {
                                audioListener.start();
                            }
                            break;
                        default:
                            break;
                    }
                }
            };
        }
        // API 26 and newer need an AudioFocusRequest carrying the attributes and listener; older
        // releases use the stream-based call. Both ask for AUDIOFOCUS_GAIN_TRANSIENT.
        if (Build.VERSION.SDK_INT >= 26) {
            AudioAttributes playbackAttributes = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                    .build();
            AudioFocusRequest focusRequest =
                    new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT)
                            .setAudioAttributes(playbackAttributes)
                            .setOnAudioFocusChangeListener(mAudioFocusChangeListener)
                            .build();
            request = mAudioManager.requestAudioFocus(focusRequest);

        } else {
            request = mAudioManager.requestAudioFocus(mAudioFocusChangeListener,
                    AudioManager.STREAM_MUSIC,
                    AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        }
        // The AudioManager result code, such as AUDIOFOCUS_REQUEST_GRANTED, is passed through
        // unchanged, and playback does not depend on it here.
        return request;
    }

    public void releaseAudioFocus() {
        if (mAudioManager != null && mAudioFocusChangeListener != null) {
            mAudioManager.abandonAudioFocus(mAudioFocusChangeListener);
        }
    }


    public interface AudioListener {
        void start();

        void pause();
    }

}
