/*
 * Loads images into views on a background pipeline and hands each result back to the thread that
 * asked for it. A dedicated looper thread receives one message per queued task and passes one task
 * to a fixed-size pool, choosing the newest or oldest queued task by loadType. Each task tries the
 * shared memory cache first, then the disk cache or a local file, then the network or an
 * asset/drawable, and decodes with a sample size fitted to the target ImageView. Results go back
 * as start/success/failed messages to a per-call Handler, which drops them if the view's tag no
 * longer equals the path. Instances come only from getInstance, which builds a single shared
 * loader on first use.
 */
package com.valtelin.sdk.core.util.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.valtelin.sdk.bitmap.LruBitmapCache;
import com.valtelin.sdk.core.util.imageloader.disklrucahe.BitmapSerializer;
import com.valtelin.sdk.core.util.imageloader.disklrucahe.DiskCache;
import com.valtelin.sdk.imageloader.ImageSetter;
import com.valtelin.sdk.sharemodel.ShareContent;
import com.valtelin.sdk.sharemodel.ShareViewHolder;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.LinkedList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Semaphore;

/**
 * 图片下载加载工具，图片缓存工具和线程池运作分离。
 *
 * ## 特点
 * 支持直接加载本地图片，和加载远端图片。
 * 支持图片缓存。
 * 采用子线程和线程池分离的形式。
 * 图片加载过程提供回调。
 * 解码图片时按控件尺寸进行采样，减少内存的使用。
 *
 * ## 实现原理
 * 构建ImageLoader对象，在对象初始化时开启子线程，线程里面开启子线程消息循环，接着初始化线程池，和任务队列。当图片需要加载时，创建一个任务放入任务队列，然后通知子线程去线程池执行对应的任务。任务中依次从内存缓存、磁盘缓存或本地文件、网络或本地资源获取图片。
 */
public class ImageLoader {

	/**
	 * 加载图片过程线程管理对象。
	 */
	private Thread loaderThread;

	/**
	 * 通知子线程，从线程池取相应任务进行执行的Handler。
	 */
	private Handler loaderHandler;

	/**
	 * 存放加载图片的任务队列。
	 */
	private LinkedList<Runnable> taskQueue;

	/**
	 * 线程池对象
	 * 初始化的时候可以指定线程池的线程数量
	 */
	private ExecutorService threadPool;

	/**
	 * 默认的线程数量
	 */
	private static int DEFAULT_THREAD_COUNT = 3;

	/**
	 * FIFO makes pollTask take the oldest queued task, LIFO the newest; with [a, b, c] queued,
	 * FIFO yields a and LIFO yields c.
	 */
	public enum Type {
		FIFO, LIFO
	}

	/**
	 * 任务调度模式
	 */
	public static Type loadType = Type.LIFO;

	/**
	 * Created once by either getInstance overload; arguments passed on later calls are ignored.
	 */
	private static ImageLoader instance;

	/**
	 * Starts with threadCount permits; the loop thread takes one per dispatched task and
	 * addLoadTask returns one per queued task.
	 */
	private Semaphore threadSemaphore;

	/**
	 * 图片加载监听接口。
	 */
	private ImageSetter<View> loadListener;

	/**
	 * Stays null when init gets a null context; decodeLocalBitmap reads assets and resources
	 * through it.
	 */
	private Context context;

	/**
	 * Zero permits at first; the loop thread releases one only after loaderHandler is assigned, so
	 * a caller that acquires it can then post to that handler.
	 */
	private Semaphore handlerReady = new Semaphore(0);
	/**
	 * Stays null if no context was given or the DiskCache constructor threw.
	 */
	private DiskCache diskCache;
	private boolean cacheEnabled = true;
	private Bitmap.Config bitmapConfig = Bitmap.Config.RGB_565;
	private String cacheDirName = "picCaChe";
	private String cachePath;
	/**
	 * In milliseconds, passed to HttpURLConnection.setConnectTimeout for each download.
	 */
	private int connectTimeout = 1000;

	public static final String HTTP_PREFIX = "http";
	/**
	 * These codes are the what values that each per-call uiHandler switches on.
	 */
	public static final int MSG_LOAD_START = 0x333;
	public static final int MSG_LOAD_SUCCESS = 0x111;
	public static final int MSG_LOAD_FAILED = 0x222;

	public static final String TAG = "ImageLoader";


	/**
	 * ImageLoader初始化方法
	 * @param threadCount   线程池线程数量
	 * @param type   任务模式
	 */
	private void init(Context context, int threadCount, Type type) {

		// loop thread
		loaderThread = new Thread() {
			@Override
			public void run() {
				Looper.prepare();
				loaderHandler = new Handler() {
					@Override
					public void handleMessage(Message msg) {
						// 线程池通过取出队列中的任务执行
						threadPool.execute(pollTask());
						try {
							// Runs after the task is handed to the pool, so it blocks this loop
							// thread, not the task.
							threadSemaphore.acquire();
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				};
				// 释放一个信号量，代表后台的消息的handler独立完成
				handlerReady.release();
				// Blocks here processing loaderHandler messages for the life of the thread.
				Looper.loop();
			}
		};
		loaderThread.start();
		// Only execute is called on this pool, so tasks run at once on up to threadCount threads
		// with no scheduling delay.
		threadPool = Executors.newScheduledThreadPool(threadCount);
		threadSemaphore = new Semaphore(threadCount);
		taskQueue = new LinkedList<Runnable>();
		loadType = type == null ? Type.LIFO : type;

		if (context != null) {
			this.cachePath = context.getExternalCacheDir().getAbsolutePath();
			try {
				diskCache = new DiskCache(context, cacheDirName);
			} catch (IOException e) {
				e.printStackTrace();
			}
			this.context = context;
		}
	}

	private Bitmap loadNetworkBitmap(String path, ImageView imageView){
		String remoteUrl = downloadImage(path);
		// A null from downloadImage means a non-200 reply, an undecodable body or an I/O failure,
		// and gives null here.
		return (remoteUrl != null) ? decodeCachedBitmap(
				remoteUrl, imageView) : null;
	}

	private boolean isHttpUrl(String path){
		return path.toLowerCase().contains(HTTP_PREFIX);
	}

	private Bitmap decodeFileBitmap(String path, ImageView imageview){
		ShareContent imageSize = getImageSize(imageview);
		int reqWidth = imageSize.title;
		int reqHeight = imageSize.description;
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPreferredConfig = bitmapConfig;
		// 只是读取图片的尺寸
		options.inJustDecodeBounds = true;
		// With inJustDecodeBounds set, this fills outWidth and outHeight without allocating
		// pixels, so the sample size can be chosen before the real decode.
		BitmapFactory.decodeFile(path, options);
		options.inSampleSize = calculateInSampleSize(options, reqWidth,
				reqHeight);
		// 读取我们用的到的图片
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}

	/**
	 * 设置连接超市时间
	 * @param mTimeOut
	 */
	public void setConnectTimeout(int mTimeOut) {
		// Applies to connections opened after this call; already running downloads keep their
		// timeout.
		this.connectTimeout = mTimeOut;
	}

	/**
	 * 设置缓存路径
	 * @param location 缓存路径
	 */
	public void setCacheDirName(String location) {
		this.cacheDirName = location;
	}

	/**
	 * 设置用户图片存储质量
	 * @param loadConfig
	 */
	public void setBitmapConfig(Bitmap.Config loadConfig) {
		// Read by each decode that starts after this call; the default RGB_565 stores 2 bytes per
		// pixel.
		this.bitmapConfig = loadConfig;
	}

	/**
	 * 是否开启缓存模式（默认为开启状态）
	 * @param isneed 是否开启缓存
	 */
	public void setCacheEnabled(boolean isneed) {
		this.cacheEnabled = isneed;
	}

	/**
	 * 提供设置回调接口的方法。
	 * @param loadListener 回调接口
	 */
	public void setLoadListener(ImageSetter<View> loadListener) {
		this.loadListener = loadListener;
	}

	/**
	 * 初始化ImageLoader对象
	 * @return 单例ImageLoader对象
	 */
	public static ImageLoader getInstance(Context context) {
		// Double-checked locking: the unsynchronized test skips the lock once the instance exists,
		// and the inner test stops two threads that both saw null from building two loaders.
		if(instance == null){
			synchronized (ImageLoader.class) {
				if (instance == null) {
					instance = new ImageLoader(
							context,
							DEFAULT_THREAD_COUNT,
							ImageLoader.loadType);
				}
			}
		}
		return instance;
	}

	/**
	 * 初始化ImageLoader对象
	 * @param threadCount   线程池线程数量
	 * @param type   任务模式
	 * @return 单例ImageLoader对象
	 */
	public static ImageLoader getInstance(Context context, int threadCount,
			Type type) {
		if (instance == null) {
			synchronized (ImageLoader.class) {
				if (instance == null) {
					instance = new ImageLoader(context, threadCount, type);
				}
			}
		}
		return instance;
	}

	/**
	 * 加载图片入口方法
	 *
	 * @param path 图片路径
	 * @param view    imageView
	 * @param loadListener 任务进度回调的接口
	 */
	@SuppressWarnings("unchecked")
	public void displayImage(final String path, final View view,
							 final ImageSetter<View> loadListener) {
		// Both checks run before the view tag is set or a task is queued, so a rejected call
		// leaves the view unchanged.
		if (path == null) {
			throw new RuntimeException("this path is null");
		}

		if (loadListener == null) {
			throw new RuntimeException("this loadListener is null");
		}

		//set tag
		view.setTag(path);

		// Each call makes its own handler, on the calling thread's Looper, so this call's results
		// reach the listener passed with it.
		final Handler uiHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				int what = msg.what;
				ShareViewHolder holder = (ShareViewHolder<View>) msg.obj;
				View view = holder.view;
				Bitmap bitmap = holder.image;
				String path = holder.title;
				switch (what) {
				case MSG_LOAD_SUCCESS:
					// The tag holds the path of the latest displayImage call on this view, so a
					// result for an earlier path is dropped when the view has been reused.
					if(view.getTag().toString().equals(path)){
						loadListener.setImage(view, bitmap, path);
					}
					break;
				case MSG_LOAD_FAILED:
					if(view.getTag().toString().equals(path)){
						// Failure reaches the listener through its three-argument setImage with a
						// null last argument.
						loadListener.setImage(view, path,null);
					}
					break;
				case MSG_LOAD_START:
					if(view.getTag().toString().equals(path)) {
						// Sent before any cache lookup, so the listener hears about the start even
						// when the image is already in memory.
						loadListener.setImage(view, path);
					}
					break;
				default:
					break;
				}
			}
		};

		addLoadTask(path, view, uiHandler);
	}

	/**
	 * 加载图片入口方法
	 *
	 * @param path 图片路径
	 * @param view    imageView
	 */
	public void displayImage(final String path, final View view) {
		if (path == null) {
			throw new RuntimeException("this path is null");
		}

		//set tag
		view.setTag(path);

		final Handler uiHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				ShareViewHolder holder = (ShareViewHolder<View>) msg.obj;
				View view = holder.view;
				Bitmap bitmap = holder.image;
				String path = holder.title;
				// A failed load carries a null bitmap and leaves the current image in place; a
				// non-ImageView view always fails with a null bitmap, so the cast is reached only
				// for an ImageView.
				if(view.getTag().toString().equals(path) && bitmap != null){
					((ImageView)view).setImageBitmap(bitmap);
				}
			}
		};

		addLoadTask(path, view, uiHandler);
	}

	/**
	 * Private so that construction goes only through getInstance.
	 */
	private ImageLoader(Context context, int threadCount, Type type) {
		init(context,threadCount, type);
	}


	/**
	 * 从assets、drawable或文件路径解码本地图片。
	 * @param path 图片路径
	 * @param imageview 目标控件
	 * @return 解码后的图片，失败时为null。
	 */
	private Bitmap decodeLocalBitmap(String path, ImageView imageview){
		ShareContent imageSize = getImageSize(imageview);
		int reqWidth = imageSize.title;
		int reqHeight = imageSize.description;
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPreferredConfig = bitmapConfig;
		// 只是读取图片的尺寸
		options.inJustDecodeBounds = true;
		Bitmap bitmap = null;
		// The prefix picks the source; a path starting with none of "assets", "drawable" or "file"
		// returns null.
		if (path.startsWith("assets")) {
			try {
				InputStream is = context.getAssets().open(getFileName(path));
				BitmapFactory.decodeStream(is);
				options.inSampleSize = calculateInSampleSize(options, reqWidth,
						reqHeight);
				// 读取我们用的到的图片
				options.inJustDecodeBounds = false;
				bitmap = BitmapFactory.decodeStream(is);
				is.close();
			} catch (Exception e) {
				Log.e(TAG, "decodeSampledBitmapFromLocal error:"+e.getMessage());
			}
		} else if (path.startsWith("drawable")) {
			try {
				// The part after the last slash must be a numeric resource id, as in
				// "drawable/2131230720"; anything else throws NumberFormatException, which is
				// logged, and null is returned.
				int drawableId = Integer.parseInt(getFileName(path));
				BitmapFactory.decodeResource(context.getResources(), drawableId);
				options.inSampleSize = calculateInSampleSize(options, reqWidth,
						reqHeight);
				// 读取我们用的到的图片
				options.inJustDecodeBounds = false;
				bitmap = BitmapFactory.decodeResource(context.getResources(),
						drawableId);
			} catch (Exception e) {
				Log.e(TAG, "decodeSampledBitmapFromLocal error:"+e.getMessage());
			}
		} else if (path.startsWith("file")) {
			BitmapFactory.decodeFile(path, options);
			options.inSampleSize = calculateInSampleSize(options, reqWidth,
					reqHeight);
			options.inJustDecodeBounds = false;
			bitmap = BitmapFactory.decodeFile(path, options);
		}
		return bitmap;
	}

	/**
	 * 添加一个任务
	 * @param path
	 */
	private synchronized void addLoadTask(final String path, final View view, final Handler uiHandler) {
		Runnable runnable = new Runnable() {
			@Override
			public void run() {

				ShareViewHolder<View> holder = new ShareViewHolder<>();
				holder.view = view;
				holder.title = path;
				sendResult(uiHandler, MSG_LOAD_START, holder);
				/**
				 * 从内存缓存获取
				 */
				Bitmap bitmap = LruBitmapCache.getInstance().get(path);
				// A memory hit skips both decode steps and goes straight to the success message.
				if(bitmap == null) {
					// Sizing needs an ImageView, so any other view type fails here unless its path
					// is already in memory.
					if (!(view instanceof ImageView)) {
						sendResult(uiHandler, MSG_LOAD_FAILED, holder);
						return;
					}
					/**
					 * 从磁盘缓存或本地文件获取
					 */
					bitmap = isHttpUrl(path) ?
							decodeCachedBitmap(path, (ImageView) view) :
							decodeFileBitmap(path, (ImageView) view);
					if(bitmap == null) {
						/**
						 * 从网络或本地资源获取
						 */
						bitmap = isHttpUrl(path) ?
								loadNetworkBitmap(path, (ImageView) view) :
								decodeLocalBitmap(path, (ImageView) view);
					}
				}
				if(bitmap != null) {
					// Stored under the path, so the next request for the same path is served from
					// memory without decoding.
					LruBitmapCache.getInstance().put(path, bitmap);
					holder.image = bitmap;
					sendResult(uiHandler, MSG_LOAD_SUCCESS, holder);
				}else{
					sendResult(uiHandler, MSG_LOAD_FAILED, holder);
				}
			}
		};
		// The loop thread may not have created its handler yet right after construction; waiting
		// on handlerReady covers that start-up gap.
		if (loaderHandler == null){
			try {
				handlerReady.acquire();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		taskQueue.add(runnable);
		// The what value is not read; each message makes the loop thread dispatch one task chosen
		// by loadType, which need not be the task just added.
		loaderHandler.sendEmptyMessage(0x1000);
		// 释放一个线程池信号量
		threadSemaphore.release();
	}

	private void sendResult(Handler uiHandler, int tag, ShareViewHolder<View> holder) {
		Message message = Message.obtain();
		message.obj = holder;
		message.what = tag;
		uiHandler.sendMessage(message);
	}

	/**
	 * 从任务队列取出一个任务
	 * @return 任务，队列为空时为null
	 */
	private synchronized Runnable pollTask() {
		// Each message follows exactly one add, so a poll made per message finds at least one
		// task.
		if (taskQueue.size() > 0) {
			if (loadType == Type.LIFO) {
				return taskQueue.removeLast();
			}
			return taskQueue.removeFirst();
		}
		return null;
	}

	/**
	 * 获得imageView在布局中的尺寸。
	 * @param imageView
	 * @return 图片尺寸。
	 */
	private ShareContent getImageSize(ImageView imageView) {
		ShareContent shareContent = new ShareContent();
		DisplayMetrics displayMetrics = imageView.getContext()
				.getResources().getDisplayMetrics();
		android.view.ViewGroup.LayoutParams lp = imageView.getLayoutParams();
		// WRAP_CONTENT skips the measured width; each later fallback runs only while the value is
		// still zero or negative. A view laid out with width 200 but not yet measured gets 0 from
		// getWidth and then 200 from lp.width; MATCH_PARENT (-1) falls through to mMaxWidth and
		// then the screen width.
		int width = lp.width == ViewGroup.LayoutParams.WRAP_CONTENT ? 0 : imageView.getWidth();
		if (width <= 0)
			width = lp.width;
		if (width <= 0)
			width = getImageViewFieldValue(imageView, "mMaxWidth");
		if (width <= 0)
			width = displayMetrics.widthPixels;
		int height = lp.height == ViewGroup.LayoutParams.WRAP_CONTENT ? 0 : imageView.getHeight();
		if (height <= 0)
			height = lp.height;
		if (height <= 0)
			height = getImageViewFieldValue(imageView, "mMaxHeight");
		if (height <= 0)
			height = displayMetrics.heightPixels;
		// The title and description fields carry the width and height in pixels as used by the
		// three decode methods.
		shareContent.title = width;
		shareContent.description = height;
		return shareContent;
	}

	/**
	 * 根据url在网络上下载一张图片并写入磁盘缓存。
	 * @param urlString 图片路径。
	 * @return 下载成功时返回图片路径，否则为null。
	 */
	private String downloadImage(String urlString) {
		try {
			URL url = new URL(urlString);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(connectTimeout);
			conn.connect();
			// Any status other than 200 skips the body and returns null.
			if (HttpURLConnection.HTTP_OK == conn.getResponseCode()) {
				InputStream inputStream = conn.getInputStream();
				Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
				if (bitmap == null) {
					inputStream.close();
					return null;
				}
				// Stored under the full URL, the same key decodeCachedBitmap reads, so a later
				// call finds it without a download.
				diskCache.put(urlString, BitmapSerializer.toByteArray(bitmap));
				inputStream.close();
				if (!bitmap.isRecycled())
					bitmap.recycle();
				return urlString;
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 反射获得ImageView设置的最大宽度和高度。
	 * @param object
	 * @param fieldName
	 * @return 获得ImageView设置的最大宽度和高度。
	 */
	private static int getImageViewFieldValue(Object object, String fieldName) {
		int value = 0;
		try {
			Field field = ImageView.class.getDeclaredField(fieldName);
			field.setAccessible(true);
			// Any exception, including a field that does not exist, leaves value at 0.
			int fieldValue = (Integer) field.get(object);
			// Zero, negatives and Integer.MAX_VALUE are treated as unset and return 0, so
			// getImageSize falls back to the screen size.
			if (fieldValue > 0 && fieldValue < Integer.MAX_VALUE) {
				value = fieldValue;
			}
		} catch (Exception e) {
		}
		return value;
	}

	public String getFileName(String pathandName){
		int start = pathandName.lastIndexOf("/");
		int end = pathandName.length();
		// Returns the text after the last slash: "assets/img/a.png" gives "a.png" and
		// "drawable/123" gives "123"; a path with no slash gives null.
		if(start!=-1 && end!=-1){
			return pathandName.substring(start+1, end);
		}else{
			return null;
		}
	}

	/**
	 * 从本地缓存匹配的对应URL中获取图片。
	 *
	 * @param imageView
	 * @return 返回获取的图片。
	 */
	private Bitmap decodeCachedBitmap(String remoteUrl, ImageView imageView) {
		byte[] bitmap = diskCache.get(remoteUrl);
		// No entry for this URL gives null, which sends the task on to loadNetworkBitmap.
		if(bitmap == null){
			return null;
		}
		ShareContent imageSize = getImageSize(imageView);
		int reqWidth = imageSize.title;
		int reqHeight = imageSize.description;
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPreferredConfig = bitmapConfig;
		// 只是读取图片的尺寸
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(bitmap,0, bitmap.length,options);
		options.inSampleSize = calculateInSampleSize(options, reqWidth,
				reqHeight);
		// 读取我们用的到的图片
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeByteArray(bitmap,0, bitmap.length,options);
	}

	/**
	 * 图片计算压缩后的比例
	 * @param options
	 * @param reqWidth
	 * @param reqHeight
	 * @return 图片压缩的比例
	 */
	private int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		int width = options.outWidth;
		int height = options.outHeight;
		int inSampleSize = 1;
		// Sampling applies only when the image exceeds the target in both dimensions, and the
		// factor comes from the width ratio alone. For 2000x1500 into 400x300 the ratio 5.0 gives
		// 5; for 1000x800 into 400x300 the ratio 2.5 rounds to 3; 1000x200 into 400x300 stays 1.
		if (width > reqWidth && height > reqHeight) {
			float f = (float)width / (float)reqWidth;
			inSampleSize = Math.max(Math.round(f), Math.round(f));
		}
		return inSampleSize;
	}

}
