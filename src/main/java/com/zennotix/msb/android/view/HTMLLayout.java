/*
 * Builds a scrollable page inside the activity's horizontal scroll view from a Bundle of component
 * descriptors, each a string array stored under a per-index key whose first entry is a type code.
 * createContent reads the descriptors in order and appends widgets to currentLine, and createBr
 * starts each new line. draw then runs a small state machine: it waits until every line reports it
 * is aligned, posts run to restore the saved scroll offset, and finally shows the components.
 * Child widgets report edits through onValueChanged, which writes the value back into the
 * descriptor and passes it, with the scroll position, to the activity. The class also shows modal
 * dialogs, keeps timer listeners with their break points, and releases image memory in
 * clearContent.
 */
package com.zennotix.msb.android.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zennotix.msb.android.R;
import com.zennotix.msb.android.common.PageContext;
import com.zennotix.msb.android.common.UtilTools;
import com.zennotix.msb.android.system.MainService;

import java.util.ArrayList;
import java.util.HashMap;

class HTMLLayout
		extends LinearLayout
		implements View.OnTouchListener, Runnable {

	/**
	 * draw moves through these states in order: STARTED, ARRANGED (set by draw), LOCATED (set by
	 * run) and FINISHED.
	 */
	private static final int				STARTED				=	0;
	private static final int				ARRANGED			=	1;
	private static final int				LOCATED				=	2;
	private static final int				FINISHED			=	3;

	/**
	 * ブランク文字列定数
	 */
	static final String						STRING_BLANK		=	"";

	/**
	 * 透過色の色値
	 */
	static final int COLOR_CLEAR = Color.argb(0x00, 0x00, 0x00, 0x00);

	/**
	 * レイアウトパラメータ
	 * 横幅FILL_PARENT、縦幅WRAP_CONTENT
	 */
	private static final LinearLayout.LayoutParams	FILLWIDTH			=
			new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);

	/**
	 * レイアウトパラメータ
	 * 横幅FILL_PARENT、縦幅FILL_PARENT
	 */
	private static final LinearLayout.LayoutParams	FILLPARENT			=
			new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.FILL_PARENT);

	/**
	 * Page data: descriptor arrays keyed by PageContext.BLKEY_CMPT plus the index, image bytes
	 * keyed by image id, and page-level settings.
	 */
	private Bundle							bundle;
	private MainActivity					activity;
	private Resources						res;
	private DisplayMetrics					displayMetrics;
	private TextView						title;
	private ScrollView						scroll;
	private HorizontalScrollView			display;
	/**
	 * Placeholder view that takes focus so that no input widget holds it after layout or after a
	 * touch on the scroll view.
	 */
	private View							focus;
	private int								padding;
	private int								status;
	/**
	 * Line that receives every new component; createContent calls createBr first, so it is set
	 * before any component is added.
	 */
	private LinearLayoutEx					currentLine;
	private Font							fnt;
	private int								align;
	private int								bgColor;
	private InputMethodManager				imManager;
	private AlertDialog						alertDialog;
	/**
	 * Non-null only while createAnchor or createAnchorEx runs; the Text and Image parts of one
	 * anchor share this list, and it is reset to null afterwards.
	 */
	private ArrayList<AnchorInterface>		anchor;
	/**
	 * Built and discarded within each onValueChanged call.
	 */
	private Bundle							rtnBundle;
	private ArrayList<TimerInterface>		timerEvents;
	/**
	 * One list per radio group id; every Radio in a group is constructed with that group's list.
	 */
	private HashMap<String, ArrayList<Radio>>	radioManager;
	/**
	 * Pair {scroll offset, content height} from an earlier getScrollInfo, which run uses to
	 * restore the position.
	 */
	private int[]							scrollInfo;

	/**
	 * Fails with IllegalArgumentException when data is null and with NotFoundException when any of
	 * the four activity views is missing, before the layout attaches itself.
	 */
	HTMLLayout(MainActivity act, Bundle data)
			throws IllegalArgumentException,
					Resources.NotFoundException {
		super(act);

		if (data == null) {
			throw new IllegalArgumentException();
		}

		activity = act;
		bundle = data;
		res = activity.getResources();

		Display dis = activity.getWindowManager().getDefaultDisplay();
		displayMetrics = new DisplayMetrics();
		dis.getMetrics(displayMetrics);

		title = (TextView) activity.findViewById(R.id.titlebar);
		scroll = (ScrollView) activity.findViewById(R.id.svBase);
		display = (HorizontalScrollView) activity.findViewById(R.id.svDisplay);
		focus = activity.findViewById(R.id.initFocus);
		if ((title == null) || (scroll == null)
				|| (display == null) || (focus == null)) {
			throw new Resources.NotFoundException();
		}

		// Attaches this layout as the content of the horizontal scroll view, so its width can
		// exceed the screen.
		display.addView(this, FILLPARENT);

		this.setOrientation(LinearLayout.VERTICAL);
		try {
			padding = res.getDimensionPixelSize(R.dimen.content_padding);
		} catch (Resources.NotFoundException e) {
			throw e;
		}
		this.setBackgroundColor(COLOR_CLEAR);
		status = STARTED;
		fnt = new Font(res);

		try {
			bgColor = res.getColor(R.color.DEFCOLOR_BG);
		} catch (Resources.NotFoundException e) {
			throw e;
		}
		display.setBackgroundColor(bgColor);
		scroll.setBackgroundColor(bgColor);
		title.setVisibility(View.GONE);
		align = Gravity.LEFT;
		imManager = (InputMethodManager) activity
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		scroll.setOnTouchListener(this);
		scroll.setVerticalScrollBarEnabled(false);
		scrollInfo = null;
		radioManager = new HashMap<String, ArrayList<Radio>>();

		// Focuses the placeholder view at once, so no widget starts with the soft keyboard focus.
		setDummyFocusEnabled(true);
	}

	/**
	 * A line is aligned only once it has been drawn, so each line that is still unaligned is
	 * scrolled into view and drawn again. The pass then invalidates and returns, and draw repeats
	 * until no line is left unaligned.
	 */
	@Override
	public void draw(Canvas canvas) {

		super.draw(canvas);

		// 行の整列、スクロール位置の復元、部品の表示の順に進めます
		switch (status) {
		case STARTED:
			boolean ready = true;
			LinearLayoutEx line;
			for (int i = 0; i < this.getChildCount(); i++) {
				line = (LinearLayoutEx) this.getChildAt(i);
				if (line.isAligned == false) {
					scroll.scrollTo(0, line.getTop());
					line.draw(canvas);
					super.draw(canvas);
					ready = false;
				}
			}

			if (ready) {
				status = ARRANGED;
			} else {
				invalidate();
				return;
			}
			break;
		case ARRANGED:
			// Restoring the scroll offset is posted rather than done inside the draw pass. run
			// sets LOCATED and invalidates, which leads to the next step.
			new Handler().post(this);
			return;
		case LOCATED:
			// Components become visible only after scrolling is settled, and the scrollbar is
			// enabled only then as well.
			for (int i = 0; i < this.getChildCount(); i++) {
				line = (LinearLayoutEx) this.getChildAt(i);
				line.showComponents();
			}
			setDummyFocusEnabled(true);

			scroll.setVerticalScrollBarEnabled(true);

			status = FINISHED;
			return;
		case FINISHED:
			return;
		default:
			// An unknown state restarts the sequence; the recursive draw below runs it at once.
			status = STARTED;
			break;
		}

		// Re-enters the switch in the same pass, so a STARTED pass that finds every line aligned
		// goes straight on to post run.
		draw(canvas);

		return;
	}

	/**
	 * Returns true and changes nothing when there is no placeholder, or when it is already
	 * unfocusable and enable is false. Otherwise it sets focusability, takes focus when enabling,
	 * and returns false.
	 */
	boolean setDummyFocusEnabled(boolean enable) {
		if ((focus == null)
				|| (focus.isFocusable() == false
						&& enable == false)) {
			return true;
		}

		focus.setFocusable(enable);
		if (enable) {
			focus.requestFocusFromTouch();
		}

		return false;
	}

	/**
	 * Touching the scroll view hides the soft keyboard and clears focus from the focused child. A
	 * TextBox also stops being focusable in touch mode. Returning false lets the scroll view still
	 * handle the event.
	 */
	@Override
	public boolean onTouch(View view, MotionEvent event) {

		if (imManager == null) {
			imManager = (InputMethodManager) activity
					.getSystemService(Context.INPUT_METHOD_SERVICE);
		}
		imManager.hideSoftInputFromWindow(view.getWindowToken(), 0);

		View v = findFocus();
		if (v != null) {
			v.clearFocus();
			if (v instanceof TextBox) {
				v.setFocusableInTouchMode(false);
			}
		}

		return false;
	}

	/**
	 * Scales the saved offset by the new content height, so the same relative place is shown.
	 * Example: saved {300, 1200} with a current height of 1600 gives 1600*300/1200 = 400. Without
	 * scroll info, or with a saved height of zero, it scrolls to the top.
	 */
	public void run() {

		int position = 0;
		if (scrollInfo != null
				&& scrollInfo.length > 1
				&& scrollInfo[1] > 0) {
			position = (scroll.getChildAt(0).getHeight()
					* scrollInfo[0])
					/ scrollInfo[1];
		}
		scroll.scrollTo(0, position);

		status = LOCATED;
		invalidate();
	}

	void setScrollInfo(int[] info) {
		scrollInfo = info;
	}

	/**
	 * Returns the current vertical offset and the height of the scroll view's single child, in the
	 * form that setScrollInfo and run expect.
	 */
	int[] getScrollInfo() {
		return new int[] { scroll.getScrollY(),
				scroll.getChildAt(0).getHeight() };
	}

	void showDialog(
			int type,
			View.OnClickListener listener,
			String title,
			String message)
					throws IllegalArgumentException,
							Resources.NotFoundException {

		// Here title is the parameter, which hides the title-bar field of the same name.
		if (title == null || message == null) {
			throw new IllegalArgumentException();
		}
		// ダイアログ設定処理
		View view = LayoutInflater.from(activity)
				.inflate(R.layout.dialog, null);
		if (view == null) {
			throw new Resources.NotFoundException();
		}

		Typeface tf = fnt.getDefaultFace();
		int style = fnt.getDefaultStyle();
		float size = fnt.getDefaultSize();

		TextView dlgTitle = (TextView) view.findViewById(R.id.dlg_title);
		TextView dlgMsg = (TextView) view.findViewById(R.id.dlg_message);
		Button dlgBtn1 = (Button) view.findViewById(R.id.dlg_btn1);
		Button dlgBtn2 = (Button) view.findViewById(R.id.dlg_btn2);
		Button dlgBtn3 = (Button) view.findViewById(R.id.dlg_btn3);
		if (dlgTitle == null
				|| dlgMsg == null
				|| dlgBtn1 == null
				|| dlgBtn2 == null
				|| dlgBtn3 == null) {
			throw new Resources.NotFoundException();
		}
		dlgTitle.setTypeface(tf, style);
		dlgTitle.setTextSize(size);
		dlgMsg.setTypeface(tf, style);
		dlgMsg.setTextSize(size);
		dlgBtn1.setTextSize(size);
		dlgBtn1.setTypeface(tf, style);
		dlgBtn2.setTextSize(size);
		dlgBtn2.setTypeface(tf, style);
		dlgBtn3.setTextSize(size);
		dlgBtn3.setTypeface(tf, style);

		dlgTitle.setText(title);
		dlgMsg.setText(message);

		// All three buttons share one listener, which tells them apart by the ids set below and in
		// the switch.
		dlgBtn1.setOnClickListener(listener);
		dlgBtn2.setOnClickListener(listener);
		dlgBtn3.setOnClickListener(listener);
		dlgBtn2.setId(UtilTools.DLG_BTN_NO);
		dlgBtn3.setId(UtilTools.DLG_BTN_CANCEL);

		// Only the yes/no types make the second or third button visible here. The information,
		// warning and error types set only the first button's text and id. An unknown type throws
		// after the view is built and before any dialog is created.
		switch (type) {
		// OK
		case UtilTools.DLG_TYPE_INFO:
		case UtilTools.DLG_TYPE_WARNING:
		case UtilTools.DLG_TYPE_ERROR:
			dlgBtn1.setText(res.getString(R.string.dlg_ok));
			dlgBtn1.setId(UtilTools.DLG_BTN_OK);
			break;
		// はい(Y)いいえ(N)
		case UtilTools.DLG_TYPE_YESNO:
			dlgBtn1.setText(res.getString(R.string.dlg_yes));
			dlgBtn1.setId(UtilTools.DLG_BTN_YES);
			dlgBtn2.setVisibility(View.VISIBLE);
			break;
		// はい(Y)いいえ(N)キャンセル
		case UtilTools.DLG_TYPE_YESNOCANCEL:
			dlgBtn1.setText(res.getString(R.string.dlg_yes));
			dlgBtn1.setId(UtilTools.DLG_BTN_YES);
			dlgBtn2.setVisibility(View.VISIBLE);
			dlgBtn3.setVisibility(View.VISIBLE);
			break;
		default:
			throw new IllegalArgumentException();
		}

		// ダイアログを表示します
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		// The dialog cannot be dismissed with back; hideDialog cancels it, and alertDialog holds
		// the dialog for that.
		builder.setCancelable(false);
		alertDialog = builder.create();
		alertDialog.setView(view, 0, 0, 0, 0);
		alertDialog.show();
	}

	void hideDialog() {

		if (alertDialog != null) {
			alertDialog.cancel();
			alertDialog = null;
		}
	}

	/**
	 * Creates the list on first use and ignores a timer that the list already contains, so the
	 * registration order is kept for the break-point methods.
	 */
	void setTimer(TimerInterface timer) {

		if (timerEvents == null) {
			timerEvents = new ArrayList<TimerInterface>();
		}

		if (timerEvents.contains(timer) == false) {
			timerEvents.add(timer);
		}
	}

	void timerProc() {
		if (timerEvents == null) {
			return;
		}

		for (int i = 0; i < timerEvents.size(); i++) {

			timerEvents.get(i).onAlert();
		}
	}

	/**
	 * Matches points to timers by position and stops at the shorter list. With three timers and
	 * two points, only the first two timers are updated. getBreakPoints returns values in the same
	 * order, so its result can be passed back here.
	 */
	void setBreakPoints(ArrayList<Integer> points) {
		if (points == null || timerEvents == null) {
			return;
		}

		int i = 0;
		while (i < timerEvents.size() && i < points.size()) {

			timerEvents.get(i).setBreakPoint(points.get(i).intValue());
			i++;
		}
	}

	ArrayList<Integer> getBreakPoints() {
		if (timerEvents == null) {
			return null;
		}

		ArrayList<Integer> points = new ArrayList<Integer>();
		for (int i = 0; i < timerEvents.size(); i++) {

			points.add(Integer.valueOf(timerEvents.get(i).getBreakPoint()));
		}
		return points;
	}

	float getScaledDensity() {
		return displayMetrics.scaledDensity;
	}

	/**
	 * Screen width less the padding on both sides. With a width of 480 and padding 8, content runs
	 * from 8 to 472, a width of 464.
	 */
	int getContentWidth() {
		return getContentRight() - getContentLeft();
	}

	int getContentLeft() {
		return padding;
	}

	int getContentRight() {
		return displayMetrics.widthPixels - padding;
	}

	int getAlign() {
		return align;
	}

	/**
	 * id is the descriptor index, which createContent gives each input widget through setId, so
	 * the edited descriptor can be found again. The new value is written into the descriptor array
	 * that was read. A null array sets failed and leaves the descriptor unchanged. A parse or null
	 * error makes the activity receive a null bundle.
	 */
	void onValueChanged(int id, ArrayList<String> array) {

		if (id < 0) {
			return;
		}

		String cmpkey = PageContext.BLKEY_CMPT + Integer.toString(id);
		String[] cmpval = bundle.getStringArray(cmpkey);

		if (cmpval == null || cmpval.length < 1) {
			return;
		}

		boolean failed = false;
		if (rtnBundle == null) {
			rtnBundle = new Bundle();
		}

		try {
			if (array != null) {
				// Slot layout: checkbox and radio state are at index 2, and the text box value is
				// at index 1.
				if (cmpval[0].equals("CB")) {
					cmpval[2] = array.get(0);

				} else if (cmpval[0].equals("LB")) {
					// List boxes hold an entry count at index 4, followed by label/state pairs
					// from index 5, so states are at 6, 8, 10 and so on. With a count of 6 and
					// three values, indexes 6, 8 and 10 are written, and i = 3 stops the loop
					// because 6 >= 6.
					int entryCount = Integer.parseInt(cmpval[4]);
					int j = 0;
					for (int i = 0; i < array.size(); i++) {
						if (i * 2 >= entryCount) {
							break;
						}
						if ((6 + j) >= cmpval.length) {
							break;
						}
						cmpval[6 + j] = array.get(i);
						j += 2;
					}

				} else if (cmpval[0].equals("RB")) {
					cmpval[2] = array.get(0);

				} else if (cmpval[0].equals("TB")) {
					cmpval[1] = array.get(0);
				}
			} else {
				failed = true;
			}
		} catch (NullPointerException e) {
			this.rtnBundle = null;
		} catch (NumberFormatException e) {
			this.rtnBundle = null;
		}

		if (rtnBundle != null) {
			this.rtnBundle.putStringArray(cmpkey, cmpval);

			// Sends the scroll position with the edit so that the rebuilt page can call
			// setScrollInfo and return to the same place.
			int[] info = getScrollInfo();
			if (info != null) {
				rtnBundle.putIntArray(MainService.BLKEY_SCINFO, info);
			}
		}
		activity.updateViewInfo(rtnBundle, failed);
		rtnBundle = null;
	}

	/**
	 * Opens the first line, then applies the page font, background and title before any component
	 * is built, so widgets pick up the page font. Descriptors are read from index 0 up to the
	 * stored count, and reading stops early at the first missing one. Null and number-format
	 * errors become IllegalArgumentException.
	 */
	void createContent()
			throws IllegalArgumentException {

		String tmp, cmpkey;
		String[] cmpval;
		int number = 0, index = 0;

		createBr();

		tmp = bundle.getString(PageContext.BLKEY_DEFFONT);
		if (tmp != null) {
			setDefaultFont(tmp);
		}
		tmp = bundle.getString(PageContext.BLKEY_BGCOLOR);
		if (tmp != null) {
			setBgColor(tmp);
		}
		tmp = bundle.getString(PageContext.BLKEY_TITLE);
		if (tmp != null) {
			setTitle(tmp);
		}
		number = bundle.getInt(PageContext.BLKEY_CMPTCNT);

		try {
			while (index < number) {

				cmpkey = PageContext.BLKEY_CMPT + Integer.toString(index);
				cmpval = bundle.getStringArray(cmpkey);

				if (cmpval == null) {
					break;
				}

				if (cmpval[0].equals("AL")) {
					setAlign(cmpval[1]);
				} else if (cmpval[0].equals("AC")) {
					createAnchor(
							index, cmpval[1], cmpval[2],
							cmpval[3], cmpval[4], cmpval[5]);
				} else if (cmpval[0].equals("AE")) {
					createAnchorEx(
							index, cmpval[1], cmpval[2],
							cmpval[3], cmpval[4], cmpval[5],
							cmpval[6], cmpval[7]);
				} else if (cmpval[0].equals("BR")) {
					createBr();
				} else if (cmpval[0].equals("BT")) {
					createButton(index, cmpval[1], cmpval[3]);
				} else if (cmpval[0].equals("CB")) {
					createCheckBox(index, cmpval[2]);
				} else if (cmpval[0].equals("IM")) {
					// Plain images pass id -1, so they are never anchored; plain text does the
					// same below.
					createImg(
							-1, cmpval[1], cmpval[2], cmpval[3],
							cmpval[4], cmpval[5]);
				} else if (cmpval[0].equals("IB")) {
					createImageButton(
							index, cmpval[2], cmpval[3],
							cmpval[4], cmpval[5]);
				} else if (cmpval[0].equals("LB")) {
					// Passes only the label/state entries after the count, stopping early if the
					// array is shorter than the count says.
					int cnt = 0;
					if (cmpval[4] != null) {
						cnt = Integer.parseInt(cmpval[4]);
					}
					ArrayList<String> labels = new ArrayList<String>();
					for (int i = 0; i < cnt; i++) {
						if ((5 + i) >= cmpval.length) {
							break;
						}
						labels.add(cmpval[5 + i]);
					}
					createListBox(index, cmpval[1], labels);
				} else if (cmpval[0].equals("RB")) {
					createRadioButton(
							index, cmpval[1], cmpval[2]);
				} else if (cmpval[0].equals("TX")) {
					createText(
							-1, cmpval[1],
							cmpval[2], cmpval[3]);
				} else if (cmpval[0].equals("TB")) {
					createTextBox(
							index, cmpval[1], cmpval[3],
							cmpval[4], cmpval[5], cmpval[6],
							cmpval[7]);
				} else if (cmpval[0].equals("TC")) {
					createTicker(cmpval[1], cmpval[2], cmpval[3]);
				}
				index++;
			}
		} catch (NullPointerException e) {
			throw new IllegalArgumentException();

		} catch (NumberFormatException e) {
			throw new IllegalArgumentException();
		}
	}

	/**
	 * "C" gives center, "R" gives right, and anything else gives left. The current line takes the
	 * new value only while its last container is still empty. Otherwise the value is only stored,
	 * where getAlign returns it.
	 */
	private void setAlign(String a) {

		if (a.equals("C")) {
			align = Gravity.CENTER;
		} else if (a.equals("R")) {
			align = Gravity.RIGHT;
		} else {
			align = Gravity.LEFT;
		}

		if (currentLine != null) {
			LinearLayout last = (LinearLayout) currentLine
					.getChildAt(currentLine.getChildCount() - 1);

			if (last != null && last.getChildCount() <= 0) {
				currentLine.setAlign(align);
			}
		}
	}

	private void setBgColor(String c) {

		// Expects hex digits without the leading "#", for example "FF0000"; Color.parseColor
		// throws IllegalArgumentException on anything it cannot parse.
		bgColor = Color.parseColor("#" + c);

		display.setBackgroundColor(bgColor);
		scroll.setBackgroundColor(bgColor);
	}

	private void setDefaultFont(String s) {

		fnt.setDefaultFont(s);
	}

	private void setTitle(String s) {

		title.setText(s);
		title.setVisibility(View.VISIBLE);
		title.setTextSize(fnt.getDefaultSize());
		title.setTypeface(fnt.getDefaultFace(), fnt.getDefaultStyle());
	}

	/**
	 * Draws an optional image followed by an optional label, both joined to one fresh anchor list.
	 * When both parts are present, a space is added to the image's alt text, which matters only if
	 * the image falls back to text. The 5-argument createImg passes "F", so an anchor image is
	 * never animated.
	 */
	private void createAnchor(
			int id,
			String label,
			String color,
			String fontid,
			String imgid,
			String alt)
					throws IllegalArgumentException {

		String altText = alt;

		if (id < 0 || color == null || fontid == null) {
			throw new IllegalArgumentException();
		}

		anchor = new ArrayList<AnchorInterface>();

		if (imgid != null
				&& imgid.equals(STRING_BLANK) == false) {

			if (label != null
					&& label.equals(STRING_BLANK) == false) {

				altText += " ";
			}

			createImg(id, color, fontid, imgid, altText);
		}

		if (label != null && label.equals(STRING_BLANK) == false) {
			createText(id, label, color, fontid);
		}

		anchor = null;
	}

	/**
	 * Like createAnchor, except that the image part appears only when both a normal and a focused
	 * image id are given. It uses the focused-image createImg, and a space is added to both alt
	 * texts when a label follows.
	 */
	private void createAnchorEx(
			int id,
			String label,
			String color,
			String fontid,
			String imgid,
			String alt,
			String ximgid,
			String xalt)
					throws IllegalArgumentException,
							Resources.NotFoundException {

		String altLabel = alt;
		String faltLabel = xalt;

		if (id < 0 || color == null || fontid == null) {
			throw new IllegalArgumentException();
		}

		anchor = new ArrayList<AnchorInterface>();

		if (imgid != null
				&& imgid.equals(STRING_BLANK) == false
				&& ximgid != null
				&& ximgid.equals(STRING_BLANK) == false) {

			if (label != null
					&& label.equals(STRING_BLANK) == false) {

				altLabel += " ";
				faltLabel += " ";
			}

			createImg(
					id, color, fontid,
					imgid, altLabel,
					ximgid, faltLabel);
		}

		if (label != null && label.equals(STRING_BLANK) == false) {
			createText(id, label, color, fontid);
		}

		anchor = null;
	}

	/**
	 * Before it starts a new line, a line whose last container is still empty gets a blank Text,
	 * so no line is left without a component.
	 */
	private void createBr() {

		LinearLayout last = null;

		if (currentLine != null) {
			last = (LinearLayout) currentLine
					.getChildAt(
							currentLine.getChildCount() - 1);

			if (last != null && last.getChildCount() <= 0) {
				Text empty = new Text(activity, this, fnt);
				empty.setText(STRING_BLANK);
				currentLine.addComponent(empty);
			}
		}

		currentLine = new LinearLayoutEx(activity, this);
		addView(currentLine, FILLWIDTH);
	}

	private void createButton(
			int id,
			String label,
			String fontid) {

		createButton(id, label, null, fontid);
	}

	/**
	 * Only a non-null color changes the font color, and ButtonText is told through added whether
	 * that happened. The 3-argument form passes null, so descriptor buttons keep their font's
	 * color.
	 */
	private void createButton(
			int id,
			String label,
			String color,
			String fontid)
					throws IllegalArgumentException {

		boolean added = false;

		if (id < 0 || fontid == null || label == null) {
			throw new IllegalArgumentException();
		}

		fnt.setCurrentFont(fontid);
		if (color != null) {
			added = true;
			fnt.setColor(color);
		}

		ButtonText button = new ButtonText(activity, this, fnt, added);
		button.setId(id);
		button.setText(label);

		currentLine.addComponent(button);
	}

	private void createCheckBox(int id, String state)
			throws IllegalArgumentException {

		if (id < 0 || state == null) {
			throw new IllegalArgumentException();
		}

		CheckBox cb = new CheckBox(activity);

		// "T" means checked; any other value means unchecked.
		if (state.equals("T")) {
			cb.setChecked(true);
		} else {
			cb.setChecked(false);
		}
		cb.setId(id);
		cb.setOnCheckedChangeListener(
				new CompoundButton.OnCheckedChangeListener() {

					// Reports "T" or "F" under the checkbox's id, which is its descriptor index.
					public void onCheckedChanged(
							CompoundButton button,
							boolean checked) {

						ArrayList<String> array = new ArrayList<String>();

						if (checked) {
							array.add("T");
						} else {
							array.add("F");
						}

						onValueChanged(button.getId(), array);
					}
				});

		currentLine.addComponent(cb);
	}

	/**
	 * Any failure while loading or setting the image bytes falls back to a text button. The button
	 * uses alt, or the label_batsu string when alt is null or empty.
	 */
	private void createImageButton(
			int id,
			String color,
			String fontid,
			String imgid,
			String alt)
					throws IllegalArgumentException,
							Resources.NotFoundException {

		if (id < 0 || color == null
				|| fontid == null || imgid == null) {

			throw new IllegalArgumentException();
		}

		try {
			byte[] img = bundle.getByteArray(imgid);
			ButtonImage ib = new ButtonImage(activity, this);
			ib.setSource(img);
			ib.setId(id);
			currentLine.addComponent(ib);

		} catch (Exception e) {
			if (alt == null || alt.equals(STRING_BLANK)) {
				try {
					alt = res.getString(R.string.label_batsu);
				} catch (Resources.NotFoundException ne) {
					throw ne;
				}
			}
			createButton(id, alt, color, fontid);
		}
	}

	/**
	 * Animation is used only when the bytes pass MngDecoder.isCheckFormat and isAnime is "T";
	 * everything else becomes a static Image. The image is anchored only while an anchor list is
	 * active and id is non-negative. Any failure falls back to text in the same color and font.
	 */
	private void createImg(
			int id,
			String isAnime,
			String color,
			String fontid,
			String imgid,
			String alt)
					throws Resources.NotFoundException,
							IllegalArgumentException {

		if (isAnime == null
				|| color == null
				|| fontid == null
				|| imgid == null) {

			throw new IllegalArgumentException();
		}

		try {
			byte[] imgData = bundle.getByteArray(imgid);

			if (MngDecoder.isCheckFormat(imgData)
					&& isAnime.equals("T")) {
				// アニメーション画像
				AnimationImage image = new AnimationImage(activity, this);
				image.setSource(imgData);
				currentLine.addComponent(image);

			} else {
				// 静止画像
				Image image = new Image(activity, this);
				image.setSource(imgData);

				if (anchor != null && id >= 0) {
					image.setAnchor(anchor);
					image.setId(id);
				}
				currentLine.addComponent(image);
			}

		} catch (Exception e) {
			if (alt == null || alt.equals(STRING_BLANK)) {
				try {
					alt = res.getString(R.string.label_batsu);
				} catch (Resources.NotFoundException ne) {
					throw ne;
				}
			}
			createText(id, alt, color, fontid);
		}
	}

	private void createImg(
			int id,
			String color,
			String fontid,
			String imgid,
			String alt) {

		createImg(
				id, "F",
				color, fontid, imgid, alt);
	}

	/**
	 * Requires an active anchor list because the result is always anchored. If loading fails and
	 * either alt text is null or empty, both are replaced by the label_batsu string. The fallback
	 * text then switches to falt when focused.
	 */
	private void createImg(
			int id,
			String color,
			String fontid,
			String imgid,
			String alt,
			String focus,
			String falt)
					throws IllegalArgumentException,
							Resources.NotFoundException {

		if (anchor == null || id < 0 || color == null
				|| fontid == null || imgid == null || focus == null) {

			throw new IllegalArgumentException();
		}

		try {
			byte[] imgData = bundle.getByteArray(imgid);
			byte[] focusedImgData = bundle.getByteArray(focus);
			Image image = new Image(activity, this);
			image.setSource(imgData);
			image.setFocusedSource(focusedImgData);
			image.setAnchor(anchor);
			image.setId(id);
			currentLine.addComponent(image);

		} catch (Exception e) {
			if (alt == null || alt.equals(STRING_BLANK)
					|| falt == null || falt.equals(STRING_BLANK)) {
				try {
					falt = res.getString(R.string.label_batsu);
					alt = falt;
				} catch (Resources.NotFoundException ne) {
					throw ne;
				}
			}
			createText(id, alt, falt, color, fontid);
		}
	}

	private void createListBox(
			int id,
			String isMulti,
			ArrayList<String> labels)
					throws IllegalArgumentException {

		SelectInterface listbox = null;
		ArrayList<String> labelArray = new ArrayList<String>();
		ArrayList<Boolean> selectArray = new ArrayList<Boolean>();

		if (id < 0 || isMulti == null || labels == null) {
			throw new IllegalArgumentException();
		}

		if (isMulti.equals("M")) {
			listbox = new MultipleSelect(activity, this);
		} else {
			listbox = new SingleSelect(activity, this);
		}

		// Entries alternate label, state: ["A","T","B","F"] gives the labels [A, B] and the
		// selections [true, false]. Only "T" counts as selected.
		for (int i = 0; i < labels.size(); i++) {
			// ラベル配列に入れます
			if (i % 2 == 0) {
				labelArray.add(labels.get(i));
			} else {
				// 選択状態配列に入れます
				if (labels.get(i).equals("T")) {
					selectArray.add(true);
				} else {
					selectArray.add(false);
				}
			}
		}
		View v = (View) listbox;
		v.setId(id);
		listbox.setLabelArray(labelArray);
		listbox.setSelectionArray(selectArray);
		currentLine.addComponent(v);
	}

	private void createRadioButton(
			int id,
			String groupid,
			String state)
					throws IllegalArgumentException {

		if (id < 0 || groupid == null || state == null
				|| radioManager == null) {
			throw new IllegalArgumentException();
		}

		// Radios that share a groupid are given the same list; a new group gets a new list in
		// radioManager.
		ArrayList<Radio> manager = radioManager.get(groupid);
		if (manager == null) {
			manager = new ArrayList<Radio>();
			radioManager.put(groupid, manager);
		}

		Radio rb = new Radio(activity, this, manager);

		if (state.equals("T")) {
			rb.setInitState(true);
		} else {
			rb.setInitState(false);
		}
		rb.setId(id);
		currentLine.addComponent(rb);
	}

	/**
	 * Splits on \n, \r and \r\n. Each segment becomes its own Text, with createBr between
	 * segments, and \r\n counts as a single break. For example, "ab\r\ncd" gives Text "ab", a new
	 * line, then Text "cd". An empty string adds nothing.
	 */
	private void createText(
			int id,
			String text,
			String color,
			String fontid)
					throws IllegalArgumentException {

		StringBuilder work;

		char code;
		work = new StringBuilder();

		for (int i = 0; i < text.length(); i++) {
			code = text.charAt(i);

			switch (code) {
			case '\n':
			case '\r':
				// 文字列を生成します
				if (work.length() > 0) {
					createText(id, work.toString(),
							null, color, fontid);
					work = new StringBuilder();
				}
				// 改行します
				createBr();

				if (code == '\r'
						&& i < text.length() - 1) {

					if (text.charAt(i + 1) == '\n') {
						i++;
					}
				}
				break;
			default:
				work.append(code);
				break;
			}
		}

		if (work.length() > 0) {
			createText(id, work.toString(),
					null, color, fontid);
		}
	}

	/**
	 * Sets the font and color on the shared Font before constructing the Text, which receives that
	 * Font. While an anchor is active the id must be non-negative, and focus, when given, is the
	 * text shown when focused.
	 */
	private void createText(
			int id,
			String text,
			String focus,
			String color,
			String fontid)
					throws IllegalArgumentException {

		if (color == null || fontid == null || text == null) {
			throw new IllegalArgumentException();
		}

		fnt.setCurrentFont(fontid);
		fnt.setColor(color);

		Text txt = new Text(activity, this, fnt);
		txt.setText(text);

		if (anchor != null) {
			if (id < 0) {
				throw new IllegalArgumentException();
			}

			if (focus != null) {
				txt.setFocusedText(focus);
			}
			txt.setAnchor(anchor);
			txt.setId(id);
		}
		currentLine.addComponent(txt);
	}

	private void createTextBox(
			int id,
			String value,
			String fontid,
			String rows,
			String lines,
			String isPassword,
			String mode)
					throws IllegalArgumentException {

		int line = 0;
		int row = 0;

		if (id < 0 || fontid == null || rows == null
				|| lines == null || isPassword == null
				|| mode == null) {
			throw new IllegalArgumentException();
		}

		// rows goes to setSize and lines to setLine; isPassword "1" masks input, and mode goes to
		// setIstyle unchanged.
		fnt.setCurrentFont(fontid);
		TextBox tb = new TextBox(activity, this, fnt);

		try {
			line = Integer.parseInt(lines);
			row = Integer.parseInt(rows);
		} catch (NumberFormatException e) {

			throw new IllegalArgumentException();
		}
		tb.setLine(line);
		tb.setSize(row);
		if (isPassword.equals("1")) {
			tb.setPasswordArea(true);
		} else {
			tb.setPasswordArea(false);
		}

		tb.setIstyle(mode);
		tb.setValue(value);
		tb.setId(id);
		currentLine.addComponent(tb);
	}

	private void createTicker(
			String text,
			String color,
			String fontid)
					throws IllegalArgumentException {

		if (text == null || color == null || fontid == null) {
			throw new IllegalArgumentException();
		}

		// Like text, the ticker takes its color and font from the shared Font, set before the
		// Marquee is built.
		fnt.setColor(color);
		fnt.setCurrentFont(fontid);

		Marquee marquee = new Marquee(activity, this, fnt);
		marquee.setText(text);
		currentLine.addComponent(marquee);
	}

	void clearContent() {

		clearObjects(this);
	}

	/**
	 * Walks the view tree and releases image memory without removing any views. Image and
	 * AnimationImage are tested before the generic ImageView branch, so those types use their own
	 * release. Other image views have their bitmap recycled and their background cleared, and
	 * nested groups are cleared recursively.
	 */
	private void clearObjects(ViewGroup object) {

		if (object == null) {
			return;
		}
		int i = object.getChildCount();
		View child;
		ImageView image;
		BitmapDrawable bd;
		Bitmap bm;

		for (int j = 0; j < i; j++) {
			child = object.getChildAt(j);

			if (child instanceof Image) {
				((Image) child).release();

			} else if (child instanceof AnimationImage) {
				((AnimationImage) child).release();

			} else if (child instanceof ImageView) {
				image = (ImageView) child;
				bd = (BitmapDrawable) image.getDrawable();

				if (bd != null) {
					bm = bd.getBitmap();

					if (bm != null) {
						bm.recycle();
					}
				}
				image.setBackgroundDrawable(null);

			} else if (child instanceof ViewGroup) {
				clearObjects((ViewGroup) child);
			}
		}
	}
}
