package com.zennotix.msb.android.widget;

import android.appwidget.AppWidgetProvider;

/** TODO(issue 7) */
public class WidgetMain extends AppWidgetProvider {
}
