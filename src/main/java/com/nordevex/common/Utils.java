/*
 * Static Android helpers cover screen size and density, bitmap decoding, cropping and saving,
 * image download, external-storage folders, date strings, query strings and manifest meta-data.
 * The only fields are constants, so calls don't depend on each other's order. A few calls chain:
 * getRatio calls getDevice, which compares getDisplayWidth and getDisplayHeight against fixed
 * sizes. getRemoteImage and decodeBitmapWithPath/decodeBitmapWithFile all reach
 * decodeBitmapWithStream, so they share its heap-based downsampling. downloadStarImage builds its
 * target from getSaveDirPath, then uses existFilePath to create folders and skip files already on
 * disk.
 */
package com.nordevex.common;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.nordevex.init.R;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Every member is static; nothing here is instantiated or holds per-call state.
 */
public class Utils 
{
		//********************************
		// Push
		//********************************
		public static final String TAG = "PushDemoActivity";
		
		public static final String EXTRA_ACCESS_TOKEN = "access_token";
		public static final String EXTRA_MESSAGE = "message";
		
		public static final String RESPONSE_METHOD = "method";
		public static final String RESPONSE_CONTENT = "content";
		public static final String RESPONSE_ERRCODE = "errcode";
		
		public static final String ACTION_LOGIN = "com.baidu.pushdemo.action.LOGIN";
		public static final String ACTION_MESSAGE = "com.baiud.pushdemo.action.MESSAGE";
		public static final String ACTION_RESPONSE = "bccsclient.action.RESPONSE";
		public static final String ACTION_SHOW_MESSAGE = "bccsclient.action.SHOW_MESSAGE";
		 
		
		//********************************
		// Density
		//********************************
		public static final float DEFAULT_HDIP_DENSITY_SCALE = 1.5f;
	    
	    public static Camera getCameraInstance()
	    {
	    	// Camera.open() hands back a camera the caller now owns; it must be released before
	    	// any other open of that camera can succeed.
	    	Camera c = null;
	    	
			try 
			{
				c = Camera.open(); // attempt to get a Camera instance
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			
			return c; // returns null if camera is unavailable
	    }
	    
	    public static void CheckDensity(Activity act) {
			
	        DisplayMetrics matrix = new DisplayMetrics();
	        act.getWindowManager().getDefaultDisplay().getMetrics(matrix);
	    }

		/**
		 *  현재 density 를 가져온다.
		 * @param act
		 * @return
		 */
		public static int getDensity(Activity act) 
		{
	        // densityDpi is the bucketed dots-per-inch value of the default display, not the float
	        // scale factor used by DPFromPixel.
	        DisplayMetrics matrix = new DisplayMetrics();
	        act.getWindowManager().getDefaultDisplay().getMetrics(matrix);
	        
	        return matrix.densityDpi;
	
	    }
		
		/**
		 * 비트맵 크롭 
		 * @param src
		 * @param w
		 * @param h
		 * @return
		 */
		public static Bitmap cropBitmap(Bitmap src, int w, int h)
		{
			// A null source is passed straight back as null, with no exception.
			if(src == null) {
				src = null;
			}
			else {
				
				int width = src.getWidth();
			    int height = src.getHeight();
			    
			    // The crop always starts at the top-left corner. It runs when either side is at
			    // least the requested size, and each side is clamped to the source. For example,
			    // an 800x600 source with w=640, h=720 gives a 640x600 crop. A source smaller than
			    // both requested sides is returned unchanged.
			    if(width >= w || height >= h) {
			    	
			    	int x = 0;
					int y = 0;
					int cw = w;
					int ch = h;
					
					if(w > width) cw = width;
					if(h > height) ch = height;
					
				    src = Bitmap.createBitmap(src, x, y, cw, ch);
			    }
			}
			return src; 
			
		}
		
	    public static int getDisplayWidth(Context context) {
	    	
	    	// Stays 0 when the window service lookup throws, so callers such as getDevice fall
	    	// through to their default case.
	    	int width = 0;
	    	
	    	try
	    	{
	    		Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
	        
	    		// The value follows the current orientation, so width and height swap when the
	    		// device rotates.
	    		width = display.getWidth();  // deprecated
	    	
	    	}
	    	catch(Exception e)
	    	{
	    		e.printStackTrace();
	    	}
			
	        return width;
	    }

	    public static int getDisplayHeight(Context context) {
	    	
	    	// Stays 0 when the window service lookup throws.
	    	int height = 0;
	    	
	    	try
	    	{
		        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		        
		        height = display.getHeight();  // deprecated
	    	}
	    	catch(Exception e)
	    	{
	    		e.printStackTrace();
	    	}	    	
	    	return height;
	    }	
	    
	    /**
	     * 현재 API VERSION 반환
	     * @return
	     */
	    public static int getAPIVersion()
	    {
	    	return Build.VERSION.SDK_INT;
	    }
	    
	    /**
	     * The stream is closed in the finally block even when reading fails, so the caller must
	     * not reuse it.
	     */
	    public static String convertStreamToString(InputStream is) throws IOException {
	        if (is != null) {
	            StringBuilder sb = new StringBuilder();
	            String line;
	            try {
	                BufferedReader reader = new BufferedReader(new InputStreamReader(
	                        is, "UTF-8"));
	                while ((line = reader.readLine()) != null) {
	                    // Appending an empty string drops every line break: "a\nb" becomes "ab".
	                    sb.append(line).append("");
	                }
	            } finally {
	                is.close();
	            }
	            return sb.toString();
	        } else {
	            return "";
	        }
	    }
		
		public static String getFname(String in) {
			String rtn = in;
			
			// A string made only of slashes splits to an empty array, so the ln > 0 check returns
			// the input unchanged.
			String[] paramA = in.split("/");
			int ln = paramA.length;
			
			if(ln > 0) {
				rtn = paramA[ln-1];
				// Keeps the first 14 characters of the last path segment. A segment shorter than
				// 14 characters makes substring throw StringIndexOutOfBoundsException.
				rtn = rtn.substring(0, 14);
			}
			
			
			return rtn;
		}
		
		/**
		 * 디바이스 해상도에 따른 bm 적용
		 * @param ctx
		 */
		public static HashMap<String , String> getRatio(Context ctx) {
			
			
			HashMap<String , String > result = new HashMap<String , String >();
			
			float rw, rh;
			float rwidth = Utils.getDisplayWidth(ctx);
			float rheight = Utils.getDisplayHeight(ctx);
			
			// The smaller side goes into rw and the larger into rh, so the result doesn't depend
			// on orientation.
			if(rwidth < rheight) {
				rw = rwidth;
				rh = rheight;
			}
			else {
				rw = rheight;
				rh = rwidth;
			}
			
			
			float temp;
			// Euclid's algorithm on floats; the greatest common divisor ends up in rh. For
			// 720x1280: 720%1280=720 swaps to (1280,720), then (720,560), (560,160), (160,80), and
			// 160%80=0 stops with rh=80.
			while(true) {
				// 최대공약수 구하기 
			    if(rw%rh != 0) {
			    	temp = rw%rh; 
			    	rw = rh;
			    	rh = temp;
			    }
			    else{
			        break;
			    }  
			}

			String device = getDevice(ctx);
			
			
			// Each branch fills exactly the three keys url, thum and frame; only the device label
			// chosen by getDevice picks the values.
			if(device.equals("S4"))  {
				result.put("url", "_url01.png");
				result.put("thum", "_url01_thum01.png");
				result.put("frame", "_url02.png");
			}
			else {
				
				result.put("url", "_url02.png");
				result.put("thum", "_url01_thum02.png");
				
				
				if(device.equals("NOTE1")) {
					result.put("frame", "_url01.png");
				}
				else {
					result.put("frame", "_url02.png");
				}
					
				
				
			}
			
			
			
			
			return result;
		}
		
		public static Bitmap getRemoteImage(final URL aURL, Context context) {
            try {
                 final HttpURLConnection conn = (HttpURLConnection) aURL.openConnection();
                 // Only the connect timeout is set here; reads use the connection's default read
                 // timeout.
                 conn.setConnectTimeout(20*1000);
                 
                 // Any status other than 200, including redirects reported as 3xx, yields null
                 // instead of an image.
                 if(conn.getResponseCode() == HttpURLConnection.HTTP_OK) {                       
                	 
                	 BufferedInputStream bis = new BufferedInputStream(conn.getInputStream());
			        
                	 // isScaled is true, so on heaps under 65 MiB the image comes back at half
                	 // width and half height.
                	 Bitmap waterImg = Utils.decodeBitmapWithStream(context, bis, true);
			        
			        bis.close();
			        return waterImg;                   
                 }
                 else {                       
                	 return null;
                 }
             } catch (Exception e) {
                 e.printStackTrace();
				return null;
             }
		}	
	   
		
		/**
		 * Neither stream is closed here; the caller owns both. An exception is printed and
		 * swallowed, so the output may hold a partial copy with no signal to the caller.
		 */
		public static void CopyStream(InputStream is, OutputStream os)
		{
		    try
		    {
		        final int buffer_size=1024;
		        byte[] bytes=new byte[buffer_size];
		        for(;;)
		        {
		          int count=is.read(bytes, 0, buffer_size);
		          if(count==-1)
		              break;
		          
		          os.write(bytes, 0, count);
		        }
		    }
		    catch(Exception ex)
		    {
		    	ex.printStackTrace();
		    }
		}

		/**
		 * 주어진 시각부터 현재까지 지난 분(minute)
		 * @param time
		 * @return
		 */
		public static String getNowTime(String time) {
			SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			// Parsing with a ParsePosition returns null on bad input instead of throwing.
			// startTime then stays 0, and the result becomes the minutes since the epoch.
			Date startday = sf.parse(time, new ParsePosition(0));
			
			long startTime = 0;
			if(startday != null) {
				startTime = startday.getTime();
			}
			
			Calendar cal = Calendar.getInstance();
			Date endDate = cal.getTime();
			long endTime = endDate.getTime();
			// Integer division truncates, so 90 seconds elapsed reports "1". A start time in the
			// future gives a negative count.
			long min = (endTime - startTime) / (60 * 1000);
			
			return String.valueOf(min);
		
		}
		
		public static String getNowTimeTrans(String time) {
			
			String ReturnDate = "";
		

			try
			{
				 SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.KOREAN);
				 // The input must carry milliseconds, as the .SSS pattern requires. A string
				 // without them throws ParseException, which the catch turns into an empty result.
				 Date transDate = sf.parse(time);
				 // The output pattern mixes separators: a colon after the year and a dash between
				 // minutes and seconds. Milliseconds are dropped.
				 SimpleDateFormat sf2 = new SimpleDateFormat("yyyy:MM-dd HH:mm-ss", Locale.KOREAN);
				 ReturnDate = sf2.format(transDate);			
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			
			return ReturnDate;
		
		}		
		
		public static long getTimeValue(String time) {
			
			long go_days = 0L;
						
			Calendar endDate = Calendar.getInstance();
			
			// Expects "year-month-day" with numeric parts; a non-numeric part makes parseInt throw
			// NumberFormatException to the caller.
			String[] timeSplit = time.split("-");
			if(timeSplit.length == 3) {
				// Calendar months are zero-based, hence the minus one. set(y, m, d) keeps the
				// current hour, minute and second, so the difference below is close to whole days.
				endDate.set(Integer.parseInt(timeSplit[0]), (Integer.parseInt(timeSplit[1])-1), Integer.parseInt(timeSplit[2]));
				
			}					
			
			// The result is whole days from now to the target, truncated toward zero; past dates
			// give negative values. Input without exactly three parts leaves endDate at now, which
			// yields 0.
			go_days = (endDate.getTimeInMillis() - Calendar.getInstance().getTimeInMillis()) / 1000 / (86400);
			
			return go_days;
			
		}
		
		public static String nowGetTime() {
			
			// Produces the same pattern that getNowTime parses, so its output can be fed back
			// there.
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			
			Date date = new Date(System.currentTimeMillis());
			
			return dateFormat.format(date);
		}
		
		public static Bitmap getTransDrawToBitmap(Context ctx) {

			// The cast assumes img_default is a bitmap resource; a vector or shape drawable would
			// throw ClassCastException.
			BitmapDrawable drawable = (BitmapDrawable)ctx.getResources().getDrawable(R.drawable.img_default);
			
			return drawable.getBitmap();
			
		}
		
		/**
		 * File Cache 에 bitmap을 파일로 저장한다.
		 * @param bitmap
		 * @param strFilePath
		 */
		public static void SaveBitmapToFileCache(Bitmap bitmap, String strFilePath) 
		{
		    File fileCacheItem = new File(strFilePath);
		    OutputStream out = null;
		      
		    try
		    {
		        // createNewFile returns false for an existing file; the FileOutputStream below
		        // truncates and overwrites it anyway.
		        fileCacheItem.createNewFile();
		        out = new FileOutputStream(fileCacheItem);
		          
		        // PNG is lossless, so the quality argument 100 is ignored for this format.
		        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		    }
		    catch (Exception e) 
		    {
		        e.printStackTrace();
		    }
		    finally
		    {
		        try
		        {
		            if(out != null) {
		                out.close();
		            }
		        }
		        catch(IOException e)
		        {
			    	e.printStackTrace();
		        }
		    }
		}
		
		public static int DPFromPixel(int pixel, Context ctx) {
			
			DisplayMetrics metrics = ctx.getResources().getDisplayMetrics();
			// Scales a value given for a 1.5 density screen to the current density. For example,
			// 300 on a density 3.0 screen gives 300 / 1.5 * 3.0 = 600. The cast truncates
			// fractions.
			float dp = pixel / DEFAULT_HDIP_DENSITY_SCALE * metrics.density;
			
			return (int)dp;
		}

		
		public static int PixelFromDP(int DP, Context ctx)
		{
			DisplayMetrics metrics = ctx.getResources().getDisplayMetrics();
			
			// Inverse of DPFromPixel: 600 on a density 3.0 screen gives 600 / 3.0 * 1.5 = 300.
			return (int)(DP / metrics.density * DEFAULT_HDIP_DENSITY_SCALE);
	    
		}
		
		
		public static String getDevice(Context ctx) {
			
			String resultText = "";
			
			// Sizes are matched exactly and in portrait order. A landscape 800x480, a 0x0 from a
			// failed lookup, or any unlisted size falls to the final "S3" branch.
			if(getDisplayWidth(ctx) == 480 && getDisplayHeight(ctx) == 800) {
				resultText = "S2";
			} else if(getDisplayWidth(ctx) == 800 && getDisplayHeight(ctx) == 1280) {
				resultText = "NOTE1";
			} else if(getDisplayWidth(ctx) == 720 && getDisplayHeight(ctx) == 1280) {
				resultText = "S3";
			} else if(getDisplayWidth(ctx) == 1080 && getDisplayHeight(ctx) == 1920) {
				resultText = "S4";
			 } 
			else {
				resultText = "S3";
			}
			
			return resultText;
		}
		
		public static String getDownUrl(String oPath) {
			
			String result = "";
			
			// Every segment except the last is rejoined, each followed by File.separator.
			// "a/b/c.png" gives "a/b/", "/x/y.png" gives "/x/", and a string with no slash gives
			// "".
			String[] strArray = oPath.split("/");
			
			int strInt = strArray.length;
			
			if(strInt > 0) {

				for(int i=0; i<(strInt-1); i++) {
					result += strArray[i] + File.separator;
				}
			}	
			
			return result;
			
		}
		
		public static String getPhoneKey(Context ctx) {
			
			TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
			
			// getDeviceId needs the READ_PHONE_STATE permission.
			return tm.getDeviceId();
			
		}
		
		public static void getHeapMecmory() {
			
			  System.gc();

			    long lTotMemory = (Runtime.getRuntime().maxMemory() / 1048576L);
			    long usedMemory = lTotMemory - (Runtime.getRuntime().freeMemory() / 1048576L);

		}
		
		/**
		 * file save Part 
		 */
		
		
		public static boolean isExternalStorageAvilable() {
			String state = Environment.getExternalStorageState();
			// Only MEDIA_MOUNTED counts; a card mounted read-only reports a different state and
			// yields false.
			return Environment.MEDIA_MOUNTED.equals(state);
		}
		
		public static File createFolders() {
			
				File baseDir = Environment.getExternalStorageDirectory();
		
				if (baseDir == null){
					return Environment.getExternalStorageDirectory(); // 외부메모리
				}
				
				// The folder is created under the external storage root. Whenever creation fails,
				// the root itself is returned, so callers always receive a directory path.
				File appFolder = new File(baseDir, "LotteStar");  // 폴더 생성 및 확인
	
				if (appFolder.exists()){
					return appFolder;
				}
				else {
					if ( appFolder.mkdirs() ) {
						return appFolder;
					}
				}
					

				return Environment.getExternalStorageDirectory();
		}	
		
		
		public static String getMetaValue(Context context, String metaKey) {
			
			// Null is returned for null arguments, a missing package, absent meta-data, or a key
			// that is missing or not stored as a string.
			if (context == null || metaKey == null) {
	            return null;
	        }
	
	        try {			        	
	        	
	            ApplicationInfo ai = context.getPackageManager().getApplicationInfo( context.getPackageName(), PackageManager.GET_META_DATA);
	            
	            if (null != ai) {
	                Bundle bundle = ai.metaData;
	                
	                if (null != bundle) {
	                    return bundle.getString(metaKey);
	                }
	            }
	            
	        } catch (PackageManager.NameNotFoundException e) {
	            return null;
	        }
	        
			
			return null;
			
		}
		
		
		public static boolean existFilePath(String filePath) {
			
			File file = new File(filePath);
			// The path needs at least two parent directories; otherwise getParentFile returns null
			// and this throws NullPointerException.
			File starPath = new File(file.getParentFile().getAbsolutePath());
			File photoPath = new File(starPath.getParentFile().getAbsolutePath());

			// The grandparent is created before the parent, because mkdir makes only one level and
			// would fail if the grandparent were missing.
			if(!photoPath.exists()) {
				photoPath.mkdir();
			}
			
			if(!starPath.exists()) {
				starPath.mkdir();
			}
			
			// Reports whether the file itself exists; the directories are created as a side effect
			// either way.
			return file.exists();
		}
		
		
		public static void downloadStarImage(String uri, String starName) throws Exception {
			try {
				
		        //define the path to cache folder
		        String saveDir = Utils.getSaveDirPath();
		        
		        URL url = new URL(uri);
		        
		        URLConnection connection = url.openConnection();
		        connection.setConnectTimeout(20000);
		        connection.setReadTimeout(20000);
		        // The connection is opened before the existence check, so a network round trip
		        // happens even when the file is already cached.
		        connection.connect();
		        
		        
		        // The file name is the last segment of the URI split on the platform separator,
		        // which is "/" on Android.
		        String[] datas = uri.split(File.separator);
		        String fileName = datas[datas.length-1];
		        
		        // Target layout is saveDir/.StarPhoto/starName/fileName. existFilePath below
		        // creates the .StarPhoto and starName folders, and it must run before the
		        // FileOutputStream opens.
		        String filePath = saveDir + File.separator + ".StarPhoto" + File.separator + starName + File.separator + fileName;
		        
		        if(! existFilePath(filePath) ) {
			        
			        // Read through the connection that carries the timeouts.
			        InputStream input = new BufferedInputStream(connection.getInputStream());
			        OutputStream output = null;
			        try {
			        	output = new FileOutputStream(filePath);
			        	byte data[] = new byte[1024];
			        	int count;
			        	while ((count = input.read(data)) != -1) {
			        		output.write(data, 0, count);
			        	}
			
			        	output.flush();
			        } catch(Exception e) {
			        	// A partial file would pass existFilePath and never be downloaded again.
			        	new File(filePath).delete();
			        	throw e;
			        } finally {
			        	if(output != null) output.close();
			        	input.close();
			        }
			        
		        }
			} catch(Exception e) {
				e.printStackTrace();
				// Every failure is printed and then rethrown, so callers still see it.
				throw e;
			}
		}
		
		public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {

		    // Reads the outWidth/outHeight that a bounds-only decode fills; reqWidth and reqHeight
		    // must be positive.
		    int height = options.outHeight;
		    int width = options.outWidth;
		    
		    int inSampleSize = 1;

		    if (height > reqHeight || width > reqWidth) {

		        final int heightRatio = Math.round((float) height / (float) reqHeight);
		        final int widthRatio = Math.round((float) width / (float) reqWidth);

		        // The smaller ratio is kept so the sampled image stays close to or above the
		        // requested size. A 2000x1500 image with a 500x500 request gives widthRatio 4 and
		        // heightRatio 3, so 3 is used.
		        inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
		    }

		    return inSampleSize;
		}
		
		public static String getSaveDirPath() {
			
			String saveDir;
			
			//get path Environment
			// If device has an sdcard
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			    saveDir = Environment.getExternalStorageDirectory().toString();
			} else { //if no sdcard is present (the app will store the downloaded images into app's internal storage
			    // This fallback is a relative path, so it resolves against the process's working
			    // directory.
			    saveDir = "data/data/com.nordevex.init";
			}
			
			return saveDir;
		}     
		
		
		/**
		 * Stream을  Memory management 및 bitmap 생성 
		 * @param context
		 * @param istream
		 * @param isScaled	- Bitmap size 절감 
		 * @return
		 */
		public static Bitmap decodeBitmapWithStream(Context context, InputStream istream, boolean isScaled){
			
			// Maximum heap is measured in whole MiB, using integer division.
			long lMaxMemory = (Runtime.getRuntime().maxMemory() / 1048576L);
			
			// heap 이 65MB 미만이고 isScaled 일 때만 절반으로 줄인다.
		    int inSampleSize = 1;
		    
		    // A 64 MiB heap with isScaled true gives inSampleSize 2, so a 1000x800 image decodes
		    // as 500x400.
		    if(lMaxMemory < 65 && isScaled) {
		    	inSampleSize = 2;
		    }
		    
		    //Memory management
		    BitmapFactory.Options options = new BitmapFactory.Options();
		    options.inSampleSize = inSampleSize;
		    // inPurgeable is ignored on newer Android releases. inTempStorage supplies a 16 KiB
		    // decode buffer.
		    options.inPurgeable = true;
		    options.inDither = false;
		    options.inTempStorage = new byte[16*1024];
		    
		    Bitmap bitmap = null;
		    
		    try {
		    	// The stream is left open; getRemoteImage and decodeBitmapWithFile close it after
		    	// this returns. A stream that holds no decodable image returns null.
		    	bitmap = BitmapFactory.decodeStream(istream, null, options);
		    } catch (Exception e) {
		    	e.printStackTrace();
		    }
		    
		    return bitmap;
		}
		
		
		/**
		 * FilePath를  Memory management 및 bitmap 생성 
		 * @param context
		 * @param file
		 * @param isScaled	- Bitmap size 절감 
		 * @return
		 */
		public static Bitmap decodeBitmapWithFile(Context context,  File file, boolean isScaled){
			
			Bitmap image = null;
		    
		    try {
		    	
		    	// A missing or unreadable file throws here and leads to a null result.
		    	FileInputStream streamFile = new FileInputStream(file);
		    	
		    	image = decodeBitmapWithStream(context, streamFile, isScaled);
		    	streamFile.close();
		    	
		        
		    } catch (Exception e) {
		        e.printStackTrace();
		    }
		    
		    return image;
		}
		
		

		/**
		 * Path를  Memory management 및 bitmap 생성 
		 * @param context
		 * @param path
		 * @param isScaled	- Bitmap size 절감 
		 * @return
		 */
		public static Bitmap decodeBitmapWithPath(Context context,  String path, boolean isScaled){
			
		    File file = new File(path);
		    
		    return decodeBitmapWithFile(context, file, isScaled);
		}
				
		public static Bitmap decodeBitmapWithResource(Context context,  int resId, boolean isScaled){
			
		    //Decode image size
			long lMaxMemory = (Runtime.getRuntime().maxMemory() / 1048576L);
		    
		    int inSampleSize = 1;
		    
		    // Same rule as decodeBitmapWithStream: the image is halved only when the heap is under
		    // 65 MiB and isScaled is true.
		    if(lMaxMemory < 65 && isScaled) {
		    	inSampleSize = 2;
		    }
		    
		    //Memory management
		    BitmapFactory.Options options = new BitmapFactory.Options();
		    options.inSampleSize = inSampleSize;
		    options.inPurgeable = true;
		    options.inDither = false;
		    options.inTempStorage = new byte[16*1024];
		    
		    // Unlike the stream variant, decode failures here are not caught.
		    return BitmapFactory.decodeResource(context.getResources(), resId, options);
		}	

		public static String appstoreKey(Context context) {
			Integer key = 0;
			try {
				ApplicationInfo ai;
				ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
		        Bundle bundle = ai.metaData;
		        // A missing "app_store" entry makes getInt return 0, giving "0". A null metaData
		        // bundle throws NullPointerException, which is caught and gives "1".
		        key = bundle.getInt("app_store");
			} catch (PackageManager.NameNotFoundException | NullPointerException e) {
				key = 1;
			}
        	return key.toString();
        }
		
		public static Map<String, String> getQueryMap(String url) {
			String[] params;
			// With no "?", indexOf returns -1 and substring(0) treats the whole string as the
			// query.
			int del = url.indexOf("?");
            params = url.substring(del + 1).split("&");
			
            Map<String, String> map = new HashMap<String, String>();
			try {
				for (int i = 0; i < params.length; i++) {
					String param = params[i];
	
					// "page?x=1&y=2" gives {x=1, y=2}. In "x=1=2" only "1" becomes the value, and
					// a repeated name keeps its last value.
					String name = param.split("=")[0];
					String value = param.split("=")[1];
					
					map.put(name, value);
				}
			} catch(ArrayIndexOutOfBoundsException e) {
				Log.e("ArrayIndexOutOfBoundsException ", "====>" + url);
			}
			return map;
		}
		
		// load image from assets
		public static Bitmap getAssetBitmap(Context context, String urlStr) {
			
		 	Bitmap bitmap = null;
		 	
		 	AssetManager mngr = context.getResources().getAssets();
		 	InputStream is = null;
		 	try {
		 		is = mngr.open(urlStr);
		 	    bitmap = BitmapFactory.decodeStream(is);
		 	    is.close();
		 	} catch (Exception e) {
		 		Log.e("!!!!", "loadDrawable exception" + e.toString());
		 		e.printStackTrace();
		 	}
		 	
		 	return bitmap;
		}
}
