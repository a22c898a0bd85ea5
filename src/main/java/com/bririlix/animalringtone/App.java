/*
 * Keeps the running Application in a static field, set in onCreate, and owns at most one
 * click-sound player; getInstance is null before onCreate.
 */
package com.bririlix.animalringtone;

import android.app.Application;
import android.content.Context;

public class App extends Application {
    private static App instance;
    private SoundPlayer soundPlayer;

    public static App getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    /**
     * The click-sound player, or null until initSoundPlayer.
     */
    public SoundPlayer getSoundPlayer() {
        return soundPlayer;
    }

    public void initSoundPlayer(Context context) {
        soundPlayer = new SoundPlayer(context);
    }

    public void releaseSoundPlayer() {
        if (soundPlayer != null) {
            soundPlayer.release();
            // Cleared after release, so getSoundPlayer never returns a pool that has been
            // released.
            soundPlayer = null;
        }
    }
}
