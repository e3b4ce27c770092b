/*
 * Queues log records from any thread and appends them on one dedicated thread to a daily file in
 * the cache directory. Before that thread is ready, log and postToLogThread park items in
 * pendingMessages. startLogThread runs prepare, builds the handler, sets ready, drains the parked
 * items and then enters loop. loop takes each message and either runs its callback or formats it
 * through a shared buffered writer. That writer opens lazily and is closed by a task posted back
 * onto the log thread about 10 ms later, so a burst of lines shares one open file. Creating a file
 * trims the directory to 70 MB and deletes logs seven or more days old, and LogMessage objects are
 * pooled up to 50.
 */
package com.valtelin.sdk.log;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.valtelin.sdk.util.DeviceInfoUtil;
import com.valtelin.sdk.util.ExecutorManager;
import com.valtelin.sdk.util.FileUtil;
import com.valtelin.sdk.util.StringUtils;
import com.valtelin.sdk.common.log.LogHelper;
import com.valtelin.sdk.common.utils.PackageUtil;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.Locale;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * LAASGlobal SDK 的日志类，在单独的日志线程中把日志写入文件
 */
public class RiverLogger {

	/**
	 * Subdirectory name passed to FileUtil.getCacheDirectory; getLogDir appends a separator so
	 * file names can be concatenated directly.
	 */
	private static final String LOG_DIR = "river_logs";
	/**
	 * 日志存储文件夹
	 */
	private static String logDirPath = "";
	private static final Object lock = new Object();
	/**
	 * startLogThread assigns this before setting ready, and both fields are volatile, so a thread
	 * that reads ready as true also sees a non-null handler.
	 */
	private static volatile LogHandler handler;
	/**
	 * Becomes true only on the log thread after prepare has run; until then records and callbacks
	 * go to pendingMessages.
	 */
	private static volatile boolean ready;
	/**
	 * Holds items submitted before the log thread exists, drained in FIFO order by startLogThread
	 * and again by log once ready.
	 */
	private static final ConcurrentLinkedQueue<LogMessage> pendingMessages = new ConcurrentLinkedQueue<>();
	private static final ExecutorService logExecutor;

	private static Context appContext;

	static {
		// The task startLogThread submits never returns because loop runs forever, so this one
		// thread becomes the log thread.
		logExecutor = Executors.newSingleThreadExecutor(new ThreadFactory() {
			@Override
			public Thread newThread(Runnable r) {
			return new Thread(r, "LAASGlobalSDKLogThread");
			}
		});

	}

	/**
	 * @return the directory path of the log files
	 */
	public static String getLogDir() {
		// Resolved lazily and cached; it stays empty while no context is set, and writeMessage
		// drops every record in that case.
		if (StringUtils.isEmpty(logDirPath)) {
			if (appContext != null) {
				logDirPath = FileUtil.getCacheDirectory(appContext, LOG_DIR).getAbsolutePath() + File.separator;
			}
		}
		return logDirPath;
	}

	public static void quitLooper() {
		// mainLogLooper reads a ThreadLocal, so a looper is found here only when this runs on the
		// thread that called prepare.
		if (ready && LogLooper.mainLogLooper() != null) {
			LogLooper.mainLogLooper().quit();
		}
	}

	private static LogHandler getHandler() {
		if (handler == null) {
			synchronized (lock) {
				if (handler == null) {
					handler = new LogHandler(LogLooper.mainLogLooper());
				}
			}
		}
		return handler;
	}

	public static void init(Context context) {
		if (context == null || ready) {
			return;
		}
		appContext = context.getApplicationContext();
		// After a quit the queue recycles and rejects every enqueue; resume clears that flag so
		// records are accepted again.
		if (handler != null && handler.looper.isQuit()) {
			handler.looper.resume();
		}
	}

	/**
	 * sets the application context used for the log paths
	 */
	public static void setContext(Context c) {
		appContext = c.getApplicationContext();
	}

	/**
	 * Picks the entry whose name sorts last ignoring case, skipping directories after the first
	 * entry; log names embed yyyy_MM_dd, so the last name is the newest day. Returns null for a
	 * missing path, a non-directory or an empty directory.
	 */
	public static File getLatestFile(String srcDirPath) {
		File file = new File(srcDirPath);
		if (file.exists() && file.isDirectory()) {
			File[] files = file.listFiles();
			if (null == files || files.length == 0) {
				return null;
			}

			File latestFile = files[0];
			String latestName = latestFile.getName();
			for (int i = 1; i < files.length; i++) {
				File nextFile = files[i];
				// With <=, a later entry with an equal name replaces the current pick.
				if (!nextFile.isDirectory() && latestName.compareToIgnoreCase(nextFile
						.getName()) <= 0) {
					latestFile = nextFile;
					latestName = latestFile.getName();
				}
			}
			return latestFile;
		} else {
			return null;
		}
	}

	public static void startLogThread(final Context context) {
		appContext = context.getApplicationContext();
		logExecutor.execute(new Runnable() {
			@Override
			public void run() {
				// Must run before the handler is built, because the handler's no-argument
				// constructor reads the looper this call stores for the current thread.
				LogLooper.prepare();
				handler = new LogHandler();
				ready = true;
				// Parked items are queued before loop starts, so they stay ahead of anything sent
				// afterwards.
				while (!pendingMessages.isEmpty()) {
					handler.sendMessage(pendingMessages.poll());
				}
				// Blocks this thread for good, taking messages as they arrive.
				LogLooper.loop();
			}
		});
	}

	public static String getExternalFilesPath(String type) {
		if (appContext == null) {
			return "";
		}
		// Returns "" rather than failing when no context is set.
		return appContext.getExternalFilesDir(type).getAbsolutePath() + File.separator;
	}

	/**
	 * Same scan as getLatestFile but with a strict comparison, returning the entry whose name
	 * sorts first; deleteExtraLogs uses it to choose the oldest log to delete.
	 */
	public static File getEarliestFile(String srcDirPath) {
		File file = new File(srcDirPath);
		if (file.exists() && file.isDirectory()) {
			File[] files = file.listFiles();
			if (null == files || files.length == 0) {
				return null;
			}

			File earliestFile = files[0];
			String earliestName = earliestFile.getName();
			for (int i = 1; i < files.length; i++) {
				File nextFile = files[i];
				if (!nextFile.isDirectory() && earliestName.compareToIgnoreCase(nextFile
						.getName()) > 0) {
					earliestFile = nextFile;
					earliestName = earliestFile.getName();
				}
			}
			return earliestFile;
		} else {
			return null;
		}
	}

	/**
	 * Messages are queued until the log thread is ready.
	 */
	public static void log(int LEVEL, String TAG, String msg) {
		if (ready) {
			// Parked items are flushed by this caller before the new record, so they keep their
			// place ahead of it.
			while (!pendingMessages.isEmpty()) {
				handler.sendMessage(pendingMessages.poll());
			}
			getHandler().sendMessage(LEVEL, TAG, msg);
		} else {
			// Without a context no log thread starts and records only accumulate in
			// pendingMessages.
			if (appContext != null) {
				startLogThread(appContext);
			}
			LogMessage o = new LogMessage();
			o.level = LEVEL;
			o.tag = TAG;
			o.msg = msg;
			pendingMessages.offer(o);
		}
	}

	/**
	 * Before ready, a non-null runnable is parked and true is returned; after ready, the result is
	 * whether the queue accepted it, which is false once it has quit.
	 */
	public static boolean postToLogThread(Runnable runnable) {
		if (!ready) {
			if (runnable == null) {
				return false;
			}
			LogMessage o = LogMessage.obtain();
			o.callback = runnable;
			pendingMessages.offer(o);
			return true;
		}
		return getHandler().postCallback(runnable);
	}

	public static String getFilesPath(String dirName) {
		if (appContext == null) {
			return "";
		}
		return FileUtil.getCacheDirectory(appContext, dirName).getAbsolutePath() + File.separator;
	}

	/**
	 * Wraps records and callbacks as LogMessage objects and enqueues them on the looper's queue.
	 */
	private static class LogHandler {

		final LogLooper looper;
		final LogMessageQueue queue;

		public LogHandler() {
			looper = LogLooper.mainLogLooper();
			queue = looper.messageQueue;
		}

		public LogHandler(LogLooper looper) {
			this.looper = looper;
			queue = looper.messageQueue;
		}

		public final boolean postCallback(Runnable r) {
			if (r == null) {
				return false;
			}
			LogMessage o = LogMessage.obtain();
			o.callback = r;
			return queue.enqueue(o);
		}

		public final boolean sendMessage(LogMessage msg) {
			if (msg == null) {
				return false;
			}
			return queue.enqueue(msg);
		}

		public final boolean sendMessage(int LEVEL, String TAG, String msg) {
			LogMessage o = LogMessage.obtain();
			o.level = LEVEL;
			o.tag = TAG;
			o.msg = msg;
			return queue.enqueue(o);
		}
	}

	/**
	 * Pooled item that either carries a log line (level, tag, msg) or a callback to run on the log
	 * thread; loop recycles it after handling.
	 */
	private static final class LogMessage {
		private static LogMessage sPool;
		private static int poolSize = 0;
		private static final int MAX_POOL_SIZE = 50;
		private static final Object poolLock = new Object();

		/**
		 * Copies the payload fields but not callback or flags, so the copy starts not in use and
		 * can be enqueued again; writeToFile uses this to retry a failed record.
		 */
		public static LogMessage obtain(LogMessage src) {
			LogMessage m = LogMessage.obtain();
			m.level = src.level;
			m.tag = src.tag;
			m.msg = src.msg;
			m.obj = src.obj;
			return m;
		}

		/**
		 * Reuses a pooled instance when one is free, clearing next and flags; otherwise it
		 * allocates a new one.
		 */
		public static LogMessage obtain() {
			synchronized (poolLock) {
				if (sPool != null) {
					LogMessage m = sPool;
					sPool = m.next;
					m.next = null;
					m.flags = 0;
					poolSize--;
					return m;
				}
			}
			return new LogMessage();
		}

		/**
		 * If set message is in-use. It is set while the MessageQueue holds the message.
		 * It is cleared when the message is obtained from the pool.
		 */
		static final int FLAG_IN_USE = 1;

		/**
		 * The flag bits of the message.
		 */
		int flags;

		LogMessage next;
		public Runnable callback;

		public Object obj;

		public int level;
		public String tag;
		public String msg;

		boolean isInUse() {
			return ((flags & FLAG_IN_USE) == FLAG_IN_USE);
		}

		void markInUse() {
			flags |= FLAG_IN_USE;
		}

		/**
		 * Clears the payload and pushes this instance onto the pool unless 50 are already pooled.
		 * Flags are left as they are here; obtain clears them on reuse.
		 */
		void recycle() {
			obj = null;
			level = 0;
			tag = null;
			msg = null;
			callback = null;
			synchronized (poolLock) {
				if (poolSize < MAX_POOL_SIZE) {
					next = sPool;
					sPool = this;
					poolSize++;
				}
			}
		}

		@Override
		public String toString() {
			return "LogMessage{" +
				"level=" + level +
				", tag='" + tag + '\'' +
				", msg='" + msg + '\'' +
				'}';
		}
	}

	/**
	 * Owns the per-thread message queue plus static state for the current file: the shared writer,
	 * cached timestamps and the cached file path.
	 */
	public static class LogLooper {
		private static final String TAG = "LogLooper";
		final LogMessageQueue messageQueue;
		private static final int RETENTION_DAYS = 7;
		/**
		 * 70 * 1024 * 1024 = 73,400,320 bytes.
		 */
		private static final long MAX_LOG_DIR_SIZE = 70 * 1024 * 1024;// 70mb
		private static final String LOG_PREFIX = "RiverLog";
		/**
		 * The pattern ends with a space: characters 0–9 hold the day, character 10 is a space, and
		 * from 11 come the time and the space that separates it from the level.
		 */
		private static SimpleDateFormat timeFormat;
		private static String cachedDateTime;
		private static Date cachedDate;
		private static String cachedTime;
		private static String cachedDay;
		/**
		 * Computed on first use from that moment's day and then reused.
		 */
		private static String logFilePath;
		public static final String LOG_SUFFIX = ".log";
		private static BufferedWriter writer = null;
		private static StringBuilder logBuilder;
		/**
		 * Cleared when the time is read and set again by a main-thread task one second later, so
		 * lines written within that second share one timestamp.
		 */
		private static volatile boolean cacheExpired = true;
		private static boolean fileCreated = false;
		/**
		 * How long after opening the writer the close task is posted.
		 */
		private static int closeDelayMs = 10;
		/**
		 * Runs the cache-expiry and writer-closing timers on the main thread.
		 */
		private static Handler mainHandler = new Handler(Looper.getMainLooper());

		private static SimpleDateFormat getTimeFormat() {
			if (timeFormat == null) {
				timeFormat = new SimpleDateFormat("yyyy_MM_dd HH:mm:ss ", Locale
						.getDefault());
			}
			return timeFormat;
		}

		private static Date getCurrentDate() {
			if (cachedDate == null || cacheExpired) {
				cachedDate = new Date();
			}
			return cachedDate;
		}

		private static String getCachedTime() {
			if (StringUtils.isEmpty(cachedTime) || cacheExpired) {
				// substring(11) drops "yyyy_MM_dd " and keeps "HH:mm:ss " with its trailing space.
				cachedTime = getCachedDateTime().substring(11);
				cacheExpired = false;
				// The refresh depends on the main looper running this task, so the cached time
				// stays as it is until it does.
				mainHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						invalidateCache();
					}
				}, 1000);
			}
			return cachedTime;
		}

		private static String getCachedDay() {
			if (StringUtils.isEmpty(cachedDay) || cacheExpired) {
				// The first ten characters, yyyy_MM_dd, name the file and fill the header's date
				// line.
				cachedDay = getCachedDateTime().substring(0, 10);
				cacheExpired = false;
			}
			return cachedDay;
		}

		private static String getLogFilePath() {
			if (StringUtils.isEmpty(logFilePath)) {
				// Yields names of the form RiverLog_yyyy_MM_dd.log, which isLogFileName and
				// extractDate recognise later.
				logFilePath = RiverLogger.getLogDir() + LOG_PREFIX + "_" + getCachedDay() + LOG_SUFFIX;
			}
			return logFilePath;
		}

		private static String getCachedDateTime() {
			if (StringUtils.isEmpty(cachedDateTime) || cacheExpired) {
				cachedDateTime = getTimeFormat().format(getCurrentDate());
			}
			return cachedDateTime;
		}

		private static void invalidateCache() {
			cacheExpired = true;
		}

		private static void closeWriter() {
			if (writer == null) {
				return;
			}
			// Flush and close run on the log thread, and writer is nulled there, so the next
			// write reopens the file.
			RiverLogger.postToLogThread(new Runnable() {
				@Override
				public void run() {
					if (writer == null) {
						return;
					}
					try {
						writer.flush();
					} catch (IOException e) {
						e.printStackTrace();
					} finally {
						try {
							writer.close();
							writer = null;
						} catch (IOException ignored) {
						}
					}
				}
			});
		}

		/**
		 * Run the message queue in this thread.
		 */
		public static void loop() {
			LogLooper looper = mainLogLooper();
			if (looper == null) {
				Log.w(TAG, "No Looper; LogLooper.prepare() wasn't called on this thread.");
				return;
			}
			LogMessageQueue queue = looper.messageQueue;

			for (; ; ) {
				LogMessage msg = queue.next();
				Runnable r = msg.callback;
				if (r != null) {
					r.run();
				} else {
					writeMessage(msg);
				}
				msg.recycle();
			}
		}

		public static LogLooper mainLogLooper() {
			return threadLooper.get();
		}

		/**
		 * Initialize the current thread as a looper and create the log file of the day.
		 * Be sure to call {@link #loop()} after calling this method.
		 */
		public static void prepare() {
			// A second call on the same thread is ignored, so the existing queue keeps its
			// messages.
			if (threadLooper.get() != null) {
				Log.w(TAG, "Only one LogLooper may be created per log thread");
				return;
			}
			threadLooper.set(new LogLooper());
			String logFilePath = RiverLogger.getLogDir() + LOG_PREFIX + "_" + getCachedDay() + LOG_SUFFIX;
			// If this leaves fileCreated false, getWriter tries createLogFile again before opening
			// the writer.
			fileCreated = createLogFile(logFilePath, getCachedDay());
			if (!fileCreated) {
				Log.w(LogHelper.getLogTag(), "LogHelper create " + logFilePath + " failed!");
			}
		}

		private LogLooper() {
			messageQueue = new LogMessageQueue();
		}

		/**
		 * Only the thread that ran prepare sees a non-null looper here.
		 */
		static final ThreadLocal<LogLooper> threadLooper = new ThreadLocal<>();

		public boolean isQuit() {
			return messageQueue.isQuit();
		}

		/**
		 * Quits the looper.
		 */
		public void quit() {
			messageQueue.quit();
		}

		public void resume() {
			messageQueue.resume();
		}

		private static boolean isLogFileName(String s) {
			// Accepts RiverLog_ followed by 4, 2 and 2 digits joined by underscores, with any
			// suffix; every accepted name therefore contains the date that extractDate looks for.
			return s.matches("^" + LOG_PREFIX + "_[0-9]{4}_[0-9]{2}_[0-9]{2}.*$");
		}

		private static void deleteExtraLogs(String builtFileName) {
			File diskLogDir = (new File(builtFileName)).getParentFile();
			// Deletes the file whose name sorts first until the directory is within 73,400,320
			// bytes. The loop stops when no file is left or a delete fails, so it cannot spin.
			while (FileUtil.getSize(diskLogDir) > MAX_LOG_DIR_SIZE) {
				File f = RiverLogger.getEarliestFile(diskLogDir.getAbsolutePath());
				if (f == null) {
					break;
				}
				if (!f.delete()) {
					Log.w(LogHelper.getLogTag(), "deleteExtraLogs delete " + f + " failed!");
					break;
				}
			}
		}

		private static void writeMessage(LogMessage msg) {
			// One StringBuilder of initial capacity 256 is cleared and reused for every line
			// without locking, because only loop on the log thread calls writeMessage.
			StringBuilder logBuilder;

			if (StringUtils.isEmpty(RiverLogger.getLogDir())) {
				return;
			}
			if (LogLooper.logBuilder == null) {
				LogLooper.logBuilder = new StringBuilder(256);
			} else {
				LogLooper.logBuilder.delete(0, LogLooper.logBuilder.length());
			}
			logBuilder = LogLooper.logBuilder;
			// Line layout: the cached time with its trailing space, the level text, "/", the tag,
			// ":", the message, then the line separator.
			logBuilder.append(getCachedTime());
			// level is a one-based index into LogHelper.LOGLEVEL, so level 1 selects its first
			// entry.
			logBuilder.append(LogHelper.LOGLEVEL[msg.level - 1]);
			logBuilder.append("/");
			logBuilder.append(msg.tag);
			logBuilder.append(":");
			logBuilder.append(msg.msg);
			logBuilder.append(LogHelper.LINE_SEPARATOR);
			writeToFile(msg, getLogFilePath(), logBuilder.toString());
		}

		private static BufferedWriter getWriter(String logFilePath) {
			// Opens in append mode as UTF-8, so reopening after a close continues the same file.
			if (writer == null) {
				try {
					if (!fileCreated) {
						createLogFile(logFilePath, getCachedDay());
					}
					writer = new BufferedWriter(
							new OutputStreamWriter(new FileOutputStream(logFilePath, true), "UTF-8"));
					// Posts the close 10 ms after opening; closeWriter then hands the flush and
					// close to the log thread, and writes made in between share this writer.
					mainHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							closeWriter();
						}
					}, closeDelayMs);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
					// On an open failure the looper quits, which discards the messages still
					// waiting and makes later enqueues fail.
					closeWriter();
					LogLooper.mainLogLooper().quit();
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
			return writer;
		}

		private static void writeHeader(String logFilePath, String cachedDay) {
			// These defaults are used when no context is set; if reading the versions or the time
			// zone throws, timeZone becomes "None".
			String versionName = "0.0";
			String versionCode = "0";
			String timeZone;
			try {
				if (appContext != null) {
					versionCode = PackageUtil.getVersionCode(appContext);
					versionName = PackageUtil.getVersionName(appContext);
				}
				timeZone = DeviceInfoUtil.getTimeZoneName();
			} catch (Exception e) {
				e.printStackTrace();
				timeZone = "None";
			}
			String header = "************* LAASGlobalSDKLog Head ****************\n"
					+ "Date of Log        : " + cachedDay + " " + timeZone + "\n"
					+ "Device Manufacturer: " + Build.MANUFACTURER + "\n"
					+ "Device Model       : " + Build.MODEL + "\n"
					+ "Android Version    : " + Build.VERSION.RELEASE + "\n"
					+ "Android SDK        : " + Build.VERSION.SDK_INT + "\n"
					+ "App VersionName    : " + versionName + "\n"
					+ "App VersionCode    : " + versionCode + "\n"
					+ "************* LAASGlobalSDKLog Head ****************\n\n";
			// The header is written with no message, so a failed header write is not retried.
			writeToFile(null, logFilePath, header);
		}

		private static void deleteOldLogs(String logFilePath, String day) {
			File logDir = (new File(logFilePath)).getParentFile();
			File[] logs = logDir.listFiles(new FilenameFilter() {
				@Override
				public boolean accept(File dir, String name) {
					return isLogFileName(name);
				}
			});
			if (logs != null && logs.length > 0) {
				SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy_MM_dd", Locale
						.getDefault());
				try {
					// RETENTION_DAYS * 24 * 3600 * 1000 = 604,800,000 ms, which fits in int;
					// because the comparison below is <=, a file dated exactly seven days before
					// day is deleted.
					long oldestDate = dateFormat.parse(day).getTime() - RETENTION_DAYS * 24 * 3600 * 1000;
					for (File log : logs) {
						String s = log.getName();
						// Only names accepted by isLogFileName reach here, so extractDate finds a
						// date; a ParseException still ends the whole loop.
						if (dateFormat.parse(extractDate(s)).getTime() <= oldestDate) {
							if (!log.delete()) {
								Log.w(LogHelper.getLogTag(), "LogHelper delete " + log + " failed!");
							}
						}
					}
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
		}

		/**
		 * Writes into the buffered writer; the data reaches disk when the close task flushes it.
		 */
		private static void writeToFile(LogMessage msg, String filePath, String content) {
			try {
				Writer writer = getWriter(filePath);
				if (writer != null) {
					writer.write(content);
				}
			}catch (IOException e) {
				Log.w(TAG, "write to file failed!!!msg=" + e.getMessage());
				Log.d(TAG, "write to file failed!!!content=" + content);
				Log.d(TAG, "start recover enqueue msg!!!!");
				// A copy of the failed record goes to the recovery list, which next reads before
				// the main queue, so it is retried ahead of newer records.
				if (msg != null) {
					LogLooper looper = LogLooper.mainLogLooper();
					if (looper == null) {
						Log.w(TAG, "No Looper; LogLooper.prepare() wasn't called on this thread.");
						return;
					}
					LogMessageQueue queue = looper.messageQueue;
					queue.enqueueRecovered(LogMessage.obtain(msg));
					Log.d(TAG, "recover enqueue msg success!!!!");
				}
			}
		}

		private static String extractDate(String content) {
			String pattern = "[0-9]{4}_[0-9]{2}_[0-9]{2}";
			Pattern p = Pattern.compile(pattern);
			Matcher m = p.matcher(content);
			if (m.find()) {
				return m.group();
			}
			return "";
		}

		/**
		 * An existing path counts as success only if it is a regular file; the header is written
		 * only when this call creates the file.
		 */
		private static boolean createLogFile(String logFilePath, String cachedDay) {
			File f = new File(logFilePath);
			if (f.exists()) {
				return f.isFile();
			}
			File dir = f.getParentFile();
			if (!ensureDirectory(dir)) {
				return false;
			}
			// Both cleanups run only when the target file does not exist yet, before it is
			// created.
			try {
				deleteExtraLogs(logFilePath);//控制日志目录大小在70M以内
				deleteOldLogs(logFilePath, cachedDay);
				boolean created = f.createNewFile();
				if (created) {
					writeHeader(logFilePath, cachedDay);
				}
				return created;
			} catch (IOException e) {
				e.printStackTrace();
			}

			return false;
		}

		/**
		 * A null parent gives false; missing directories are created, and an existing path must be
		 * a directory.
		 */
		private static boolean ensureDirectory(File dir) {
			if (dir != null) {
				if (!dir.exists()) {
					return dir.mkdirs();
				}
				return dir.isDirectory();
			}
			return false;
		}

	}

	/**
	 * The blocking main queue is filled by producers on any thread, while the recovery list is
	 * only filled from writeToFile during loop.
	 */
	private static class LogMessageQueue {
		private static final String TAG = "LogMessageQueue";
		final LinkedBlockingQueue<LogMessage> queue;
		final LinkedList<LogMessage> recoveryQueue;
		/**
		 * Set by quit and cleared by resume; while it is set, enqueue recycles the message and
		 * returns false.
		 */
		private boolean quitting;

		public LogMessageQueue() {
			queue = new LinkedBlockingQueue<>();
			recoveryQueue = new LinkedList<>();
		}

		/**
		 * Returns every waiting message to the pool, so records queued at quit time are discarded.
		 */
		private void drainMessages() {
			while (!recoveryQueue.isEmpty()) {
				LogMessage next = recoveryQueue.poll();
				next.recycle();
			}
			while (!queue.isEmpty()) {
				LogMessage next = queue.poll();
				next.recycle();
			}
		}

		boolean enqueue(LogMessage msg) {
			if (quitting) {
				Log.w(TAG, "sending message to a Handler on a dead thread!!!");
				msg.recycle();
				return false;
			}

			// A message already marked is rejected without recycling, since whoever holds it still
			// owns it.
			if (msg.isInUse()) {
				Log.w(TAG, msg + " This message is already in use.");
				return false;
			}
			msg.markInUse();

			return queue.offer(msg);
		}

		boolean enqueueRecovered(LogMessage msg) {
			if (quitting) {
				Log.w(TAG, "sending message to a Handler on a dead thread!!!");
				msg.recycle();
				return false;
			}

			if (msg.isInUse()) {
				Log.w(TAG, msg + " This message is already in use.");
				return false;
			}
			msg.markInUse();

			return recoveryQueue.offer(msg);
		}

		public int count() {
			return queue.size();
		}

		public boolean isEmpty() {
			return queue.size() == 0;
		}

		public boolean isQuit() {
			return quitting;
		}

		public void resume() {
			quitting = false;
		}

		/**
		 * Serves recovered records first; otherwise blocks until a record arrives. If that throws,
		 * an empty pooled message is returned.
		 */
		LogMessage next() {
			try {
				if (!recoveryQueue.isEmpty()) {
					return recoveryQueue.poll();
				}
				return queue.take();
			} catch (Exception e) {
				e.printStackTrace();
				return LogMessage.obtain();
			}
		}

		/**
		 * Acts only on the first call; later calls return early until resume clears the flag.
		 */
		void quit() {
			synchronized (this) {
				if (quitting) {
					return;
				}
				quitting = true;
				drainMessages();
			}
		}
	}
}
