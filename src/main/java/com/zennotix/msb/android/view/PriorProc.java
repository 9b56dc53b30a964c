/*
 * Shows a three-button screen. A click stores the matching dialog result code in bundleCON under
 * MainService.BLKEY_DIALOG and passes the bundle to MainActivity.updateViewInfo. The third button
 * maps to OK and gets the initial focus.
 */
package com.zennotix.msb.android.view;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.zennotix.msb.android.R;
import com.zennotix.msb.android.common.UtilTools;
import com.zennotix.msb.android.system.MainService;

class PriorProc extends ActivityProcBase implements View.OnClickListener {
	private Button bt1, bt2, bt3;

	@Override
	void procOnCreate(Bundle savedInstanceState) {
		actv.setContentView(R.layout.kyodaku);

		bt1 = (Button) actv.findViewById(R.id.Button01);
		if (bt1 != null) {
			bt1.setOnClickListener(this);
		}

		bt2 = (Button) actv.findViewById(R.id.Button02);
		if (bt2 != null) {
			bt2.setOnClickListener(this);
		}

		bt3 = (Button) actv.findViewById(R.id.Button03);
		if (bt3 != null) {
			bt3.setOnClickListener(this);
			bt3.requestFocus();
		}
	}

	@Override
	boolean procOnDestroy() {
		return false;
	}

	@Override
	public void onClick(View view) {
		// The bundle is created on first use; any earlier entries stay in it.
		if (bundleCON == null) {
			bundleCON = new Bundle();
		}

		// A view matching no button leaves the previous dialog value in place, but the bundle is
		// still passed on.
		if (bt1.equals(view)) {
			bundleCON.putInt(MainService.BLKEY_DIALOG, UtilTools.DLG_BTN_YESEX);
		} else if (bt2.equals(view)) {
			bundleCON.putInt(MainService.BLKEY_DIALOG, UtilTools.DLG_BTN_CANCEL);
		} else if (bt3.equals(view)) {
			bundleCON.putInt(MainService.BLKEY_DIALOG, UtilTools.DLG_BTN_OK);
		}

		setEventFlag(false);

		((MainActivity) actv).updateViewInfo(bundleCON, true);
	}

}
