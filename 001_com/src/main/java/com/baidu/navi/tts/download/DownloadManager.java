/*
 * Keeps one shared registry of resumable HTTP downloads keyed by URL, and runs each download on
 * its own thread that writes into a ".tmp" file beside the save path. startDownload and
 * startRangeDownload build a task, register it in the map and launch a DownloadThread. The thread
 * resumes from the temp file's current length, sends a Range request, streams 10 KB buffers into
 * the file and reports percent progress to the task's listeners. The temp file is renamed to the
 * save path only when its length equals the expected total. While a task is registered, listeners
 * can be added or removed by its URL, and cancelDownload stops the thread, clears the listeners
 * and unregisters the task.
 */
package com.baidu.navi.tts.download;

import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * 
 * 文 件 名: DownloadManager.java<br>
 * <br>
 * 功能描述: 下载管理类<br>
 */
public class DownloadManager {

	/**
	 * Created lazily by getInstance on first use and kept for the life of the process.
	 */
	private static DownloadManager instance;
	
	/**
	 * Registered tasks keyed by URL; a second task for the same URL replaces the first entry,
	 * while the earlier thread keeps running.
	 */
	HashMap<String, DownloadTask> tasks = new HashMap<String, DownloadTask>();
	
	private DownloadManager() {}
	
	public static DownloadManager getInstance() {
		if (instance == null) {
			instance = new DownloadManager();
		}
		return instance;
	}
	
	/**
	 * Registers the task before starting its thread, so containsTask reports it as soon as the
	 * download begins.
	 */
	public void startTask(DownloadTask task) {
		tasks.put(task.url, task);
		task.start();
	}
	
	/**
	 * The int byte bounds widen to the task's long fields; endByte marks the last byte requested
	 * in the Range header.
	 */
	public void startRangeDownload(String url, int startByte, int endByte,
			long lengh, String savePath, DownloadListener2 listener) {
		DownloadTask task = new DownloadTask(url, startByte, endByte, lengh, 
				savePath, listener);
		startTask(task);
	}
	
	/**
	 * Leaves startByte at 0 and endByte at -1, so the request asks for everything from the resume
	 * point to the end of the file.
	 */
	public void startDownload(String url, long lengh,
			String savePath, DownloadListener2 listener) {
		DownloadTask task = new DownloadTask(url, lengh, savePath, listener);
		startTask(task);
	}
	
	/**
	 * 取消一个任务的下载
	 * @param url 任务的url
	 */
	public void cancelDownload(String url) {
		DownloadTask task = tasks.get(url);
		if (task != null) {
			// Clearing the running flag makes the thread's read loop exit after its next read, and
			// that read is not written to the file.
			task.stop();
			// Locks on the task, as the notify methods do, so a progress or failure broadcast
			// already under way finishes before the list is emptied.
			synchronized (task) {
				task.callbacks.clear();
			}
			tasks.remove(url);
		}
	}
	
	/**
	 * 删除任务关联的监听器
	 * @param url url
	 * @param listener
	 */
	public void removeListener(String url, DownloadListener2 listener) {
		DownloadTask task = tasks.get(url);
		if (task != null) {
			task.removeCallback(listener);
		}
	}
	
	/**
	 * 为任务添加新的监听器
	 * @param url
	 * @param listener
	 */
	public void addListener(String url, DownloadListener2 listener) {
		DownloadTask task = tasks.get(url);
		if (task != null) {
			task.addCallback(listener);
		}
	}

	/**
	 * 任务列表中是否包含该任务
	 * @param url 任务的url
	 * @return
	 */
	public boolean containsTask(String url) {
		boolean result = false;
		DownloadTask task = tasks.get(url);
		if (task != null) {
			result = true;
		}
		return result;
	}
	
	/**
	 * Empty or null URLs are ignored; unlike cancelDownload, this only unregisters the task and
	 * leaves its thread and listeners untouched.
	 */
	public void removeTask(String url) {
		if (!TextUtils.isEmpty(url)) {
			if (containsTask(url)) {
				tasks.remove(url);
			}
		}
	}
	
	/**
	 * 任务是否存在，有可能已经下载完成，也有可能没下载完成
	 * @param taskUrl 任务的url，此处即TTS服务包的下载url
	 * @return
	 */
	public boolean isTaskActive(String taskUrl) {
		// True for any registered task, including one whose thread has already finished, because
		// threads never remove their own entry.
		boolean result = false;
		if (!TextUtils.isEmpty(taskUrl)) {
			result = containsTask(taskUrl);
		}
		return result;
	}
	
	/**
	 * 下载任务
	 */
	class DownloadTask {
		/** 下载线程 */
		DownloadThread thread;
		
		/** 下载url */
		String url;
		
		/** 下载的起始位置 */
		long startByte;
		
		/** 下载的结束位置 */
		long endByte = -1;
		
		/** 下载文件的总大小 */
		long totalSize;
		
		/** 下载文件的本地存储路径，带文件名 */
		String savePath;
		
		/** 下载结果回调 */
		List<DownloadListener2> callbacks = new ArrayList<DownloadListener2>();
		
		/**
		 * 
		 * @param url
		 * @param startByte
		 * @param endByte
		 * @param totalSize
		 * @param savePath
		 * @param callback
		 */
		public DownloadTask(String url, long startByte, long endByte,
				long totalSize, String savePath, DownloadListener2 callback) {
			this.url = url;
			this.startByte = startByte;
			this.endByte = endByte;
			this.totalSize = totalSize;
			this.savePath = savePath;
			// The first listener is added without the null check that addCallback applies.
			callbacks.add(callback);
		}
		
		/**
		 * 此构造方法，不指定结束位置，一直下载到文件末尾
		 * @param url
		 * @param totalSize
		 * @param savePath
		 * @param callback
		 */
		public DownloadTask(String url, long totalSize,
				String savePath, DownloadListener2 callback) {
			this.url = url;
			this.totalSize = totalSize;
			this.savePath = savePath;
			callbacks.add(callback);
		}
		
		/**
		 * Each call creates a fresh thread bound to this task; stop later signals only the thread
		 * created most recently.
		 */
		public void start() {
			thread = new DownloadThread(this);
			thread.start();
		}
		
		/**
		 * Drops the thread reference after signalling it; the thread itself keeps running until
		 * its loop checks the flag.
		 */
		public void stop() {
			thread.setRunning(false);
			thread = null;
		}
		
		public void removeCallback(DownloadListener2 callback) {
			synchronized (this) {
				if (callbacks != null && callbacks.size() > 0) {
					callbacks.remove(callback);
				}
			}
		}
		
		public void addCallback(DownloadListener2 callback) {
			synchronized (this) {
				if (callbacks != null && callback != null) {
					callbacks.add(callback);
				}
			}
		}
		
		/**
		 * 
		 * @param percent 下载进度百分比
		 */
		private void notifyProgress(int percent) {
			// Runs on the download thread under the task's lock, so listeners are called on that
			// thread, and add, remove and clear calls wait until the loop ends.
			synchronized (this) {
				if (callbacks != null && callbacks.size() > 0) {
					int size = callbacks.size();
					DownloadListener2 callback;
					for (int i = 0; i < size; i++) {
						callback = callbacks.get(i);
						callback.onProgress(percent);
					}
				}
			}
		}
		
		private void notifyFailed() {
			synchronized (this) {
				if (callbacks != null && callbacks.size() > 0) {
					int size = callbacks.size();
					DownloadListener2 callback;
					for (int i = 0; i < size; i++) {
						callback = callbacks.get(i);
						callback.onFailed();
					}
				}
			}
		}
	}
	
	class DownloadThread extends Thread {
		/**
		 * Volatile so that a stop from another thread is seen by the read loop without extra
		 * locking.
		 */
		private volatile boolean running = true;
		DownloadTask task;
		
		public DownloadThread() {
			
		}
		
		public DownloadThread(DownloadTask task) {
			this.task = task;
		}
		
		public void setRunning(boolean value) {
			running = value;
		}
		
		public void requestStop() {
			running = false;
		}
		
		@Override
		public void run() {
			// 获取上次下载到什么位置
			long tempLength = getTempFileLength();
			// Resumes from the temp file when it holds more than the requested start; e.g. a
			// 5000-byte temp file and startByte 0 give startByte 5000 and the header
			// "bytes=5000-".
			if (tempLength > task.startByte) {
				task.startByte = tempLength;
			}
			
			// 对比断点信息，封装http header
			HttpClient client = new DefaultHttpClient();
			HttpGet get = new HttpGet(task.url);
			if (task.endByte == -1) {
				get.setHeader("Range", "bytes=" + task.startByte + "-");				
			} else {
				get.setHeader("Range", "bytes=" + task.startByte + "-" 
						+ task.endByte);
			}
			
			RandomAccessFile raf = null;
			BufferedInputStream bis = null;
			try {
				HttpResponse response = client.execute(get);
				int code = response.getStatusLine().getStatusCode();
				// Only 206 Partial Content is accepted; a 200 reply with the whole body, or any
				// error code, goes to notifyFailed.
				if (code == 206) {
					String savePath = task.savePath;
					if (!TextUtils.isEmpty(savePath)) {
						File outputFile = new File(savePath);
						File parent = outputFile.getParentFile();
						// Creates missing parent directories so the RandomAccessFile below can
						// open the temp file under the save path.
						if (!parent.exists()) {
							parent.mkdirs();
						}
					}
					InputStream inputStream = response.getEntity().getContent();
					bis = new BufferedInputStream(
							inputStream);
					byte[] buffer = new byte[1024 * 10];
					int length = -1;

					// 初始化本地文件,使用RandomAccessFile可以让我们到文件的任何位置
					raf = new RandomAccessFile(task.savePath
							+ ".tmp", "rw");

					// 指针移到tempLength位置
					raf.seek(task.startByte);

					// 已下载的字节数
					long lengthRead = tempLength;

					// 利用循环读取inputstream里面得数据
					while ((length = bis.read(buffer)) > 0 && running) {
						raf.write(buffer, 0, length);
						lengthRead += length;
						// Percent counts the bytes already in the temp file; e.g. 5000 earlier
						// bytes plus one 10240-byte read against a total of 30480 gives
						// 15240*100/30480 = 50.
						int percent = (int) (lengthRead * 100 / task.totalSize);
						task.notifyProgress(percent);
					}
					raf.close();
					
					/* 如果是文件的总大小下载完成，则将临时文件的名字重命名为文件的原名 */
					File tmpFile = new File(task.savePath + ".tmp");
					// A stopped or partial download keeps the temp file so the next run can resume
					// from its length; a range that ends before the last byte never reaches
					// totalSize, so it is not renamed here.
					if (tmpFile.exists() && tmpFile.length() == task.totalSize) {
						tmpFile.renameTo(new File(task.savePath));
					}
					
					bis.close();
				} else {
					task.notifyFailed();
				}
			} catch (ClientProtocolException e) {
				task.notifyFailed();
				e.printStackTrace();
			} catch (IOException e) {
				task.notifyFailed();
				e.printStackTrace();
			} finally {
				// Also closes the streams on the failure paths; on success they were already
				// closed above, and a repeated close is harmless.
				closeQuietly(raf);
				closeQuietly(bis);
			}
		}

		private void closeQuietly(java.io.Closeable closeable) {
			if (closeable != null) {
				try {
					closeable.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		/**
		 * 获取临时文件的大小，如果停止下载了，下次好接着下
		 */
		private long getTempFileLength() {
			// The same ".tmp" naming as in run, so the resume offset always comes from the file
			// this thread writes.
			File tempFile = new File(task.savePath + ".tmp");
			long tempLength = 0;
			if (tempFile.exists()) {
				tempLength = tempFile.length();
			}
			return tempLength;
		}
	}
	
	/**
	 * Progress arrives as an integer percent from the download thread; onFailed covers a non-206
	 * reply and any protocol or I/O error.
	 */
	public interface DownloadListener2 {
		void onProgress(int percent);
		void onFailed();
	}
}
