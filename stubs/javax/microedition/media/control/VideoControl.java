// Stand-in for the JSR-135 (Mobile Media API) interface javax.microedition.media.control.VideoControl,
// which the host emulator does not provide: only the members the program's camera screen calls.
package javax.microedition.media.control;

import javax.microedition.media.Control;
import javax.microedition.media.MediaException;

public interface VideoControl extends Control {

    Object initDisplayMode(int mode, Object arg);

    int getDisplayWidth();

    int getDisplayHeight();

    void setDisplayLocation(int x, int y);

    void setVisible(boolean visible);

    /** Image bytes of the current picture; encoding null means the default (PNG). */
    byte[] getSnapshot(String encoding) throws MediaException;
}
