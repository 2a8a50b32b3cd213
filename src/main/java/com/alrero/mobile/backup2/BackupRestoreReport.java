/*
 * Keeps a list of report entries and serializes it together with a sort order name and the
 * inherited timestamp. Each entry holds a backup name, title, level, category and description as
 * strings, plus a creation date. The write method stores the entry count, each entry's five
 * strings and its date in milliseconds, and then the timestamp and the sort order; the read method
 * reads them back in that order and replaces the list. Two shared comparators order entries by
 * creation date, ascending or descending. a() returns 1 and b() returns "BackupRestoreReport".
 */
package com.alrero.mobile.backup2;

import com.codename1.g.g;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;

public class BackupRestoreReport extends TimestampedBase implements g {
    public static class ReportEntry<BackupRestoreHistory> {

		public enum OperationType {
			Backup, Restore
		}
		
		public enum MessageLevel {
			INFO,
			WARNING,
			ERROR,
			QUESTION
		}
		
		private String backupName;
		private String title;
		/**
		 * Held as a string rather than a MessageLevel, so any text passes through serialization
		 * without a check.
		 */
		private String messageLevel;
		private String category;
		private String description;
		private Date createdDate;
		
		public ReportEntry(String backupName, String title, String messageLevel, String category, String description, Date createdDate) {
			this.backupName = backupName;
			this.title = title;
			this.messageLevel = messageLevel;
			this.category = category;
			this.description = description;
			this.createdDate = createdDate;
		}

		public String getBackupName() {
			return backupName;
		}

		public String getTitle() {
			return title;
		}

		public String getMessageLevel() {
			return messageLevel;
		}

		public String getCategory() {
			return category;
		}


		public String getDescription() {
			return description;
		}

		public Date getCreatedDate() {
			return createdDate;
		}
	}

	public enum SortOrder {
		ASCENDING,
		DESCENDING
	}
	
	/**
	 * Nulls sort first and two nulls compare equal; non-null entries compare by createdDate in
	 * milliseconds, so an entry at 1000 comes before one at 2000.
	 */
	public static Comparator<ReportEntry> ascendingDateComparator = new Comparator() {
        @Override
        public int compare(Object first, Object second) {
            return compareDatesAscending((ReportEntry) first, (ReportEntry) second);
        }

        public int compareDatesAscending(ReportEntry a, ReportEntry b) {
        	int compareResult = 0;
    		if (a != null || b != null) {
    			if (a == null)
    				compareResult = -1;
    			else if (b == null)
    				compareResult = 1;
    			else {
    		    	long aCreatedDate = a.getCreatedDate().getTime();
    		    	long bCreatedDate = b.getCreatedDate().getTime();
        		    if (aCreatedDate < bCreatedDate)
        		    	compareResult = -1;
        		    else if (aCreatedDate > bCreatedDate)
        		    	compareResult = 1;
        			else
        				compareResult = 0;
    			}
    		}
        	return compareResult;
        }

	};
	
	/**
	 * Mirrors the ascending comparator: nulls sort last and later dates come first, so an entry at
	 * 2000 comes before one at 1000.
	 */
	public static Comparator<ReportEntry> descendingDateComparator = new Comparator() {
        @Override
        public int compare(Object first, Object second) {
            return compareDatesDescending((ReportEntry) first, (ReportEntry) second);
        }

        public int compareDatesDescending(ReportEntry a, ReportEntry b) {
        	int compareResult = 0;
    		if (a != null || b != null) {
    			if (a == null)
    				compareResult = 1;
    			else if (b == null)
    				compareResult = -1;
    			else {
    		    	long aCreatedDate = a.getCreatedDate().getTime();
    		    	long bCreatedDate = b.getCreatedDate().getTime();
            		if (aCreatedDate < bCreatedDate)
            			compareResult = 1;
        		    else if (aCreatedDate > bCreatedDate)
        		    	compareResult = -1;
        			else
        				compareResult = 0;
    			}
    		}
        	return compareResult;
        }
        
	};

	private ArrayList<ReportEntry> reports = new ArrayList<ReportEntry>();
	/**
	 * Holds the enum constant's name; the setter accepts any string, and the write method stores
	 * it as given.
	 */
	private String sortOrder = SortOrder.DESCENDING.name();
	
	public ArrayList<ReportEntry> getReports() {
		return reports;
	}

	public void setReports(ArrayList<ReportEntry> reports) {
		this.reports = reports;
	}

	public String getSortOrder() {
		return sortOrder;
	}

	public void setSortOrder(String sortOrder) {
		this.sortOrder = sortOrder;
	}

	public BackupRestoreReport() {
		// The timestamp is -1 until it is set or read from a stream.
		super(-1L);
	}
	
	@Override
	public int a() {
		return 1;
	}

	@Override
	public void a(DataOutputStream output) throws IOException {
		output.writeInt(reports.size());
		for (ReportEntry report : reports) {
			output.writeUTF(report.getBackupName());
			output.writeUTF(report.getTitle());
			output.writeUTF(report.getMessageLevel());
			output.writeUTF(report.getCategory());
			output.writeUTF(report.getDescription());
			// Dates are stored as epoch milliseconds, and the read method rebuilds them with new
			// Date.
			output.writeLong(report.getCreatedDate().getTime());
		}
		output.writeLong(getTimestamp());
		output.writeUTF(getSortOrder());
	}

	@Override
	public void a(int version, DataInputStream input) throws IOException {
		reports.clear();
		int reportRecords = input.readInt();
		for (int i = 0; i < reportRecords; i++) {
			String backupName = input.readUTF();
			String title = input.readUTF();
			String messageLevel = input.readUTF();
			String category = input.readUTF();
			String description = input.readUTF();
			long createdDateLong = input.readLong();
			Date createdDate = new Date(createdDateLong);
			reports.add(new ReportEntry<BackupRestoreReport>(backupName, title, messageLevel, category, description, createdDate));
		}
		setTimestamp(input.readLong());
		setSortOrder(input.readUTF());
	}

	@Override
	public String b() {
		return "BackupRestoreReport";
	}

}
