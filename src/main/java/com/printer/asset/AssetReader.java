package com.printer.asset;

import android.content.Context;
import android.content.res.AssetManager;

import com.google.common.io.Closeables;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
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
			Closeables.closeQuietly(bis);
			
			return null;
		}
		
		// The size from available() is only a hint; reads continue until end of stream.
		ByteArrayOutputStream out = new ByteArrayOutputStream(Math.max(bytesAvailable, 32));
		byte fileContent[] = new byte[8192];
		
		try {
			int readResult;
			while ((readResult = bis.read(fileContent)) != -1) {
				out.write(fileContent, 0, readResult);
			}
			fileContent = out.toByteArray();
			// An empty asset reads 0 bytes and also yields null.
			if (fileContent.length == 0) {
				fileContent = null;
			}
		} catch (IOException e) {
			e.printStackTrace();
			
			fileContent = null;
		} finally {
			Closeables.closeQuietly(bis);
		}
		
		return fileContent;
	}
}
