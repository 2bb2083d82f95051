/*
 * Holds five strings, one per named variant (iphone_retina, iphone_no_retina, android_xhdpi,
 * android_hdpi, android_mdpi), set by the only constructor or by setters and printed by toString.
 * Nothing here picks one variant over another; a caller reads the getter it needs.
 */
package com.pelvenor.papvacances.gson;

public class Images {

	private String iphone_retina;
	private String iphone_no_retina;
	private String android_xhdpi;
	private String android_hdpi;
	private String android_mdpi;
	/**
	 * All five parameters are Strings in a fixed order, so swapping two arguments compiles but
	 * files a value under the wrong variant, and nothing later detects it.
	 */
	public Images(String iphone_retina, String iphone_no_retina,
			String android_xhdpi, String android_hdpi, String android_mdpi) {
		super();
		this.iphone_retina = iphone_retina;
		this.iphone_no_retina = iphone_no_retina;
		this.android_xhdpi = android_xhdpi;
		this.android_hdpi = android_hdpi;
		this.android_mdpi = android_mdpi;
	}
	public String getIphone_retina() {
		return iphone_retina;
	}
	public void setIphone_retina(String iphone_retina) {
		this.iphone_retina = iphone_retina;
	}
	public String getIphone_no_retina() {
		return iphone_no_retina;
	}
	public void setIphone_no_retina(String iphone_no_retina) {
		this.iphone_no_retina = iphone_no_retina;
	}
	public String getAndroid_xhdpi() {
		return android_xhdpi;
	}
	public void setAndroid_xhdpi(String android_xhdpi) {
		this.android_xhdpi = android_xhdpi;
	}
	public String getAndroid_hdpi() {
		return android_hdpi;
	}
	public void setAndroid_hdpi(String android_hdpi) {
		this.android_hdpi = android_hdpi;
	}
	public String getAndroid_mdpi() {
		return android_mdpi;
	}
	public void setAndroid_mdpi(String android_mdpi) {
		this.android_mdpi = android_mdpi;
	}
	@Override
	public String toString() {
		return "Images [iphone_retina=" + iphone_retina
				+ ", iphone_no_retina=" + iphone_no_retina
				+ ", android_xhdpi=" + android_xhdpi + ", android_hdpi="
				+ android_hdpi + ", android_mdpi=" + android_mdpi + "]";
	}
	
}
