/*
 * Holds one long timestamp set at construction; BackupRestoreReport extends it and serializes it.
 */
package com.alrero.mobile.backup2;

public class TimestampedBase {
	long timestamp;
	
	public TimestampedBase(long timestamp) {
		this.timestamp = timestamp;
	}
	
	public long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

}
