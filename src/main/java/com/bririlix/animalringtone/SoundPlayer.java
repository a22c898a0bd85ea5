/*
 * Wraps one SoundPool of up to four simultaneous streams with sonification attributes. load maps a
 * caller's slot to the pool's sound id; play looks the id up and scales the sound by the chosen
 * stream's volume. SoundPool loads asynchronously, so a play soon after load can be silent.
 * release ends the pool, and no call may follow it.
 */
package com.bririlix.animalringtone;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.SparseIntArray;

/**
 * Short sounds in numbered slots, played at the current volume of the given stream.
 */
public class SoundPlayer {
    private final Context context;
    private final SoundPool soundPool;
    private final AudioManager audioManager;
    /**
     * Maps a slot to its sound id. An unknown slot reads as 0, which play treats as nothing
     * loaded.
     */
    private final SparseIntArray soundIds = new SparseIntArray();

    public SoundPlayer(Context context) {
        this.context = context;
        AudioAttributes attributes = new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_ASSISTANCE_SONIFICATION)
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .build();
        soundPool = new SoundPool.Builder().setMaxStreams(4).setAudioAttributes(attributes).build();
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    public SoundPool getSoundPool() {
        return soundPool;
    }

    public void load(int slot, int rawId) {
        // Reloading a slot replaces its id; the earlier sound is not unloaded from the pool.
        soundIds.put(slot, soundPool.load(context, rawId, 1));
    }

    /**
     * A slot with nothing loaded plays nothing.
     */
    public void play(int slot, int stream) {
        int soundId = soundIds.get(slot);
        if (soundId == 0) {
            return;
        }
        int max = audioManager.getStreamMaxVolume(stream);
        // At volume 5 of a maximum of 15 both channels play at about 0.33; a stream reporting a
        // maximum of 0 plays at full volume.
        float volume = max > 0 ? (float) audioManager.getStreamVolume(stream) / max : 1f;
        soundPool.play(soundId, volume, volume, 1, 0, 1f);
    }

    public void release() {
        soundPool.release();
    }
}
