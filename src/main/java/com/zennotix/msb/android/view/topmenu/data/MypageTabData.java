/*
 * Mutable holder for the values shown on one tab: a count, several ids that default to -1, an IDm
 * string, an incomplete flag and a list of TicketInfo entries built up one at a time.
 */
package com.zennotix.msb.android.view.topmenu.data;

import java.util.ArrayList;

public class MypageTabData {
    int     mZangakuNum = 0;

    int     mChargeId = -1;

    int     mToMenuId = -1;

    /**
     * Stays null until the first addTicketInfo call, so getTicketInfo returns null, not an empty
     * list, when no ticket was added; callers must check for null.
     */
    ArrayList<TicketInfo>   mTicketInfo = null;

    int     mSuicaPocketId = -1;

    String  mIdm = null;

    int     mIncomplete = 0;

    public int getZangakuNum() {
        return mZangakuNum;
    }

    public void setZangakuNum(int mZangakuNum) {
        this.mZangakuNum = mZangakuNum;
    }

    public int getChargeId() {
        return mChargeId;
    }

    public void setChargeId(int mChargeId) {
        this.mChargeId = mChargeId;
    }

    public int  getToMenuId() {
        return mToMenuId;
    }

    public void setToMenuId(int mToMenuId) {
        this.mToMenuId = mToMenuId;
    }

    public ArrayList<TicketInfo> getTicketInfo() {
        return mTicketInfo;
    }

    public void addTicketInfo(TicketInfo ticketInfo) {
        if (mTicketInfo == null)
            mTicketInfo = new ArrayList<TicketInfo>();
        // getTicketInfo hands out this same list, so changes made through that reference show up
        // here too.
        mTicketInfo.add(ticketInfo);
    }

    public int getSuicaPocketId() {
        return mSuicaPocketId;
    }

    public void setSuicaPocketId(int mSuicaPocketId) {
        this.mSuicaPocketId = mSuicaPocketId;
    }

    public String getIDm() {
        return mIdm;
    }

    public void setIDm(String mIdm) {
        this.mIdm = mIdm;
    }

    public int getIncomplete() {
        return mIncomplete;
    }

    public void setIncomplete(int mIncomplete) {
        this.mIncomplete = mIncomplete;
    }

    public void clearObjects() {
    }

}
