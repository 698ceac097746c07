/*
 * Implements a file-backed key/value cache. Each key is stored as one file in a directory, named
 * after the key's hashCode, and one instance is shared per directory and process id. DataCache
 * reads and writes text, and stores a JSONArray as its string form. The inner DiskCache tracks
 * file count, total bytes and last-use times, and evicts the least recently used file when a new
 * file would exceed maxCount or maxSize. Expiry is checked on read through CacheValidity, which
 * recognises an optional header in front of the stored text. put writes no header, so plain values
 * never expire, and every read refreshes a file's use time.
 */
package com.example.cache;

import android.content.Context;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONArray;

public class DataCache {

	/** 缓存实例 */
	private static Map<String, DataCache> instances = new HashMap<String, DataCache>();

	/** 获取ACache实例 */
	public static DataCache getInstance(Context ctx) {

		// Uses a directory named "ACache" under the app's cache directory.
		return getInstance(ctx, "ACache");
	}

	/** 获取ACache实例 */
	public static DataCache getInstance(Context ctx, String cacheName) {
		File cacheDir = new File(ctx.getCacheDir(), cacheName);
		// The size limit is 50,000,000 bytes, and Integer.MAX_VALUE leaves the file count
		// effectively unbounded.
		return getInstance(cacheDir, 50 * 1000 * 1000, Integer.MAX_VALUE);
	}

	/** 获取ACache实例 */
	public static DataCache getInstance(File cacheDir, long maxSize,
			int maxCount) {
		// Concatenating getAbsoluteFile() with a String uses its toString, which is the same
		// absolute path used as the key on insert, so lookup and insert agree.
		DataCache manager = instances.get(cacheDir.getAbsoluteFile()
				+ processKeySuffix());
		// A later call for an existing directory gets the first instance, and its own maxSize and
		// maxCount have no effect.
		if (manager == null) {
			manager = new DataCache(cacheDir, maxSize, maxCount);
			instances.put(cacheDir.getAbsolutePath() + processKeySuffix(),
					manager);
		}
		return manager;
	}

	private static String processKeySuffix() {
		String suffix = "";
		suffix += "_" + android.os.Process.myPid();
		return suffix;
	}

	private DiskCache diskCache;

	private DataCache(File cacheDir, long maxSize, int maxCount) {
		// Throws RuntimeException when the directory is missing and cannot be created.
		if (!cacheDir.exists() && !cacheDir.mkdirs())
			throw new RuntimeException("can't make dirs in "
					+ cacheDir.getAbsolutePath());
		diskCache = new DiskCache(cacheDir, maxSize, maxCount);
	}

	// =======================================
	// Strings 数据 读写
	// =======================================

	/**
	 * 保存 String数据 到 缓存中
	 * @param key
	 *            保存的key
	 * @param value
	 *            保存的String数据
	 */
	public void put(String key, String value) {
		// 覆盖已有的key时先移除旧文件，计数和大小不重复累加
		remove(key);
		// The file name comes from key.hashCode(), so two keys with equal hashes share one file
		// and overwrite each other.
		File file = diskCache.fileFor(key);
		BufferedWriter out = null;
		try {
			out = new BufferedWriter(new FileWriter(file), 1024);
			out.write(value);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.flush();
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// addFile runs in finally, so the file is counted even when writing failed, using
			// whatever length it has on disk.
			diskCache.addFile(file);
		}
	}

	/**
	 * 读取 String数据
	 * @param key 读取的key
	 * @return String 数据，不存在或已过期时为 null
	 */
	public String getAsString(String key) {
		// touchFile refreshes the last-use time before the contents are checked, even for an
		// expired entry.
		File file = diskCache.touchFile(key);
		if (!file.exists())
			return null;
		boolean removeFile = false;
		BufferedReader in = null;
		try {
			in = new BufferedReader(new FileReader(file));
			String readString = "";
			String currentLine;
			// readLine drops line breaks, so a multi-line value comes back joined, e.g. "a\nb" is
			// returned as "ab".
			while ((currentLine = in.readLine()) != null) {
				readString += currentLine;
			}
			// Text without a valid header never counts as expired, and stripHeader returns it
			// unchanged.
			if (!CacheValidity.isExpired(readString)) {
				return CacheValidity.stripHeader(readString);
			} else {
				removeFile = true;
				return null;
			}
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// The expired file is deleted and uncounted in finally, after the reader is closed and
			// the null result is already fixed.
			if (removeFile)
				remove(key);
		}
	}

	/**
	 * 保存 JSONArray数据 到 缓存中
	 * @param key 保存的key
	 * @param value 保存的JSON数据
	 */
	public void put(String key, JSONArray value) {
		String valueString = value.toString();
		put(key, valueString);
	}

	/**
	 * 读取 JSONArray数据
	 */
	public JSONArray getAsJSONArray(String key) {
		// A missing or expired key gives null. The JSONArray constructor then fails, and the catch
		// returns null; malformed text ends the same way.
		String jsonString = getAsString(key);
		try {
			return new JSONArray(jsonString);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 移除某个key
	 * 
	 * @return 是否移除成功
	 */
	public boolean remove(String key) {
		// Returns whether the file was deleted. Counts change only if DiskCache was tracking the
		// file.
		return diskCache.remove(key);
	}

	// =======================================
	// 缓存数据的一些辅助方法
	// =======================================

	/**
	 * 缓存header工具类
	 *
	 */
	private static class CacheValidity {
		/**
		 * 检查header是否超时
		 * @param source
		 *            缓存header包含 存放时间,以及缓存有效时间
		 * @return 是否超时
		 */
		private static boolean isExpired(String source) {
			return isExpired(source.getBytes());
		}

		/**
		 * 检查header是否超时
		 * @param source
		 *            缓存header包含 存放时间,以及缓存有效时间
		 * @return 是否超时
		 */
		private static boolean isExpired(byte[] source) {
			// Expects a header of a 13-digit save time in milliseconds, a '-', the validity in
			// seconds, then a space before the data. For "0000000001000-60 x", the save time is
			// 1000 and the validity 60, so the entry expires once now > 1000 + 60000 = 61000.
			String[] headerParts = splitHeader(source);
			if ((headerParts != null) && (headerParts.length == 2)) {
				String saveTime = headerParts[0];
				// Leading zeros are removed before parsing. A time field of only zeros becomes
				// empty, and Long.parseLong then throws NumberFormatException.
				while (saveTime.startsWith("0"))
					saveTime = saveTime.substring(1, saveTime.length());
				long saveTimeMillis = Long.parseLong(saveTime);
				
				long validSeconds = Long.parseLong(headerParts[1]);
				long now = System.currentTimeMillis();
				// The save time is in milliseconds and the validity in seconds, hence the * 1000L.
				if (now > saveTimeMillis + validSeconds * 1000L)
					return true;
				return false;
			}
			return false;
		}

		/**
		 * 去除字符串开始位置的 header
		 */
		private static String stripHeader(String source) {
			if ((source != null) && (hasValidHeader(source.getBytes())))
				return source.substring(1 + source.indexOf(' '), source.length());
			return source;
		}

		private static boolean hasValidHeader(byte[] data) {
			// A valid header needs more than 15 bytes, byte 13 equal to 45 (ASCII '-'), and the
			// first space after index 14, which leaves at least one validity digit.
			if ((data == null) || (data.length <= 15)
					|| (data[13] != 45)
					|| (indexOfByte(data, ' ') <= 14))
				return false;
			return true;
		}

		/**
		 * 分割 header
		 */
		private static String[] splitHeader(byte[] source) {
			if (hasValidHeader(source)) {
				// The time is bytes 0–12 and the validity runs from byte 14 up to the space, e.g.
				// "0000000001000-60 x" splits into "0000000001000" and "60".
				return new String[] { new String(copyRange(source, 0, 13)),
						new String(copyRange(source, 14, indexOfByte(source, ' '))) };
			}
			return null;
		}

		private static int indexOfByte(byte[] data, char c) {
			// Compares each byte with the char, so only single-byte characters such as a space can
			// match.
			for (int i = 0; i < data.length; i++)
				if (data[i] == c)
					return i;
			return -1;
		}

		private static byte[] copyRange(byte[] original, int from,
				int to) {
			int newLength = to - from;
			if (newLength < 0)
				throw new IllegalArgumentException(from + " > "
						+ to);
			byte[] copy = new byte[newLength];
			// Math.min keeps the copy inside the source array. Any part of the range beyond its
			// end stays zero in the copy.
			System.arraycopy(original, from, copy, 0,
					Math.min(original.length - from, newLength));
			return copy;
		}
	}

	/**
	 * 存放文件
	 */
	public class DiskCache {

		/** 根目录存放文件 */
		protected File cacheDir;

		/** 本地最大缓存大小 */
		private final long maxSize;

		/** 文件最大数目 */
		private final int maxCount;

		/** 分别存放file以及 file对应的最近使用时间 */
		private final Map<File, Long> fileTimes = Collections
				.synchronizedMap(new HashMap<File, Long>());

		/** 用于计算大小以及文件数目 */
		private final AtomicLong totalSize;
		/**
		 * fileCount and totalSize change only through atomic calls. The background scan replaces
		 * both with set() when it finishes.
		 */
		private final AtomicInteger fileCount;

		private DiskCache(File cacheDirectory, long maxSize, int maxCount) {
			this.cacheDir = cacheDirectory;
			this.maxSize = maxSize;
			this.maxCount = maxCount;
			totalSize = new AtomicLong();
			fileCount = new AtomicInteger();
			// The scan runs on a new thread, so the totals start at zero and are filled in when it
			// completes.
			scanExistingFiles();
		}

		/**
		 * 扫描文件，初始化 totalSize fileCount 以及 存放每个file对应的最近使用时间
		 */
		private void scanExistingFiles() {
			new Thread(new Runnable() {
				@Override
				public void run() {
					File[] files = cacheDir.listFiles();
					if (files == null)
						return;

					int size = 0;
					int count = 0;
					for (File file : files) {
						size += fileSize(file);
						count += 1;

						// Last-use times are seeded from lastModified, which addFile and touchFile
						// keep current, so the eviction order carries over to a new instance.
						fileTimes.put(file, file.lastModified());
					}
					totalSize.set(size);
					fileCount.set(count);
				}

			}).start();
		}

		private void addFile(File file) {
			//看缓存目录文件的个数是否超过最大值
			int curCount;
			// Evicts while one more file would exceed maxCount, decrementing the count each round.
			// For example, with maxCount 3 and 3 files, one file is evicted, the count drops to 2,
			// then rises back to 3 below.
			for (curCount = fileCount.get(); curCount + 1 > maxCount; curCount = fileCount
					.addAndGet(-1)) {
				//删除最早使用的文件并取得其大小
				long length = evictOldest();
				//减去被删除文件的大小
				totalSize.addAndGet(-length);
			}
			//增加文件个数
			fileCount.addAndGet(1);
			//计算文件的大小
			long fSize = fileSize(file);
			// 该文件大小是否超过了指定分配的存放空间大小
			long currentSize;
			// Evicts the oldest files until the new one fits. For example, with maxSize 100, total
			// 90 and a new 30-byte file, eviction continues until the total is at most 70.
			for (currentSize = totalSize.get(); fSize + currentSize > maxSize; currentSize = totalSize
					.addAndGet(-evictOldest()))
				;
			totalSize.addAndGet(fSize);
			// 设置文件最近使用时间
			Long currentTime = Long.valueOf(System.currentTimeMillis());
			// Stores the time on disk as well, so a later scan restores this position in the
			// eviction order.
			file.setLastModified(currentTime.longValue());
			fileTimes.put(file, currentTime);
		}

		private File touchFile(String key) {
			File file = fileFor(key);
			// 只记录存在的文件
			if (file.exists()) {
				Long currentTime = Long.valueOf(System.currentTimeMillis());
				file.setLastModified(currentTime.longValue());
				fileTimes.put(file, currentTime);
			}
			return file;
		}

		/**
		 * 获取存放数据的 文件
		 */
		private File fileFor(String key) {
			// hashCode may be negative, which gives file names such as "-123".
			return new File(this.cacheDir, "" + key.hashCode());
		}

		/**
		 * 从缓存中删除该文件
		 */
		private boolean remove(String key) {
			File file = fileFor(key);
			// The size is read before deleting, since a deleted file reports length 0.
			long size = fileSize(file);
			boolean deleted = file.delete();
			// 同时去掉使用记录，并减去其个数和大小
			if (fileTimes.remove(file) != null) {
				fileCount.addAndGet(-1);
				totalSize.addAndGet(-size);
			}
			return deleted;
		}

		/**
		 * 删除最早使用的文件，返回其大小
		 */
		private long evictOldest() {
			// Returns 0 when no file is tracked.
			if (fileTimes.isEmpty())
				return 0;
			Set<Map.Entry<File, Long>> entries = fileTimes.entrySet();
			File oldestFile = null;
			// Holds the map's lock while iterating its entry set, which a synchronizedMap view
			// needs to stay consistent against concurrent puts and removes.
			synchronized (fileTimes) {
				Long minDate = null;
				for (Map.Entry<File, Long> entry : entries) {
					if (oldestFile == null) {
						oldestFile = entry.getKey();
						minDate = entry.getValue();
					} else {
						Long date = entry.getValue();
						if (date < minDate) {
							minDate = date;
							oldestFile = entry.getKey();
						}
					}
				}
			}
			long fileSize = fileSize(oldestFile);
			// The entry is dropped only if the file is really deleted. Either way, the size
			// measured before deletion is returned.
			if (oldestFile.delete())
				fileTimes.remove(oldestFile);
			return fileSize;
		}

		/**
		 * 获取文件大小
		 */
		private long fileSize(File file) {
			// File.length returns 0 for a file that does not exist.
			return file.length();
		}
	}

}
