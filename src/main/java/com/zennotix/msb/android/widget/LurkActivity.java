package com.zennotix.msb.android.widget;

import android.app.Activity;

/** TODO(issue 7) */
public class LurkActivity extends Activity {
}
