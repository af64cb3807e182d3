/*
 * Static file helpers: name sanitizing, turning file and content URIs into paths, copying,
 * loading, hashing, writing and deleting files, and asking the media scanner to index a path. Many
 * methods report failure through a boolean, an empty result or a log line rather than an
 * exception. getFilePathFromUri, however, throws IllegalArgumentException for a missing or
 * unsupported scheme. replaceFile chains delete, renameTo and updateFileSystem.
 */
package com.ixvato.fileutils;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore.MediaColumns;

import com.ixvato.utils.SLog;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.util.Formatter;

public class FileIO {

	public FileIO() {
	}

	/**
	 * Removes, rather than replaces, each character listed in invalidChars; for example, "a:b/c?"
	 * becomes "abc", and a name made only of such characters comes back empty.
	 */
	public static String makeFileName(String source) {
		String changeString = source;
		final String invalidChars = "|\\?*<\":>/";
		int len= invalidChars.length();
		for(int i=0;i<len ; i++) {
			// replace with CharSequence arguments removes every occurrence, not just the first.
			changeString = changeString.replace(invalidChars.subSequence(i, i + 1), "");
		}
		return changeString;
	}
	
	public enum FileError {
		FAIL_SAMEDIR,					// copy and paste attempt to same directory
		FAIL_ALREADY_EXIST,				// file already exist at destination folder
		FAIL_SRC_NOT_EXIST,				// source folder does not exist
		FAIL_SRC_NOT_DEFINED, 			// source path is not defined
		FAIL_USER_CANCELED,				// file neme input is canceled
		FAIL_INVALID_FILENAME,			// valid character is not included
		FAIL_INVALID_FILELENGTH,		// number of charactor exceed limit range
		FAIL_RECURSIVE_FOLDER,			// recursive folder
		FAIL_INSUFFICIENT_MEMORY,		// insufficient memory
		FAIL_WEBSTORAGE_BUSY,			// Web Storage is busy
		FAIL_HIDDEN_DELETE_FILE,		// Hidden File can not be removed
		FAIL_HIDDEN_MOVE_FILE,			// Hidden File can not be moved
		FAIL_UNKNOWN					// other error
	}
	
	/**
	 * 근거리, 외부저장장치 URI 정보에서 왼쪽의 파일 경로를 추출해낸다.
	 * @param context 컨텍스트
	 * @param uri 파일 URI
	 * @return 풀파일경로 Full file path
	 */
	public static String getFilePathFromUri(Context context, Uri uri) {
		
		String scheme = uri.getScheme(); // 스킴자체가 없으면 절대 받아들이면 안될 URI라면 예외상황으로 처리
		if(scheme == null) {
			throw new IllegalArgumentException(String.format("URI [%1$s] doesn't have expected scheme ", uri));
		}
		
		String filePath = ""; // 풀 파일경로
		
		String fileScheme = "file://"; // 외부 저장장치
		if(uri.getScheme().equals("file")) {
			filePath = Uri.decode(uri.toString());
			filePath = filePath.substring(fileScheme.length());
		}
		else if(uri.getScheme().equals("content")) {
			String[] filePathColumn = {MediaColumns.DATA}; // The columns we want, in this case only the data string
			
			Cursor cursor = null;
			// Any exception in this block is swallowed by the empty catch, including the
			// IllegalArgumentException for a null cursor and the one getColumnIndexOrThrow raises
			// for a missing column, so filePath keeps its initial value.
			try {
				cursor =  context.getContentResolver().query(uri, filePathColumn, null, null, null);
				
				if(cursor == null) {
					throw new IllegalArgumentException(String.format("URI [%1$s] doesn't have expected scheme [%2$s]", uri, scheme));
				}
				
				int columnIndex = cursor.getColumnIndexOrThrow(MediaColumns.DATA);
				if(columnIndex != -1) {
					cursor.moveToFirst();
					filePath = cursor.getString(columnIndex);
				}
				
				cursor.close();
			} catch (Exception e) {}
			finally {
				// Closes only when an exception skipped the close inside the try.
				if(cursor != null && cursor.isClosed() == false) {
					cursor.close();
				}
			}
		}
		else {
			throw new IllegalArgumentException(String.format("URI [%1$s] doesn't have expected scheme [%2$s]", uri, scheme));
		}
		
		return filePath;
	}
	
	/**
	 * byte 배열을 16진수 스트링으로 변환한다.
	 * @param bytes
	 * @return 16진수로 표기된 스트링
	 */
	public static String byteArray2Hex(byte[] bytes) {
	    // Two lowercase hex digits per byte; %02x prints a negative Byte as its unsigned value, so
	    // {0x0A, (byte) 0xFF} gives "0aff".
	    Formatter formatter = new Formatter();
	    for (byte b : bytes) {
	        formatter.format("%02x", b);
	    }
	    String string = formatter.toString();
	    formatter.close();
	    
	    return string;
	}
	
	public static void checkFilePath(File dir) {
		
		try {
			// mkdir creates only the last path element, so a missing parent leaves the directory
			// uncreated; its result is not checked.
			if (!dir.isDirectory()) {
				dir.mkdir();
			}
			
		} catch (Exception e) {

		}
	}
	
	/**
	 * Closes while accepting null and discarding any exception, so a finally block can close
	 * several resources in a row without one failure skipping the rest.
	 */
	public static void closeSilently(final Closeable c) {
        if (c == null) return;
        try {
            c.close();
        } catch (final Exception e) {
            // do nothing
        }
    }
	
	/**
	 * The argument order is destination first, source second. Opening the output stream creates or
	 * truncates the destination before any bytes move.
	 */
	public static boolean copyFile(File to, File from) {
		FileInputStream fromStream = null;
		FileOutputStream toStream = null;
		FileChannel fromChannel = null;
		FileChannel toChannel = null;

		try {
			fromStream = new FileInputStream(from);
			toStream = new FileOutputStream(to);

			SLog.d("Try to file copy from " + from.getAbsolutePath() + " to "
					+ to.getAbsolutePath());

			fromChannel = fromStream.getChannel();
			toChannel = toStream.getChannel();
			// Copies from position 0 for fromChannel.size() bytes in a single transferTo call.
			fromChannel.transferTo(0, fromChannel.size(), toChannel);

		} catch (FileNotFoundException e) {
			SLog.w("FileNotFound - %s", e.getMessage());
			e.printStackTrace();

			return false;

		} catch (IOException e) {
			SLog.w("IOException - %s", e.getMessage());
			e.printStackTrace();

			return false;

		} finally {
			// Channels close before their streams, and each close is silenced so all four run.
			closeSilently(toChannel);
			closeSilently(fromChannel);
			closeSilently(toStream);
			closeSilently(fromStream);
		}

		return true;
	}

	public static boolean copyFile(String to, String from) {
		return copyFile(new File(to), new File(from));
	}

	/**
	 * Directory를 삭제한다.
	 * 
	 * @param target
	 *            삭제할 Directory
	 * @return 삭제 결과
	 */
	public static boolean deleteDirectory(File target) {

		// Deletes depth-first, because File.delete fails on a non-empty directory. Only the
		// top-level delete result is returned; nested failures are not reported.
		if (target.exists()) {
			File[] targetFiles = target.listFiles();

			// listFiles gives null for a plain file or an unreadable directory, so those go
			// straight to delete.
			if (!(targetFiles == null)) {
				for (File file : targetFiles) {
					if (file.isDirectory()) {
						deleteDirectory(file);
					} else {
						file.delete();
					}
				}
			}

			return target.delete();

		} else {
			return false;
		}
	}

	/**
	 * 파일을 삭제한다.
	 * 
	 * @param targetFile
	 *            삭제할 파일
	 * @return 삭제 결과
	 */
	private static boolean doDeleteFile(File targetFile) {

		// Returns false both when the file is missing and when delete fails, logging each case at
		// debug level.
		if (targetFile.exists()) {
			boolean deleted = targetFile.delete();
			if (deleted) {
				SLog.d("success to delete : %s", targetFile.getAbsolutePath());
			} else {
				SLog.d("fail to delete : %s", targetFile.getAbsolutePath());
			}

			return deleted;

		} else {
			SLog.d("not found : %s", targetFile.getAbsolutePath());
			return false;
		}
	}

	public static byte[] fileToByteArray(File src) {
		return load(src);
	}

	public static ByteBuffer fileToByteBuffer(File src) {
		// The buffer is sized to the file length at call time. It is returned with its position
		// after the bytes read, so callers need flip() before reading from it; after an
		// IOException it may be only partly filled.
		ByteBuffer bb = ByteBuffer.allocate((int) src.length());
		FileInputStream fis = null;

		try {
			fis = new FileInputStream(src);
			FileChannel fc = fis.getChannel();
			// A single read may fill less than the whole buffer; whatever arrived is returned.
			fc.read(bb);
			fc.close();

		} catch (IOException e) {
			e.printStackTrace();

		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
				}
			}
		}

		return bb;
	}

	/**
	 * On success returns lowercase hex MD5; on a failure other than IOException it returns the
	 * initial empty hash.
	 */
	public static String getMD5hash(File file) {
		String hash = "";

		try {
			MessageDigest md = MessageDigest.getInstance("MD5");

			int size = 100 * 1024;
			DigestInputStream dis = new DigestInputStream(
					new BufferedInputStream(new FileInputStream(file)), md);

			// Only the bytes returned by this one read, at most 102400, pass through the digest;
			// for a 1 MB file that means at most its first 100 KB.
			dis.read(new byte[size]);
			dis.close();

			// DigestInputStream updated md as bytes were read, so taking the digest after close
			// loses nothing.
			byte[] mdbytes = dis.getMessageDigest().digest();

			int length = mdbytes.length;
			for (int i = 0; i < length; i++) {
				// Two digits a byte: 0x05 adds "05", so the result is always 32 characters.
				hash += String.format("%02x", mdbytes[i] & 0xFF);
			}

			return hash;

		} catch (IOException e) {
			e.printStackTrace();

			if (hash.length() < 32) {
				hash = "0" + hash;
			}

			SLog.d("MD5 %s for %s", hash, file.getAbsolutePath());
			hash = hash.trim();

		} catch (Exception e) {
			e.printStackTrace();
		}

		return hash;
	}
	
	/**
	 * Reads the whole file; on any IOException, including a short read, it returns the zero-length
	 * array instead.
	 */
	private static final byte[] load(File file) {
		byte[] buffer = new byte[0];
        FileInputStream ios = null;
        try {
            ios = new FileInputStream(file);
            buffer = load(ios, file.length());

        } catch (IOException e) { 

        } finally {
            if (ios != null) {
                try {
					ios.close();
				} catch (IOException e) {
				}
            }
        }
        
        return buffer;
    }

    private static final byte[] load(FileInputStream fileInputStream, long length)
            throws IOException {
        byte[] buffer = new byte[0];
        // Lengths above Integer.MAX_VALUE are refused with an empty array instead of an oversized
        // allocation.
        if (length > Integer.MAX_VALUE) {
        	SLog.e("too big to load : %d", length);
        	return buffer;
        }

        buffer = new byte[(int) length];
        int n = 0;
        // read may return fewer bytes than asked for, so the loop runs until the buffer is full or
        // the stream ends; for example, a 10-byte file read as 6 and then 4 ends with n equal to
        // 10.
        while (n < buffer.length) {
            int numRead = fileInputStream.read(buffer, n, buffer.length - n);
            if (numRead < 0) {
                break;
            }
            n += numRead;
        }
        
        // The stream ended before length bytes arrived, for example because the file shrank after
        // length() was taken.
        if (n < buffer.length) {
            throw new IOException("Could not completely read");
        }
        
        return buffer;
    }
    
    /**
     * Same as the File overload, but takes a path string.
     */
    private static final byte[] load(String file) {
        byte[] buffer = new byte[0];
        FileInputStream ios = null;
        try {
            ios = new FileInputStream(file);
            buffer = load(ios, new File(file).length());

        } catch (IOException e) { 

        } finally {
            if (ios != null) {
                try {
					ios.close();
				} catch (IOException e) {
				}
            }
        }

        return buffer;
    }

	public static boolean writeFile(ByteBuffer bb, File dst) {

		// Null inputs return false without touching the file system.
		if ((bb == null) || (dst == null)) {
			return false;
		}
		
		FileOutputStream fos = null;
		boolean result = false;

		try {
			if (!dst.exists()) {
				dst.createNewFile();
			}
			
			fos = new FileOutputStream(dst);
			// Writes from bb's position to its limit in a single write; FileOutputStream has
			// already truncated any old contents of dst.
			FileChannel fc = fos.getChannel();
			fc.write(bb);
			fc.close();

			result = true;

		} catch (IOException e) {

		} finally {
			try {
				if (fos != null) {
					fos.close();
				}
				// clear() resets position and limit even after a failure, so the caller's buffer
				// looks empty afterwards; its bytes are not zeroed.
				bb.clear();

			} catch (IOException e) {
			}
		}

		return result;
	}

	public static void delete(File file) {
		doDeleteFile(file);
	}
	
	public static void deleteInternalStoragePrivate(Context context, String filename) { 
	    // getFileStreamPath resolves the name inside the app's private files directory; the delete
	    // result is dropped.
	    File file = context.getFileStreamPath(filename); 
	    if (file != null) 
	        file.delete();
	}
	
	/**
	 * 파일이 존재하는지 체크 한다.
	 * 
	 * @param path 존재하는지 확인할 파일의 전체 path 문자열
	 * @return Exist 시 true, not exist 시 false
	 */
	public static boolean isExist(String path) {
		
		File file = new File(path);
		return file.exists();
	}
	
	/**
	 * srcPath 파일을 destPath 경로로 이동하는 기능으로 Media Scan까지 수행
	 * @param destPath 새로운 파일 경로
	 * @param srcPath 이전 파일 경로
	 * @return 이동 결과
	 */
	public static boolean replaceFile(Context context, String destPath, String srcPath){
		// Any file at destPath is deleted before the rename, so a failed rename leaves no file
		// there; the media scan runs only after a successful rename.
		delete(new File(destPath));
		File file = new File(srcPath);
		boolean bReturn = file.renameTo(new File(destPath));
		if(bReturn)
			updateFileSystem(context, destPath);

		return bReturn;
	}

	
	/**
	 * 주어진 파일에 대해 디바이스의 Media Scan을 수행한다.
	 * @param fileName
	 */
	public static void updateFileSystem(Context context, String fileName) {
			
		// With a path, it asks the media scanner to scan that one file and returns; with null, it
		// falls back to a mount broadcast for the external storage root.
		if (fileName != null) {
			Uri uri = Uri.fromFile(new File(fileName));
	
			if (uri != null) {
				context.sendBroadcast(new Intent(
					Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
				return;
			}
		}

		context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED,
			Uri.parse("file://" + Environment.getExternalStorageDirectory())));
	}	
}
