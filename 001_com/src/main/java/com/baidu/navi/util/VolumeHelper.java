/*
 * Reads and sets the music stream volume through the system AudioManager. getMaxStreamVolume
 * returns a value scaled from the stream maximum, not the maximum itself.
 */
package com.baidu.navi.util;

import android.content.Context;
import android.media.AudioManager;

public class VolumeHelper {
	private static AudioManager getAudioManager(Context context) {
		return (AudioManager) context
				.getSystemService(Context.AUDIO_SERVICE);
	}
	
	public static int getStreamVolume2(Context con) {
		AudioManager audioManager = getAudioManager(con);
        return audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
	}
	public static int getMaxStreamVolume(Context con) {
		AudioManager audioManager = getAudioManager(con);
        int confVol = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		// Scales the stream maximum to 40% and rounds. Example: a maximum of 15 gives 6.5, which
		// becomes 6.
		Double beepVol = confVol * 0.4 + 0.5;//分段避免为0
		return beepVol.intValue();
	}
	public static void setStreamVolume2(Context con,int level) {
		AudioManager audioManager = getAudioManager(con);
        // Flags 0 changes the volume without showing the system volume UI.
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, level,0);
	}
}
