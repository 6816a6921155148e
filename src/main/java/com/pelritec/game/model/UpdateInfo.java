package com.pelritec.game.model;

import java.io.Serializable;

/**
 * Serializable holder for an update flag plus url, code and at strings, all null or false until
 * the setters run.
 */
public class UpdateInfo implements Serializable {
	private String url;
	private String code;
	private String at;
	private boolean update;

	public String getAt() {
		return at;
	}

	public String getCode() {
		return code;
	}

	public String getUrl() {
		return url;
	}
	
	public boolean isUpdate() {
		return update;
	}
	
	public void setAt(String at) {
		this.at = at;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setUpdate(boolean update) {
		this.update = update;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	/**
	 * Prints the fields in the order isUpdate, url, code, at, showing null for any string never
	 * set.
	 */
	@Override
	public String toString() {
		return "UpdateInfo [isUpdate=" + update + ", url=" + url + ", code="
				+ code + ", at=" + at + "]";
	}
}
