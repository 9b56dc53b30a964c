/*
 * Holds the list of CellInfo cells for a tab; the setter keeps the caller's list reference, and
 * the field starts as null.
 */
package com.zennotix.msb.android.view.topmenu.data;

import java.util.ArrayList;

public class TicketTabData {
    ArrayList<CellInfo> mCellInfo = null;

    public ArrayList<CellInfo> getCellInfo() {
        return mCellInfo;
    }

    public void setCellInfo(ArrayList<CellInfo> mCellInfoList) {
        this.mCellInfo = mCellInfoList;
    }

    public void clearObjects() {
    }

}
