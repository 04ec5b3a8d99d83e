// Stand-in for the host emulator's javax.microedition.media.Manager (JSR-135), which it shadows on
// the class path. The host's Manager answers every locator with null, so there is no camera; this
// one answers "capture://video" with the camera stand-in (CameraPlayer) and hands everything else
// on to the host's own players exactly as the host's Manager does.
package javax.microedition.media;

import java.io.IOException;
import java.io.InputStream;

import org.microemu.MIDletBridge;
import org.microemu.midp.media.audio.PCTone;

public final class Manager {

    public static final String TONE_DEVICE_LOCATOR = "device://tone";

    private static final PCTone pcTone = new PCTone();

    public Manager() {
    }

    public static String[] getSupportedContentTypes(String protocol) {
        return new String[0];
    }

    public static String[] getSupportedProtocols(String contentType) {
        return new String[0];
    }

    public static Player createPlayer(String locator) throws IOException, MediaException {
        if (locator != null && (locator.equals("capture://video") || locator.startsWith("capture://video?"))) {
            Player player = new CameraPlayer();
            MIDletBridge.addMediaPlayer(player);
            return player;
        }
        // Other locators give null here; JSR-135 Manager throws MediaException when it cannot
        // create a Player.
        return null;
    }

    public static Player createPlayer(InputStream stream, String type) throws IOException, MediaException {
        if (type.equals("audio/x-wav") || type.equals("audio/basic") || type.equals("audio/mpeg")) {
            SampledAudioPlayer player = new SampledAudioPlayer();
            player.open(stream, type);
            MIDletBridge.addMediaPlayer(player);
            return player;
        }
        if (type.equals("audio/midi")) {
            MidiAudioPlayer player = new MidiAudioPlayer();
            player.open(stream, type);
            MIDletBridge.addMediaPlayer(player);
            return player;
        }
        return null;
    }

    public static synchronized void playTone(int note, int duration, int volume) throws MediaException {
        pcTone.play(note, duration, volume);
    }
}
