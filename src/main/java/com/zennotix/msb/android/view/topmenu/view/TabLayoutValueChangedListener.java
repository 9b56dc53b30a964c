/*
 * Callback telling an owner which tab and component number changed.
 */
package com.zennotix.msb.android.view.topmenu.view;

public interface TabLayoutValueChangedListener {

    /**
     * 値が変更された時のイベント
     *
     */
    void onTabLayoutValueChanged(TabLayoutBase view, int componentId);

}
