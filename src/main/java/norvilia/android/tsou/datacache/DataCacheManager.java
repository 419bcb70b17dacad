/*
 * Keeps bitmaps in two memory levels, an access-ordered map of up to 100 entries whose overflow is
 * moved into a static map of soft references, in front of SD-card files whose paths the database
 * records. getBitmap answers a memory hit at once, otherwise submits a BitmapGetTask that later
 * calls saveBitmap and then the listener. init must be called before getInstance returns anything
 * but null. isNeedCleanCache decides when a cache cleanup task is queued, and string content is
 * cached as files and read back through a task.
 */
package norvilia.android.tsou.datacache;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import norvilia.android.tsou.database.DatabaseManager;
import norvilia.android.tsou.task.Task;
import norvilia.android.tsou.task.TaskManager;

public class DataCacheManager {
	
	private final static String TAG = "package welralio.android.tsou.activity";
	/**
	 * Also sets the starting size of both maps, 100 / 2 = 50 entries.
	 */
	private static final int HARD_CACHE_CAPACITY = 100;
	// sdcard剩余空间低于此值时，认定不能再缓存为好
	private static final int FREE_SD_SPACE_NEEDED_TO_CACHE = 100; 
	// 应该保持的最小剩余空间
	public static int MIN_SDCARD_CACHE_SPACE = FREE_SD_SPACE_NEEDED_TO_CACHE; 
	// 最大缓存图片数目
	public static int MAX_BITMAP_CACHE_COUNT = 200; 
	
	//软引用缓存区
	private static final ConcurrentHashMap<String, SoftReference<Bitmap>> mSoftBitmapCache = new ConcurrentHashMap<String, SoftReference<Bitmap>>(HARD_CACHE_CAPACITY / 2);
	/** 
     * 硬引用缓存区
     */
    private final HashMap<String, Bitmap> mHardBitmapCache = new LinkedHashMap<String, Bitmap>(HARD_CACHE_CAPACITY / 2, 0.75f, true) {  
    	
		// The true flag orders entries by access, so the eldest is the least recently used; when a
		// put makes the size 101, that entry moves into the soft map and is dropped from this one.
		@Override  
        protected boolean removeEldestEntry(Map.Entry<String, Bitmap> eldest) {  
            if (size() > HARD_CACHE_CAPACITY) { 
            	// The soft map is static, so it is shared by every instance and survives a repeat
            	// init, while this hard map belongs to one instance.
            	mSoftBitmapCache.put(eldest.getKey(), new SoftReference<Bitmap>(eldest.getValue()));
            	return true;  
            }  
            return false;  
        }  
        
    };
	private Context context;
	public TaskManager taskManager;
	private DatabaseManager databaseManager;
	/**
	 * Stays null until init; calling init again replaces the instance and starts with an empty
	 * hard map.
	 */
	public static DataCacheManager INSTANCE;

	private DataCacheManager(Context context) {
		this.context = context;
		taskManager = TaskManager.getInstance();
		databaseManager = DatabaseManager.getInstance(context);
	}
	
	public static void init(Context context)
	{
		INSTANCE = new DataCacheManager(context);
	}
	
	public static DataCacheManager getInstance()
	{
		return INSTANCE;
	}
	
	public void getBitmap(String md5, BitmapCacheListener listener)
	{
		Log.e(TAG, "getBitmap md5 = "+md5);
		// A null key calls the listener with null at once on the caller's thread.
		if(md5 != null)
		{
			// On a hit the listener runs on the caller's thread; on a miss it runs later from the
			// task, or not at all if nothing is found.
			Bitmap bitmap =  getBitmapFromCache(md5) ;
			if(bitmap == null)
			{
				Log.e(TAG, "getBitmap md5 = "+md5 + " get from local or server");
				BitmapGetTask bitmapGetTask = new BitmapGetTask(context, Task.TASK_PRIORITY_NORMAL, md5 , listener);
				taskManager.submit(bitmapGetTask);
			}else
			{
				Log.e(TAG, "getBitmap md5 = "+md5 + " get from cache  RowBytes = "+bitmap.getRowBytes());
				listener.onFinish(md5, bitmap);
			}
		}else
		{
			listener.onFinish(md5, null);
		}
	}

	//从缓存中拿图片
    private Bitmap getBitmapFromCache(String md5) {          
        // 先从硬引用缓存中获取  
        synchronized (mHardBitmapCache) {  
            // get on an access-ordered map reorders entries, so even this read needs the lock.
            final Bitmap bitmap = mHardBitmapCache.get(md5);  
            if (bitmap != null) {  
                // 如果找到的话，把元素移到LinkedHashMap的最前面，从而保证在LRU算法中是最后被删除  
                return bitmap;  
            }  
        }  
          
        // 如果硬引用缓存中找不到，到软引用缓存中找  
        synchronized (mSoftBitmapCache) {  
            // A cleared reference is removed so the entry does not linger in the soft map.
            SoftReference<Bitmap> bitmapReference = mSoftBitmapCache.get(md5);  
            if (bitmapReference != null) {  
                final Bitmap bitmap = bitmapReference.get();  
                if (bitmap != null) {  
                    return bitmap;  
                } else {  
                    // 软引用已经被回收，从缓存中移除  
                    mSoftBitmapCache.remove(md5);  
                }  
            }  
        }  
          
        return null;  
    }
    
    public void saveBitmap(String md5,Bitmap bitmap,boolean isNewFile)
    {
    	// Every delivered bitmap goes into the hard map, whether it came from disk or download.
    	saveBitmapToCache(md5, bitmap);
    	if (isNewFile) {
			String filePath = saveBitmapToSdcard(md5, bitmap);
			// A null path means the write failed or the card was missing, so no row is saved and
			// the next miss downloads again.
			if (filePath != null) {
				databaseManager.saveCacheBitmap(md5, filePath);
			}
		}
		else
		{
			databaseManager.updateCacheBitmapUseTime(md5);
		}
    }
    
    //保存图片到内存中
    private void saveBitmapToCache(String md5,Bitmap bitmap)
    {
    	synchronized (mHardBitmapCache) {
    		mHardBitmapCache.put(md5, bitmap);
    	}
    }
    
	//存储图片到本地文件
	public String saveBitmapToSdcard(String md5, Bitmap bitmap) {
		// 判断sdcard上的空间
		boolean error = true;
		// error starts true, so when the card is unavailable the method returns null.
		String filePath = null;
		// Here low space only logs a warning; the write below still runs.
		if (FREE_SD_SPACE_NEEDED_TO_CACHE > CacheFileUtils.freeSpaceOnSd()) {
			Log.w(TAG, "Low free space onsd, do not cache");
		}
		
		if (CacheFileUtils.isSDCardAvailable()) {
			filePath = CacheFileUtils.getCacheImagePath(md5);
			File file = new File(filePath);
			try {
				if (file.exists() == false) {
					file.createNewFile();
				}
				OutputStream outStream = new FileOutputStream(file);
				// PNG is lossless, so the quality value 100 is ignored by the compressor.
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, outStream);
				outStream.flush();
				outStream.close();
				error = false;
				Log.i(TAG, "Image saved to sd");
			} catch (FileNotFoundException e) {
				Log.w(TAG, "FileNotFoundException");
				error = true;
			} catch (IOException e) {
				Log.w(TAG, "IOException");
				error = true;
			}
		}
		if (error)
			filePath = null;
		return filePath;
	}
    
	//判断是否需要清空缓存
	public static boolean isNeedCleanCache()
	{
		boolean isNeedCleanCache = false;
		String cacheRootPath = CacheFileUtils.getCacheImageRootPath();
		File cacheFolder = new File(cacheRootPath);
		// list returns null when the folder is missing or unreadable, which counts as zero files.
		String[] files = cacheFolder.list();
		int fileCount = 0;
		if(files != null)
		{
			fileCount = files.length;
		}
		// Either limit triggers cleanup; for example 201 files triggers it even with plenty of
		// free space, and free space at exactly 100 also triggers it.
		if(CacheFileUtils.freeSpaceOnSd() <= MIN_SDCARD_CACHE_SPACE || fileCount > MAX_BITMAP_CACHE_COUNT)
		{
			isNeedCleanCache = true;
		}
		return isNeedCleanCache;
	}
	
	public void saveCacheStr(String cacheName,String content)
	{
		Log.e(TAG, "saveCacheStr cacheName =  content = "+content);
		// Unlike saveBitmapToSdcard, low space skips the write entirely; content is encoded with
		// the platform default charset.
		if (FREE_SD_SPACE_NEEDED_TO_CACHE > CacheFileUtils.freeSpaceOnSd()) {
			Log.w(TAG, "Low free space onsd, do not cache");
		}
		else if (CacheFileUtils.isSDCardAvailable()) {
			File file = new File(CacheFileUtils.getCacheStrPath(cacheName));
			try {
				if (file.exists() == false) {
					file.createNewFile();
				}
				FileOutputStream outStream = new FileOutputStream(file);
				outStream.write(content.getBytes());
				outStream.close();
				Log.i(TAG, "Image saved to sd");
			} catch (FileNotFoundException e) {
				Log.w(TAG, "FileNotFoundException");
			} catch (IOException e) {
				Log.w(TAG, "IOException");
			}
		}
	}
	
	public void getCacheString(String name,StringCacheListener listener)
	{
		// The read runs on a task, so the listener is called from there, not from this thread.
		CacheStringGetTask cacheStringGetTask = new CacheStringGetTask(context, Task.TASK_PRIORITY_NORMAL, name , listener);
		taskManager.submit(cacheStringGetTask);
	}
}
