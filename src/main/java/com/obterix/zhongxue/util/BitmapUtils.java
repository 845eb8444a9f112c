/*
 * Wraps BitmapFactory decoding so that running out of memory yields null instead of an error,
 * after asking the runtime to collect garbage and run finalizers.
 */
package com.obterix.zhongxue.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileDescriptor;
import java.io.InputStream;

public class BitmapUtils {
	/**
	 * 从指定在对文件创建和解码Bitmap.
	 * 
	 * @param pathName 文件路径
	 */
	public static Bitmap decodeFile(String pathName) {
		return decodeFileSafe(pathName, new BitmapFactory.Options());
	}
		
	public static Bitmap decodeFileSafe(String pathName, BitmapFactory.Options opts) {
		File imgPath = new File(pathName);
		// A missing file returns null without any decoding attempt.
		if (!imgPath.exists()) {return null;}
		try {
			return BitmapFactory.decodeFile(pathName, opts);
		} catch (OutOfMemoryError e) {
			System.gc(); 
			System.runFinalization(); 
			return null;
		} 					
	}
	
	public static Bitmap decodeStream(InputStream is) {
		try {
			return BitmapFactory.decodeStream(is);
		} catch (OutOfMemoryError e) {
			System.gc(); 
			System.runFinalization();
		}
		return null;
	}

	public static Bitmap decodeDescriptor(FileDescriptor fd, BitmapFactory.Options opts) {
		Bitmap bitmap = null;
		try {
			// The padding rectangle is null, and opts is passed through unchanged.
			bitmap = BitmapFactory.decodeFileDescriptor(fd, null, opts);
		} catch (OutOfMemoryError e) {
			System.gc();
			System.runFinalization();
		}

		return bitmap;
	}
}
