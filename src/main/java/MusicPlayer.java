/*
 * Plays /bgm.mid as looping MIDI through the MMAPI Player, which play creates on its first call
 * and reuses afterwards, so stop followed by play resumes the same player; any failure is printed,
 * not thrown.
 */
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * The background music behind MJGame.soundPlayer: /bgm.mid, looped.
 */
public final class MusicPlayer {
    private Player player;

    public void play() {
        try {
            if (player == null) {
                player = Manager.createPlayer(getClass().getResourceAsStream("/bgm.mid"), "audio/midi");
                // A loop count of -1 repeats the music until stop is called.
                player.setLoopCount(-1);
            }
            player.start();
        } catch (Exception e) {
            // a host with no sound device plays nothing
            System.out.println("music: " + e);
        }
    }

    public void stop() {
        try {
            if (player != null) {
                player.stop();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
