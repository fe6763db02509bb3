/*
 * Keeps response text on disk under the application data path, one file per URL, and reads it back
 * only while the file is young enough for the current network state. setUrlCache writes the file
 * and getUrlCache reads it. Both name the file by passing the URL through
 * StringUtils.replaceUrlWithPlus, so they meet on the same file. getLocalJson reads a bundled
 * asset instead.
 */
package com.sellania.android.framework.util;

import android.content.res.AssetManager;
import android.os.Environment;
import android.util.Log;

import com.sellania.android.framework.BaseApplication;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;

public class ConfigCache {
    /**
     * Maximum cache ages in milliseconds: 300000 (5 minutes) applies when the network state is 1,
     * and 3600000 (60 minutes) when it is 2.
     */
    public final static int         CONFIG_CACHE_WIFI_TIMEOUT   = 5 * 60 * 1000;
    public final static int         CONFIG_CACHE_MOBILE_TIMEOUT = 60 * 60 * 1000;
    
    private final static String     TAG = ConfigCache.class.getName();
    
    public static String            getUrlCache( final String url ){
        String jsonCache = null;
        
        if( url == null ){
            return jsonCache;
        }
        
        File configFile = new File( BaseApplication.getDataPath() + "/" + StringUtils.replaceUrlWithPlus( url ) );
        if( configFile.exists() && configFile.isFile() ){
            // Age of the file in milliseconds; it is negative when the file's modification time
            // lies ahead of the clock.
            final long    expiredTime = System.currentTimeMillis() - configFile.lastModified();
            
            Log.d( TAG, configFile.getAbsolutePath() + " expiredTime:" + ( expiredTime/60000 ) + "min" );
            
            // With state 0 no age test applies, so a file of any age is returned. Example: a file
            // written 10 minutes ago (600000 ms) is rejected under state 1 because it exceeds
            // 300000, but read under state 2 because it is below 3600000.
            if( BaseApplication.getNetWorkState() != 0 && expiredTime < 0 ){
                return jsonCache;
            }
            if( BaseApplication.getNetWorkState() == 1 
                    && expiredTime > ConfigCache.CONFIG_CACHE_WIFI_TIMEOUT ){
                return jsonCache;
            }
            if( BaseApplication.getNetWorkState() == 2 
                    && expiredTime > ConfigCache.CONFIG_CACHE_MOBILE_TIMEOUT ){
                return jsonCache;
            }
            
            // A read failure is only printed, and the method then returns null as if there were no
            // cache.
            try {
                jsonCache = FileUtils.readTextFile( configFile );
            } catch (final IOException e) {
                e.printStackTrace();
            }
        }
        
        return jsonCache;
    }
    
    public static void              setUrlCache( final String jsonData, final String url ){
        if( BaseApplication.getDataPath() != null ){
            final File dataDir = new File( BaseApplication.getDataPath() );
            if( !dataDir.exists() ){
                // The directory is created only when external storage is mounted; otherwise the
                // write is still tried, and any IOException is logged, not thrown.
                if( Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) ){
                    dataDir.mkdirs();
                }
            }
            
            final File cacheFile = new File( BaseApplication.getDataPath() + "/" + StringUtils.replaceUrlWithPlus( url ) );
            
            try {
                FileUtils.writeTextFile( cacheFile, jsonData );
            } catch (final IOException e) {
                Log.d(TAG, "write " + cacheFile.getAbsolutePath() + " data failed!");
                e.printStackTrace();
            }
        }
    }
    
    /**
     * Lines are joined without separators, so the asset's newlines are lost. On any failure the
     * method returns what was read so far, possibly an empty string, never null.
     */
    public static String            getLocalJson( final AssetManager assetManager, final String jsonName ){
        final StringBuilder objJsonBuf = new StringBuilder();
        BufferedReader objReader = null;
        try {
            objReader = new BufferedReader( new InputStreamReader( assetManager.open( "data/" + jsonName ) ) );
            String objJsonLine = objReader.readLine();
            while (objJsonLine != null) {
                objJsonBuf.append(objJsonLine);
                objJsonLine = objReader.readLine();
            }
        }catch(final Exception e) {
            e.printStackTrace();
        }finally {
            if (objReader != null) {
                try { objReader.close(); } catch (final IOException e) { e.printStackTrace(); }
            }
        }
        
        return objJsonBuf.toString();
    }
}
