/*
 * Setters shared by selection views for row labels and initial selection flags.
 */
package com.zennotix.msb.android.view;

import java.util.ArrayList;

interface SelectInterface {
	void setLabelArray(ArrayList<String> labels);
	void setSelectionArray(ArrayList<Boolean> selection);
}
