/*
 * Plays audio by URL through MediaPlayer instances, one per URL, held in a static map. The map
 * also holds an optional focus controller for each player. playAudio first resumes a stored
 * player; otherwise it prepares a new one asynchronously and stores it once it is ready.
 * Completion, errors, releaseAudio and the app going to the background all remove entries and
 * release their players. Results reach the caller through IAudioResultCallback.
 */
package com.bytedance.ug.sdk.luckydog.base.audio;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Pair;

import com.bytedance.ug.sdk.luckydog.base.utils.LuckyDogLogger;
import com.bytedance.ug.sdk.luckydog.base.utils.ResLoadManager;
import com.bytedance.ug.sdk.tools.lifecycle.LifecycleSDK;
import com.bytedance.ug.sdk.tools.lifecycle.callback.EmptyLifecycleCallback;

import java.io.IOException;
import java.util.concurrent.ConcurrentHashMap;

public class LuckyDogAudioManager extends EmptyLifecycleCallback {
    private static final String TAG = "LuckyDogAudioManager";
    /**
     * Holds a URL and its pair of player and focus controller, where the controller is null when
     * focus was not requested. An entry exists only after onPrepared, so it marks a player that
     * has been started at least once.
     */
    private static final ConcurrentHashMap<String, Pair<MediaPlayer, AudioFocusController>> mPlayingAudioMap = new ConcurrentHashMap<>();

    private static final class Singleton {
        private static final LuckyDogAudioManager INSTANCE = new LuckyDogAudioManager();
    }

    /**
     * Registering here means that the first getInstance call is what wires up background cleanup.
     */
    private LuckyDogAudioManager() {
        // add app lifecycle observer
        LifecycleSDK.registerAppLifecycleCallback(this);
    }

    public static LuckyDogAudioManager getInstance() {
        return Singleton.INSTANCE;
    }

    /**
     * 播放音频，优先复用已缓存的播放器
     */
    public void playAudio(final Context context, final String audioUrl, final boolean focus, final boolean isLooping, final IAudioResultCallback callback) {
        if (context == null || TextUtils.isEmpty(audioUrl)) {
            if (callback != null) {
                callback.onResult(false, "context or audioUrl is null");
            }
            return;
        }

        // A stored player is resumed as it is, without being prepared again, so the isLooping and
        // focus arguments of this call are ignored for it.
        if (playCacheAudio(context, audioUrl, callback)) {
            return;
        }

        final MediaPlayer mediaPlayer = new MediaPlayer();
        try {
            Uri audioUri = Uri.parse(audioUrl);

            // A local resource path for the URL takes priority; when it is empty the URL itself is
            // played.
            String filePath = ResLoadManager.getGeckoResPath(audioUrl);
            Uri realUri = TextUtils.isEmpty(filePath) ? audioUri : Uri.parse(filePath);
            mediaPlayer.setDataSource(context, realUri);
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setLooping(isLooping);
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    AudioFocusController audioFocusController = null;
                    // Only players started with focus true get a controller, and later cached
                    // replays ask for focus again only when that controller exists.
                    if (focus) {
                        audioFocusController = new AudioFocusController();
                        requestAudioFocus(context, audioFocusController, mp);
                    }
                    mp.start();
                    // The player is stored only after preparation, so a second call for the same
                    // URL before this point creates a second player, which replaces and releases
                    // the first.
                    Pair<MediaPlayer, AudioFocusController> old = mPlayingAudioMap.put(audioUrl, new Pair<>(mediaPlayer, audioFocusController));
                    if (old != null) {
                        old.first.release();
                        if (old.second != null) {
                            old.second.releaseAudioFocus();
                        }
                    }

                    if (callback != null) {
                        callback.onResult(true, "play audio success");
                    }
                }
            });
            // A non-looping player that finishes drops out of the map, so the next playAudio
            // builds a fresh player. A looping player never completes and stays until it is
            // released.
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    releaseAudio(audioUrl);
                }
            });
            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    LuckyDogLogger.e(TAG, "playAudio meet error, what: " + what + ", extra: " + extra);
                    // A stored player is released with its entry; one that never prepared is
                    // released here.
                    Pair<MediaPlayer, AudioFocusController> pair = mPlayingAudioMap.get(audioUrl);
                    if (pair != null && pair.first == mp) {
                        releaseAudio(audioUrl);
                    } else {
                        mp.release();
                        if (callback != null) {
                            callback.onResult(false, "play audio error");
                        }
                    }
                    // Returning true marks the error as handled, so MediaPlayer does not also call
                    // the completion listener.
                    return true;
                }
            });
            // Preparation runs asynchronously, so on this path the success callback fires later
            // from onPrepared, not before playAudio returns.
            mediaPlayer.prepareAsync();
        } catch (IOException e) {
            LuckyDogLogger.e(TAG, "playAudio meet IOException" + e);
            mediaPlayer.release();
            if (callback != null) {
                callback.onResult(false, "IOException");
            }
        }
    }

    /**
     * Returns true when a stored player handled the request. Calling start on a paused player
     * resumes it from where it stopped.
     */
    private boolean playCacheAudio(Context context, String audioUrl, IAudioResultCallback callback) {
        Pair<MediaPlayer, AudioFocusController> pair = mPlayingAudioMap.get(audioUrl);
        if (pair != null && pair.first != null) {
            MediaPlayer mediaPlayer = pair.first;
            AudioFocusController controller = pair.second;
            if (controller != null) {
                requestAudioFocus(context, controller, mediaPlayer);
            }
            pair.first.start();
            if (callback != null) {
                callback.onResult(true, "play audio success");
            }
            return true;
        }
        return false;
    }

    /**
     * Connects focus events to this one player, guarding with isPlaying so that start and pause
     * are not repeated.
     */
    private void requestAudioFocus(Context context, AudioFocusController controller, final MediaPlayer mediaPlayer) {
        controller.requestAudioFocus(context, new AudioFocusController.AudioListener() {
            @Override
            public void start() {
                if (!mediaPlayer.isPlaying()) {
                    mediaPlayer.start();
                }
            }

            @Override
            public void pause() {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                }
            }
        });
    }

    /**
     * The entry is kept, so a later playAudio for the same URL resumes from the paused position
     * through playCacheAudio.
     */
    public void pauseAudio(String audioUrl) {
        LuckyDogLogger.i(TAG, "pauseAudio url: " + audioUrl);
        if (mPlayingAudioMap.containsKey(audioUrl)) {
            Pair<MediaPlayer, AudioFocusController> pair = mPlayingAudioMap.get(audioUrl);
            if (pair != null && pair.first != null) {
                pair.first.pause();
            }
        }
    }

    /**
     * An unknown URL is a no-op. Focus is abandoned only for entries that were started with focus.
     */
    public void releaseAudio(String audioUrl) {
        LuckyDogLogger.i(TAG, "releaseAudio url: " + audioUrl);
        if (mPlayingAudioMap.containsKey(audioUrl)) {
            Pair<MediaPlayer, AudioFocusController> pair = mPlayingAudioMap.get(audioUrl);
            if (pair != null) {
                if (pair.first != null) {
                    pair.first.release();
                }
                if (pair.second != null) {
                    pair.second.releaseAudioFocus();
                }
            }
            mPlayingAudioMap.remove(audioUrl);
        }
    }

    @Override
    public void onEnterBackground(Activity activity) {
        super.onEnterBackground(activity);
        LuckyDogLogger.i(TAG, "onEnterForeground() on call;");
        // Iterating a ConcurrentHashMap key set while releaseAudio removes keys does not throw,
        // because its iterator is weakly consistent.
        for (String url : mPlayingAudioMap.keySet()) {
            releaseAudio(url);
        }
    }

    /**
     * result is true on success; msg is a short description of the outcome.
     */
    public interface IAudioResultCallback {
        void onResult(boolean result, String msg);
    }
}
