/*
 * Plain holder for one menu cell that may have an upper and a lower half, each with its own id,
 * keyword, description and link id, plus an icon and title shared by the cell. Callers fill it
 * through the setters, and isSingle tells a one-part cell from a two-part one by looking only at
 * the lower keyword.
 */
package com.zennotix.msb.android.view.topmenu.data;

public class CellInfo {
    /**
     * Ids start at -1 and strings at null, so an unset half can be told apart from one filled with
     * real values; the icon starts at 0.
     */
    int         mUpperId = -1;

    String      mUpperKeyword = null;

    int         mIcon = 0;

    String      mTitle = null;

    String      mUpperDescription = null;

    String      mUpperLinkId = null;

    int         mLowerId = -1;

    String      mLowerKeyword = null;

    String      mLowerDescription = null;

    String      mLowerLinkId = null;

    public int getUpperId() {
        return mUpperId;
    }

    public void setUpperId(int mUpperId) {
        this.mUpperId = mUpperId;
    }

    public String getUpperKeyword() {
        return mUpperKeyword;
    }

    public void setUpperKeyword(String upperKeyword) {
        mUpperKeyword = upperKeyword;
    }

    public int getIcon() {
        return mIcon;
    }

    public void setIcon(int mIcon) {
        this.mIcon = mIcon;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String mTitle) {
        this.mTitle = mTitle;
    }

    public String getUpperDescription() {
        return mUpperDescription;
    }

    public void setUpperDescription(String mUpperDescription) {
        this.mUpperDescription = mUpperDescription;
    }

    public String getUpperLinkId() {
        return mUpperLinkId;
    }

    public void setUpperLinkId(String mUpperLinkId) {
        this.mUpperLinkId = mUpperLinkId;
    }

    public int getLowerId() {
        return mLowerId;
    }

    public void setLowerId(int mLowerId) {
        this.mLowerId = mLowerId;
    }

    public String getLowerKeyword() {
        return mLowerKeyword;
    }

    public void setLowerKeyword(String lowerKeyword) {
        mLowerKeyword = lowerKeyword;
    }

    public String getLowerDescription() {
        return mLowerDescription;
    }

    public void setLowerDescription(String mLowerDescription) {
        this.mLowerDescription = mLowerDescription;
    }

    public String getLowerLinkId() {
        return mLowerLinkId;
    }

    public void setLowerLinkId(String mLowerLinkId) {
        this.mLowerLinkId = mLowerLinkId;
    }

    /**
     * 上下セルの状態を返却
     * 
     * @return 単一セルの場合はtrue、上下セルの場合はfalse
     */
    public boolean isSingle() {
        // Only the lower keyword decides this: a cell with a lower id or description but no lower
        // keyword still counts as single, and setting the lower keyword back to null makes the
        // cell single again.
        return mLowerKeyword == null;
    }

}
