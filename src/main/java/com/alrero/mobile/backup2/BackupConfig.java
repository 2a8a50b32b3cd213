/*
 * Holds the settings for a scheduled backup and converts them to and from a binary stream: a list
 * of file entries, schedule days and time, option flags, a map of flags per category, and a random
 * key. The write method a(DataOutputStream) and the read method a(int, DataInputStream) must keep
 * exactly the same field order, because the stream carries no field names. a() returns 2, and the
 * read method treats a version of 1 or lower as having no extra-flags section, so that data leaves
 * the map empty. b() returns the name "BackupConfig". The inner FileEntry class holds one entry's
 * source, size, times, checksum, offset and length.
 */
package com.alrero.mobile.backup2;

import com.alrero.mobile.core.CloudManager.CloudProvider;
import com.codename1.g.g;
import streams.CipherRandom;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

public class BackupConfig implements g {
	/**
	 * Written in list order; reading clears it before refilling it, so a read replaces the entries
	 * rather than merging with them.
	 */
	private ArrayList<FileEntry> entries = new ArrayList<FileEntry>();
	private boolean enabled = false;
	/**
	 * Day numbers with no range check here; the write method sorts this list in place, so any
	 * caller holding a reference to it sees the new order.
	 */
	private ArrayList<Integer> scheduleDays = new ArrayList<Integer>();
	private boolean wifiOnly = false;
	private int scheduleHour = 0;
	private int scheduleMinute = 0;
	private boolean compress = false; 
	private boolean encrypt = false;
	private boolean notifyOnFinish = false; 
	private boolean deleteOld = false; 
	private boolean verifyChecksum = false; 
	private boolean includePhotos = false; 
	private boolean includeVideos = false; 

	/**
	 * Flags for categories that have no field of their own; they are serialized after the key, as
	 * a count and then name and value pairs in the map's iteration order.
	 */
	private HashMap<String, Boolean> extraFlags = new HashMap<String, Boolean>();
	
	private boolean includeContacts = false; 
	private boolean includeSms = false;
	
	/**
	 * Null until the first write creates it or a read loads it; getMaskedKey needs it to be set.
	 */
	private String key;
		
	/**
	 * Returns the live list, so changes made through it are included in the next serialization.
	 */
	public ArrayList<FileEntry> getEntries() {
		return entries;
	}
	
	public void addEntry(CloudProvider source, 
			long size, long modifiedTime, 
			long createdTime, long accessTime, 
			long checksum, long offset, long length) {
		entries.add(new FileEntry(source, size, modifiedTime, createdTime, accessTime, checksum, offset, length));
	}
	
	@Override
	public void a(final DataOutputStream output)
			throws IOException
	{
		// Each entry is written as its source's key string followed by seven longs, in the order
		// the read method reads them back.
		output.writeInt(entries.size());
		for (FileEntry entry : entries) {
			output.writeUTF(entry.getSource().getKey());
			output.writeLong(entry.getSize());
			output.writeLong(entry.getModifiedTime());
			output.writeLong(entry.getCreatedTime());
			output.writeLong(entry.getAccessTime());
			output.writeLong(entry.getChecksum());
			output.writeLong(entry.getOffset());
			output.writeLong(entry.getLength());
		}
		
		output.writeBoolean(enabled);
		output.writeInt(scheduleDays.size());
		// Sorts ascending before writing, so the stored days are ordered however they were added;
		// for example, days added as 5, 1, 3 are written as 1, 3, 5.
		Collections.sort(scheduleDays, new Comparator() {
            @Override
            public int compare(Object first, Object second) {
                return compareIntegers((Integer) first, (Integer) second);
            }

            public int compareIntegers(Integer a, Integer b) {
                return a < b ? -1
                        : a == b ? 0
                        : 1;
            }
        });
		for (Integer day : scheduleDays)
			output.writeInt(day);
		output.writeInt(scheduleHour);
		output.writeInt(scheduleMinute);
		
		output.writeBoolean(wifiOnly);
		
		output.writeBoolean(compress);
		
		output.writeBoolean(encrypt);
		
		output.writeBoolean(notifyOnFinish);
		
		output.writeBoolean(deleteOld); 
		
		output.writeBoolean(verifyChecksum);
		
		output.writeBoolean(includePhotos);
		output.writeBoolean(includeVideos);
		output.writeBoolean(includeContacts);
		output.writeBoolean(includeSms);
		
		// generate the key lazily on first write; ISO-8859-1 makes each random byte one
		// character, so none of them is lost
		if (key == null) {
			CipherRandom random = new CipherRandom();
			byte[] buffer = new byte[256];
			random.nextBytes(buffer);
			key = new String(buffer, "ISO-8859-1");
		}
		// Once the key is created or loaded, the same key is rewritten on every later save, so it
		// stays stable.
		output.writeUTF(key);

		output.writeInt(extraFlags.size());
		for (String flag : extraFlags.keySet()) {
			output.writeUTF(flag);
			output.writeBoolean(extraFlags.get(flag));
		}
	}
	
	@Override
	public void a(final int version, final DataInputStream input)
			throws IOException
	{
		entries.clear();
		int entryCount = input.readInt();
		for (int i = 0; i < entryCount; i++) {
			// The zero values and null source are placeholders that the setters below overwrite;
			// the source is whatever CloudProvider.fromKey returns for the stored string.
			FileEntry entry = new FileEntry(null, 0, 0, 0, 0, 0, 0, 0);
			entry.setSource(CloudProvider.fromKey(input.readUTF()));
			entry.setSize(input.readLong());
			entry.setModifiedTime(input.readLong());
			entry.setCreatedTime(input.readLong());
			entry.setAccessTime(input.readLong());
			entry.setChecksum(input.readLong());
			entry.setOffset(input.readLong());
			entry.setLength(input.readLong());
			entries.add(entry);
		}
		
		enabled = input.readBoolean();
		scheduleDays.clear();
		// The days are read back without sorting; when the write method produced the stream, they
		// are already in ascending order.
		int scheduleDaysCount = input.readInt();
		for (int i = 0; i < scheduleDaysCount; i++)
			scheduleDays.add(input.readInt());
		
		scheduleHour = input.readInt();
		scheduleMinute = input.readInt();
		wifiOnly = input.readBoolean();
		compress = input.readBoolean(); 
		encrypt = input.readBoolean();
		notifyOnFinish = input.readBoolean();
		deleteOld = input.readBoolean(); 
		verifyChecksum = input.readBoolean();
		includePhotos = input.readBoolean(); 
		includeVideos = input.readBoolean(); 
		includeContacts = input.readBoolean(); 
		includeSms = input.readBoolean();
		
		// Replaces any key already held in memory with the stored one.
		key = input.readUTF();

		extraFlags.clear();
		// Version 1 data ends after the key, so the flag section is read only for later versions;
		// for version 1 the map stays empty after the clear above.
		if (version > 1) {
			int flagCount = input.readInt();
			for (int i = 0; i < flagCount; i++) {
				extraFlags.put(input.readUTF(), input.readBoolean());
			}
		}
	}
	
	@Override
	public String b() {
		return "BackupConfig";
	}

	@Override
	public int a() {
		return 2;
	}
	
	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public ArrayList<Integer> getScheduleDays() {
		return scheduleDays;
	}

	/**
	 * Stores the caller's list object itself, so the next write sorts that list in place.
	 */
	public void setScheduleDays(ArrayList<Integer> scheduleDays) {
		this.scheduleDays = scheduleDays;
	}

	public int getScheduleHour() {
		return scheduleHour;
	}

	public void setScheduleHour(int scheduleHour) {
		this.scheduleHour = scheduleHour;
	}

	public int getScheduleMinute() {
		return scheduleMinute;
	}

	public void setScheduleMinute(int scheduleMinute) {
		this.scheduleMinute = scheduleMinute;
	}

	public boolean isWifiOnly() {
		return wifiOnly;
	}

	public void setWifiOnly(boolean wifiOnly) {
		this.wifiOnly = wifiOnly;
	}

	public boolean isCompress() {
		return compress;
	}

	public void setCompress(boolean compress) {
		this.compress = compress;
	}

	public boolean isEncrypt() {
		return encrypt;
	}

	public void setEncrypt(boolean encrypt) {
		this.encrypt = encrypt;
	}

	public boolean isNotifyOnFinish() {
		return notifyOnFinish;
	}

	public void setNotifyOnFinish(boolean notifyOnFinish) {
		this.notifyOnFinish = notifyOnFinish;
	}

	public boolean isDeleteOld() {
		return deleteOld;
	}

	public void setDeleteOld(boolean deleteOld) {
		this.deleteOld = deleteOld;
	}

	public boolean isVerifyChecksum() {
		return verifyChecksum;
	}

	public void setVerifyChecksum(boolean verifyChecksum) {
		this.verifyChecksum = verifyChecksum;
	}

	public boolean isIncludePhotos() {
		return includePhotos;
	}

	public void setIncludePhotos(boolean includePhotos) {
		this.includePhotos = includePhotos;
	}

	public boolean isIncludeVideos() {
		return includeVideos;
	}

	public void setIncludeVideos(boolean includeVideos) {
		this.includeVideos = includeVideos;
	}

	public boolean isIncludeContacts() {
		return includeContacts;
	}

	public void setIncludeContacts(boolean includeContacts) {
		this.includeContacts = includeContacts;
	}

	public boolean isIncludeSms() {
		return includeSms;
	}

	public void setIncludeSms(boolean includeSms) {
		this.includeSms = includeSms;
	}

	/** Whether a category with no flag of its own (such as "Audio") is backed up */
	public boolean getExtraFlag(String category) {
		// An unset category counts as false, because a missing map entry gives null and only
		// Boolean.TRUE matches.
		return Boolean.TRUE.equals(extraFlags.get(category));
	}

	public void setExtraFlag(String category, boolean value) {
		extraFlags.put(category, value);
	}

	public String getKey() {
		return key;
	}
	
	/**
	 * Passes the key's UTF-8 bytes to com.codename1.r.a_2.b. When mask is true, only the first 8
	 * characters of that result are kept, followed by fixed asterisk groups, so the result must
	 * then be at least 8 characters long.
	 */
	public String getMaskedKey(boolean mask) throws UnsupportedEncodingException {
		String encryptionKey = com.codename1.r.a_2.b(key.getBytes("UTF-8"));
		if (mask)
			return encryptionKey.substring(0, 8) + "-********-********-********";
		else
			return encryptionKey;
	}
	
	/**
	 * A non-static inner class, so each entry belongs to a BackupConfig instance; every field has
	 * a setter, which the read method uses to fill an entry built with zeros and a null source.
	 */
	public class FileEntry {
		private CloudProvider source;
		private long size;
		private long modifiedTime;
		private long createdTime;
		private long accessTime;
		private long checksum;
		private long offset;
		private long length;
	
		public FileEntry(CloudProvider source, long size, long modifiedTime, long createdTime, 
				long accessTime, long checksum, long offset, long length) {
			this.source = source;
			this.size = size;
			this.modifiedTime = modifiedTime;
			this.createdTime = createdTime;
			this.accessTime = accessTime;
			this.checksum = checksum;
			this.offset = offset;
			this.length = length;
		}
		
		public CloudProvider getSource() {
			return source;
		}
		
		public void setSource(CloudProvider source) {
			this.source = source;
		}
		
		public long getSize() {
			return size;
		}
		
		public void setSize(long size) {
			this.size = size;
		}
		
		public long getModifiedTime() {
			return modifiedTime;
		}
		
		public void setModifiedTime(long modifiedTime) {
			this.modifiedTime = modifiedTime;
		}
		
		public long getCreatedTime() {
			return createdTime;
		}
		
		public void setCreatedTime(long createdTime) {
			this.createdTime = createdTime;
		}
		
		public long getAccessTime() {
			return accessTime;
		}
		
		public void setAccessTime(long accessTime) {
			this.accessTime = accessTime;
		}
		
		public long getChecksum() {
			return checksum;
		}
		
		public void setChecksum(long checksum) {
			this.checksum = checksum;
		}
		
		public long getOffset() {
			return offset;
		}
		
		public void setOffset(long offset) {
			this.offset = offset;
		}
		
		public long getLength() {
			return length;
		}
		
		public void setLength(long length) {
			this.length = length;
		}
	}
}
