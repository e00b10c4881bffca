/*
 * Plays the bundled success and failure sounds through a shared SoundPool. init loads both sounds
 * and maps each AUDIO_ constant to the id it returns. play looks up that id and scales its
 * playback by the current media stream volume. init must run before play, and play must not be
 * called after release.
 */
package com.rscja.infowedge.utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import com.rscja.infowedge.R;

import java.util.HashMap;

/**
 * 声音辅助类, 播放应用内声音提醒
 *
 */
public class SoundUtils {

    private static final String TAG = "SoundUtils";

    public static int AUDIO_SUCCESS = 1;
    public static int AUDIO_FAILURE = 2;

    private static AudioManager mAudioManager;
    private static SoundPool mSoundPool;
    /**
     * Maps AUDIO_SUCCESS and AUDIO_FAILURE to SoundPool sound ids.
     */
    private static HashMap<Integer, Integer> soundPoolMap;


    public static void init(Context context) {

        Logs.d(TAG, "init()");

        soundPoolMap = new HashMap<>();

        mSoundPool = new SoundPool.Builder().build();
        // load returns the id straight away, but the sound loads in the background.
        soundPoolMap.put(AUDIO_SUCCESS, mSoundPool.load(context, R.raw.success, 1));
        soundPoolMap.put(AUDIO_FAILURE, mSoundPool.load(context, R.raw.failure, 1));

        mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    public static void release() {

        Logs.d(TAG, "release()");

        if (mSoundPool != null) {
            mSoundPool.release();
            mSoundPool = null;
        }
    }

    public static void play(int type) {

        // A ratio of current to maximum media volume, for example 5 of 15 gives 0.33.
        float ratio = (float)mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC) / mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

        Logs.d(TAG, "play(), audio=" + type + ", volume=" + String.format("%.2f", ratio));
        // Plays at priority 1, once with no loop, at normal rate 1, with both channels at the
        // ratio volume.
        mSoundPool.play(soundPoolMap.get(type), ratio, ratio, 1, 0, 1);
    }
}
