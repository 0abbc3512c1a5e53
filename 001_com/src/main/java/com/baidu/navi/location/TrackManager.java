/*
 * Replays a text file of GPS fixes as if they came from a live provider. start() spawns a worker
 * thread that runs play(). play() reads the file line by line, sleeps between lines, builds one
 * Location per line and hands it to post(). post() delivers it to the registered listeners on the
 * main looper. GPS started and stopped events take the same path with a null location. The running
 * flag is shared between the caller and the worker, and stop() clears it and interrupts any
 * pending sleep.
 */
package com.baidu.navi.location;

import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationProvider;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.baidu.navi.util.Logger;
import com.baidu.navi.util.SystemUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

/**
 * Plays a recorded GPS track (locate mode 3, for testing): one fix per line of
 * &lt;storage&gt;/BaiduMap/navi/track.txt as "timeMs,longitude,latitude,speed,bearing,accuracy,altitude".
 * Fixes follow each other by the file's time stamps (flag on) or every getInterval() ms (flag off).
 */
public class TrackManager {
	/**
	 * Callbacks in the shape of a location listener; post() always invokes them on the main
	 * thread.
	 */
	public interface TrackLocationListener {
		void onStatusChanged2(String name, int status, Bundle extras);

		void onProviderEnabled2(String provider);

		void onProviderDisabled2(String provider);

		void onLocationChanged2(Location location);
	}

	public interface TrackGpsListener {
		void onGpsEvent(int event);
	}

	private static final String PROVIDER = "track";
	/**
	 * Bound to the main looper, so listener calls never run on the playback thread.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final File file = new File(SystemUtils.getStorageDirectory(), "BaiduMap/navi/track.txt");
	private TrackLocationListener locationListener;
	private TrackGpsListener gpsListener;
	/**
	 * running is written by stop() on the caller's thread and read by the worker's loop.
	 * useFileTime and interval are read once per line, so a change applies from the next fix on.
	 */
	private volatile boolean running, useFileTime = true;
	private volatile int interval = 800;
	/**
	 * Number of fixes delivered; start() does not reset it, so it keeps growing across runs.
	 */
	private int played;
	private Thread thread;

	public void setLocationListener(TrackLocationListener l) {
		locationListener = l;
	}

	public void setGpsListener(TrackGpsListener l) {
		gpsListener = l;
	}

	public void start() {
		// A start() while a run is active is ignored.
		if (running) {
			return;
		}
		running = true;
		thread = new Thread(new Runnable() {
			public void run() {
				play();
			}
		}, "NavTrack");
		thread.start();
	}

	public void stop() {
		// Clearing the flag ends the loop before the next line, and the interrupt cuts short a
		// sleep in progress.
		running = false;
		if (thread != null) {
			thread.interrupt();
		}
	}

	/** true: wait by the file's time stamps; false: wait getInterval() ms between fixes. */
	public void setFlag(boolean flag) {
		useFileTime = flag;
	}

	public boolean isEnabled() {
		return useFileTime;
	}

	public void setInterval(int interval) {
		this.interval = interval;
	}

	public int getInterval() {
		return interval;
	}

	/** A track file is there to play. */
	public boolean isActive() {
		return file.isFile();
	}

	public Bundle getExtras() {
		Bundle b = new Bundle();
		b.putString("file", file.getAbsolutePath());
		b.putInt("interval", interval);
		return b;
	}

	public Bundle getState() {
		Bundle b = new Bundle();
		b.putBoolean("running", running);
		b.putInt("played", played);
		return b;
	}

	private void play() {
		// STARTED is posted before the file is opened, so listeners see it even when the file is
		// missing; in that case the generic catch logs the error and STOPPED follows.
		post(null, GpsStatus.GPS_EVENT_STARTED);
		BufferedReader in = null;
		try {
			in = new BufferedReader(new FileReader(file));
			long lastTime = -1;
			String line;
			while (running && (line = in.readLine()) != null) {
				String[] f = line.trim().split(",");
				// Blank or short lines are skipped and leave lastTime unchanged, so they do not
				// affect the timing.
				if (f.length < 3) {
					continue;
				}
				long time = Long.parseLong(f[0].trim());
				// Example: stamps 1000 then 1500 with the flag on give a 500 ms wait. The first
				// line always waits interval (800 ms by default) because lastTime starts at -1.
				// Stamps that go backwards give a negative wait, which is clamped to 0 below.
				long wait = useFileTime && lastTime >= 0 ? time - lastTime : interval;
				lastTime = time;
				Thread.sleep(Math.max(0, wait));
				Location loc = new Location(PROVIDER);
				// The fix carries the playback clock, not the file's stamp, so consumers see it as
				// current.
				loc.setTime(System.currentTimeMillis());
				loc.setLongitude(Double.parseDouble(f[1]));
				loc.setLatitude(Double.parseDouble(f[2]));
				// Fields 4 to 7 default to 0 when absent. Any non-numeric field throws and ends
				// playback through the generic catch.
				loc.setSpeed(f.length > 3 ? Float.parseFloat(f[3]) : 0);
				loc.setBearing(f.length > 4 ? Float.parseFloat(f[4]) : 0);
				loc.setAccuracy(f.length > 5 ? Float.parseFloat(f[5]) : 0);
				loc.setAltitude(f.length > 6 ? Double.parseDouble(f[6]) : 0);
				played++;
				post(loc, 0);
			}
		} catch (InterruptedException e) {
			return;
		} catch (Exception e) {
			Logger.warn("TrackManager", "track playback stopped", e);
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
				}
			}
		}
		// Reached at end of file or after a read or parse error; STOPPED is posted only if stop()
		// was not called meanwhile.
		if (running) {
			post(null, GpsStatus.GPS_EVENT_STOPPED);
		}
		running = false;
	}

	private void post(final Location loc, final int gpsEvent) {
		handler.post(new Runnable() {
			public void run() {
				// A non-null location goes to the location listener. A null one carries a GPS
				// event, delivered only when a GPS listener is set; a STOPPED event also reports
				// the provider OUT_OF_SERVICE.
				if (loc != null && locationListener != null) {
					locationListener.onLocationChanged2(loc);
				} else if (loc == null && gpsListener != null) {
					gpsListener.onGpsEvent(gpsEvent);
					if (locationListener != null && gpsEvent == GpsStatus.GPS_EVENT_STOPPED) {
						locationListener.onStatusChanged2(PROVIDER, LocationProvider.OUT_OF_SERVICE, null);
					}
				}
			}
		});
	}
}
