/*
 * Plays six bundled raw sound effects through one shared static SoundPool. loadSounds builds the
 * pool and maps each raw resource id to the sample id that SoundPool.load returns. play loads
 * everything on first use, then looks up the sample for a number from 1 to 6 and plays it once.
 */
package com.dratenor.hazari;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;

import com.dratenor.hazarioffline.R;

import java.util.HashMap;

public class SoundPlayer {

    /**
     * Static, so every caller and Context share one pool; it allows two sounds at once on the
     * music stream.
     */
    private static SoundPool soundPool;
    /**
     * Keys are R.raw resource ids and values are the sample ids from SoundPool.load, boxed as
     * Integer.
     */
    private static HashMap soundIds;

    public static  void loadSounds(Context c) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            soundPool = new SoundPool(2, AudioManager.STREAM_MUSIC, 100);
        } else {
            soundPool = new SoundPool(2, AudioManager.STREAM_MUSIC, 100);
        }

        soundIds = new HashMap(3);

        // SoundPool.load is asynchronous, so the ids exist at once, but a sample can be played
        // only after it finishes loading.
        soundIds.put(R.raw.s1, soundPool.load(c, R.raw.s1, 1));
        soundIds.put(R.raw.s2, soundPool.load(c, R.raw.s2, 2));
        soundIds.put(R.raw.s3, soundPool.load(c, R.raw.s3, 3));
        soundIds.put(R.raw.s4, soundPool.load(c, R.raw.s4, 4));
        soundIds.put(R.raw.s5, soundPool.load(c, R.raw.s5, 5));
        soundIds.put(R.raw.s6, soundPool.load(c, R.raw.s6, 6));

    }

    public static void play(Context c, int soundNumber)  {


        // Loads on the first call; the given Context is used only here.
        if (soundPool == null || soundIds==null) {
            loadSounds(c);
        }
        System.out.println("SoundID:"+soundNumber);

        // Numbers outside 1..6 match no branch and play nothing. Each play uses full left and
        // right volume, priority 1, no loop (0) and normal rate (1).
        if(soundNumber == 1)
            soundPool.play((Integer) soundIds.get(R.raw.s1), 1, 1, 1, 0, 1);
        else if(soundNumber == 2)
            soundPool.play((Integer) soundIds.get(R.raw.s2), 1, 1, 1, 0, 1);
        else if(soundNumber == 3)
            soundPool.play((Integer) soundIds.get(R.raw.s3), 1, 1, 1, 0, 1);
        else if(soundNumber == 4)
            soundPool.play((Integer) soundIds.get(R.raw.s4), 1, 1, 1, 0, 1);
        else if(soundNumber == 5)
            soundPool.play((Integer) soundIds.get(R.raw.s5), 1, 1, 1, 0, 1);
        else if(soundNumber == 6)
            soundPool.play((Integer) soundIds.get(R.raw.s6), 1, 1, 1, 0, 1);
    }


}
