/*
 * Mutable record for one ticket: an id, an icon and a used value, plus two parallel sets of trip
 * fields suffixed 1 and 2. Each set holds from and to stations, a round-trip value, a date and
 * extra text. All values come in through setters, and nothing here checks them or links them to
 * each other.
 */
package com.zennotix.msb.android.view.topmenu.data;

import java.util.Date;

public class TicketInfo {
    /**
     * The id starts at -1 and the other int fields at 0. Strings and dates stay null until set, so
     * a ticket with only the first trip filled has null second-trip fields.
     */
    int     mId                 = -1;

    int     mIcon               = 0;

    int     mUsed               = 0;

    String  mFromStation1       = null;

    int     mRoundTrip1         = 0;

    String  mToStation1         = null;

    Date    mDate1              = null;

    String  mAdditionalInfo1    = null;

    String  mFromStation2       = null;

    int     mRoundTrip2         = 0;

    String  mToStation2         = null;

    Date    mDate2              = null;

    String  mAdditionalInfo2    = null;

    public int getId() {
        return mId;
    }

    public void setId(int mId) {
        this.mId = mId;
    }

    public int getIcon() {
        return mIcon;
    }

    public void setIcon(int mIcon) {
        this.mIcon = mIcon;
    }

    public int getUsed() {
        return mUsed;
    }

    public void setUsed(int mUsed) {
        this.mUsed = mUsed;
    }

    public String getFromStation1() {
        return mFromStation1;
    }

    public void setFromStation1(String mFromStation1) {
        this.mFromStation1 = mFromStation1;
    }

    public int getRoundTrip1() {
        return mRoundTrip1;
    }

    public void setRoundTrip1(int mRoundTrip1) {
        this.mRoundTrip1 = mRoundTrip1;
    }

    public String getToStation1() {
        return mToStation1;
    }

    public void setToStation1(String mToStation1) {
        this.mToStation1 = mToStation1;
    }

    public Date getDate1() {
        return mDate1;
    }

    /**
     * Stores the Date reference as given, and getDate1 returns that same object, so changing it
     * outside changes this ticket too; the same holds for the second date.
     */
    public void setDate1(Date mDate1) {
        this.mDate1 = mDate1;
    }

    public String getAdditionalInfo1() {
        return mAdditionalInfo1;
    }

    public void setAdditionalInfo1(String mAdditionalInfo1) {
        this.mAdditionalInfo1 = mAdditionalInfo1;
    }

    public String getFromStation2() {
        return mFromStation2;
    }

    public void setFromStation2(String mFromStation2) {
        this.mFromStation2 = mFromStation2;
    }

    public int getRoundTrip2() {
        return mRoundTrip2;
    }

    public void setRoundTrip2(int mRoundTrip2) {
        this.mRoundTrip2 = mRoundTrip2;
    }

    public String getToStation2() {
        return mToStation2;
    }

    public void setToStation2(String mToStation2) {
        this.mToStation2 = mToStation2;
    }

    public Date getDate2() {
        return mDate2;
    }

    public void setDate2(Date mDate2) {
        this.mDate2 = mDate2;
    }

    public String getAdditionalInfo2() {
        return mAdditionalInfo2;
    }

    public void setAdditionalInfo2(String mAdditionalInfo2) {
        this.mAdditionalInfo2 = mAdditionalInfo2;
    }

}
