/*
 * Static helpers for device storage: building paths on external storage and in the app data
 * directory, checking the external mount state, measuring free and total space with StatFs,
 * creating files and directories, running a command, and copying a stream into a file. Names given
 * to the SD helpers are relative and are appended to SDPATH, which is read once when the class
 * loads. write2SDFromInput relies on createSDDir and createSDFile sharing that prefix.
 */
package com.sellania.paysdk.install;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

class FileUtils {
	/**
	 * Captured once at class load with a trailing slash, so callers pass names without a leading
	 * separator.
	 */
	private static String SDPATH = Environment.getExternalStorageDirectory() + "/";
	
    public static String getSDPATH() {
        return SDPATH;
    }
    
    public static String getAppPATH(Context context) {
        // Assembled by hand from the data directory and the package name, giving a path such as
        // /data/data/<package>/ when the data directory is /data.
        return Environment.getDataDirectory().getPath() + "/data/" + context.getPackageName() + "/";
    }
    
    public static boolean isReadWrite() { // sd card is exist and can read/write
        return Environment.getExternalStorageState().equals(
        		Environment.MEDIA_MOUNTED);
    }
    
    public static boolean isReadOnly() { // sd card is exist but read only
        return Environment.getExternalStorageState().equals(
        		Environment.MEDIA_MOUNTED_READ_ONLY);
    }
    
    public static long DataFreeSize() {

        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        long nBlockSize = stat.getBlockSize();
        long nAvailableBlocks = stat.getAvailableBlocks();
        // Both factors are already long, so the product cannot overflow int: 3,000,000 blocks of
        // 4096 bytes gives 12,288,000,000.
        return nAvailableBlocks * nBlockSize;
    }
    
    public static long SDFreeSize() {

        // Stays -1 when external storage is neither mounted read-write nor read-only, so callers
        // comparing sizes must allow for it.
        long nSDFreeSize = -1;
        if (isReadWrite() || isReadOnly()) {
            StatFs stat = new StatFs(SDPATH);
            long nBlockSize = stat.getBlockSize();
            long nAvailableBlocks = stat.getAvailableBlocks();
            nSDFreeSize = nAvailableBlocks * nBlockSize;
        }

        return nSDFreeSize;
    }
    
    public static long SDTotalSize() {

        long nSDTotalSize = -1;
        if (isReadWrite() || isReadOnly()) {
            StatFs stat = new StatFs(SDPATH);

            long nBlockSize = stat.getBlockSize();
            long nTotalBlocks = stat.getBlockCount();
            nSDTotalSize = nTotalBlocks * nBlockSize;
        }

        return nSDTotalSize;
    }
    
    public static File createSDFile(String fileName) throws IOException {

        File file = new File(SDPATH + fileName);
        // The boolean result is ignored, so an existing file is returned as is; a missing parent
        // directory makes this throw IOException.
        file.createNewFile();

        return file;
    }
    
    public static File createSDDir(String dirName) {
        File dir = null;
        // Both branches build the same File, and only a missing path gets mkdir, which creates a
        // single level, so the parent must already exist.
        if (isFileExist(dirName))
        	dir = new File(SDPATH + dirName);
        else {
        	dir = new File(SDPATH + dirName);
            dir.mkdir();
        }

        return dir;
    }    
    
    public static File createDir(String dirPath) {
    	File dir = new File(dirPath);
    	
    	if (!dir.exists()) {
    		dir.mkdir();
    		
    		// Runs only for a directory created just now, and the command's exit status is
    		// discarded.
    		shell("chmod 755 " + dirPath);
    	}    	
    	return dir;
    }
    
    public static boolean shell(String shell) {
    	boolean ret = false;
    	try
        {
    	  // Runtime.exec splits the string on whitespace and starts the program directly, so pipes
    	  // and quoting are not interpreted; waitFor blocks until it exits.
    	  Process process = Runtime.getRuntime().exec(shell);
    	  int i = process.waitFor();

    	  if(i==0){
    	    ret = true;
    	  }
        }catch (Exception e){}
    	// False covers both a non-zero exit code and any exception while starting or waiting.
    	return ret;
    }
    
    public static boolean isFileExist(String fileName) {
        File file = new File(SDPATH + fileName);

        return file.exists();
    }
    
    public static File write2SDFromInput(String path, String fileName, InputStream input) {
        File file = null;
        OutputStream output = null;

        try {
            createSDDir(path);
            // path and fileName are joined directly, so path must end with a separator for the
            // file to land inside the directory made above.
            file = createSDFile(path + fileName);
            output = new FileOutputStream(file);
            byte buffer[] = new byte[4 * 1024];
            int len;

            // Copies in 4 KB chunks until read returns -1; the input stream is left open for the
            // caller.
            while ((len = input.read(buffer)) != -1) {
                output.write(buffer, 0, len);
            }
            output.flush();

        } catch (Exception e) {
            e.printStackTrace();
            if (file != null) file.delete();//不完整的文件不交给调用者
            file = null;
        } finally {
            try {
                output.close();
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }

        // Null on any failure, so callers test the result instead of catching.
        return file;
    }
    
  //删除文件
  	 public static void deleteFile(String appFilePath) {
  	  File file = new File(appFilePath);
  	  if (file.exists()) {
  	      file.delete();
  	  }
  	 }
}
