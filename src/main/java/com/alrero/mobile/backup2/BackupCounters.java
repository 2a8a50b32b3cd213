/*
 * Holds a per-category tally for a backup: seven item counts and seven matching sizes, each set
 * and read through plain accessors with no checks. totalCount and totalSize add up all seven
 * values of their kind on every call instead of keeping a running total, so they always reflect
 * the latest setter calls.
 */
package com.alrero.mobile.backup2;

public class BackupCounters {	
	/**
	 * Counts start at zero, and setters accept any int, including negatives, which then lower the
	 * totals.
	 */
	private int contacts = 0;
	private int messages = 0;
	private int calls = 0;
	private int photos = 0;
	private int videos = 0;
	private int audioFiles = 0;
	private int documents = 0;
	
	/**
	 * Sizes are long, so totalSize sums in long arithmetic, unlike totalCount.
	 */
	private long contactsSize = 0;
	private long messagesSize = 0;
	private long callsSize = 0;
	private long photosSize = 0;
	private long videosSize = 0;
	private long audioSize = 0;
	private long documentsSize = 0;

	public BackupCounters(){
		
	}
	
	public int getContacts() {
		return contacts;
	}
	public void setContacts(int contacts) {
		this.contacts = contacts;
	}
	public int getMessages() {
		return messages;
	}
	public void setMessages(int messages) {
		this.messages = messages;
	}
	public int getCalls() {
		return calls;
	}
	public void setCalls(int calls) {
		this.calls = calls;
	}
	public int getPhotos() {
		return photos;
	}
	public void setPhotos(int photos) {
		this.photos = photos;
	}
	public int getVideos() {
		return videos;
	}
	public void setVideos(int videos) {
		this.videos = videos;
	}
	public int getAudioFiles() {
		return audioFiles;
	}
	public void setAudioFiles(int audioFiles) {
		this.audioFiles = audioFiles;
	}
	public int getDocuments() {
		return documents;
	}
	public void setDocuments(int documents) {
		this.documents = documents;
	}

	public long getContactsSize() {
		return contactsSize;
	}

	public void setContactsSize(long contactsSize) {
		this.contactsSize = contactsSize;
	}

	public long getMessagesSize() {
		return messagesSize;
	}

	public void setMessagesSize(long messagesSize) {
		this.messagesSize = messagesSize;
	}

	public long getCallsSize() {
		return callsSize;
	}

	public void setCallsSize(long callsSize) {
		this.callsSize = callsSize;
	}

	public long getPhotosSize() {
		return photosSize;
	}

	public void setPhotosSize(long photosSize) {
		this.photosSize = photosSize;
	}

	public long getVideosSize() {
		return videosSize;
	}

	public void setVideosSize(long videosSize) {
		this.videosSize = videosSize;
	}

	public long getAudioSize() {
		return audioSize;
	}

	public void setAudioSize(long audioSize) {
		this.audioSize = audioSize;
	}

	public long getDocumentsSize() {
		return documentsSize;
	}

	public void setDocumentsSize(long documentsSize) {
		this.documentsSize = documentsSize;
	}
	
	/**
	 * Sums in int arithmetic, so a total above Integer.MAX_VALUE wraps negative; for example, 3
	 * contacts and 10 messages with the rest zero give 13.
	 */
	public int totalCount(){
		return ((this.contacts + this.messages + this.calls + this.photos + this.videos + this.audioFiles + this.documents));
	}
	
	/**
	 * The same sum over the seven sizes, done in long.
	 */
	public long totalSize(){
		return ((this.contactsSize + this.messagesSize + this.callsSize + this.photosSize + this.videosSize + this.audioSize +  this.documentsSize));
	}
}
