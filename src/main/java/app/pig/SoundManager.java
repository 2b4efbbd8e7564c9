/*
 * Keeps one shared sound controller that plays pig, click and coin effects from a SoundPool only
 * when enabled, not paused and not muted. It also drives a MediaPlayer from audio focus changes.
 * The flags start disabled and paused, and the focus listener clears paused only on a gain while
 * the app is in the foreground. The player, pool, audio manager and sound ids must be assigned
 * before any play call or focus callback, since those use them directly.
 */
package app.pig;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;

import app.pet.config.AppUtil;
import app.util.AppPreferences;

import com.tormerio.app.framework.HSApplication;

public class SoundManager {
    public static SoundManager instance = new SoundManager();
    public AudioManager audioManager;
    public MediaPlayer mediaPlayer;
    public SoundPool soundPool;

    public int pigSoundId;
    public int clickSoundId;
    public int coinSoundId;

    public boolean enabled = false;
    public boolean muted = false;
    public boolean paused = true;

    public static SoundManager getInstance() {
        return instance;
    }



    public AudioManager.OnAudioFocusChangeListener focusListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_GAIN:
                    if (AppUtil.isAppInForeground(HSApplication.getAppContext())) {
                        mediaPlayer.start();
                        paused = false;
                    }
                    break;
                // Permanent loss stops the player and gives up focus, so no further focus
                // callbacks arrive until focus is requested again.
                case AudioManager.AUDIOFOCUS_LOSS:
                    mediaPlayer.stop();
                    paused = true;
                    audioManager.abandonAudioFocus(focusListener);
                    break;
                // Transient loss pauses rather than stops, so a later gain can resume with
                // start().
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    mediaPlayer.pause();
                    paused = true;
                    break;
                default:
                    break;
            }
        }
    };

    public SoundManager() {
        AppPreferences.getInstance("sound.file");
    }

    public void playPigSound() {
        if (enabled && !paused && !muted) {
            // Plays once at full left and right volume, with priority 1, no loop and normal rate.
            soundPool.play(pigSoundId, 1f, 1f, 1, 0, 1f);
        }
    }

    public void playClickSound() {
        if (enabled && !paused && !muted) {
            soundPool.play(clickSoundId, 1f, 1f, 1, 0, 1f);
        }
    }

    public void playCoinSound() {
        if (enabled && !paused && !muted) {
            soundPool.play(coinSoundId, 1f, 1f, 1, 0, 1f);
        }
    }
}
