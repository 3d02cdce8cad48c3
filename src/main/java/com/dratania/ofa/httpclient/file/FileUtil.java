/*
 * Android file helpers that read a text or image asset through the context's AssetManager and
 * delete a file or whole directory tree with logging. Read errors are printed and leave a partial
 * or null result rather than propagating.
 */
package com.dratania.ofa.httpclient.file;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.dratania.ofa.utils.Logger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

/**
 * 文件util
 */
public class FileUtil {
	protected static final String TAG = "UtilForFile";

	/**
	 * 读取assets文件内文本内容 String。UI内时注意后续解析时可能需要放在子线程处理
	 * 
	 * @param context
	 * @param filePath
	 *            文件路径
	 * @return 文件内容
	 */
	public static String readAssetText(Context context, String filePath) {
		String str = "";
		StringBuffer strBuffer = new StringBuffer();
		BufferedReader bReader = null;
        InputStream is = null;
		Reader reader_temp = null;
		try {
			// 将要读取的文件放在assets为值的文件夹中
			is = context.getAssets().open(filePath);  
			// InputStreamReader decodes with the platform default charset.
			reader_temp = new InputStreamReader(is);
			bReader = new BufferedReader(reader_temp);
			// Every line, including the last, gets a trailing "\n". A missing or unreadable asset
			// returns the text read so far, possibly empty.
			while ((str = bReader.readLine()) != null) {
				strBuffer.append(str).append("\n");
			}		
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (is != null) {
					is.close();
				}
				if (reader_temp != null) {
					reader_temp.close();
				}
				if (bReader != null) {
					bReader.close();
				}
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}
		return strBuffer.toString();
	}

	/**
	 * 读取assets文件内图片内容 Bitmap,UI内时注意后续使用时可能需要放在子线程处理
	 * 
	 * @param context
	 * @param filePath
	 *            文件路径
	 * @return 图片
	 */
	public static Bitmap loadAssetBitmap(Context context, String filePath) {
		AssetManager am = context.getAssets();
		InputStream is;
		Bitmap bmp = null;
		try {
			is = am.open(filePath);
			// decodeStream returns null when the data is not an image, and an IOException also
			// leaves null.
			bmp = BitmapFactory.decodeStream(is);
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bmp;
	}

	/**
	 * 删除文件
	 * 
	 * @param file
	 *            文件
	 */
	public static void deleteFile(File file) {

		if (file != null && !"".equals(file)) {
			Logger.info(TAG, "delete file path=" + file.getAbsolutePath());
			if (file.exists()) {
				if (file.isFile()) {
					file.delete();
				} else if (file.isDirectory()) {
					// Children are removed first because a directory must be empty before
					// File.delete can remove it.
					File[] files = file.listFiles();
					for (int i = 0; i < files.length; i++) {
						FileUtil.deleteFile(files[i]);
					}
				}
				// Runs for both files and directories; for a directory it removes the directory
				// after its contents.
				file.delete();
			} else {
				// A missing path is only logged.
				Logger.error(TAG, "delete file no exists " + file.getAbsolutePath());
			}
		}
	}

}
