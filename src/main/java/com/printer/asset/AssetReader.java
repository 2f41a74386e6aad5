package com.printer.asset;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class AssetReader {

	/**
	 * read asset file byte stream
	 * 
	 * @param context
	 *            context whose assets are read
	 * @param fileName
	 *            name of asset file to read
	 * @return file content, or null if it could not be read
	 */
	public static byte[] read(Context context, String fileName) {
		
		// Returns null if the asset can't be opened, sized or read.
		AssetManager assetMgr = context.getAssets();
		InputStream in = null;
		try {
			in = assetMgr.open(fileName);
		} catch (IOException e) {
			e.printStackTrace();
			
			return null;
		}
		
		BufferedInputStream bis = new BufferedInputStream(in);
		
		int bytesAvailable = 0;
		
		try {
			bytesAvailable = bis.available();
		} catch (IOException e) {
			e.printStackTrace();
			
			return null;
		}
		
		// The size comes from available(), and one read fills the buffer.
		byte fileContent[] = new byte[bytesAvailable];
		
		try {
			int readResult = bis.read(fileContent);
			// An empty asset reads 0 bytes and also yields null.
			if (readResult <= 0) {
				fileContent = null;
			}
		} catch (IOException e) {
			e.printStackTrace();
			
			fileContent = null;
		}
		
		return fileContent;
	}
}
