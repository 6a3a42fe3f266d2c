/*
 * Wraps one video clip as a task in a TaskQueue. setClipUrl names the clip, and start then loads a
 * still image from the same path with a ".jpg" ending and creates a muted player with its video
 * control. play attaches the video to the GuiCanvas on first use and starts it from time zero.
 * stopPlayback only pauses, while stop and reset release the player, and reset also forgets the
 * URL. The display getters return fixed fallbacks until play has set up the video.
 */
package com.sonyericsson.photomate;

import javax.microedition.lcdui.Image;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VideoControl;
import javax.microedition.media.control.VolumeControl;

public final class ClipModule extends AbstractTask {
	
	private String clipUrl;
	private boolean loaded;
	private Player player;
	private VideoControl videoControl;
	private VolumeControl volumeControl;
	private Image stillImage;
	/**
	 * Fallback position that the display getters return until play sets up the video; displayX is
	 * recomputed there, while displayY changes only through setDisplayY.
	 */
	private int displayY = 500;
	private int displayX = 500;
	private boolean started;
	/**
	 * True once play has called initDisplayMode; it gates the display getters and the hiding of
	 * video in stop.
	 */
	private boolean displayReady;

	public ClipModule(final TaskQueue parentQueue) {
		super(parentQueue);
		loaded = false;
		player = null;
		started = false;
		displayReady = false;
	}

	public void start() {
		// loaded turns true only after both controls are obtained, so a start that failed partway
		// does its work again on the next call.
		if (!loaded) {
			try {
				final ModuleDownloader loader = ModuleDownloader.getInstance();
				if (clipUrl != null) {
					// For example "dir/clip.3gp" gives "dir/clip.jpg"; a URL with no dot makes
					// substring throw, and the outer catch logs it.
					final String stillName = clipUrl.substring(0, clipUrl
							.lastIndexOf('.'))
							+ ".jpg";
					// Load the still image that belongs to the clip:
					try {
						stillImage = loader.loadImage(stillName);
					} catch (Exception e) {
						Log.log("Exception when creating stillImage");
						e.printStackTrace();
					}
					try {
						// A player left by a start that failed to take its controls is closed first.
						if (player != null) {
							player.close();
						}
						player = loader.createPlayer(clipUrl);
						try {
							volumeControl = (VolumeControl) player
									.getControl("VolumeControl");
							volumeControl.setLevel(0);
							volumeControl.setMute(true);
							videoControl = (VideoControl) player
									.getControl("VideoControl");
							loaded = true;
						} catch (Exception e) {
							Log.log("Exception at content.getControl(VideoControl)");
							e.printStackTrace();
						}

					} catch (Exception e) {
						Log.log("Exception at ioCon.createLocalPlayer("
								+ clipUrl + ")");
						e.printStackTrace();
					}
					// Clearing displayReady here makes the next play run display setup again for
					// the new player.
					started = false;
					displayReady = false;
				}
			} catch (Exception e) {
				Log.log("Exception in ModClip load():");
				e.printStackTrace();
			}
		}
	}

	/**
	 * Each release step has its own try, so a failure in one still lets the next run; clipUrl is
	 * kept, so a later start reloads the same clip.
	 */
	public void stop() {
		if ((videoControl != null) && displayReady) {
			Log.log("videoControl is not null");
			try {
				videoControl.setVisible(false);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			Log.log("videoControl is null");
		}
		if (player != null) {
			Log.logCode(player.getState());
			try {
				player.stop();
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				player.deallocate();
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				player.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			Log.log("Content is null");
		}
		player = null;
		videoControl = null;
		stillImage = null;
		loaded = false;
		started = false;
		displayReady = false;
		System.gc();
	}

	/**
	 * Unlike stop, this hides the video whatever displayReady says, ignores all errors silently
	 * and clears clipUrl, so start does nothing until setClipUrl is called again.
	 */
	public void reset() {
		if (videoControl != null) {
			try {
				videoControl.setVisible(false);
			} catch (Exception e) {
				// ignore exceptions
			}
			videoControl = null;
		}
		if (player != null) {
			try {
				player.stop();
			} catch (Exception e) {
				// ignore exceptions
			}
			try {
				player.deallocate();
			} catch (Exception e) {
				// ignore exceptions
			}
			try {
				player.close();
			} catch (Exception e) {
				// ignore exceptions
			}
			player = null;
		}
		if (videoControl != null) {
			videoControl = null;
		}
		if (clipUrl != null) {
			clipUrl = null;
		}
		stillImage = null;
		loaded = false;
		started = false;
		displayReady = false;
		System.gc();
	}

	/**
	 * Clearing loaded lets the next start load the new URL; that start closes any player that
	 * still exists before it creates the new one.
	 */
	public void setClipUrl(final String url) {
		clipUrl = url;
		loaded = false;
	}

	/**
	 * Does nothing while no player could be made.
	 */
	public void addListener(PlayerListener listener) {
		if (player != null) {
			player.addPlayerListener(listener);
		}
	}

	/**
	 * Needs a prior successful start; with no player the NullPointerException is caught and
	 * printed.
	 */
	public void prefetch() {
		try {
			player.prefetch();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public Image getStillImage() {
		return stillImage;
	}

	public void removeListener(PlayerListener listener) {
		if (player != null) {
			player.removePlayerListener(listener);
		}
	}

	/**
	 * Compares references, so only the exact player instance matches; with no player, only a null
	 * argument returns true.
	 */
	public boolean isOwnPlayer(Player p) {
		if (player == p) {
			return true;
		} else {
			return false;
		}
	}

	public VideoControl getVideoControl() {
		return videoControl;
	}

	public int getType() {
		return 5;
	}

	public int getState() {
		return player == null ? Player.UNREALIZED : player.getState();
	}

	public void setDisplayY(final int y) {
		displayY = y;
	}

	/**
	 * Before play, this and getDisplayHeight return the same size that play requests with
	 * setDisplaySize, so layout done early matches the later video.
	 */
	public int getDisplayWidth() {
		if (displayReady) {
			return videoControl.getDisplayWidth();
		} else {
			return 222;
		}
	}

	public int getDisplayHeight() {
		if (displayReady) {
			return videoControl.getDisplayHeight();
		} else {
			return 166;
		}
	}

	public int getDisplayX() {
		if (displayReady) {
			return videoControl.getDisplayX();
		} else {
			return displayX;
		}
	}

	public int getDisplayY() {
		if (displayReady) {
			return videoControl.getDisplayY();
		} else {
			return displayY;
		}
	}

	public void play() {
		Log.log("Module.Play()");
		if (!GuiCanvas.getInstance().videoReady) {
			return;
		}
		try {
			// A call while the player is already STARTED only logs; with no player, the
			// NullPointerException is caught below.
			if (player.getState() != Player.STARTED) {
				Log.log(" - STARTED");
				Log.log("getState = " + player.getState());
				started = true;
				// Setup runs once per loaded player and attaches direct video to the GuiCanvas.
				if (!displayReady) {
					Log.log("setDisplayMode()");
					displayReady = true;
					GuiCanvas g = GuiCanvas.getInstance();
					videoControl.initDisplayMode(VideoControl.USE_DIRECT_VIDEO,
							g);
					try {
						videoControl.setDisplaySize(222, 166);
						videoControl.setDisplayFullScreen(false);
					} catch (MediaException e) {
						e.printStackTrace();
					}
					// Centers the video across the canvas less six pixels: a canvas width of 240
					// and a display width of 222 give (240 - 6 - 222) / 2 = 6.
					displayX = (g.canvasWidth - 6 - videoControl.getDisplayWidth()) / 2;
					videoControl.setDisplayLocation(displayX, displayY);
				}
				videoControl.setVisible(true);
				// Restore display Y-position
				if (videoControl.getDisplayY() != displayY) {
					videoControl.setDisplayLocation(displayX, displayY);
				}
				try {
					// Rewinds so each play starts at the beginning; if seeking fails, playback
					// starts wherever the player stands.
					player.setMediaTime(0);
				} catch (Exception e) {
					e.printStackTrace();
				}
				Log.log("State: " + player.getState());
				Log.log("ContentType: " + player.getContentType());
				Log.log("Duration: " + player.getDuration());
				Log.log("MediaTime: " + player.getMediaTime());
				Log.log("content.start()");
				player.start();
			} else {
				Log.log(" - NOT STARTED");
			}
		} catch (Exception ex) {
			Log.log("Module.play() EXCEPTION: " + ex.toString());
			Log.log(ex.getMessage());
			ex.printStackTrace();
		}
	}

	/**
	 * Hides the video and stops the player but keeps the player, controls and flags, so play can
	 * restart it from time zero.
	 */
	public void stopPlayback() {
		Log.log("stop");
		if (player != null) {
			try {
				videoControl.setVisible(false);
			} catch (Exception e) {
				e.printStackTrace();
			}
			System.out.println("Stop");
			try {
				player.stop();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Set by play once it finds the player not started, and cleared by start, stop or reset;
	 * stopPlayback leaves it set.
	 */
	public boolean isStarted() {
		return started;
	}
}
