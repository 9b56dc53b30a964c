/*
 * Stand-in for the ad SDK's banner view (an ad service, not rebuilt here).
 * It is a plain view that shows nothing and fetches nothing; it keeps only
 * the members the app calls.
 */
package com.socdm.d.adgeneration;

import android.content.Context;
import android.view.View;

public class ADG extends View {

    public enum AdFrameSize { SP }

    private String locationId;
    private AdFrameSize frameSize;

    public ADG(Context context) {
        super(context);
        setVisibility(View.GONE);
    }

    public void setLocationId(String locationId) {
        this.locationId = locationId;
    }

    public void setAdFrameSize(AdFrameSize size) {
        this.frameSize = size;
    }

    public void destroyAdView() {
        locationId = null;
        frameSize = null;
    }
}
