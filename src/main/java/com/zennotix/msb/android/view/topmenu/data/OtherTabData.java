/*
 * Mutable holder for one tab's menu data: a single history entry, three MenuInfo lists that grow
 * through add methods, and id and version strings.
 */
package com.zennotix.msb.android.view.topmenu.data;

import java.util.ArrayList;

public class OtherTabData {

    MenuInfo mUseHistoryInfo = null;

    /**
     * Each of the three lists is null until its first add call, so its getter returns null rather
     * than an empty list for a tab with no entries.
     */
    ArrayList<MenuInfo> mLastUseInfo = null;

    ArrayList<MenuInfo> mMemberMenuInfo = null;

    String mSuicaId = null;

    ArrayList<MenuInfo> mLinkInfo = null;

    String mAppVersion = null;

    public MenuInfo getUseHistoryInfo() {
        return mUseHistoryInfo;
    }

    public void setUseHistoryInfo(MenuInfo mUseHistoryInfo) {
        this.mUseHistoryInfo = mUseHistoryInfo;
    }

    public ArrayList<MenuInfo> getLastUseInfo() {
        return mLastUseInfo;
    }

    public void addLastUseInfo(MenuInfo menuInfo) {
        // Creates the list on first use; later calls append in call order, and duplicates are
        // kept.
        if (mLastUseInfo == null) mLastUseInfo = new ArrayList<MenuInfo>();
        mLastUseInfo.add(menuInfo);
    }

    public ArrayList<MenuInfo> getMemberMenuInfo() {
        return mMemberMenuInfo;
    }

    public void addMemberMenuInfo(MenuInfo memberMenuInfo) {
        if (mMemberMenuInfo == null) mMemberMenuInfo = new ArrayList<MenuInfo>();
        mMemberMenuInfo.add(memberMenuInfo);
    }

    public String getSuicaId() {
        return mSuicaId;
    }

    public void setSuicaId(String mSuicaId) {
        this.mSuicaId = mSuicaId;
    }

    public String getAppVersion() {
        return mAppVersion;
    }

    public void setAppVersion(String mAppVersion) {
        this.mAppVersion = mAppVersion;
    }

    public ArrayList<MenuInfo> getLinkInfo() {
        return mLinkInfo;
    }

    public void addLinkInfo(MenuInfo linkInfo) {
        if (mLinkInfo == null) mLinkInfo = new ArrayList<MenuInfo>();
        mLinkInfo.add(linkInfo);
    }

    public void clearObjects() {
    }

}
