/*
 * Exposes Android services to a Unity game through static methods, all sharing the activity that
 * Init stores, so Init must run before anything that reads unityActivity. Most calls answer
 * directly. Slow work runs off the calling thread: reading a file into memory, copying an asset to
 * disk, and decoding a picked photo. Results come back either through shared maps the game polls
 * (_asssetdataMap, _progressMap) or as messages sent through AndroidToUnity.SendMySDKMessage.
 * Other groups of methods cover crash reporting, memory figures, hiding the navigation bar,
 * restart, notification permission, photo picking and cropping, asset and OBB listings, and screen
 * size reports.
 */
package com.alvelor.mysdk;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageDecoder;
import android.net.Uri;
import android.os.Build;
import android.os.Debug;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.util.ArrayMap;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationManagerCompat;

import com.calsavo.statistics.MeritAction;
import com.calsavo.statistics.MeritActionParam;
import com.calsavo.statistics.MeritOptions;
import com.zenravik.piccropper.callback.PicOperationListener;
import com.zenravik.piccropper.logic.PicCropperRequestOld;
import com.zenravik.piccropper.model.CropParams;
import com.zenravik.piccropper.model.PicType;
import com.unity3d.player.UnityPlayer1;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.OpenUDID.OpenUDID_manager;
import org.json.JSONArray;
import org.json.JSONObject;

public class JavaContext  {
	public static JavaContext instance;
	/**
	 * Assigned only in Init; any method that reads it before Init has run throws a
	 * NullPointerException.
	 */
	public static UnityPlayerActivity1 unityActivity;
	/**
	 * Filled on the first GetUnityPlayer call that finds a player. CloseKeyboard and
	 * sendRealScreenSizeToUnity read this field directly, so they do nothing until something has
	 * called GetUnityPlayer.
	 */
	public static UnityPlayer1 _unityPlayer = null;
	/**
	 * Computed once on the UI thread during Init; hideBottomUIMenu changes window flags only while
	 * this is true.
	 */
	public static boolean hasNavigationBar = false;
	public static String TAG = "mysdk";
	public static boolean hasCreate = false;

    /**
     * Casts the activity to UnityPlayerActivity1, which throws ClassCastException for any other
     * activity type. The window work is posted to the UI thread, so Init may be called from any
     * thread. The listener calls hideBottomUIMenu on every system UI visibility change, so the bar
     * is hidden again whenever the system brings it back.
     */
    public static void Init(Activity activity)
	{
		unityActivity = (UnityPlayerActivity1)activity;

		unityActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				hasNavigationBar = checkDeviceHasNavigationBar();
				unityActivity.getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(
						new View.OnSystemUiVisibilityChangeListener() {
							@Override
							public void onSystemUiVisibilityChange(int i) {
								hideBottomUIMenu();
							}
						}
				);
			}
		});
	}

	/**
	 * sync is called only while isInitialized is false, so repeated calls do nothing once an ID
	 * exists.
	 */
	public static void InitOpenUDID(Activity activity)
	{
		if (!OpenUDID_manager.isInitialized()) {
			OpenUDID_manager.sync(activity);
		}
	}

	/**
	 * Returns an empty string, not null, while OpenUDID_manager is not initialized.
	 */
	public static String GetOpenUDID()
	{
		if (OpenUDID_manager.isInitialized()) {
			return OpenUDID_manager.getOpenUDID();
		}
		return "";
	}

	/**
	 * Copies the arguments into MeritOptions and initializes MeritAction with the stored activity,
	 * then starts its ANR monitor. bugTrace is passed only to startAnrMonitor. Needs Init first,
	 * because unityActivity is passed to both calls.
	 */
	public static void InitEyuBugly(String gameCode, String gameKey, String uuid, String gameVersion, int reportType, boolean bugTrace)
	{
		MeritOptions meritOptions = new MeritOptions();
		meritOptions.gameCode = gameCode;
		meritOptions.gameKey = gameKey;
		meritOptions.uuid = uuid;
		meritOptions.gameVersion = gameVersion;
		meritOptions.reportType = reportType;
		MeritAction.getInstance().init(unityActivity, meritOptions);
		MeritAction.getInstance().startAnrMonitor(unityActivity, bugTrace);


	}

	/**
	 * Forwards one key/value pair to MeritAction together with the stored activity.
	 */
	public static void PutUserData(String key, String value)
	{
		MeritAction.getInstance().putUserData(unityActivity, key, value);
	}


	/**
	 * Packs the arguments under MeritActionParam keys. lineNumber is sent as a decimal string, so
	 * 42 becomes "42".
	 */
	public static void PostUnityLuaException(String roleId, String exceptionName, String crashType, int lineNumber)
	{
		ArrayMap<String, Object> params = new ArrayMap<>();
		params.put(MeritActionParam.ROLE_ID, roleId);//role_id 游戏角色id
		params.put(MeritActionParam.EVENT_NAME, exceptionName);//event_name 异常名
		params.put(MeritActionParam.EVENT_DATA, crashType);//event_data 异常发生的数据
		params.put(MeritActionParam.EVENT_LOGNUM, String.valueOf(lineNumber));
		MeritAction.getInstance().postUnityLuaException(unityActivity, params);
	}

	/**
	 * Delegates to the UnitySplashSDK singleton.
	 */
	public static void HideSplash()
	{
		UnitySplashSDK.getInstance().onHideSplash();
	}




	/**
	 * Index 0 holds the Dalvik heap PSS and index 1 the total PSS of this process, both read from
	 * Debug.MemoryInfo in kilobytes.
	 */
	public static int[] GetPssInfo() {
		int[] memInfo = new int[2];
		Debug.MemoryInfo memoryInfo = new Debug.MemoryInfo();
		Debug.getMemoryInfo(memoryInfo);
		memInfo[0] = memoryInfo.dalvikPss;
		memInfo[1] = memoryInfo.getTotalPss();
		return memInfo;
	}
	//返回4个数值，分别是 总内存、可用内存、是否低内存、系统低可用内存阈值
	public static float[] GetMemoryThreshold()
	{
		ActivityManager activityManager = (ActivityManager)unityActivity.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
		activityManager.getMemoryInfo(memoryInfo);
		float lowMemory = (memoryInfo.lowMemory)? 1f : 0f; //是否可用内存不足，是就返回1
		// The byte counts in ActivityManager.MemoryInfo are longs, and storing them as float keeps
		// only 24 significant bits. For example, 8589934592 (8 GiB) is stored exactly, but
		// 8589934593 rounds to 8589934592. The low-memory flag becomes 1 or 0.
		float[] values = new float[] {
				memoryInfo.totalMem,//总内存
				memoryInfo.availMem,//可用内存
				lowMemory,//是否低内存
				memoryInfo.threshold,//低内存阈值
		};
		return values;
	}

	/**
	 * Window flags are set on the UI thread; with no navigation bar nothing changes.
	 * SYSTEM_UI_FLAG_IMMERSIVE_STICKY lets a swipe reveal the bar for a while, and the listener
	 * installed by Init calls back here when visibility changes.
	 */
	public static void hideBottomUIMenu(){
		unityActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (hasNavigationBar) {
					View v = unityActivity.getWindow().getDecorView();
					v.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
				}
			}
		});
	}
	/*
	 * 检测设备是否具有导航栏
	 *
	 * */
	public static boolean checkDeviceHasNavigationBar() {
		// Starts from the framework boolean resource config_showNavigationBar; getIdentifier
		// returns 0 when it does not exist, and the value then stays false. The system property
		// qemu.hw.mainkeys can override that answer: "1" means hardware keys and no bar, "0"
		// forces a bar, and any other value keeps the resource result.
		boolean hasNavigationBar = false;
		Resources rs = unityActivity.getResources();
		int id = rs.getIdentifier("config_showNavigationBar", "bool", "android");
		if (id > 0) {
			hasNavigationBar = rs.getBoolean(id);
		}
		// android.os.SystemProperties is not in the public SDK, so it is reached by reflection.
		// Any failure is swallowed and the resource-based answer stands. The class object passed
		// as the receiver is ignored because get is static.
		try {
			Class systemPropertiesClass = Class.forName("android.os.SystemProperties");
			Method m = systemPropertiesClass.getMethod("get", String.class);
			String navBarOverride = (String) m.invoke(systemPropertiesClass, "qemu.hw.mainkeys");
			if ("1".equals(navBarOverride)) {
				hasNavigationBar = false;
			} else if ("0".equals(navBarOverride)) {
				hasNavigationBar = true;
			}
		} catch (Exception e) {
		}
		return hasNavigationBar;
	}

	//游戏重启
	public static void DoRestart(int delayRetartMs)
	{
		// An alarm relaunches the game's launch activity once the delay has passed; the process is
		// killed right after finish() is requested, so nothing after this line runs.
		Intent launch = unityActivity.getPackageManager().getLaunchIntentForPackage(unityActivity.getPackageName());
		// FLAG_CANCEL_CURRENT replaces any earlier pending intent with request code 0. Newer
		// Android versions require a mutability flag, hence FLAG_IMMUTABLE. AlarmManager.RTC uses
		// wall-clock time and does not wake a sleeping device, so the relaunch may wait until the
		// device wakes. A delay of 1500 schedules it 1.5 seconds after now.
		PendingIntent restart = PendingIntent.getActivity(unityActivity, 0, launch, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		((AlarmManager) unityActivity.getSystemService(Context.ALARM_SERVICE)).set(AlarmManager.RTC, System.currentTimeMillis() + delayRetartMs, restart);
		unityActivity.finish();
		android.os.Process.killProcess(android.os.Process.myPid());
	}
	/**
	 * Returns the int versionCode field of this package's PackageInfo, or -1 if the package lookup
	 * throws NameNotFoundException.
	 */
	public static int GetVersionCode()
	{
		int versionCode=-1;
		try {
			// ---get the package info---
			PackageManager pm = unityActivity.getPackageManager();
			PackageInfo pi=pm.getPackageInfo(unityActivity.getPackageName(), 0);
			versionCode=pi.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionCode;
	}


	/**
	 * A null result from the activity is not cached, so a later call tries again.
	 */
	public static UnityPlayer1 GetUnityPlayer()
	{
		if (_unityPlayer!=null)
		{
			return _unityPlayer;
		}

		_unityPlayer = unityActivity.getUnityPlayer();
		return 	_unityPlayer;
	}

	/**
	 * Calls GetUnityPlayer only to fill _unityPlayer, then checks the field. Logs and skips when
	 * no player is available.
	 */
	public static void SetFrameRate(int value)
	{
		GetUnityPlayer();
		if (_unityPlayer!=null)
		{
			_unityPlayer.SetFrameRate(value);
		}
		else
		{
			Log.v(TAG,"获取_unityPlayer为null 无法设置 SetFrameRate");
		}
	}

	public static void SetTextFocus()
	{
		GetUnityPlayer();
		if (_unityPlayer==null)
		{
			return;
		}
		unityActivity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				View keyboardDialog =  _unityPlayer.GetUnityKeyboardDialog();
				EditText editTextView = null;
				if (keyboardDialog != null){
					editTextView = getEditText(keyboardDialog);
				}
				if (editTextView!= null){
					// Places the caret at the length of the trimmed text. For "ab  " that is 2,
					// before the trailing spaces. For " ab" it is also 2, which lands between a
					// and b.
					editTextView.setSelection(editTextView.getText().toString().trim().length());
				}
			}
		});
	}

	/**
	 * 获取输入框高度
	 */
	public static int GetTextViewHeight() {
		// Returns the height in pixels of the first RelativeLayout in the keyboard dialog's view
		// tree. It returns 0 when there is no player, no dialog, no RelativeLayout, or an
		// exception. The height is the one measured by the last layout pass, so it reads 0 before
		// the dialog has been laid out.
		GetUnityPlayer();
		if (_unityPlayer==null)
		{
			Log.v(TAG,"获取_unityPlayer为null");
			return 0;
		}

		int textViewHeight = 0;
		Class unityPlayerSubClass = _unityPlayer.getClass().getSuperclass();


		try {
			View keyboardDialog = _unityPlayer.GetUnityKeyboardDialog();
			if (keyboardDialog != null){
				textViewHeight = getRelativeLayoutHeight(keyboardDialog);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return textViewHeight;
	}

	// 获取所有子节点
	private static List<View> getAllChildViews(View abc) {
		// Depth-first, pre-order walk: each child is added before its own descendants, and the
		// root is not included. A non-ViewGroup gives an empty list. Example: a root with children
		// A (which holds A1) and B gives [A, A1, B].
		List<View> allchildren = new ArrayList<View>();
		if (abc instanceof ViewGroup) {
			ViewGroup vp = (ViewGroup) abc;
			for (int i = 0; i < vp.getChildCount(); i++) {
				View viewchild = vp.getChildAt(i);
				allchildren.add(viewchild);
				// 再次 调用本身（递归）
				allchildren.addAll(getAllChildViews(viewchild));
			}
		}
		return allchildren;
	}

	/**
	 * Stops at the first RelativeLayout in that pre-order list and returns its height, or 0 when
	 * there is none.
	 */
	private static int getRelativeLayoutHeight(View view) {
		List<View> list = getAllChildViews(view);
		int height = 0;
		for (int i = 0; i < list.size(); i++) {
			View  v = list.get(i);
			if (v != null && v instanceof RelativeLayout){
				RelativeLayout relativeLayout = (RelativeLayout)v;
				if (relativeLayout != null){
					int w = relativeLayout.getWidth();
					 height = relativeLayout.getHeight();

					break;
				}
			}
		}
		return height;
	}

	/**
	 * Looks only at direct children of each RelativeLayout. The break leaves only the inner loop,
	 * so the outer loop keeps scanning, and a later RelativeLayout holding an EditText replaces
	 * the earlier match. The result is the first EditText child of the last RelativeLayout that
	 * has one, or null.
	 */
	private static EditText getEditText(View view) {
		List<View> list = getAllChildViews(view);
		EditText editText = null;
		for (int i = 0; i < list.size(); i++) {
			View  v = list.get(i);
			if (v != null && v instanceof RelativeLayout){
				RelativeLayout relativeLayout = (RelativeLayout)v;
				if (relativeLayout != null){
					int cc = relativeLayout.getChildCount();
					for (int k = 0;k < cc;k++){
						View vv  =  relativeLayout.getChildAt(k);
						if (vv instanceof EditText){
							editText = (EditText) vv;
							break;
						}
					}
				}
			}
		}
		return editText;
	}

	/**
	 * Same search as getEditText, applied to Button: the first Button child of the last
	 * RelativeLayout that has one, or null.
	 */
	private static Button getButton(View view) {
		List<View> list = getAllChildViews(view);
		Button button = null;
		for (int i = 0; i < list.size(); i++) {
			View  v = list.get(i);
			if (v != null && v instanceof RelativeLayout){
				RelativeLayout relativeLayout = (RelativeLayout)v;
				if (relativeLayout != null){
					int cc = relativeLayout.getChildCount();
					for (int k = 0;k < cc;k++){
						View vv  =  relativeLayout.getChildAt(k);
						if (vv instanceof Button){
							button = (Button) vv;
							 break;
						}
					}
				}
			}
		}
		return button;
	}


	/**
	 * Keyed by the source asset name given to WriteFileByFileStream, not by the target path.
	 * Values run from 0 to 1 and are written by the pool thread while GetWriteFileProgess reads
	 * them from the caller's thread.
	 */
	public static Map<String,Float> _progressMap = new HashMap<String,Float>();
	/**
	 * Maps a file name to its own HashMap with these keys: "done" (0 loading, 1 loaded, -1
	 * failed), "error" (empty at start, then the exception message), and "data" (the bytes once
	 * loaded). StartReadAssetFile creates the entry and ReadAssetFile fills it.
	 */
	public static HashMap<String,Object> _asssetdataMap =  new HashMap<String,Object>();
	// 获取asset文件加载进度  等于1表示成功
	public static float GetWriteFileProgess(String targetFileName)
	{
		// Returns -1 when no copy has been started for this asset name since the process began.
		if(_progressMap.containsKey(targetFileName))
		{
			return _progressMap.get(targetFileName);
		}
		else
		{
			return -1;
		}
	}

	/**
	 * Returns the entry's done state: 1 loaded, 0 still loading, or -1 failed. Returns -2 when
	 * StartReadAssetFile was never called for the name or the entry has since been cleared.
	 */
	public static int CheckAssetHasLoad(String fileName)
	{
		Log.v(TAG,"CheckAssetHasLoad："+ fileName);
		if(_asssetdataMap.containsKey(fileName))
		{
			int done = (int) ((HashMap)_asssetdataMap.get(fileName)).get("done");

			if(done == 1)
			{
				return 1;
			}
			return done;

		}
		else
		{
			return -2;
		}
	}

	/**
	 * Returns bytes only when done is 1; it returns null while loading, after a failure, or for
	 * unknown names. The caller gets the same array the map holds, not a copy.
	 */
	public static byte[] GetAssetByte(String fileName)
	{
		Log.v(TAG,"GetAssetByte："+ fileName);
		if(_asssetdataMap.containsKey(fileName))
		{
			HashMap map = (HashMap) _asssetdataMap.get(fileName);
			int done = (int) map.get("done");
			if(done == 1)
			{
				return (byte[]) map.get("data");
			}
		}
		return null;
	}

	/**
	 * A read still in progress finds no entry when it finishes and drops its bytes, because
	 * ReadAssetFile returns when the entry is null.
	 */
	public static void ClearAllAssetByte()
	{

		_asssetdataMap.clear();
	}

	/**
	 * The bytes are removed from the inner map before the entry itself, so anyone still holding
	 * the inner map no longer reaches them.
	 */
	public static void ClearOneAssetByte(String fileName)
	{
		Log.v(TAG,"ClearOneAssetByte："+ fileName);
		if(_asssetdataMap.containsKey(fileName))
		{
			HashMap map = (HashMap) _asssetdataMap.get(fileName);
			if(map != null && map.containsKey("data"))
			{
				byte[] bytes = (byte[]) map.get("data");
				map.remove("data");
			}

			_asssetdataMap.remove(fileName);
		}
	}

	/**
	 * Created lazily by the first StartReadAssetFile or WriteFileByFileStream call. A cached pool
	 * starts a new thread whenever no idle one exists, so many requests at once run in parallel.
	 */
	private static ExecutorService _threadPool;
	/**
	 * The entry is created on the caller's thread before the read is queued. That way
	 * CheckAssetHasLoad reports 0 right away instead of -2.
	 */
	public static void StartReadAssetFile(String fileName,int resId)
	{
		Log.v(TAG,"StartReadAssetFile："+ fileName +".resId" + resId);
		if(_threadPool== null)
		{
			_threadPool = Executors.newCachedThreadPool();
		}
		// An entry with done 0 or 1 is left as is, so a file being read or already read is not
		// read twice. An entry with done -1 is retried, and it keeps done -1 and its old error
		// until the new read stores its outcome.
		if(_asssetdataMap.containsKey(fileName))
		{
			int done = (int) ((HashMap)_asssetdataMap.get(fileName)).get("done");
			if(done != -1)
			{

				Log.v(TAG,"StartReadAssetFile has loading or done ,fileName:"
						+ fileName +",done:"+ done);
				return;
			}

		}
		else
		{
			HashMap map = new HashMap();
			map.put("error","");
			map.put("done",0);
			_asssetdataMap.put(fileName,map);
		}

		_threadPool.execute(new Runnable()
		{
			@Override
			public void run(){
				ReadAssetFile(fileName,resId);
			}
		});
	}

	/**
	 * When resId > 0, the raw resource with that id is read and fileName serves only as the key.
	 * Otherwise fileName is opened as a path under assets. The whole file is gathered in memory in
	 * 4096-byte reads before being stored.
	 */
	public static void ReadAssetFile(String fileName,int resId)
	{
		Log.v(TAG,"ReadAssetFile："+ fileName + ",resId:" + resId);
		try {
			InputStream inputStream = null;
			if (resId > 0) {
				inputStream = unityActivity.getResources().openRawResource(resId);
			}else {
				inputStream = unityActivity.getResources().getAssets().open(fileName);
			}
			ByteArrayOutputStream outSteam = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len = 0;
			while ((len = inputStream.read(buffer, 0, buffer.length)) != -1) {
				outSteam.write(buffer, 0, len);
			}
			byte[] data = outSteam.toByteArray();//获取数据
			inputStream.close();
			HashMap map = (HashMap) _asssetdataMap.get(fileName);
			// A missing entry means the name was cleared while reading, so the result is dropped
			// instead of recreating the entry.
			if (map == null) return;
			map.put("data", data);
			map.put("done", 1);
			Log.v(TAG, "ReadAssetFile：Complete " + fileName + ",resId:" + resId);
		}
		catch (Exception e) {
			e.printStackTrace();
			HashMap map = ((HashMap)_asssetdataMap.get(fileName));
			if (map == null) return;
			map.put("error", e.getMessage());
			map.put("done", -1);
			Log.v(TAG, "ReadAssetFile：Error :" + e.getMessage());
		}
	}


	/**
	 * Copies an asset to an absolute file path on a pool thread, resuming after the bytes the
	 * target already holds. When the copy finishes or an IOException occurs, it sends one
	 * WriteFileByFileStream message with fileName, targetFileName, errorMessage and errorStack.
	 * Both error fields are empty on success.
	 */
	public static void WriteFileByFileStream(final String fileName, final String targetFileName, int versionCode)
	{

		if(_threadPool== null)
		{
			_threadPool = Executors.newCachedThreadPool();
		}
		_threadPool.execute(new Runnable()
		{
			@Override
			public void run(){
				GetVersionCode();
				String errorMessage = "";
				String errorStack = "";

				InputStream inputStream = null;
				FileOutputStream outstream = null;
				try
				{
					inputStream = unityActivity.getResources().getAssets().open(fileName);

					if(inputStream == null)
					{
						Map<String,String> outMap = new HashMap<String,String>();
						outMap.put("fileName",fileName);
						outMap.put("targetFileName",targetFileName);
						outMap.put("errorMessage",errorMessage);
						outMap.put("errorStack",errorStack);
						String text = AndroidToUnity.JSONStringer(outMap);
						AndroidToUnity.instance().SendMySDKMessage("WriteFileByFileStream",text);
						return;
					}

					File saveFile = new File(targetFileName);
					int previousFileSize = 0;
					// Resumes by size. With a 10 MiB asset and a target already holding 4 MiB, 4
					// MiB of input is skipped and the rest is appended. The existing bytes are
					// kept as they are, so they must be a prefix of the same asset for the result
					// to match it.
					if(!saveFile.exists())
					{
						saveFile.createNewFile();
					}
					else
					{
						// 已存在的文件从末尾继续写入
						previousFileSize = (int) saveFile.length();
					}

					outstream = new FileOutputStream(saveFile,true);
					// available() serves as the asset's total length in the progress ratio.
					int size = inputStream.available();

					int already_write = 0;
					if(previousFileSize > 0)
					{
						inputStream.skip(previousFileSize);
						already_write = previousFileSize;
					}

					if(_progressMap.containsKey(fileName))
					{
						_progressMap.remove(fileName);
					}
					_progressMap.put(fileName,0f);

					byte[] bytes ;
					if(inputStream!=null)
					{
						// Uses a 1 MiB buffer. After every chunk the output is flushed and
						// progress becomes bytes so far divided by size; continuing the example,
						// the first full chunk gives 5/10 = 0.5.
						bytes = new byte[1024 * 1024];
						int read_byte_count = 0;
						while (true)
						{
							if ((read_byte_count = inputStream.read(bytes, 0, bytes.length)) == -1)
							{
								break;
							}
							already_write += read_byte_count;
							outstream.write(bytes, 0, read_byte_count);
							outstream.flush();
							_progressMap.put(fileName,already_write/(float)size);
						}
						outstream.flush();
						outstream.close();
						inputStream.close();
						// 1 once the copy is complete, also when the target already held the whole asset
						_progressMap.put(fileName,1f);

					}

				} catch (IOException e) {
					// On IOException, progress keeps its last value, or stays absent if the
					// failure came before it was set. The message and a newline-separated stack
					// trace go into the reply.
					e.printStackTrace();
					errorMessage = e.getMessage();
					errorStack = getStackMsg(e);
				}
				finally {
					// After a successful copy both streams are already closed; this second close
					// covers the IOException path.
					try {
						if (inputStream != null)
							inputStream.close();
						if (outstream != null)
							outstream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}

				}


				Map<String,String> outMap = new HashMap<String,String>();
				outMap.put("fileName",fileName);
				outMap.put("targetFileName",targetFileName);
				outMap.put("errorMessage",errorMessage);
				outMap.put("errorStack",errorStack);
				String text = AndroidToUnity.JSONStringer(outMap);
				AndroidToUnity.instance().SendMySDKMessage("WriteFileByFileStream",text);
			}
		});



	}



	/**
	 * Writes one StackTraceElement per line, each ending in "\n"; the exception's message and
	 * causes are not included.
	 */
	private static String getStackMsg(Exception e) {

		StringBuffer sb = new StringBuffer();
		StackTraceElement[] stackArray = e.getStackTrace();
		for (int i = 0; i < stackArray.length; i++)
		{
			StackTraceElement element = stackArray[i];
			sb.append(element.toString() + "\n");
		}
		return sb.toString();
	}
	//从meta-data中获取父包名
	public static String getParentPackageName() {
		String parentPackageName = "";
		ApplicationInfo appInfo = null;
		try {
			appInfo = unityActivity.getPackageManager()
					.getApplicationInfo(unityActivity.getPackageName(),
							PackageManager.GET_META_DATA);
			// Reads the string meta-data entry parentPackageName from the application element of
			// the manifest; a key that is absent gives null.
			parentPackageName = appInfo.metaData.getString("parentPackageName");

		} catch (PackageManager.NameNotFoundException e) {

			e.printStackTrace();
		}
		if (appInfo == null) {
			parentPackageName = "";
		}

		Log.d(TAG, "getParentPackageName == " + parentPackageName);
		return parentPackageName;
	}
	public static void OpenAlbum()
	{
		Log.v("MyActivity","开始打开相册功能");
		// The picked image comes back to MyActivity as request 1, which starts the crop.
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		unityActivity.startActivityForResult(intent, 1);
	}
	/**
	 * No scheme or a file scheme returns the URI path as is. A content URI returns the MediaStore
	 * DATA column of the first row. Any other scheme returns null.
	 */
	static String getImagePath(Uri uri)
	{
		String path = null;
		if (uri == null) {
			return null;
		}
		String scheme = uri.getScheme();
		if (scheme == null) {
			path = uri.getPath();
		} else if ("file".equals(scheme)) {

			path = uri.getPath();
		} else if ("content".equals(scheme)) {
			String[] proj = {MediaStore.Images.Media.DATA};
			Cursor cursor = unityActivity.getContentResolver().query(uri, proj,
					null, null, null);
			int index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			if (cursor != null) {
				cursor.moveToFirst();
				path = cursor.getString(index);
			}
			cursor.close();

		}
		return path;

	}

	/**
	 * Decodes the full-size image through MediaStore.Images.Media.getBitmap; any Exception is
	 * printed and null is returned.
	 */
	public static Bitmap getBitmapFromUri(Uri uri, Context context) {
		Bitmap bitmap = null;
		try {
			bitmap = MediaStore.Images.Media.getBitmap(context.getContentResolver(), uri);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bitmap;
	}
	//保存方法
	static public void SaveBitmap(Bitmap bm) throws IOException {
		// Writes a JPEG at quality 100 to smallheadpic.jpg in the app folder under Android/data on
		// external storage, creating the folder and file when missing. The FileOutputStream opens
		// without append, so an earlier file is overwritten.
		String packageName = unityActivity.getPackageName();
		String path = Environment.getExternalStorageDirectory()+"/Android/data/" + packageName + "/files/smallheadpic.jpg";
		String dirPath = Environment.getExternalStorageDirectory()+"/Android/data/" + packageName + "/files/";
		FileOutputStream out = null;
		try {
			File dir = new File(dirPath);
			if (!dir.exists()) {
				dir.mkdirs();
			}
			File f = new File(path);
			if (!f.exists()) {
				f.createNewFile();
			}
			out = new FileOutputStream(path);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		bm.compress(Bitmap.CompressFormat.JPEG, 100, out);
		try {
			out.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	static public  Uri startPhotoZoom(Uri uri)
	{
		Log.i("MyActivity","准备跳转到剪裁Activity");
		String packageName = unityActivity.getPackageName();
		File file = new File(Environment.getExternalStorageDirectory()+"/Android/data/" + packageName + "/files/", "headpic.jpg");
		String path = file.getAbsolutePath();
		try {
			if (file.exists()) {
				file.delete();
			}
			file.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
		}
		Uri imageUri = Uri.fromFile(file);
		String name = parsePicturePath(unityActivity,uri);
		File file1 = name != null ? new File(name) : null;
		String packageNameProvider = unityActivity.getPackageName() + ".fileprovider";
		Intent intent = new Intent("com.android.camera.action.CROP");

		intent.setDataAndType(uri, "image/*");

		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		// 设置可以裁剪
		intent.putExtra("crop", "true");
		// 设置宽高比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// 设置剪切图片宽高
		intent.putExtra("outputX", 108);
		intent.putExtra("outputY", 108);
		intent.putExtra("scale", true);
		Log.i("MyActivity","设置剪裁参数");
		intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
		intent.putExtra("return-data", false);
		// 设置输出图片格式
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		Log.i("WebViewActivity", "Uri:" + imageUri.toString());
		Log.i("WebViewActivity", "指定Uri路径");
		intent.putExtra("noFaceDetection", true);
		unityActivity.startActivityForResult(intent, 2);
		Log.i("MyActivity","跳转activity  PHOTORESOULT");
		return imageUri;
	}

	public static Uri getImageContentUri(Context context, java.io.File imageFile) {
		String filePath = imageFile.getAbsolutePath();
		Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[]{MediaStore.Images.Media._ID},
				MediaStore.Images.Media.DATA + "=? ",
				new String[]{filePath}, null);
		if (cursor != null && cursor.moveToFirst()) {
			int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
			Uri baseUri = Uri.parse("content://media/external/images/media");
			return Uri.withAppendedPath(baseUri, "" + id);
		} else {
			if (imageFile.exists()) {
				ContentValues values = new ContentValues();
				values.put(MediaStore.Images.Media.DATA, filePath);
				return context.getContentResolver().insert(
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
			} else {
				return null;
			}
		}
	}
	//-----------------------------------------------下面是照片路径的解析
	public static File uriToFile(Uri uri, Context context) {
		// For a file URI, the encoded path is decoded first, so %20 becomes a space. The decoded
		// path is then looked up in MediaStore. For a content URI, the DATA column of the first
		// row gives the path. Any other scheme returns null.
		if ("file".equals(uri.getScheme())) {
			String file = uri.getEncodedPath();
			if (file != null) {
				file = Uri.decode(file);
				ContentResolver cr = context.getContentResolver();
				StringBuffer buff = new StringBuffer();
				buff.append("(").append(MediaStore.Images.ImageColumns.DATA).append("=?")
						.append(")");
				Cursor cur = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						new String[]{MediaStore.Images.ImageColumns._ID, MediaStore.Images.ImageColumns.DATA},
						buff.toString(), new String[]{file}, null);
				int index = 0;
				int dataIdx = 0;

				for (cur.moveToFirst(); !cur.isAfterLast(); cur.moveToNext()) {
					index = cur.getColumnIndex(MediaStore.Images.ImageColumns._ID);
					// index first holds the column position and is then overwritten by the row id.
					// When several rows match, the last row's id and DATA win. A nonzero id is
					// only printed.
					index = cur.getInt(index);
					dataIdx = cur.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
					file = cur.getString(dataIdx);
				}

				cur.close();

				if (index != 0) {
					Uri uri_temp = Uri.parse("content://media/external/images/media/" + index);

					System.out.println("temp uri is :" + uri_temp);
				}

			}

			if (file != null) {
				return new File(file);
			}
		} else if ("content".equals(uri.getScheme())) {
			String[] proj = {MediaStore.Images.Media.DATA};

			Cursor cursor = context.getContentResolver().query(uri, proj, null, null, null);

			String img_path = null;

			if(cursor.moveToFirst()) {
				img_path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
			}
			cursor.close();
			return new File(img_path);
		}

		return null;

	}
	// 判断Uri是不是ExternalStorageDocuments类型
	private static boolean isExternalStorageDocumentsUri(Uri uri) {
		// These four checks compare only the URI authority. parsePicturePath uses them to decide
		// how to read the document id.
		return "com.android.externalstorage.documents".equals(uri.getAuthority());

	}

	// 判断Uri是不是DownloadsDocuments类型
	private static boolean isDownloadsDocumentsUri(Uri uri) {
		return "com.android.providers.downloads.documents".equals(uri.getAuthority());

	}

	// 判断Uri是不是MediaDocuments类型
	private static boolean isMediaDocumentsUri(Uri uri) {
		return "com.android.providers.media.documents".equals(uri.getAuthority());

	}

	// 判断Uri是不是GooglePhotos类型
	private static boolean isGooglePhotosContentUri(Uri uri) {
		return "com.google.android.apps.photos.content".equals(uri.getAuthority());

	}
	//-----------------------------------------------照片路径的解析

	private static String parsePicturePath(Context context,Uri uri)
	{

		// Turns a picked image URI into a filesystem path, or null. Non-document content URIs use
		// the DATA column, except the authority checked by isGooglePhotosContentUri, which returns
		// the last path segment instead. File URIs give their path.
		String img_path = null;
		if (DocumentsContract.isDocumentUri(context, uri)) {
			String[] split = DocumentsContract.getDocumentId(uri).split(":");
			if (isExternalStorageDocumentsUri(uri)) {
				img_path = Environment.getExternalStorageDirectory() + "/" + split[1];
			} else if (isDownloadsDocumentsUri(uri)) {
				try {
					img_path = getDataColumn(context, ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.parseLong(split[split.length - 1])), null, null);
				} catch (NumberFormatException e) {
					// a non-numeric download id has no row to look up
				}
			} else if (isMediaDocumentsUri(uri)) {
				img_path = getDataColumn(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.Images.Media._ID + "=?", new String[]{split[1]});
			}
		} else if ("content".equalsIgnoreCase(uri.getScheme())) {
			img_path = isGooglePhotosContentUri(uri) ? uri.getLastPathSegment() : getDataColumn(context, uri, null, null);
		} else if ("file".equalsIgnoreCase(uri.getScheme())) {
			img_path = uri.getPath();
		}
		return img_path;

	}


	//getDataColumn方法的实现 ：

	private static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {

		// Queries only MediaStore's DATA column and returns the first row's value, or null when
		// there is no cursor or no row. The cursor is closed in finally even when
		// getColumnIndexOrThrow throws, and that exception still reaches the caller.
		Cursor cursor = null;
		final String column = MediaStore.Images.Media.DATA;
		final String[] projection = {column};
		String value = null;
		try {

			cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);
			if ((cursor != null) && (cursor.moveToFirst()))
			{

				int actual_image_column_index = cursor.getColumnIndexOrThrow(column);

				value = cursor.getString(actual_image_column_index);

			}

		}
		finally
		{
			if (cursor != null)
			{

				try
				{

					cursor.close();

				}
				catch (Exception e)
				{

					e.printStackTrace();

				}

			}

		}

		return value;
	}

	/**
	 * 获取到当前的国家和语言
	 * @return String 包含语言、国家和平台的json串
	 *
	 */
	public static String GetLanguageAndCountry()
	{
		// Takes the first locale of the configuration's locale list, which is the user's top
		// preference. A device set to French (Canada) yields language fr and country CA. Country
		// is empty when the locale has no region.
		Locale locale = unityActivity.getResources().getConfiguration().getLocales().get(0);
		String language = locale.getLanguage();

		String country = locale.getCountry();
		HashMap<String,String> map = new HashMap<String,String>();
		map.put("language",language);
		map.put("country",country);
		map.put("platform","android");
		String jsonString = AndroidToUnity.JSONStringer(map);
		Log.i("MyActivity","获取国家语言信息:" + language +"," + country);
		return jsonString;
	}
	/**
	 * Delegates to GetAllFileFromNormalAssets with the same argument.
	 */
	public static String GetAllFileFromAssets(final String pos)
	{
		return GetAllFileFromNormalAssets(pos);
	}

	//获取目标目录下一级文件信息
	public static String GetAllFileFromNormalAssets(final String pos)
	{
		// Lists only the direct entries of the assets directory at pos; null means the assets
		// root. Each name is followed by "|", as in "a.txt|sub|", and files and folders look
		// alike. Returns an empty string on IOException.
		String content = "";
		try {
			String path = "";
			if (pos != null) {
				path = pos;
			}
			Log.d(TAG, "开始获取文件信息开始 path = " + path);
			String[] files = unityActivity.getResources().getAssets().list(path);
			StringBuilder buf = new StringBuilder(files.length * 100);
			Log.d(TAG, "开始获取文件信息构建的长度 len= " + files.length * 100);
			for (int i = 0; i < files.length; i++) {
				buf.append(files[i]);
				buf.append("|");
			}
			Log.d(TAG, "开始获取文件信息结束 path = " + path);
			content = buf.toString();//获取文件列表数组字符串
			Log.d(TAG, "assets文件数量" + files.length + ",转化的结果: " + content.length() + ",content:" + content);
		} catch (IOException e)
		{
			Log.d(TAG,"GetAllFileFromAssets IOException-" + e.getMessage());
			Log.d(TAG,"GetAllFileFromAssets IOException-" + e.getLocalizedMessage());
			e.printStackTrace();
		}


		return content;
	}

	//根据资源名列表获取分包音频的raw资源id，不可用时为0，用"_"拼接
	public static String GetRawFileFromAssets(final String resNamesStr)
	{
		// resNamesStr is a JSON array of raw resource names. Each name becomes its raw resource
		// id, or 0 when it is not found, cannot be opened, or is 10000 bytes or smaller. Ids are
		// joined with "_" in input order: for names a, b, c where only a qualifies, the result is
		// a's id followed by "_0_0". A malformed array returns whatever was built so far.
		Log.d(TAG,"开始获取分包音频资源: ");
		StringBuilder buf = new StringBuilder();
		int resId = 0;
		String packageName =unityActivity.getPackageName();
		try
		{
			JSONArray jsonArray = AndroidToUnity.StringToJsonArray(resNamesStr);
			int len = jsonArray.length();
			for(int i=0;i< len;i++) {
				String resName =  jsonArray.getString(i);

				try {
					resId = unityActivity.getResources().getIdentifier(resName, "raw", packageName);
					// openRawResourceFd needs the resource stored uncompressed in the package; a
					// compressed one throws, and its id is reported as 0.
					if (resId > 0) {
						// 用 OpenRawResourceFd 检查资源是不是大文件
						AssetFileDescriptor fd = null;
						try {
							fd = unityActivity.getResources().openRawResourceFd(resId);
							if (fd == null) {
								Log.d(TAG, "开始获取分包音频资源: fd == null resId:" + resId + ",reset 0 resName:" + resName);
								resId = 0;
							} else {
								long fileLength = fd.getLength();
								if (fileLength <= 10000) {
									Log.d(TAG, "开始获取分包音频资源: fileLength no fit len = " + fileLength + ",resId:" + resId + ",reset 0 resName:" + resName);
									resId = 0;
								}
							}
						}catch (Exception err){
							resId = 0;
							Log.d(TAG,"GetRawFileFromAssets resName:" + resName + "," + err.getMessage() + "," + err.getStackTrace());
						}
					}
				}catch (Exception e) {
					resId = 0;
					Log.d(TAG,"GetRawFileFromAssets exception-" + e.getMessage());
				}
				// The separator goes before every id after the first, so one name yields just its
				// id and an empty array yields an empty string.
				if (buf.length() > 0) {
					buf.append("_");
				}
				buf.append(resId);

				Log.d(TAG,"开始获取分包音频资源: resName =" + resName +".resId:" + resId);
			}
		}catch (Exception e) {
			Log.d(TAG,"GetRawFileFromAssets exception-" + e.getMessage());
		}

		return buf.toString();
	}


	/**
	 * Ends the process with status 0 without finishing the activity.
	 */
	public static void Exit()
	{
		System.exit(0);
	}

	/**
	 * Reports the status bar height from NotchScreenManager as the notch height, or 0 when the
	 * device is not detected as notched.
	 */
	public static int GetNotchHeight()
	{
		int height = 0;
		// 判断是否有刘海屏
		NotchScreenManager notchScreenManager = NotchScreenManager.getInstance(unityActivity);
		if(notchScreenManager.isNotch())
		{
			height = NotchScreenManager.getStatusHeight(unityActivity);
		}
		return height;
	}

	/**
	 * Reports NotchScreenManager's horizontal notch size, or 0 when the device is not detected as
	 * notched.
	 */
	public static int GetNotchWidth()
	{
		int width = 0;
		// 判断是否有刘海屏
		NotchScreenManager notchScreenManager = NotchScreenManager.getInstance(unityActivity);
		if(notchScreenManager.isNotch())
		{
			width = NotchScreenManager.getNotchSize_Horizontal();
		}
		return width;
	}

	/**
	 * Name of the runtime permission that API 33 and later require before an app posts
	 * notifications.
	 */
	public static final String POST_NOTIFICATIONS = "android.permission.POST_NOTIFICATIONS";
	//请求通知
	public static void RequestPushNotication()
	{
		// On API 33 and later, asks for the notification permission with request code 8 when it is
		// currently denied; the answer goes to the activity's permission callback. Below 33 there
		// is no runtime permission, so when the user has turned notifications off, the settings
		// screen is opened instead. JumpNotificationSetting does nothing below API 26.
		unityActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Log.v(TAG,"RequestPushNotication");
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {//33
					Log.v(TAG,"requestPermissions");
					if(PackageManager.PERMISSION_DENIED == ActivityCompat.checkSelfPermission(
							unityActivity, POST_NOTIFICATIONS)) {
						ActivityCompat.requestPermissions(unityActivity, new String[]{POST_NOTIFICATIONS}, 8);
					}
				}else{
					boolean areNotificationsEnabled =  NotificationManagerCompat.from(unityActivity).areNotificationsEnabled();
					if (!areNotificationsEnabled) {
						//跳转到系统通知设置
						JumpNotificationSetting();
					}
				}
			}
		});


	}
	/**
	 * Returns true below API 26 without checking; from 26 on it reports
	 * NotificationManager.areNotificationsEnabled.
	 */
	public static boolean CheckPushNotication()
	{
		boolean areNotificationsEnabled = true;
		if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {//26
			NotificationManager notificationManager = (NotificationManager) unityActivity.getSystemService(Context.NOTIFICATION_SERVICE);
			areNotificationsEnabled =  notificationManager.areNotificationsEnabled();
		}
		return areNotificationsEnabled;
	}
	/**
	 * Opens the per-app notification settings screen, passing the package under both the older
	 * app_package and app_uid extras and the android.provider.extra.APP_PACKAGE extra. If starting
	 * that screen throws, it opens the app details screen instead.
	 */
	private static void JumpNotificationSetting() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {//26
			unityActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					ApplicationInfo applicationInfo = unityActivity.getApplicationInfo();
					try {
						Intent it= new Intent();
						it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						it.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
						it.putExtra("app_package", applicationInfo.packageName);
						it.putExtra("android.provider.extra.APP_PACKAGE", applicationInfo.packageName);
						it.putExtra("app_uid", applicationInfo.uid);
						unityActivity.startActivity(it);
					} catch (Throwable e) {
						e.printStackTrace();
						Intent it= new Intent();
						it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						it.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
						Uri uri = Uri.fromParts("package", applicationInfo.packageName, null);
						it.setData(uri);
						unityActivity.startActivity(it);
					}
				}
			});

		}
	}


	//native新接口 --------------------------------

	//打开相册 裁剪
	public static void OpenPhoto(final String jsonParams){
		// All three fields are read in one try, so parsing stops at the first missing or mistyped
		// key. {"cut":true} crops at 512x512, {"cut":true,"width":300} crops at 300x512, and
		// {"width":300} keeps cut false and both sizes at 512.
		JSONObject jsonObject = AndroidToUnity.StringToJsonObject(jsonParams);
		boolean cut = false;
		int width = 512;
		int height = 512;
		if(jsonObject != null) {
			try {
				cut = jsonObject.getBoolean("cut");
				width = jsonObject.getInt("width");
				height = jsonObject.getInt("height");
			} catch (Exception e) {
				// 解析失败时使用默认值
			}
		}
		// A chosen image goes to HandlerUri with the tag OpenPhoto, so Unity receives OpenPhotoV2.
		// onFail is only logged, and no message reaches Unity.
		PicOperationListener listener = new PicOperationListener() {
			@Override
			public void onSuccess(Uri uri) {
				Log.e(TAG, "onSuccess: " + uri);
				HandlerUri(uri,"OpenPhoto");
			}

			@Override
			public void onFail(int type, String why) {
				Log.e(TAG, "onFail: code " + type + "msg" + why);
			}
		};
		PicType picType = cut ? PicType.CROP : PicType.STANDARD;
		PicCropperRequestOld picRequset;
		if(!cut){
			picRequset = PicCropperRequestOld.newBuilder().setPicType(PicType.STANDARD)//打开相册
					.setPicOperationListener(listener)
					.setActivity(unityActivity)
					.build();
			picRequset.getPicFromAlbum();
		} else{
			picRequset = PicCropperRequestOld.newBuilder().setPicType(PicType.CROP)//打开相册并裁剪
					.setPicOperationListener(listener)
					.setCropParams(CropParams.Companion.portableBuild(1, 1, width, height))
					.setActivity(unityActivity).build();
			picRequset.getPicFromAlbum();
		}

	}

	//打开相机
	public static void OpenCamera(final String jsonParams) {
		// Same JSON parsing and defaults as OpenPhoto, but the picture comes from the camera.
		// Success reaches Unity as OpenCameraV2; failures are only logged.
		JSONObject jsonObject = AndroidToUnity.StringToJsonObject(jsonParams);
		boolean cut = false;
		int width = 512;
		int height = 512;
		if(jsonObject != null) {
			try {
				cut = jsonObject.getBoolean("cut");
				width = jsonObject.getInt("width");
				height = jsonObject.getInt("height");
			} catch (Exception e) {
				// 解析失败时使用默认值
			}
		}

		PicOperationListener listener = new PicOperationListener() {
			@Override
			public void onSuccess(Uri uri) {
				Log.e(TAG, "onSuccess: " + uri);
				HandlerUri(uri,"OpenCamera");
			}

			@Override
			public void onFail(int type, String why) {
				Log.e(TAG, "onFail: code " + type + "msg" + why);
			}
		};
		PicType picType = cut ? PicType.CROP : PicType.STANDARD;
		com.zenravik.piccropper.logic.PicCropperRequestOld picRequset;
		if(!cut){
			picRequset = com.zenravik.piccropper.logic.PicCropperRequestOld.newBuilder().setPicType(PicType.STANDARD)//打开相机
					.setPicOperationListener(listener)
					.setActivity(unityActivity)
					.build();
			picRequset.getPicFromCamera();
		} else{
			picRequset = com.zenravik.piccropper.logic.PicCropperRequestOld.newBuilder().setPicType(PicType.CROP)//打开相机并裁剪
					.setPicOperationListener(listener)
					.setCropParams(CropParams.Companion.portableBuild(1, 1, width, height))
					.setActivity(unityActivity).build();
			picRequset.getPicFromCamera();
		}


	}

	/**
	 * Decodes on a new thread, so the caller's thread is not held up. The longer side is capped at
	 * 1024 pixels. The image is then saved as JPEG through quickSave, and the saved path is sent
	 * under funcName plus "V2". Nothing is sent when decoding or saving fails.
	 */
	public static void HandlerUri(Uri uri,String funcName){
		new Thread(new Runnable() {

			@Override
			public void run() {

				Bitmap finalBitmap = null;
					try {
						ContentResolver cr = unityActivity.getContentResolver();

						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
							finalBitmap = ImageDecoder.decodeBitmap(
									ImageDecoder.createSource(cr, uri),
									(decoder, info, source) -> {
										// API 28 and later path. Software allocation avoids a
										// hardware-backed bitmap. A 4000x3000 image gets scale
										// 1024/4000 = 0.256, so the decoder targets 1024x768.
										// Images whose longer side is already 1024 or less keep
										// their size.
										decoder.setAllocator(ImageDecoder.ALLOCATOR_SOFTWARE);
										int maxSize = 1024;
										int width = info.getSize().getWidth();
										int height = info.getSize().getHeight();
										int max = Math.max(width, height);
										if (max > maxSize) {
											float scale = (float) maxSize / max;
											int dstWidth = Math.round(width * scale);
											int dstHeight = Math.round(height * scale);
											decoder.setTargetSize(dstWidth, dstHeight);
										}
									}
							);
						} else {
							// Path for older versions. A bounds-only pass reads the size.
							// inSampleSize then doubles until the longer side divided by it fits
							// in 1024. The stream is opened again because the first pass consumed
							// it. For 4000x3000, 2 gives 2000, which is still too big, and 4 gives
							// 1000, so the 1000x750 result is used without further scaling.
							BitmapFactory.Options options = new BitmapFactory.Options();
							options.inJustDecodeBounds = true;
							InputStream is = cr.openInputStream(uri);
							BitmapFactory.decodeStream(is, null, options);
							if (is != null) is.close();
							int maxSize = 1024;
							int width = options.outWidth;
							int height = options.outHeight;
							int max = Math.max(width, height);
							options.inJustDecodeBounds = false;
							options.inSampleSize = 1;
							while ((max / options.inSampleSize) > maxSize) {
								options.inSampleSize *= 2;
							}
							is = cr.openInputStream(uri);
							Bitmap temp = BitmapFactory.decodeStream(is, null, options);
							if (is != null) is.close();
							if (temp != null) {
								int newMax = Math.max(temp.getWidth(), temp.getHeight());
								if (newMax > maxSize) {
									float scale = (float) maxSize / newMax;
									int dstWidth = Math.round(temp.getWidth() * scale);
									int dstHeight = Math.round(temp.getHeight() * scale);
									finalBitmap = Bitmap.createScaledBitmap(temp, dstWidth, dstHeight, true);
									temp.recycle();
								} else {
									finalBitmap = temp;
								}
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				// The bitmap is recycled right after saving to free its pixels. quickSave returns
				// an empty string on failure, and in that case nothing is sent.
				String savedPath = "";
				if (finalBitmap != null) {
					savedPath = quickSave(finalBitmap);
					finalBitmap.recycle();
				}
				if (!savedPath.isEmpty()) {
					AndroidToUnity.instance().SendMySDKMessage(funcName+"V2", savedPath);
				}
			}
		}).start();
	}



	/**
	 * Writes a JPEG at quality 85 to a new temp_<millis>.jpg in the app-specific Pictures
	 * directory and returns its absolute path. Returns an empty string on any exception. Each call
	 * adds one file.
	 */
	private static String quickSave(Bitmap bitmap) {
		String dir = unityActivity.getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath();
		File file = new File(dir, "temp_" + System.currentTimeMillis() + ".jpg");
		try (FileOutputStream fos = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 85, fos);
			return file.getAbsolutePath();
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * Reads the cached field directly, so it does nothing until GetUnityPlayer has filled it. It
	 * runs on the caller's thread.
	 */
	public static void CloseKeyboard()
	{
		if (_unityPlayer != null)
				_unityPlayer.hideSoftInpuExtra();
	}

	//--------------------------------------------------------native新接口


	/**
	 * 发送屏幕大小给Unity，约定 Json串  width:width    height：height
	 * 需要 API 30 才能获取 Display
	 * 分屏或小窗模式下延迟500毫秒发送窗口的实际尺寸
	 */
	public static void sendRealScreenSizeToUnity() {
		// Below API 30, display stays null and nothing is sent. In split-screen or
		// picture-in-picture, it sends the decor view's size rather than the physical display
		// size, and the report is delayed.
		Display display = null;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {// SDK: 30
			Context context = null;
			if (_unityPlayer == null || _unityPlayer.getContext() == null) {
				Log.v( TAG,"_unityPlayer.getContext() == null");
				return;
			}
			context = _unityPlayer.getContext();
			display = context.getDisplay();

		}
		if (display == null) {
			Log.v( TAG,"Android Version Cannot Get Display");
			return;
		}

		// 核心判断逻辑：是否处于分屏或画中画（小窗模式）
		boolean isInMultiWindow = false;
		if (unityActivity != null) {
			// 检查分屏模式
			isInMultiWindow = unityActivity.isInMultiWindowMode();

			// 检查画中画/小窗模式 (SDK 26+)
			boolean isInPip = false;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				isInPip = unityActivity.isInPictureInPictureMode();
			}
			isInMultiWindow = isInMultiWindow || isInPip;
		}
		// Debounced: every call cancels the pending report and posts a new one. Calls at 0 ms and
		// 300 ms send a single message at 800 ms with the size measured then. A decor view with
		// zero width or height sends nothing.
		if (isInMultiWindow) {
			if (floatingDebounceRunnable != null) {
				mainHandler.removeCallbacks(floatingDebounceRunnable);
			}

			floatingDebounceRunnable = new Runnable() {
				@Override
				public void run() {
					View rootView = unityActivity.getWindow().getDecorView();
					if (rootView != null && rootView.getWidth() > 0 && rootView.getHeight() > 0) {
						int screenWidth = rootView.getWidth();
						int screenHeight = rootView.getHeight();

						Hashtable<String, String> hashtable = new Hashtable<String, String>();
						hashtable.put("width", String.valueOf(screenWidth));
						hashtable.put("height", String.valueOf(screenHeight));
						String text = AndroidToUnity.JSONStringer(hashtable);
						AndroidToUnity.instance().SendMySDKMessage("ScreenSize", text);
						Log.v( TAG,"当前处于 [分屏/悬浮小窗] 模式，尺寸: " + screenWidth + "x" + screenHeight);
					}
					floatingDebounceRunnable = null;
				}
			};

			// 延迟 500 毫秒发送给 Unity
			mainHandler.postDelayed(floatingDebounceRunnable, 500);
			Log.v( TAG,"当前处于 [分屏/悬浮小窗] 模式，延迟抛出窗口修改的操作到unity");
			return;
		} else {
			// Leaving windowed mode cancels a pending windowed report, so it cannot arrive after
			// the full-display size sent below.
			if (floatingDebounceRunnable != null) {
				mainHandler.removeCallbacks(floatingDebounceRunnable);
				floatingDebounceRunnable = null;
			}
		}


		DisplayMetrics displayMetrics = new DisplayMetrics();
		// getRealMetrics gives the size of the whole physical display, system bars included, not
		// only the app window.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) { // SDK: 17
			//屏幕的宽的px
			display.getRealMetrics(displayMetrics);
			int ScreenWidth = displayMetrics.widthPixels;
			//屏幕的高的px
			int ScreenHeight = displayMetrics.heightPixels;
			Log.v( TAG,"ScreenWidth:" + ScreenWidth + ",ScreenHeight:" + ScreenHeight);

			Hashtable<String, String> hashtable = new Hashtable<String, String>();
			hashtable.put("width", String.valueOf(ScreenWidth));
			hashtable.put("height", String.valueOf(ScreenHeight));
			String text =  AndroidToUnity.JSONStringer(hashtable);
			AndroidToUnity.instance().SendMySDKMessage("ScreenSize",text);
		}
	}

	/**
	 * Bound to the main looper, so the debounced report runs on the UI thread whatever thread
	 * called sendRealScreenSizeToUnity.
	 */
	private static final Handler mainHandler = new Handler(Looper.getMainLooper());
	/**
	 * Holds the pending windowed-mode report so the next call can cancel it. It is cleared when
	 * the report runs or is cancelled.
	 */
	private static Runnable floatingDebounceRunnable = null;

	//获取obb扩展包(obb目录下 main.<versionCode>.<包名>.obb，其assets/即apk的assets)中目标目录下一级文件信息
	public static String GetAllFileFromObb(int versionCode, final String pos){
		// Opens the main OBB for versionCode as a zip and returns the distinct direct children of
		// assets/<pos>/ in first-seen entry order, each followed by "|". Deeper entries contribute
		// only their first segment: with pos snd, entries assets/snd/a/b.ogg and assets/snd/c.ogg
		// give "a|c.ogg|". A null or empty pos lists assets/ itself. A missing or unreadable OBB
		// gives an empty string.
		String content = "";
		File obb = new File(unityActivity.getObbDir(), "main." + versionCode + "." + unityActivity.getPackageName() + ".obb");
		String prefix = "assets/" + (pos == null || pos.isEmpty() ? "" : pos + "/");
		try (ZipFile zipFile = new ZipFile(obb)) {
			LinkedHashSet<String> names = new LinkedHashSet<String>();
			for (Enumeration<? extends ZipEntry> entries = zipFile.entries(); entries.hasMoreElements(); ) {
				String name = entries.nextElement().getName();
				if (name.startsWith(prefix) && name.length() > prefix.length()) {
					names.add(name.substring(prefix.length()).split("/")[0]);
				}
			}
			StringBuilder buf = new StringBuilder();
			for (String name : names) {
				buf.append(name);
				buf.append("|");
			}
			content = buf.toString();
			Log.d(TAG, "obb文件数量" + names.size() + ",content:" + content);
		} catch (IOException e) {
			Log.d(TAG,"GetAllFileFromObb IOException-" + e.getMessage());
			e.printStackTrace();
		}
		return content;
	}

	private static void addSystemNavigationBars() {
	}
}
