/*
 * Keeps loaded sounds in numbered slots and plays at most one at a time. queue records a single
 * pending sound. playPending starts it when nothing is playing or when it was queued with
 * priority, and playerUpdate replays it for its loop count before clearing current. The static
 * current, pending and loop fields are shared with player callbacks and guarded by the SoundPlayer
 * class object.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

public final class SoundPlayer implements PlayerListener {

	private static final Class lock = new SoundPlayer().getClass();

	private static SoundPlayer[] players;

	private static SoundPlayer current = null;

	private static boolean enabled = false;

	/**
	 * The level is volume times 50, e.g. 1 gives 50 and 2 gives 100; 0 mutes and stops queue from
	 * accepting sounds.
	 */
	private static int volume = 1;

	private static boolean paused = false;

	private static SoundPlayer pending = null;

	private static int pendingLoops;

	private static int loopsLeft;

	private static boolean hasPending = false;

	private Player player;

	private SoundPlayer(String file, String type) throws IOException,
			MediaException {
		InputStream is = this.getClass().getResourceAsStream(file);
		try {
			this.player = Manager.createPlayer(is, type);
		} catch (MediaException me) {
			// Retries the resource, opened again, with the other WAV content type.
			if (type.equals("audio/x-wav")) {
				// x-wav failed, try again with wav
				this.player = Manager.createPlayer(this.getClass().getResourceAsStream(file), "audio/wav");
			} else {
				throw me;
			}
		}

	}

	private SoundPlayer() {
		// only used to create the lock class object
	}

	public static final void init(int maxSlots) {
		players = new SoundPlayer[maxSlots];
	}

	public static final SoundPlayer loadSound(int slot, String snd) {
		return loadSlot(slot, snd + ".wav", "audio/x-wav");
	}

	/**
	 * Returns null when disabled, when creation fails, or before init, since the array access then
	 * throws inside the try. The first player is discarded, and the slot receives a second one
	 * built from the same resource.
	 */
	public static final SoundPlayer loadSlot(int slot, String resource,
			String type) {
		SoundPlayer s1;
		SoundPlayer s2;
		if (enabled) {
			try {
				if (null != players[slot]) {
					players[slot] = null;
				}
				s1 = new SoundPlayer(resource, type);
				if (s1 != null && null != s1.player) {
					s2 = new SoundPlayer(resource, type);
					players[slot] = s2;
				}
				return players[slot];
			} catch (Exception e) {
			}
		}
		return null;
	}

	public static final SoundPlayer getSound(int slot) {
		return players[slot];
	}

	/**
	 * n is the loop count, -1 for endless. A sound is ignored while a priority sound waits or when
	 * it is already current or pending; otherwise it replaces a non-priority pending one.
	 */
	public static final void queue(SoundPlayer s, int n, boolean priority) {
		if (enabled && volume != 0) {
			synchronized (lock) {
				if (!hasPending && s != current
						&& s != pending) {
					pending = s;
					pendingLoops = n;
					hasPending = priority;
				}
			}
		}
	}

	/**
	 * Stops or unqueues the slot's sound but leaves it in the slot.
	 */
	public static final void release(int slot) {
		SoundPlayer s = players[slot];
		if (s != null) {
			synchronized (lock) {
				if (current == s) {
					current.stopPlayer();
					current = null;
				} else if (pending == s) {
					pending = null;
					hasPending = false;
				}
			}
		}
	}

	public static final void playPending() {
		synchronized (lock) {
			if (pending != null
					&& (current == null
							|| current.player.getState() != Player.STARTED || hasPending)) {
				try {
					if (current != null)
						current.stopPlayer();
					loopsLeft = pendingLoops;
					current = pending;
					pending = null;
					hasPending = false;

					current.player.addPlayerListener(current);
					current.player.start();
					VolumeControl vc = (VolumeControl) current.player
							.getControl("VolumeControl");
					vc.setLevel(volume * 50);
					vc.setMute(volume == 0);
				} catch (Exception e) {
					current = null;
				}
			}
		}
	}

	public static final void setEnabled(boolean enabled) {
		if (!enabled) {
			synchronized (lock) {
				if (null != current) {
					current.stopPlayer();
					current = null;
				}
				pending = null;
				hasPending = false;
			}
		}
		SoundPlayer.enabled = enabled;
	}

	private final void stopPlayer() {
		try {
			this.player.removePlayerListener(this);
			this.player.stop();
		} catch (Exception e) {
		}
	}

	public final void playerUpdate(Player p, String event, Object eventData) {
		if (event.equals("endOfMedia")) {
			boolean end = true;
			// -1 replays forever; otherwise n plays n times, e.g. with n = 3, loopsLeft goes from
			// 3 to 2 and then 1 with restarts, and at 0 playback ends.
			if (-1 == loopsLeft || --loopsLeft > 0) {
				// looping
				try {
					p.start();
					end = false;
				} catch (Exception e) {
				}

			}

			if (end) {
				synchronized (lock) {
					// playPending may already have replaced current, so only this player's own
					// entry is cleared.
					if (current == this) {
						p.removePlayerListener(this);
						current = null;
					}
				}
			}
		}
	}
}
