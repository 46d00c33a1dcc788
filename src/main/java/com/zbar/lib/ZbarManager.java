/*
 * Loads the ZBar native libraries and exposes the native decode entry points. When path is null,
 * load(path) loads libraries by name; otherwise it loads one file by absolute path if that file
 * exists. load() loads three fixed files. Both return false instead of throwing when loading
 * fails.
 */
package com.zbar.lib;

import java.io.File;

public class ZbarManager {
    /**
	 * 加载动态库
	 */ 
	public boolean load(String path)
	{
		if (path == null)
		{
			try{
				// Libraries load in this order; if one fails partway, the ones already loaded stay
				// loaded and false is returned.
				System.loadLibrary("ZBarDecoder");
				System.loadLibrary("iconv");
				System.loadLibrary("zbar");
				return true;
			}
			catch(Exception | UnsatisfiedLinkError e)
			{
				e.printStackTrace();
				return false;
			}
		}
		else {
			File file = new File(path);
			if (file.exists()) {
				try{
					System.load(path);
					return true;
				}
				catch(Exception | UnsatisfiedLinkError e)
				{
					e.printStackTrace();
					return false;
				}
			}
			else {
				return false;
			}
		}
	}
	public boolean load()
	{
		try{
			System.load("/data/data/com.dralero.smartposservice/lib/libZBarDecoder.so");
			System.load("/data/data/com.dralero.smartposservice/lib/libiconv.so");
			System.load("/data/data/com.dralero.smartposservice/lib/libzbar.so");
			return true;
		}
		catch(Exception | UnsatisfiedLinkError e)
		{
			e.printStackTrace();
			return false;
		}
			
	}
	
	public native String decode(byte[] data, int width, int height, boolean isCrop, int x, int y, int cwidth, int cheight);

	public native String decodeCrop(byte[] data, int width, int height, int x, int y, int cwidth, int cheight);

	public native String decodeRaw(byte[] data, int width, int height);
	
	/**
	 * Decodes the whole frame: cropping is off and the crop rectangle is all zeros.
	 */
	public String decodeNew(byte[] data, int width, int height) {
	      return decode(data, width, height, false, 0, 0, 0, 0);
    }
	
}
