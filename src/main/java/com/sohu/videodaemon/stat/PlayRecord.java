/*
 * Bean describing the media now playing. It has setters only, except for quality. Gson serializes
 * the fields by name for the heartbeat answer, as in "id":"Sea Documentary".
 */
package com.sohu.videodaemon.stat;

/**
 * The media now playing, as PlayActivity fills it and the heartbeat answers it.
 */
public final class PlayRecord {
	private String id;
	private String name;
	private String url;
	/**
	 * startTime and endTime are serialized as numbers; an unset one appears as 0.
	 */
	private long startTime;
	private long endTime;
	private String quality;
	private String cover;
	private String description;
	private String source;

	public void setId(String id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}

	public String getQuality() {
		return quality;
	}

	public void setQuality(String quality) {
		this.quality = quality;
	}

	public void setCover(String cover) {
		this.cover = cover;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setSource(String source) {
		this.source = source;
	}
}
