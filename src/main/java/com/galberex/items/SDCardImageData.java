package com.galberex.items;

/**
 * One picture picked for a report: the path of its file on the device.
 */
public class SDCardImageData {
	private String file;

	public void setFile(String file) {
		this.file = file;
	}

	public String getFile() {
		return this.file;
	}
}
