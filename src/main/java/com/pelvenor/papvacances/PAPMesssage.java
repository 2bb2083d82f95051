/*
 * Carries the fields of a contact message and moves them two ways: through a Parcel between
 * Android components, and into SharedPreferences as a saved draft that
 * getSavedMessageFromSharedPreferences rebuilds. Both paths store each Calendar as epoch
 * milliseconds and use -1 as the marker for a missing date, so a date of exactly -1 ms would read
 * back as absent. Adult and kid counts are kept as strings, exactly as given to the setters.
 */
package com.pelvenor.papvacances;

import android.content.SharedPreferences;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.Calendar;

public class PAPMesssage implements Parcelable {

    /**
     * Android's unmarshalling looks up this static CREATOR field by name; createFromParcel hands
     * the parcel to the private constructor, which reads the fields in the order writeToParcel
     * wrote them.
     */
    public static Parcelable.Creator<PAPMesssage> CREATOR = new Parcelable.Creator<PAPMesssage>() {

        @Override
        public PAPMesssage createFromParcel(Parcel source) {
            return new PAPMesssage(source);
        }

        @Override
        public PAPMesssage[] newArray(int size) {
            return new PAPMesssage[size];
        }
    };

    /**
     * Marker written in place of a null Calendar, because a long slot in a Parcel or in
     * preferences cannot hold null.
     */
    private static final Long NO_CALENDAR = -1L;

    private String mEmail;
    private String mFirstname;
    private String mName;
    private String mPhoneNumber;
    private Calendar mStartDate = null;
    private Calendar mEndDate = null;
    private String mAdultsCount;
    private String mKidsCount;
    private String mMessage;

    public PAPMesssage() {
    }

    /**
     * Reads must match writeToParcel one to one: four strings, two longs, then three strings.
     * Adding or reordering a field on only one side shifts every later value into the wrong field.
     */
    private PAPMesssage(Parcel input) {
        mEmail = input.readString();
        mFirstname = input.readString();
        mName = input.readString();
        mPhoneNumber = input.readString();
        Long tmp = input.readLong();
        // A stored -1 leaves the date null. Any other value becomes a Calendar in the device's
        // current default time zone, so the instant is kept but not the zone it was written in.
        if (tmp != NO_CALENDAR) {
            mStartDate = Calendar.getInstance();
            mStartDate.setTimeInMillis(tmp);
        }
        tmp = input.readLong();
        if (tmp != NO_CALENDAR) {
            mEndDate = Calendar.getInstance();
            mEndDate.setTimeInMillis(tmp);
        }
        mAdultsCount = input.readString();
        mKidsCount = input.readString();
        mMessage = input.readString();
    }

    @Override
    public int describeContents() {
        // Zero because no file descriptors are written to the parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mEmail);
        dest.writeString(mFirstname);
        dest.writeString(mName);
        dest.writeString(mPhoneNumber);
        // A null date is written as the marker, so the parcel always holds two long slots and the
        // reader stays aligned.
        if (mStartDate != null) {
            dest.writeLong(mStartDate.getTimeInMillis());
        } else {
            dest.writeLong(NO_CALENDAR);
        }
        if (mEndDate != null) {
            dest.writeLong(mEndDate.getTimeInMillis());
        } else {
            dest.writeLong(NO_CALENDAR);
        }
        dest.writeString(mAdultsCount);
        dest.writeString(mKidsCount);
        dest.writeString(mMessage);
    }

    public String getEmail() {
        return mEmail;
    }

    public void setEmail(String email) {
        mEmail = email;
    }

    public String getFirstname() {
        return mFirstname;
    }

    public void setFirstname(String firstname) {
        mFirstname = firstname;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public String getPhoneNumber() {
        return mPhoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        mPhoneNumber = phoneNumber;
    }

    public Calendar getStartDate() {
        return mStartDate;
    }

    public void setStartDate(Calendar startDate) {
        mStartDate = startDate;
    }

    public Calendar getEndDate() {
        return mEndDate;
    }

    public void setEndDate(Calendar endDate) {
        mEndDate = endDate;
    }

    public String getAdultsCount() {
        return mAdultsCount;
    }

    public void setAdultsCount(String adultsCount) {
        mAdultsCount = adultsCount;
    }

    public String getKidsCount() {
        return mKidsCount;
    }

    public void setKidsCount(String kidsCount) {
        mKidsCount = kidsCount;
    }

    public String getMessage() {
        return mMessage;
    }

    public void setMessage(String message) {
        mMessage = message;
    }

    private static final String KEY_PAP_MESSAGE_EMAIL = "pap_message_email";
    private static final String KEY_PAP_MESSAGE_FIRSTNAME = "pap_message_firstname";
    private static final String KEY_PAP_MESSAGE_NAME = "pap_message_name";
    private static final String KEY_PAP_MESSAGE_PHONE_NUMBER = "pap_message_phone_number";
    private static final String KEY_PAP_MESSAGE_START_DATE = "pap_message_start_date";
    private static final String KEY_PAP_MESSAGE_END_DATE = "pap_message_end_date";
    private static final String KEY_PAP_MESSAGE_ADULTS_COUNT = "pap_message_adults_count";
    private static final String KEY_PAP_MESSAGE_KIDS_COUNT = "pap_message_kids_count";
    private static final String KEY_PAP_MESSAGE_MESSAGE = "pap_message_message";

    /**
     * Writes every field under its own key and commits synchronously on the calling thread, so a
     * read right afterwards sees the draft. Passing null to putString removes that key, and the
     * getter then reads it back as null. The caller supplies the editor, so any other edits
     * pending on it are committed together with these.
     */
    public void saveToSharedPreferences(SharedPreferences.Editor editor) {
        editor.putString(KEY_PAP_MESSAGE_EMAIL, mEmail);
        editor.putString(KEY_PAP_MESSAGE_FIRSTNAME, mFirstname);
        editor.putString(KEY_PAP_MESSAGE_NAME, mName);
        editor.putString(KEY_PAP_MESSAGE_PHONE_NUMBER, mPhoneNumber);
        editor.putLong(KEY_PAP_MESSAGE_START_DATE, mStartDate == null ? NO_CALENDAR : mStartDate.getTimeInMillis());
        editor.putLong(KEY_PAP_MESSAGE_END_DATE, mEndDate == null ? NO_CALENDAR : mEndDate.getTimeInMillis());
        editor.putString(KEY_PAP_MESSAGE_ADULTS_COUNT, mAdultsCount);
        editor.putString(KEY_PAP_MESSAGE_KIDS_COUNT, mKidsCount);
        editor.putString(KEY_PAP_MESSAGE_MESSAGE, mMessage);
        editor.commit();
    }

    /**
     * Always returns a new message, even when nothing was saved: missing keys give null strings,
     * and the -1 default leaves both dates null.
     */
    public static PAPMesssage getSavedMessageFromSharedPreferences(SharedPreferences sharedPreferences) {
        PAPMesssage message = new PAPMesssage();
        message.setEmail(sharedPreferences.getString(KEY_PAP_MESSAGE_EMAIL, null));
        message.setFirstname(sharedPreferences.getString(KEY_PAP_MESSAGE_FIRSTNAME, null));
        message.setName(sharedPreferences.getString(KEY_PAP_MESSAGE_NAME, null));
        message.setPhoneNumber(sharedPreferences.getString(KEY_PAP_MESSAGE_PHONE_NUMBER, null));

        // For example, a saved start date of 1700000000000 ms becomes a Calendar at that instant,
        // while the -1 default for an absent key leaves the start date unset.
        long date = sharedPreferences.getLong(KEY_PAP_MESSAGE_START_DATE, NO_CALENDAR);
        if (date != NO_CALENDAR) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(date);
            message.setStartDate(calendar);
        }

        date = sharedPreferences.getLong(KEY_PAP_MESSAGE_END_DATE, NO_CALENDAR);
        if (date != NO_CALENDAR) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(date);
            message.setEndDate(calendar);
        }

        message.setAdultsCount(sharedPreferences.getString(KEY_PAP_MESSAGE_ADULTS_COUNT, null));
        message.setKidsCount(sharedPreferences.getString(KEY_PAP_MESSAGE_KIDS_COUNT, null));
        message.setMessage(sharedPreferences.getString(KEY_PAP_MESSAGE_MESSAGE, null));

        return message;
    }
}
