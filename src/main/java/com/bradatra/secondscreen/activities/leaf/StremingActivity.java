/*
 * Plays a live stream with the Vitamio MediaPlayer on a SurfaceView. Once the surface exists, the
 * address in Cons.streamRTSP is resolved through one HTTP redirect on a background task. The
 * redirected address then goes to a new player that prepares asynchronously. Playback starts only
 * after both the prepared callback and a non-zero video size have arrived, tracked by two flags
 * that doCleanUp resets. A 100-second timer closes the screen if preparation never completes.
 * Pause cancels the task and releases the player, and resume restarts playback when the surface is
 * still valid.
 */
package com.bradatra.secondscreen.activities.leaf;

import android.app.Activity;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.library.utils.Constant;
import com.bradatra.secondscreen.Cons;
import com.bradatra.secondscreen.Customlog;
import com.bradatra.secondscreen.mnctv.R;

import io.vov.vitamio.LibsChecker;
import io.vov.vitamio.MediaPlayer;

import java.io.IOException;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

public class StremingActivity extends Activity implements
		MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener,
		MediaPlayer.OnPreparedListener, MediaPlayer.OnVideoSizeChangedListener,
		SurfaceHolder.Callback {

	private final static String TAG = "MediaPlayerDemo";
	private int mVideoWidth;
	private int mVideoHeight;
	private MediaPlayer mMediaPlayer;
	private SurfaceView surfaceView;
	private SurfaceHolder holder;
    /**
     * Sentinel the background task returns when redirect resolution throws, so onPostExecute can
     * tell a failure from an address.
     */
    String err = "ERROR";
	private String path;
	/**
	 * startVideoPlayback runs only when both flags are true; whichever of onPrepared and
	 * onVideoSizeChanged arrives last triggers it.
	 */
	private boolean mIsVideoSizeKnown = false;
	private boolean mIsVideoReadyToBePlayed = false;
	RelativeLayout frameVideo;
	LinearLayout topLayout;
	LinearLayout layBo;
	/**
	 * Becomes 1 once the player is prepared; the timeout closes the activity only while this is
	 * still 0.
	 */
	int stat = 0;
	CountDownTimer rto;
	/**
	 * Latest remaining time reported by the timer, in milliseconds, updated on each tick.
	 */
	long millisec;
	LinearLayout headerView;
	RetreiveRTSPTask rtspTask;

	/**
	 * Landscape stretches the surface to fill its parent, hides the title and bottom bars and
	 * makes the window fullscreen. Portrait restores both bars, lets the surface height wrap its
	 * content and forces the window out of fullscreen. Other orientations change nothing.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {

			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.MATCH_PARENT);

			// pass the layout parameters to surfaceView
			surfaceView.setLayoutParams(lp);



			topLayout.setVisibility(LinearLayout.GONE);
			layBo.setVisibility(LinearLayout.GONE);
			

			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);

		} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {


			topLayout.setVisibility(LinearLayout.VISIBLE);
			layBo.setVisibility(LinearLayout.VISIBLE);
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);

			// pass the layout parameters to surfaceView
			surfaceView.setLayoutParams(lp);

			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

		}

	}

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.streaming_new);
		// When the Vitamio libraries are not ready, this returns before any view lookup, surface
		// callback or timer setup. rto, holder and the layout fields then stay null, and onDestroy
		// checks rto for that case.
		if (!LibsChecker.checkVitamioLibs(this))
			return;
		
		 
	    
	    topLayout=(LinearLayout) findViewById(R.id.layTitle);
	    layBo=(LinearLayout) findViewById(R.id.layBo);
		frameVideo = (RelativeLayout) findViewById(R.id.frameVideo);
		surfaceView = (SurfaceView) findViewById(R.id.surface);
		

		Tracker easyTracker = EasyTracker.getInstance(this);
		easyTracker.set("&cd", "Live TV");
		easyTracker.send(MapBuilder.createAppView().build());

		
		holder = surfaceView.getHolder();
		// Registering this activity as the surface callback is what starts playback, since
		// surfaceCreated calls playVideo.
		holder.addCallback(this);

		Window window = getWindow();
		// Dismisses the keyguard, turns the screen on and keeps it on while this window is
		// visible.
		window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
		window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		

		
		// Counts down 100000 ms in 1000 ms steps, so it ticks about 100 times. onPrepared cancels
		// it; if it runs out with stat still 0, the activity finishes.
		rto = new CountDownTimer(100000, 1000) {

			public void onTick(long millisUntilFinished) {
				Customlog.d("RTO Timmer",String.valueOf(millisUntilFinished / 1000));
				millisec = millisUntilFinished;
			}

			public void onFinish() {
				if (stat == 0) {
					Customlog.makeText(StremingActivity.this, Constant.UNKNOWN_MESSAGE ,Toast.LENGTH_SHORT);
					finish();
				}
			}
		}.start();
	}

	/**
	 * Sends a single GET with automatic redirects turned off and expects exactly a 302 reply. It
	 * returns the first Location header value, or null when the reply has none. Any other status,
	 * such as 200 or 301, throws an IOException carrying the status line. The connection manager
	 * is shut down in finally, whether the call returns or throws.
	 */
	public static String resolveRedirect(String url) throws ClientProtocolException, IOException {
		HttpParams params = new BasicHttpParams();
		HttpClientParams.setRedirecting(params, false);

		HttpClient httpClient = new DefaultHttpClient(params);
		try {
		HttpGet httpget = new HttpGet(url);
		HttpContext ctx = new BasicHttpContext();
		HttpResponse response = httpClient.execute(httpget,ctx);
		if (response.getStatusLine().getStatusCode() == 302) {
			Header[] headers = response.getHeaders("Location");
	        Customlog.d("redirect URL", headers.length > 0 ? headers[0].getValue() : null);
			return headers.length > 0 ? headers[0].getValue() : null;
		} else { throw new IOException(response.getStatusLine().toString()); }
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
	}
	
	/**
	 * Clears the size and ready flags from any earlier attempt before resolving the address in the
	 * background. The player itself is created later, in playData, once the task completes.
	 */
	private void playVideo() {
		doCleanUp();
		path = Cons.streamRTSP;
		
		
		rtspTask = new RetreiveRTSPTask();
		rtspTask.execute(path);

	}

	public void onBufferingUpdate(MediaPlayer arg0, int percent) {
		Customlog.d(TAG, "onBufferingUpdate percent:" + percent);
	}

	public void onCompletion(MediaPlayer arg0) {
		Customlog.d(TAG, "onCompletion called");
	}

	public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
		Customlog.d(TAG, "onVideoSizeChanged called");
		// A zero width or height is logged and ignored, leaving mIsVideoSizeKnown unchanged so
		// playback keeps waiting for a usable size.
		if (width == 0 || height == 0) {
			Customlog.i(TAG, "invalid video width(" + width + ") or height("
					+ height + ")");
			return;
		}
		mIsVideoSizeKnown = true;
		mVideoWidth = width;
		mVideoHeight = height;
		if (mIsVideoReadyToBePlayed && mIsVideoSizeKnown) {
			startVideoPlayback();
		}
	}

	public void onPrepared(MediaPlayer mediaplayer) {
		LinearLayout.LayoutParams frameParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		frameVideo.setLayoutParams(frameParams);
		
		ProgressBar pb=(ProgressBar) findViewById(R.id.progressBarBuffer);
		if(pb.isShown()){
			pb.setVisibility(View.GONE);
		}
		
		// Setting stat and cancelling the timer here stops the timeout from closing a stream that
		// has prepared.
		stat = 1;
		rto.cancel();
		Customlog.d(TAG, "onPrepared called");
		mIsVideoReadyToBePlayed = true;
		if (mIsVideoReadyToBePlayed && mIsVideoSizeKnown) {
			startVideoPlayback();
		}
	}

	public void surfaceChanged(SurfaceHolder surfaceholder, int i, int j, int k) {
		Customlog.d(TAG, "surfaceChanged called");

	}

	public void surfaceDestroyed(SurfaceHolder surfaceholder) {
		Customlog.d(TAG, "surfaceDestroyed called");
	}

	public void surfaceCreated(SurfaceHolder holder) {
		Customlog.d(TAG, "surfaceCreated called");
		playVideo();

	}

	@Override
	protected void onPause() {
		super.onPause();
		if (rtspTask != null) {
			rtspTask.cancel(true);
		}
		releaseMediaPlayer();
		doCleanUp();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Replays only when onPause cancelled an earlier task and the surface is still valid. On a
		// first resume rtspTask is null, and surfaceCreated starts playback instead.
		if (rtspTask != null && rtspTask.isCancelled() && holder != null
				&& holder.getSurface() != null && holder.getSurface().isValid()) {
			playVideo();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (rto != null) {
			rto.cancel();
		}
		releaseMediaPlayer();
		doCleanUp();
	}

	private void releaseMediaPlayer() {
		if (mMediaPlayer != null) {
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
	}

	private void doCleanUp() {
		mVideoWidth = 0;
		mVideoHeight = 0;
		mIsVideoReadyToBePlayed = false;
		mIsVideoSizeKnown = false;
	}

	private void startVideoPlayback() {
		// Sizes the surface buffer to the video's pixel dimensions. mMediaPlayer exists here,
		// because the two flags are set only by its own callbacks.
		holder.setFixedSize(mVideoWidth, mVideoHeight);
		mMediaPlayer.start();
	}

	

	public void playData(String rtsp) {
		try {
			mMediaPlayer = new MediaPlayer(this);
			mMediaPlayer.setDataSource(rtsp);
			mMediaPlayer.setDisplay(holder);
			mMediaPlayer.prepareAsync();
			mMediaPlayer.setOnBufferingUpdateListener(this);
			mMediaPlayer.setOnCompletionListener(this);
			mMediaPlayer.setOnPreparedListener(this);
			mMediaPlayer.setOnVideoSizeChangedListener(this);
			setVolumeControlStream(AudioManager.STREAM_MUSIC);

		} catch (Exception e) {
			Customlog.i(TAG, "error: " + e);
		}
	}

	class RetreiveRTSPTask extends AsyncTask<String, Void, String> {

		/**
		 * Runs resolveRedirect off the main thread. Any exception becomes the err sentinel, while
		 * a 302 without a Location header yields null.
		 */
		protected String doInBackground(String... urls) {
			String url = "";
			try {
				url = resolveRedirect(urls[0]);
			} catch (Exception e) {
				url = err;
			}

			return url;
		}

		protected void onPostExecute(String rtsp) {
			// Both null and the sentinel count as failure: the activity finishes, the timer is
			// cancelled so it cannot fire later, and a short toast shows
			// Constant.UNKNOWN_MESSAGE2. Otherwise the resolved address goes to playData.
			if (rtsp == null || rtsp.equalsIgnoreCase(err)) {
				finish();
				rto.cancel();
				Toast.makeText(getApplicationContext(), Constant.UNKNOWN_MESSAGE2,Toast.LENGTH_SHORT).show();
			} else {
				playData(rtsp);
			}
		}

	}

	public void goBack(View v) {
		finish();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

}
