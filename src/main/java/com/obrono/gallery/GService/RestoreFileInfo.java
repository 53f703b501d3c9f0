/*
 * Serializable value holder for restore progress: file count and total size to restore, the
 * current file's order and name, bytes downloaded so far, notification-bar progress, and an error
 * header and message. Every field has a plain setter and getter with no validation, so any range
 * is up to the callers. Implementing Serializable lets instances be put into bundles and intent
 * extras.
 */
package com.obrono.gallery.GService;

import java.io.Serializable;

public class RestoreFileInfo implements Serializable {

	/**
	 * A fixed version id keeps serialized instances readable as long as the field layout stays
	 * compatible.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * The count, total size and order start at 0; the other fields take Java defaults of 0 or
	 * null.
	 */
	private int nTotalFilesCountToRestore = 0;
	private long lTotalFilesToSizeRestore = 0l;
	private int nFileOrder = 0;
	private int nTotalNotificationbarProgress;
	private String sFileName;
	private long lTotalDownloaded;
	private String sErrorHeader;
	private String sErrorMessage;

	public void setTotalFilesCountToRestore(final int nTotalFilesCountToRestore) {
		this.nTotalFilesCountToRestore = nTotalFilesCountToRestore;
	}

	public int getTotalFilesCountToRestore() {
		return this.nTotalFilesCountToRestore;
	}

	public void setTotalFilesToSizeRestore(final long lTotalFilesToSizeRestore) {
		this.lTotalFilesToSizeRestore = lTotalFilesToSizeRestore;
	}

	public long getTotalFilesToSizeRestore() {
		return this.lTotalFilesToSizeRestore;
	}

	public void setFileOrder(int nFileOrder) {
		this.nFileOrder = nFileOrder;
	}

	public int getFileOrder() {
		return this.nFileOrder;
	}

	public void setFileName(String sFileName) {
		this.sFileName = sFileName;
	}

	public String getFileName() {
		return this.sFileName;
	}

	public void setTotalDownloaded(long lTotalDownloaded) {
		this.lTotalDownloaded = lTotalDownloaded;
	}

	public long getTotalDownloaded() {
		return this.lTotalDownloaded;
	}

	public void setTotalNotificationbarProgress(
			final int dTotalNotificationbarProgress) {
		this.nTotalNotificationbarProgress = dTotalNotificationbarProgress;
	}

	public int getTotalNotificationbarProgress() {
		return this.nTotalNotificationbarProgress;
	}

	public void setErrorHeader(final String sErrorHeader) {
		this.sErrorHeader = sErrorHeader;
	}

	public String getErrorHeader() {
		return this.sErrorHeader;
	}

	public void setErrorMessage(final String sErrorMessage) {
		this.sErrorMessage = sErrorMessage;
	}

	public String getErrorMessage() {
		return this.sErrorMessage;
	}
}
