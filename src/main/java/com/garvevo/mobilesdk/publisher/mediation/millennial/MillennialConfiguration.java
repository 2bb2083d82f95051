/*
 * Holds the settings a Millennial mediation view is built from: an apid and ad type passed to the
 * MMAdView constructors, a failLoad flag that both views check, and a string map of targeting
 * values. Every demographic or location setter writes into that single map under a fixed lowercase
 * key, and the matching getter reads the same key, so getMetaValues returns everything set through
 * them. Replacing the map with setMetaValues drops earlier values, and later setters write into
 * the map that was passed in.
 */
package com.garvevo.mobilesdk.publisher.mediation.millennial;

import java.util.Hashtable;

public class MillennialConfiguration {

    private String adType;
    private String apid;
    /**
     * When true, MillennialAdView reports its first returned ad as a failed load, and
     * MillennialInterstitialView reports failure without requesting an ad at all.
     */
    private boolean failLoad = false;
    /**
     * Hashtable rejects null values, so calling any of the setters below with null throws
     * NullPointerException rather than clearing the entry.
     */
    private Hashtable<String, String> metaValues = new Hashtable<String, String>();

    public boolean isFailLoad() {
        return failLoad;
    }

    public void setFailLoad(boolean failLoad) {
        this.failLoad = failLoad;
    }

    public String getApid() {
        return apid;
    }

    public void setApid(String apid) {
        this.apid = apid;
    }

    public String getAdType() {
        return adType;
    }

    public void setAdType(String adType) {
        this.adType = adType;
    }

    public String getAge() {
        return metaValues.get("age");
    }

    public void setAge(String age) {
        metaValues.put("age", age);
    }

    public String getChildren() {
        return metaValues.get("children");
    }

    public void setChildren(String children) {
        metaValues.put("children", children);
    }

    public String getEducation() {
        return metaValues.get("education");
    }

    public void setEducation(String education) {
        metaValues.put("education", education);
    }

    public String getEthnicity() {
        return metaValues.get("ethnicity");
    }

    public void setEthnicity(String ethnicity) {
        metaValues.put("ethnicity", ethnicity);
    }

    public String getGender() {
        return metaValues.get("gender");
    }

    public void setGender(String gender) {
        metaValues.put("gender", gender);
    }

    public String getHeight() {
        return metaValues.get("height");
    }

    public void setHeight(String height) {
        metaValues.put("height", height);
    }

    public String getIncome() {
        return metaValues.get("income");
    }

    public void setIncome(String income) {
        metaValues.put("income", income);
    }

    public String getKeywords() {
        return metaValues.get("keywords");
    }

    public void setKeywords(String keywords) {
        metaValues.put("keywords", keywords);
    }

    public String getLatitude() {
        return metaValues.get("latitude");
    }

    public void setLatitude(String latitude) {
        metaValues.put("latitude", latitude);
    }

    public String getLongitude() {
        return metaValues.get("longitude");
    }

    public void setLongitude(String longitude) {
        metaValues.put("longitude", longitude);
    }

    public String getMarital() {
        return metaValues.get("marital");
    }

    public void setMarital(String marital) {
        metaValues.put("marital", marital);
    }

    public String getOrientation() {
        return metaValues.get("orientation");
    }

    public void setOrientation(String orientation) {
        metaValues.put("orientation", orientation);
    }

    public String getPolitics() {
        return metaValues.get("politics");
    }

    public void setPolitics(String politics) {
        metaValues.put("politics", politics);
    }

    public String getWidth() {
        return metaValues.get("width");
    }

    public void setWidth(String width) {
        metaValues.put("width", width);
    }

    public String getZipCode() {
        // The stored key is "zip", not "zipCode", so code reading getMetaValues directly must look
        // up "zip".
        return metaValues.get("zip");
    }

    public void setZipCode(String zipCode) {
        metaValues.put("zip", zipCode);
    }

    /**
     * Returns the live map rather than a copy, so edits through the returned reference show up in
     * the getters above; both views hand this same map to their MMAdView constructor.
     */
    public Hashtable<String, String> getMetaValues() {
        return metaValues;
    }

    /**
     * Passing null here makes every later getter and setter above throw NullPointerException.
     */
    public void setMetaValues(Hashtable<String, String> metaValues) {
        this.metaValues = metaValues;
    }

}
