/*
 * Builds a list box from the script: a mode, a form attribute, a variable name, values,
 * descriptions and a form number. It fills a display info array and registers the selection with
 * the page context.
 */
package com.zennotix.msb.android.command;

import com.zennotix.msb.android.common.UtilTools;

class ProcListBox extends ProcCmd {
	static final byte byteCode = (byte) 0xB4;
	private static final int CHOICE = 5;
	private static final int MULTIPLE_SELECT = 4;

	@Override
	protected boolean onRunProc() throws Exception {
		byte mode = disScript.readByte();
		String attribute = disScript.readUTF();
		String variable = disScript.readUTF();
		String[] values = UtilTools.readStringArrayByByte(disScript,
				pgContext);
		String[] description = UtilTools.readStringArrayByByte(
				disScript, pgContext);
		byte formNo = disScript.readByte();

		String current_selected = null;

		Object vobj = pgContext.get(variable);
		// The preselected value is taken only when the variable holds a String.
		if (vobj != null && vobj instanceof String) {
			current_selected = vobj.toString();
		}

		// Layout: 0 type, 1 mode, 2 unused, 3 font, 4 pair-slot count, then one (description, "F")
		// pair per item. For 3 descriptions the array length is 11, info[4]="6", and the pairs sit
		// at 5..10.
		info = new String[description.length * 2 + 5];
		info[0] = "LB";

		// Any mode other than CHOICE or MULTIPLE_SELECT leaves slot 1 null.
		if (mode == CHOICE) {
			info[1] = "S";
		} else if (mode == MULTIPLE_SELECT) {
			info[1] = "M";
		}
		info[3] = pgContext.fnt;
		info[4] = Integer.toString(description.length * 2);
		for (int i = 0, desc_cnt = 0; i < description.length * 2; i += 2, desc_cnt++) {
			info[i + 5] = description[desc_cnt];
			info[i + 6] = "F";
		}
		pgContext.addSel(info, attribute, values, current_selected, formNo,
				new Integer(mode));

		pgContext.add(info);

		return false;
	}
}
