/*
 * Turns objects into Java serialization bytes and back, either in memory or in files under the
 * application's data path. serialize and deserialize round-trip through byte arrays and pass
 * failures to the caller. saveObject2File and getObjectFromFile do the same through a file named
 * relative to BaseApplication.getDataPath(), but they log failures instead of throwing. Stored
 * objects and everything they reference must be Serializable.
 */
package com.sellania.android.framework.util;

import android.util.Log;

import com.sellania.android.framework.BaseApplication;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * 序列化工具
 * 
 */
public class SerializeUtils {
	private static final String TAG = "SerializeUtils";

	/**
	 * 序列化
	 * 
	 * @return byte[]
	 * @throws IOException
	 */
	public static byte[] serialize(Object obj) throws IOException {
		ByteArrayOutputStream outs = new ByteArrayOutputStream();
		ObjectOutputStream out = new ObjectOutputStream(outs);
		out.writeObject(obj);
		// Flushing pushes buffered block data into the byte stream before it is copied out.
		out.flush();
		return outs.toByteArray();
	}

	/**
	 * 反序列化
	 * 
	 * @return Object
	 * 
	 * @throws IOException,ClassNotFoundException,ClassCastException
	 */
	public static Object deserialize(byte[] data) throws IOException,
			ClassNotFoundException, ClassCastException {
		// Reading data.length needs a non-null array, so null is only accepted by the
		// three-argument overload.
		return deserialize(data, 0, data.length);
	}

	public static Object deserialize(byte[] data, int offset, int length)
			throws IOException, ClassNotFoundException, ClassCastException {
		Object obj = null;
		// Null data yields null instead of an exception; offset and length pick the slice, so
		// offset 4 and length 10 read bytes 4 through 13.
		if (data != null) {
			InputStream instream = new ByteArrayInputStream(data, offset,length);
			ObjectInputStream stream = new ObjectInputStream(instream);
			obj = stream.readObject();
			instream.close();
			stream.close();
		}
		return obj;
	}
	
	/**
	 * 保存对象到文件
	 * @param fileName 文件名称,相对于应用程序目录的相对路径
	 * @param obj 需要保存的对象
	 */
	public static void saveObject2File(String fileName, Object obj) {
		// The name is joined with a slash, so "cart.dat" becomes the data path plus "/cart.dat";
		// an existing file is overwritten.
		String s = BaseApplication.getDataPath()+"/"+fileName;
		try {
			File file = new File(s);
            FileOutputStream stream = new FileOutputStream(file);
            ObjectOutputStream out = new ObjectOutputStream(stream);
            out.writeObject(obj);
            out.flush();

            stream.close();
            out.close();
        } catch (Exception e) {
            Log.e(TAG, "读取文件[" + s + "]出错！", e);
            e.printStackTrace();
        }
	}
	
	/**
	 * 从文件中读取对象
	 * @param fileName 文件名称,相对于应用程序目录的相对路径
	 */
	public static Object getObjectFromFile(String fileName) {
		// Uses the same path rule as saveObject2File, so the same file name reads back what was
		// saved.
		String s = BaseApplication.getDataPath()+"/"+fileName;
		Object o = null;
        try {
            File file = new File(s);
            FileInputStream stream = new FileInputStream(file);
            ObjectInputStream objectInputStream = new ObjectInputStream(stream);
            o = objectInputStream.readObject();

            stream.close();
            objectInputStream.close();
        } catch (Exception e) {
            Log.e(TAG, "读取文件[" + s + "]出错！", e);
            e.printStackTrace();
        }

        // Null when the file is missing or unreadable or its class cannot be loaded; callers
        // cannot tell this from a stored null.
        return o;
	}

}
