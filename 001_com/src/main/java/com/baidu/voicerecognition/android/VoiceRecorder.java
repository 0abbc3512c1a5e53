/*
 * Captures mono 16-bit PCM from the microphone on its own thread and hands it to a listener in
 * chunks of a fixed size. startRecording sets the recording flag and starts a thread that builds
 * the AudioRecord and asks the listener whether to go on. The thread then reads short blocks,
 * gathers them in a ShortBuffer and delivers each full chunk. stopRecording(false) fixes an end
 * time, so the loop reads only audio captured up to then and flushes the remainder;
 * stopRecording(true) releases the recorder at once and sends no tail. The recording flag, the
 * cancel flag and the end time are shared between callers and that thread under the instance's
 * monitor.
 */
package com.baidu.voicerecognition.android;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Process;

import com.baidu.android.common.logging.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;
import java.util.Locale;

class VoiceRecorder {

	private static final String TAG = VoiceRecorder.class.getSimpleName();

	private static final int AUDIO_BUFFER_SEND_SIZE_IN_MILLIS_FOR_VOICE_INPUT = 512;

	private static final int AUDIO_BUFFER_SEND_SIZE_IN_MILLIS_FOR_VOICE_SEARCH = 512;

	private static final int AUDIO_BUFFER_READ_SIZE_IN_MILLIS = 32;

	private static final int AUDIO_RECORD_BUFFER_SIZE_IN_MILLIS = 8000;

	static final int SAMPLE_RATE_8K = 8000;

	static final int SAMPLE_RATE_16K = 16000;

	private static final int CPU_MAIN_FREQUENCY_THRESHOLD = 800000;

	private static final boolean DEBUG = false;

	private VoiceRecorderListener mListener = null;

	private Context mContext = null;

	private AudioRecord mRecord;

	private boolean isRecording = false;

	private boolean isCanceled = false;

	private long mStartTime;

	private long mEndTime = 0;

	/**
	 * Shorts already passed on to the listener; after a normal stop it is subtracted from the
	 * shorts spanned by the recording time to get what is left to read.
	 */
	private int mDataReadedInShort = 0;

	private VoiceRecognitionConfig mConfig;

	public VoiceRecorder(Context ctx, VoiceRecorderListener listener, VoiceRecognitionConfig config) {
		mContext = ctx;
		// Both collaborators are required, because the recording thread calls the listener and
		// init reads the config without null checks.
		if (null == listener || config == null) {
			throw new IllegalArgumentException(
					"When creating a VoiceRecorder, VoiceRecorderListener SHOULD NOT be null");
		}
		mListener = listener;
		mConfig = config;
	}

	private void init() {
        int sampleRate;
		// A configured rate of zero or less means automatic: 16 kHz only on Wi-Fi with a fast CPU,
		// else 8 kHz. A positive configured rate is used only on a fast CPU and otherwise drops to
		// 8 kHz.
		if (mConfig.sampleRate <= 0) {
            sampleRate = isUsingWifi(mContext) && isHighPerformanceMobile() ? SAMPLE_RATE_16K : SAMPLE_RATE_8K;
		} else {
			sampleRate = isHighPerformanceMobile() ? mConfig.sampleRate : SAMPLE_RATE_8K;
		}

        int maxJitter;
		if (Build.VERSION.SDK_INT < 7) {
			// older platforms use the deprecated channel constant
			maxJitter = AudioRecord.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_CONFIGURATION_MONO,
					AudioFormat.ENCODING_PCM_16BIT);
		} else {
			maxJitter = AudioRecord.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_IN_MONO,
					AudioFormat.ENCODING_PCM_16BIT);
		}

        // Shorts for 8000 ms times two bytes per sample gives a byte size, raised to the platform
        // minimum when that is larger, so the recorder's buffer is never below what AudioRecord
        // accepts.
        int minimalBufferSize = Utility.getVoiceDataSizeInShort(AUDIO_RECORD_BUFFER_SIZE_IN_MILLIS,
                sampleRate, AudioFormat.ENCODING_PCM_16BIT) * 2;
		if (minimalBufferSize <= maxJitter) {
			minimalBufferSize = maxJitter;
		}

        AudioRecord record;
		// A recorder supplied through the config replaces the microphone recorder.
		if (mConfig.mMockRecord != null) {
    	    record = mConfig.mMockRecord;
    	} else {
    		if (Build.VERSION.SDK_INT < 7) {
    			record = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate,
    					AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT,
    					minimalBufferSize);
    		} else {
    			record = new ThreadRecorder(mListener, MediaRecorder.AudioSource.MIC, sampleRate,
    					AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, minimalBufferSize,
    					AUDIO_BUFFER_READ_SIZE_IN_MILLIS, this);
    		}
    	}

		mRecord = record;
	}
	
	AudioRecord getAudioRecord() {
	    return mRecord;
	}

	public boolean isInited() {
		return mRecord != null && mRecord.getState() == AudioRecord.STATE_INITIALIZED;
	}

	public void startRecording() {
		// The flag is set before the thread starts, so a second call is a no-op, and a stop issued
		// before the thread runs still takes effect.
		if (!isRecording()) {
			setRecording(true);
			Thread t = new VoiceRecordThread();
			t.start();
		}
	}

	/**
	 * Holding the monitor keeps cancel from racing the thread's final stop-and-release block,
	 * which also checks and sets isCanceled.
	 */
	public synchronized void stopRecording(boolean cancel) {
		if (isRecording) {
			isRecording = false;
			// Cancel frees the recorder at once and marks it canceled, so the loop sees -1 and the
			// tail is not sent. A normal stop only records the end time and lets the loop drain.
			if (cancel) {
				if (!isCanceled && mRecord != null) {
					try {
						mRecord.stop();
					} catch (IllegalStateException e) {
						// to stop recording immediately
					}
					mRecord.release();
					mRecord = null;
					isCanceled = true;
				}
			} else {
				mEndTime = System.currentTimeMillis();
			}
		}
	}

	public synchronized boolean isRecording() {
		return isRecording;
	}
	
	private synchronized int dataToReadInShort(int maxReadSize) {
        int dataToReadInShort = maxReadSize;
		// once stopped, only the data recorded before the stop is left to read; -1 when canceled
		if (!isRecording) {
			if (isCanceled) {
				dataToReadInShort = -1;
			} else if (mEndTime > mStartTime) {
				int audioLength = (int) (mEndTime - mStartTime);
				dataToReadInShort = Utility.getVoiceDataSizeInShort(audioLength, mRecord.getSampleRate(),
						mRecord.getAudioFormat())
						- mDataReadedInShort;
			} else {
				dataToReadInShort = -1;
			}
		}

		return dataToReadInShort;
    }

	private void setStartTime() {
		mStartTime = System.currentTimeMillis();
    }
	
	private synchronized void setRecording(boolean newIsRecording) {
		isRecording = newIsRecording;
	}

	private class VoiceRecordThread extends Thread {

		public VoiceRecordThread() {
			this.setName("VoiceRecordThread");
		}

		@Override
		public void run() {
			Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO);

			init();

			AudioRecord record = mRecord;
			if (record != null && record.getState() == AudioRecord.STATE_INITIALIZED) {
    	        if (!mListener.onRecorderInited(VoiceRecorder.this, true)) {
    	            // the listener declined recording, so release the recorder
    	            record.release();
    	            mRecord = null;
    	            return;
    	        }
			} else {
				Log.e(TAG, "AudioRecord init fail");
				// Clearing the flag on a failed init lets a later startRecording try again.
				setRecording(false);
				mListener.onRecorderInited(VoiceRecorder.this, false);
				return;
			}

			int sampleRate = record.getSampleRate();
			int audioFormat = record.getAudioFormat();

			int dataSizeToReadInShort = Utility.getVoiceDataSizeInShort(AUDIO_BUFFER_READ_SIZE_IN_MILLIS, sampleRate,
					audioFormat);

            int maxMillis;
			if (mConfig != null && mConfig.speechMode == 0) {
				maxMillis = AUDIO_BUFFER_SEND_SIZE_IN_MILLIS_FOR_VOICE_INPUT;
			} else if (mConfig != null && mConfig.speechMode == 1) {
				maxMillis = AUDIO_BUFFER_SEND_SIZE_IN_MILLIS_FOR_VOICE_SEARCH;
			} else {
				maxMillis = AUDIO_BUFFER_SEND_SIZE_IN_MILLIS_FOR_VOICE_SEARCH;
			}

			int dataSizeToSendInShort = Utility.getVoiceDataSizeInShort(maxMillis, sampleRate, audioFormat);
			short[] buffer = new short[dataSizeToReadInShort];
			// The out buffer holds one send chunk plus one read block. Its position is below the
			// send size before each put, so a full read always fits and feedBuffer's capacity
			// check does not fire.
			ShortBuffer outBuffer = ShortBuffer.allocate(dataSizeToSendInShort + dataSizeToReadInShort);
			short[] outArray = new short[outBuffer.capacity()];
			
			getExportFileStream(record);

			// The start time is set just before startRecording, so elapsed time matches audio
			// captured, which dataToReadInShort depends on after a stop.
			setStartTime();

			try {
				record.startRecording();
			} catch (IllegalStateException e) {
				// start recording failed
				mListener.onRecordError(196610);
				record.release();
				return;
			}

			int readSize;
			while ((readSize = dataToReadInShort(dataSizeToReadInShort)) > 0) {
				readSize = Math.min(readSize, dataSizeToReadInShort);
				readSize = record.read(buffer, 0, readSize);

                if (readSize == -2147483548) {
                    // the audio is stopped
                    break;
                } else if (readSize <= 0) {
					// reading audio failed
					mListener.onRecordError(196609);
					try {
						record.stop();
					} catch (IllegalStateException e) {
						// to stop recording immediately
					}
					record.release();
					return;
				}

				// The allowance is checked again after the blocking read, because a stop may have
				// arrived during it; clipping drops samples captured after the end time.
				int size = dataToReadInShort(dataSizeToReadInShort);
				readSize = Math.min(readSize, size);
				
				// if record had stopped, the [readSize] will be lower 0
				if (readSize > 0) {
    				if (mListener != null) {
    		            int outLength = feedBuffer(buffer, readSize, outBuffer,
    	                        dataSizeToSendInShort, outArray);
                        if (outLength > 0) {
                            mListener.onVoiceDataBuffered(VoiceRecorder.this, outArray, outLength);
                        }
    			    }
                    mDataReadedInShort += readSize;
                }
			}

			// Whatever is still below a full chunk is delivered once after the loop, unless the
			// recording was canceled.
			if (!isCanceled && outBuffer.position() > 0 && mListener != null) {
				// send the tail voice data
				int outLength = outBuffer.position();
				outBuffer.flip();
				outBuffer.get(outArray, 0, outLength);
				outBuffer.clear();
				if (outLength > 0) {
					Log.v(TAG, (outLength*Short.SIZE/8) + " bytes notified to listener");

					mListener.onVoiceDataBuffered(VoiceRecorder.this, outArray, outLength);
				}
			}
			
			// It is very important, to synchronize the isCanceled field
			synchronized (VoiceRecorder.this) {
				// If cancel already ran, mRecord is null and the recorder is already released, so
				// this block runs under the monitor and checks the flag first.
				if (!isCanceled) {
					try {
						mRecord.stop();
					} catch (IllegalStateException e) {
						// to stop recording immediately
					}
					mRecord.release();
					isCanceled = true;
				}
			}

			// The listener is cleared after the finish callback, so it is called once per
			// recorder.
			if (mListener != null) {
	            mListener.onRecordingFinished(VoiceRecorder.this);
				VoiceRecorder.this.mListener = null;
			}

		}
	}

	/**
	 * Appends a read block and, once the buffer holds at least the send size, copies everything
	 * into outArray, clears the buffer and returns the count; otherwise it returns -1. Example:
	 * with 512-short reads and an 8192-short send size, the 16th call returns 8192.
	 */
	private int feedBuffer(short[] readBuffer, int readSize,
            ShortBuffer outBuffer, int dataSizeToSendInShort, short[] outArray) {
	    int outLength;
	    if (outBuffer.remaining() < readSize)
	        // the code should not be executed
	        throw new IllegalStateException("need to set right sizes for buffers to ensure puttingg data");

	    outBuffer.put(readBuffer, 0, readSize);
	    if (outBuffer.position() >= dataSizeToSendInShort) {
	        // send out the data, and clear outBuffer
	        outLength = outBuffer.position();
	        outBuffer.flip();
	        outBuffer.get(outArray, 0, outBuffer.limit());
	        outBuffer.clear();// ready for next call
	    } else
	        // nothing to output, continue reading audio
	        outLength = -1;
        return outLength;
    }

	private FileOutputStream getExportFileStream(AudioRecord record) {
		return null;
	}

	interface VoiceRecorderListener {

		/**
		 * @param recorder
		 * @param success - true is inited, false is fail
		 * @return whether it should continue
		 */
		boolean onRecorderInited(VoiceRecorder recorder, boolean success);
		void onVoiceDataBuffered(VoiceRecorder recorder, short[] data, int dataLength);
		void onVoicePowerComputed(VoiceRecorder recorder, long volumePower);
		void onRecordError(int errorCode);
		void onRecordingFinished(VoiceRecorder recorder);
	}

	private void saveRate(File userFile, int sampleRate) {
		OutputStreamWriter out = null;
		try {
			out = new OutputStreamWriter(new FileOutputStream(userFile, false));
			out.write(sampleRate + "\r\n");
			out.flush();
		} catch (FileNotFoundException e) {
			Log.e(TAG, e);
		} catch (IOException e) {
			Log.e(TAG, e);
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e1) {
					Log.e(TAG, e1);
				}
			}
		}

	}

	private static byte[] shortArrayToByteArray(short[] buf, ByteBuffer outBuffer) {
		int sizeInShort = buf.length;
		if (outBuffer == null || outBuffer.capacity() < sizeInShort * Short.SIZE / 8) {
			outBuffer = ByteBuffer.allocate(buf.length * Short.SIZE / 8);
		}
		outBuffer.clear();
		outBuffer.order(ByteOrder.nativeOrder());
		for (int i = 0; i < sizeInShort; ++i) {
			int index = i * Short.SIZE / 8;
			outBuffer.putShort(index, buf[i]);
		}
		return outBuffer.array();
	}

	private static long computePower(short[] voiceBuf, int size) {
		if (voiceBuf == null) {
			return 0;
		}

		// sample every second value, at most 512 samples
		int sampleSize = Math.min(size / 2, 512);

		if (sampleSize <= 0) {
			return 0;
		}
		int step = 2;
		long sum = 0;

		for (int i = 0; i < sampleSize; i++) {
			int j = step * i;
			sum += voiceBuf[j] * voiceBuf[j];
		}

		double d = Math.sqrt(sum / sampleSize);
		long power = (long) d;

		return power;
	}
	
	/**
	 * Wi-Fi is detected by the active network's type name, compared in lower case with a fixed
	 * locale so the check does not depend on the device language.
	 */
	private static boolean isUsingWifi(Context ctx) {
		ConnectivityManager connectivityManager = (ConnectivityManager) ctx.getApplicationContext().getSystemService(
				Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		return networkInfo != null && "wifi".equals(networkInfo.getTypeName().toLowerCase(Locale.US));
	}
	
	private static boolean isHighPerformanceMobile() {
	    long maxCpuFreq = Utility.getMaxCpuFreq();
        // A negative frequency from Utility.getMaxCpuFreq counts as not fast; otherwise the value
        // must be above 800000.
        return maxCpuFreq < 0 ? false : maxCpuFreq > CPU_MAIN_FREQUENCY_THRESHOLD;
	}
}
