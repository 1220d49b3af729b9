/*
 * Stand-in of Vitamio's MediaPlayer (io.vov.vitamio), for this build: the calls and listeners
 * the stream screen uses, played through android.media.MediaPlayer, which opens http and rtsp
 * addresses itself. Listeners receive this player, as Vitamio's do.
 */
package io.vov.vitamio;

import android.content.Context;
import android.view.SurfaceHolder;

import java.io.IOException;

public class MediaPlayer {
	public interface OnBufferingUpdateListener {
		void onBufferingUpdate(MediaPlayer mp, int percent);
	}

	public interface OnCompletionListener {
		void onCompletion(MediaPlayer mp);
	}

	public interface OnPreparedListener {
		void onPrepared(MediaPlayer mp);
	}

	public interface OnVideoSizeChangedListener {
		void onVideoSizeChanged(MediaPlayer mp, int width, int height);
	}

	private final android.media.MediaPlayer player;

	/** Vitamio takes a Context for its decoders; android.media.MediaPlayer needs none. */
	public MediaPlayer(Context ctx) {
		player = new android.media.MediaPlayer();
	}

	public void setDataSource(String path) throws IOException, IllegalArgumentException, SecurityException, IllegalStateException {
		// Any address goes straight to android.media.MediaPlayer, so schemes that Vitamio's own
		// decoders open, such as mms or rtmp, are not supported by this stub.
		player.setDataSource(path);
	}

	public void setDisplay(SurfaceHolder sh) {
		player.setDisplay(sh);
	}

	public void prepareAsync() throws IllegalStateException {
		player.prepareAsync();
	}

	public void start() throws IllegalStateException {
		player.start();
	}

	public void release() {
		player.release();
	}

	public void setOnBufferingUpdateListener(final OnBufferingUpdateListener listener) {
		player.setOnBufferingUpdateListener(new android.media.MediaPlayer.OnBufferingUpdateListener() {
			public void onBufferingUpdate(android.media.MediaPlayer mp, int percent) {
				listener.onBufferingUpdate(MediaPlayer.this, percent);
			}
		});
	}

	public void setOnCompletionListener(final OnCompletionListener listener) {
		player.setOnCompletionListener(new android.media.MediaPlayer.OnCompletionListener() {
			public void onCompletion(android.media.MediaPlayer mp) {
				listener.onCompletion(MediaPlayer.this);
			}
		});
	}

	public void setOnPreparedListener(final OnPreparedListener listener) {
		player.setOnPreparedListener(new android.media.MediaPlayer.OnPreparedListener() {
			public void onPrepared(android.media.MediaPlayer mp) {
				listener.onPrepared(MediaPlayer.this);
			}
		});
	}

	public void setOnVideoSizeChangedListener(final OnVideoSizeChangedListener listener) {
		player.setOnVideoSizeChangedListener(new android.media.MediaPlayer.OnVideoSizeChangedListener() {
			public void onVideoSizeChanged(android.media.MediaPlayer mp, int width, int height) {
				listener.onVideoSizeChanged(MediaPlayer.this, width, height);
			}
		});
	}
}
