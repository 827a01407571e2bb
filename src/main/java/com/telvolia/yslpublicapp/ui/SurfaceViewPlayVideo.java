/*
 * Plays the supported video files found in a directory on external storage, full screen and in a
 * loop, resuming where playback stopped. videoList collects the files, and the SurfaceHolder
 * callback starts playback once the surface exists. The completion listener then advances through
 * the list, wrapping to the first file. The current path, the position and a "stop" flag live in
 * the MCSPreferences store: onPause saves the position, and the user-present receiver restarts
 * playback after the screen is unlocked.
 */
package com.telvolia.yslpublicapp.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;

import com.telvolia.yslpublicapp.CrashHandler;
import com.telvolia.yslpublicapp.R;
import com.telvolia.yslpublicapp.common.SharePreferenceUtil;
import com.telvolia.yslpublicapp.util.Tools;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
* 视频播放
*/
public class SurfaceViewPlayVideo extends Activity {

	MediaPlayer mPlayer;
	SurfaceView surfaceView;
	ImageButton play, pause, stop;

	/**
	 * Playback position in milliseconds. A saved 0 becomes 1, so surfaceCreated, which plays only
	 * when position > 0, always starts. Example: with nothing saved, 0 turns into 1, play starts
	 * and seeks to 1 ms.
	 */
	int position = 1;

	/**
	 * Index into videoList of the current video; it starts at 0 even when a saved path is resumed.
	 */
	int currentListItem = 0;
	List<String> videoList = new ArrayList<String>();
	SharePreferenceUtil util;
	String PositionKey = "position";
	String PathKey = "videopath";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// requestWindowFeature has to run before setContentView, which is called below.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_fullscreen);
		util = new SharePreferenceUtil(this, "MCSPreferences");
		position = util.getIntValue(PositionKey);
		position = position == 0 ? 1 : position;
		videoList(); // 初始化视屏列列表
		mPlayer = new MediaPlayer();
		surfaceView = (SurfaceView) findViewById(R.id.surfaceView);
		surfaceView.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		surfaceView.getHolder().setKeepScreenOn(true);
		surfaceView.getHolder().addCallback(new SurfaceListener());
		registerScreenActionReceiver();
		
		CrashHandler crashHandler = CrashHandler.getInstance();
		crashHandler.init(getApplicationContext());
	}

	//扫描指定的视频目录,获取视频列表
		void videoList() {
			String dir = new StringBuilder(Environment.getExternalStorageDirectory()
					.getAbsolutePath()).append(
					getResources().getString(R.string.VideoPath)).toString();
			File home = new File(dir);
			File[] files = home.listFiles();
			// listFiles() returns null when the directory is missing or unreadable
			if (files != null) {
				for (File file : files) {
					// The extension is everything after the first dot, so "clip.v1.mp4" gives
					// "v1.mp4".
					if (Tools.IsSupportVideos(file.getName()
							.substring(file.getName().indexOf(".") + 1)))
						videoList.add(file.getPath());
				}
			}
			if (videoList.size() > 0) {
				// When any file is found, the saved path is overwritten with the first one, so
				// surfaceCreated plays videoList's first entry.
				util.setStringValue(PathKey, videoList.get(0));
			}
		}

	private void play(String path) throws IOException {	
		// reset returns the player to idle so a new source can be set after an earlier video.
		mPlayer.reset();
		mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		mPlayer.setDataSource(path);
		// The path is saved before prepare so the unlock receiver can restart this same video.
		util.setStringValue(PathKey, path);
		mPlayer.setDisplay(surfaceView.getHolder());
		// prepare is synchronous and throws IOException for an unreadable source; every caller
		// catches it.
		mPlayer.prepare();
		mPlayer.start();
		// 为MediaPlayer设置完成事件监听器
		mPlayer.setOnCompletionListener(new OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {
				nextVideo();
			}
		});
	}

	// 使得MediaPlayer在播放完一个视频后，自动播放列表里的下一将视频
	void nextVideo() {
		currentListItem++;
		// Wraps to 0 after the last item, which makes the list loop.
		if (currentListItem >= videoList.size()) {
			currentListItem = 0;
		}
		try {
			play(videoList.get(currentListItem)); // 播放下一个视频
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private class SurfaceListener implements SurfaceHolder.Callback {
		public void surfaceChanged(SurfaceHolder holder, int format, int width,
				int height) {
		}

		public void surfaceCreated(SurfaceHolder holder) {
			if (position > 0) {
				try {
					play(util.getStringValue(PathKey));
					mPlayer.seekTo(position);
					// Resetting to 1 means a recreated surface plays the saved path from the start
					// rather than the old offset.
					position = 1;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		public void surfaceDestroyed(SurfaceHolder holder) {
		}
	}

	protected void onPause() {
		if (mPlayer.isPlaying()) {
			// Only a player that is actually playing saves its position and sets "stop" to 1; the
			// receiver reads that flag as a sign that playback was interrupted.
			position = mPlayer.getCurrentPosition();
			util.setIntValue(PositionKey, position);
			util.setIntValue("stop", 1);
			mPlayer.stop();
		}
		super.onPause();
	}

	protected void onDestroy() {
		unregisterReceiver(receiver);
		if (mPlayer.isPlaying()) {
			mPlayer.stop();
		}
		// Clearing "stop" keeps a recorded interruption from outliving this activity.
		util.setIntValue("stop", 0);
		mPlayer.release();
		super.onDestroy();
	}

	private void registerScreenActionReceiver() {
		IntentFilter filter = new IntentFilter();
		// ACTION_USER_PRESENT is broadcast after the keyguard is dismissed; the receiver is
		// unregistered in onDestroy.
		filter.addAction(Intent.ACTION_USER_PRESENT);
		registerReceiver(receiver, filter);
	}

	private final BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			Log.v("intent", intent.getAction());
			if (intent.getAction().equals(Intent.ACTION_USER_PRESENT)) {
				if (mPlayer != null) {
					if (mPlayer.isPlaying()) {
						mPlayer.start();
					} else {
						// Restarts the saved path at the saved offset only when onPause recorded
						// an interruption, clearing the flag first so each interruption resumes
						// once.
						if (util.getIntValue("stop") > 0) {
							util.setIntValue("stop", 0);
							position = util.getIntValue(PositionKey);
							try {
								play(util.getStringValue(PathKey));
								mPlayer.seekTo(position);
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}
				}
			}
		}
	};
		
}
