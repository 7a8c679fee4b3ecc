/*
 * Wraps one MIDI Player: load replaces any current player with a new one built from a classpath
 * resource, set to loop forever and prefetched. The stored volume is then applied to it. play and
 * stop start and halt it and track the state in playing.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class MidiPlayer {
	private Player player;

	public MidiPlayer() {
		volume = 100;
	}

	public final void load(final String resourceName) {
		// The previous player is stopped, closed and dropped, with its volume control, before a
		// new one is made.
		if (player != null) {
			try {
				player.stop();
			} catch (MediaException e) {
				e.printStackTrace();
			}
			player.close();
			player = null;
			controller = null;
		}
		final InputStream inputStream = getClass().getResourceAsStream(resourceName);
		try {
			player = Manager.createPlayer(inputStream, "audio/midi");
			player.realize();
			// A loop count of -1 makes the tune repeat without end.
			player.setLoopCount(-1);
			player.prefetch();
			// controller was cleared above, so setVolume fetches the new player's control and
			// reapplies the kept level.
			setVolume(volume);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (MediaException e) {
			e.printStackTrace();
		} finally {
			// The stream is closed once the player is prefetched or has failed.
			try {
				if (inputStream != null) {
					inputStream.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public final void setLoopCount(final int count) {
		if (player != null) {
			player.setLoopCount(count);
		}
	}

    private void setVolume(final int newVolume) {
        // The level is kept as a byte, so values above 127 wrap around.
        volume = (byte) newVolume;
        if (controller == null && player != null) {
            controller = (VolumeControl) player.getControl("VolumeControl");
        }
        if (controller != null) {
            controller.setLevel(volume);
        }
    }

	public final void play() {
		if (player != null) {
			try {
				player.start();
			} catch (MediaException e) {
				e.printStackTrace();
			}
			// playing is set even when start throws, so a later stop still tries to halt the
			// player.
			playing = true;
		}
	}

	public final void stop() {
		if (player != null && playing) {
			try {
				player.stop();
			} catch (MediaException e) {
				e.printStackTrace();
			}
			playing = false;
		}
	}

	private VolumeControl controller;

	private byte volume;// 音量大小

	public boolean playing;
}
