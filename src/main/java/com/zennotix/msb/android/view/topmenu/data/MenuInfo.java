package com.zennotix.msb.android.view.topmenu.data;

/**
 * One entry of the other tab (use history, last use, member menu, link). The id starts at -1, the
 * icon at 0 and the description at null until a setter is called.
 */
public class MenuInfo {
    int         mId = -1;

    int         mIcon = 0;

    String      mDescription = null;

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

    public void setDescription(String mDescription) {
        this.mDescription = mDescription;
    }
}
