/*
 * Serializable holder for a version string, description and release URL, filled by checkVersion
 * from the Data fields Version, Description and ReleaseUrl.
 */
package com.jalbelia;

import java.io.Serializable;

public class VersionInfo implements Serializable {
	
	private String version;
	private String description;
	private String releaseUrl;
	
	public void setVersion(String ver) {
		version = ver;
	}
	
	public String getVersion() {
		return version;
	}
	
	public String getDescription() {
		return description;
	}
	
	public void setDescription(String desc) {
		description = desc;
	}
	
	public String getReleaseUrl() {
		return releaseUrl;
	}
	
	public void setReleaseUrl(String url) {
		releaseUrl = url;
	}
}
