package com.garvevo.mobilesdk.publisher.vast.model.creatives.resources;

/**
 * A file, such as an image, fetched from a URL and shown as it is.
 */
public class StaticResource extends Resource {

	private final String creativeType;
	private final String uri;

	public StaticResource(String creativeType, String uri) {
		this.creativeType = creativeType;
		this.uri = uri;
	}

	/**
	 * @return the MIME type, e.g. "image/png"
	 */
	public String getCreativeType() {
		return creativeType;
	}

	public String getUri() {
		return uri;
	}
}
