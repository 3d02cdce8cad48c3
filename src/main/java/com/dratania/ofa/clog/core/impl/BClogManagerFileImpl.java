/*
 * Keeps crash records as one file each and reads them back from a storage directory. insert hands
 * a record to every registered listener; the constructor registers a FileCrachSaver for the
 * storage directory and, when external storage is mounted and a context is given, a second one for
 * a per-package folder under the external crash directory. Lookups and deletions scan only the
 * storage directory, and clear, getAll and deleteBetween are all built on getBetween.
 */
package com.dratania.ofa.clog.core.impl;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.dratania.ofa.clog.core.AbstractClogManager;
import com.dratania.ofa.clog.core.ClogDispatchException;
import com.dratania.ofa.clog.core.CrachInfo;
import com.dratania.ofa.clog.core.JsonTransformer;
import com.dratania.ofa.clog.core.XmlTransformer;
import com.dratania.ofa.clog.core.crash.CrachInfoBuilder;
import com.dratania.ofa.clog.core.crash.StreamCopier;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 日志分派者
 * 
 */
public class BClogManagerFileImpl extends AbstractClogManager {
	private File storageDir; // 崩溃日志保存目录
	private XmlTransformer serializer; // 日志 序列化器
	private JsonTransformer namer; // 日志 文件命名器

	public BClogManagerFileImpl(Context context) {
		// The default directory sits under the app's internal files dir, so this constructor needs
		// a non-null context.
		this(context, defaultStorageDir(context), new TimestampCrachNamer(),
				new JsonCrachSerializer());
	}

	public BClogManagerFileImpl(Context context, File dir) {
		this(context, dir, new TimestampCrachNamer(), new JsonCrachSerializer());
	}

	public BClogManagerFileImpl(Context context, File dir, JsonTransformer namer,
			XmlTransformer serializer) {
		super();
		this.storageDir = dir;
		this.namer = namer;
		this.serializer = serializer;

		addListener(new FileCrachSaver(storageDir, namer, serializer));

		// This copy is only written: findById, getBetween and remove all resolve files against
		// storageDir alone.
		if (CrachInfoBuilder.isExternalStorageMounted() && context != null) {			
			this.addListener(new FileCrachSaver(new File(
					CrachInfoBuilder.getCrachDir(), context.getPackageName()),
					namer, serializer));
		}
	}

	/**
	 * A start of 0 plus an offset of Long.MAX_VALUE gives an upper bound of Long.MAX_VALUE without
	 * overflowing, so every readable record matches.
	 */
	@Override
	public void clear() {
		// 清除所有文件
		deleteBetween(0, Long.MAX_VALUE);
	}

	@Override
	public void deleteBetween(long startTime, long offsetTime) {
		// 删除 开始时间点到偏移时间之间的日志
		for (CrachInfo crach : getBetween(startTime, offsetTime)) {
			remove(crach);
		}
	}

	@Override
	public boolean remove(CrachInfo crach) {

		// A record loaded here carries its source file, which is deleted directly; otherwise the
		// id, which FileCrachSaver sets to the file name, is looked up inside storageDir.
		if (crach instanceof FileCrachInfo
				&& ((FileCrachInfo) crach).getFile() != null) {
			return ((FileCrachInfo) crach).getFile().delete();
		} else if (!TextUtils.isEmpty(crach.getId())) {
			return new File(storageDir, crach.getId()).delete();
		}
		return false;
	}

	@Override
	public List<CrachInfo> getAll() {
		return getBetween(0, Long.MAX_VALUE);
	}

	@Override
	public CrachInfo findById(String id) {
		if (id == null)
			return null;
		File file = new File(storageDir, id);
		return readCrachInfo(file);
	}

	@Override
	public List<CrachInfo> getBetween(long startTime, long offsetTime) {

		List<File> files = new ArrayList<File>();
		File[] subFiles = storageDir.listFiles();
		if (subFiles != null && subFiles.length > 0) {
			for (File file : subFiles) {
				// Listing has a side effect: any entry whose name the namer does not accept is
				// deleted.
				if (namer.isValid(file.getName())) {
					files.add(file);
				} else {
					file.delete();
				}
			}
		}
		files = reverseFileOrder(files);
		List<CrachInfo> data = new ArrayList<CrachInfo>();

		for (File file : files) {
			FileCrachInfo crach = readCrachInfo(file);
			// The window is inclusive at both ends: startTime 1000 with offsetTime 500 keeps
			// records timed 1000 through 1500, while files that fail to read come back null and
			// are skipped.
			if (crach != null && crach.getTime() >= startTime
					&& crach.getTime() <= startTime + offsetTime) {
				data.add(crach);
			}
		}

		return data;
	}

	private FileCrachInfo readCrachInfo(File file) {
		FileCrachInfo info = null;
		if (file != null) {

			// The whole file is buffered and decoded with the platform default charset before
			// serializer.fromXml; any failure, such as a missing file or a parse error, yields
			// null.
			ByteArrayOutputStream buffer = new ByteArrayOutputStream();
			FileInputStream fis = null;
			try {
				fis = new FileInputStream(file);
				StreamCopier.copy(fis, buffer, null);
				info = new FileCrachInfo(serializer.fromXml(new String(buffer
						.toByteArray())), file);

			} catch (Exception e) {
				info = null;
			} finally {
				try {
					if (fis != null) {
						fis.close();
					}
				} catch (IOException e) {
				}
			}
		}
		return info;
	}

	@Override
	public CrachInfo insert(CrachInfo crachInfo)
			throws ClogDispatchException {

		// Listeners run in registration order, each saver setting the record's id to the file name
		// it wrote; an exception from one listener propagates and the rest are not called.
		synchronized (listeners) {
			if (listeners != null) {
				for (int i = 0; i < listeners.size(); i++) {
					listeners.get(i).onDispatch(crachInfo);
				}
			}
		}
		return crachInfo;
	}

	protected List<File> reverseFileOrder(List<File> files) {
		if (files == null) {
			return null;
		} else {
			ArrayList<File> newFiles = new ArrayList<File>();

			for (int i = 0; i < files.size(); ++i) {
				// Example: [a, b, c] becomes [c, b, a].
				newFiles.add(0, files.get(i));
			}
			return newFiles;
		}
	}

	/**
	 * 保存目录
	 */
	public File getStorageDir() {
		return this.storageDir;
	}
	
	public static File defaultStorageDir(Context context){
		File storageDir=new File(context.getFilesDir(), "bocop_crach_info");		
		// The directory is created when it is missing or when a plain file holds its name.
		if (storageDir.isFile() || !storageDir.exists()) {
			storageDir.mkdirs();
		}
		return storageDir;
	}
	/**
	 * Pairs a parsed record with the file it was read from, so remove can delete that exact file.
	 */
	public static class FileCrachInfo extends CrachInfo {
		private File file;

		public FileCrachInfo() {
			super();
		}

		public FileCrachInfo(CrachInfo superInfo, File file) {
			super(superInfo);
			this.file = file;
		}

		public FileCrachInfo(Parcel parcel) {
			super(parcel);
			if (parcel != null) {
				String fileStr = parcel.readString();
				if (fileStr != null) {
					this.file = new File(fileStr);
				}
			}
		}

		public File getFile() {
			return file;
		}

		public void setFile(File file) {
			this.file = file;
		}

		public static final Parcelable.Creator<FileCrachInfo> CREATOR = new Parcelable.Creator<FileCrachInfo>() {
			@Override
			public FileCrachInfo createFromParcel(Parcel source) {
				return new FileCrachInfo(source);
			}

			@Override
			public FileCrachInfo[] newArray(int size) {
				return new FileCrachInfo[size];
			}
		};

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			super.writeToParcel(dest, flags);
			// The path is written after the superclass fields and read back in that order by the
			// Parcel constructor; a null file travels as a null string.
			dest.writeString(file != null ? file.toString() : null);
		}

	}

}
