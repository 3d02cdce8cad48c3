/*
 * Writes each dispatched crash record to its own file in one directory, named by the namer and
 * filled with the serializer's text. onDispatch creates the directory if needed, picks an unused
 * name through uniqueFile and stores that name as the record's id so the manager can find or
 * delete it later.
 */
package com.dratania.ofa.clog.core.impl;

import com.dratania.ofa.clog.core.ClogDispatchException;
import com.dratania.ofa.clog.core.ClogListener;
import com.dratania.ofa.clog.core.CrachInfo;
import com.dratania.ofa.clog.core.JsonTransformer;
import com.dratania.ofa.clog.core.XmlTransformer;
import com.dratania.ofa.clog.core.crash.StreamCopier;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * 保存日志信息到指定目录
 * 
 */
public class FileCrachSaver implements ClogListener {

	private File directory; // 崩溃日志保存目录
	private XmlTransformer serializer;
	private JsonTransformer namer;

	public FileCrachSaver(File directory, JsonTransformer namer,
			XmlTransformer serializer) {
		this.directory = directory;
		this.serializer = serializer;
		this.namer = namer;
	}

	@Override
	public void onDispatch(CrachInfo crachInfo) throws ClogDispatchException {
		if (crachInfo == null)
			return;

		ByteArrayInputStream is = null;
		OutputStream fos = null;
		try {

			if (!directory.isDirectory() || !directory.exists()) {
				if (!directory.mkdirs()) {
					throw new ClogDispatchException("存储目录创建失败 path: "
							+ directory);
				}
			}

			File file = uniqueFile(crachInfo);
			crachInfo.setId(file.getName()); // 存储路径信息
			is = new ByteArrayInputStream(serializer.toXml(crachInfo)
					.getBytes());
			// The text is encoded with the platform default charset, the same one the manager uses
			// to decode it.
			fos = new FileOutputStream(file);
			StreamCopier.copy(is, fos, null);
		} catch (Exception e) {
			e.printStackTrace();
			throw new ClogDispatchException(e);
		} finally {

			try {
				if (is != null)
					is.close();
				if (fos != null)
					fos.close();
			} catch (IOException e) {
				throw new ClogDispatchException(e);
			}
		}

	}

	private File uniqueFile(CrachInfo crachInfo) {
		File file = null;
		do {
			// Keeps asking the namer for a name until that name is not already taken in the
			// directory, so an existing crash file is not overwritten.
			namer.toJson(crachInfo);
			String json = namer.toJson(crachInfo);
			file = new File(directory, json);

		} while (file.exists());

		return file;
	}

}
