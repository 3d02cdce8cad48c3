/*
 * Serves camera photo files from the app cache directory through content URIs of the form
 * photocapture/<number> under this authority. Each supported operation first matches the URI. It
 * then turns the numeric last segment into a file path through getPhotoPathForUri and
 * buildPhotoPath, so query, openFile and delete all address the same file. Insert and update
 * change nothing.
 */
package com.calvonix.db;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import com.calvonix.app.CachePaths;
import com.calvonix.support.AppLogger;

import java.io.File;
import java.io.FileNotFoundException;

public class FaceProviderExport extends ContentProvider {
	public static final String AUTHORITY = "android.face.export";
	public static final int TYPE_PHOTO = 0;

	public static final class Contract {
		public static final String PHOTO_SEGMENT = "photocapture";
		public static final String PATH_COLUMN = "path";
	}

	private static final int MATCH_PHOTO_CAPTURE = 1;

	private static final UriMatcher uriMatcher = new UriMatcher(
			UriMatcher.NO_MATCH);
	static {
		// Only a numeric final segment matches. For example, photocapture/42 matches, while
		// photocapture/abc or a bare photocapture gives NO_MATCH.
		uriMatcher.addURI(AUTHORITY, Contract.PHOTO_SEGMENT + "/#",
				MATCH_PHOTO_CAPTURE);
	}

	public static String getPhotoPathForUri(int uriType, Uri url) {
		return buildPhotoPath(uriType, url.getLastPathSegment());
	}

	@Override
	public int delete(Uri url, String selection, String[] selectionArgs) {
		switch (uriMatcher.match(url)) {
		case MATCH_PHOTO_CAPTURE:
			File file = new File(getPhotoPathForUri(TYPE_PHOTO, url));
			// Returns 1 only when the file existed and was removed. A missing file and a failed
			// delete both report 0.
			if (file.exists() && file.delete()) {
				return 1;
			}
			return 0;
		}
		throw new UnsupportedOperationException("Cannot delete that URL: "
				+ url);
	}

	@Override
	public String getType(Uri url) {
		return null;
	}

	@Override
	public Uri insert(Uri url, ContentValues values) {
		return null;
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri url, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		Cursor cursor = null;
		switch (uriMatcher.match(url)) {
		case MATCH_PHOTO_CAPTURE:
			// Builds a one-row, one-column cursor holding the resolved path. Unmatched URIs fall
			// through and the method returns null.
			cursor = new MatrixCursor(new String[] { Contract.PATH_COLUMN });
			((MatrixCursor) cursor).addRow(new Object[] { getPhotoPathForUri(
					TYPE_PHOTO, url) });
			// to echo file path by uri
			break;
		}
		return cursor;
	}

	@Override
	public ParcelFileDescriptor openFile(Uri url, String mode)
			throws FileNotFoundException {
		ParcelFileDescriptor pfd = null;
		switch (uriMatcher.match(url)) {
		case MATCH_PHOTO_CAPTURE:
			pfd = openPhotoFile(url, mode);
			break;
		}

		// Null for unmatched URIs. A bad mode on a matched URI instead ends in
		// FileNotFoundException from parseOpenMode.
		return pfd;

	}

	private ParcelFileDescriptor openPhotoFile(Uri url, String mode) throws FileNotFoundException {
		int modeBits = parseOpenMode(url, mode);
		return ParcelFileDescriptor.open(new File(
				getPhotoPathForUri(TYPE_PHOTO, url)), modeBits);
	}

	/**
	 * Maps the standard ContentProvider mode strings to ParcelFileDescriptor flags. Every mode
	 * that can write adds MODE_CREATE, so the file is made if absent. "rw" keeps existing content,
	 * while "w", "wt" and "rwt" truncate it.
	 */
	private int parseOpenMode(Uri url, String mode) throws FileNotFoundException {
		int modeBits;
		if (("r".equals(mode))) {
			modeBits = ParcelFileDescriptor.MODE_READ_ONLY;
		}

		else if (("w".equals(mode)) || "wt".equals(mode)) {
			modeBits = ParcelFileDescriptor.MODE_CREATE |

			ParcelFileDescriptor.MODE_WRITE_ONLY |

			ParcelFileDescriptor.MODE_TRUNCATE;
		} else if ("wa".equals(mode)) {
			modeBits = ParcelFileDescriptor.MODE_CREATE |

			ParcelFileDescriptor.MODE_WRITE_ONLY |

			ParcelFileDescriptor.MODE_APPEND;
		} else if ("rw".equals(mode)) {
			modeBits = ParcelFileDescriptor.MODE_CREATE |

			ParcelFileDescriptor.MODE_READ_WRITE;
		} else if ("rwt".equals(mode)) {
			modeBits = ParcelFileDescriptor.MODE_CREATE |

			ParcelFileDescriptor.MODE_READ_WRITE |

			ParcelFileDescriptor.MODE_TRUNCATE;
		} else {
			throw new FileNotFoundException("Bad mode for " + url
					+ ": " + mode);

		}
		return modeBits;
	}
	@Override
	public int update(Uri url, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}

	/**
	 * Resolves the cache directory, creating it as a side effect even for a plain query, and
	 * appends pic_camera_<segment>.jpg. For segment "42" the result is <cache>/pic_camera_42.jpg.
	 * Any uriType other than TYPE_PHOTO gives null.
	 */
	public static String buildPhotoPath(int uriType, String segment) {
		String path = null;

        String cachePath = null ;
        try {
            // A failure here is only logged, and cachePath stays null.
            cachePath = CachePaths.getCachePath();
        }catch (Exception e){
            AppLogger.logDebug("Exception--->  ", e.getMessage());
        }
		File targetDirectory = new File(cachePath);

		if (!targetDirectory.exists()) {
			targetDirectory.mkdirs();
		}

		String directory = targetDirectory.toString() + File.separator;
		if (!new File(directory).exists()) {
			new File(directory).mkdirs();
		}
		switch (uriType) {
		case TYPE_PHOTO:
			path = directory + "pic_camera_" + segment + ".jpg";
			break;
		}
		return path;
	}

}
