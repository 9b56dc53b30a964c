/*
 * Builds a three-tab top menu screen from the page content bundle. analyzeContents walks the
 * numbered component entries and keeps anchors whose label carries the special-processing keyword.
 * It validates their attributes and fills the MypageTabData, TicketTabData and OtherTabData
 * objects; tabInformationInit then wraps that data in tab views and changeTab shows one tab while
 * hiding the others. The tab number, scroll position and focused view id are written to
 * SharedPreferences on pause and read back in procOnCreate. A background pocket-count request,
 * started after creation and cancelled on pause or on any tab value change, drives a banner on the
 * mypage tab. Dialog requests that arrive by broadcast are shown, and the pressed button is
 * written back into bundleCON.
 */
package com.zennotix.msb.android.view;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zennotix.msb.android.R;
import com.zennotix.msb.android.common.PageContext;
import com.zennotix.msb.android.common.UtilTools;
import com.zennotix.msb.android.system.IMainService;
import com.zennotix.msb.android.system.MainService;
import com.zennotix.msb.android.view.topmenu.data.CellInfo;
import com.zennotix.msb.android.view.topmenu.data.MenuInfo;
import com.zennotix.msb.android.view.topmenu.data.MypageTabData;
import com.zennotix.msb.android.view.topmenu.data.OtherTabData;
import com.zennotix.msb.android.view.topmenu.data.TabInformation;
import com.zennotix.msb.android.view.topmenu.data.TicketInfo;
import com.zennotix.msb.android.view.topmenu.data.TicketTabData;
import com.zennotix.msb.android.view.topmenu.util.SuicaPocketConnection;
import com.zennotix.msb.android.view.topmenu.util.SuicaPocketConnectionListener;
import com.zennotix.msb.android.view.topmenu.util.TopMenuUtil;
import com.zennotix.msb.android.view.topmenu.view.MypageTabView;
import com.zennotix.msb.android.view.topmenu.view.OtherTabView;
import com.zennotix.msb.android.view.topmenu.view.TabLayoutBase;
import com.zennotix.msb.android.view.topmenu.view.TabLayoutValueChangedListener;
import com.zennotix.msb.android.view.topmenu.view.TicketTabView;
import com.socdm.d.adgeneration.ADG;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class TopMenuProc extends ActivityProcBase implements DialogInterface.OnClickListener, TabLayoutValueChangedListener {

	/**
	 * Keywords matched against the label of each anchor component. Names ending in _PREFIX are
	 * followed by an index, which TopMenuUtil.isIndexedKeyword checks against the matching
	 * MAX_*_INDEX constant.
	 */
	public static final String TOPMENU_MYPAGE_SUICA_VALUE = "TOPMENU_MYPAGE_SUICA_VALUE";

	public static final String TOPMENU_MYPAGE_TICKETINFO_PREFIX = "TOPMENU_MYPAGE_TICKETINFO_";
	public static final String TOPMENU_MYPAGE_CHARGE_LINK = "TOPMENU_MYPAGE_CHARGE_LINK";
	public static final String TOPMENU_MYPAGE_SFMENU_LINK = "TOPMENU_MYPAGE_SFMENU_LINK";
	public static final String TOPMENU_MYPAGE_SUICA_POCKET_LINK = "TOPMENU_MYPAGE_SUICA_POCKET_LINK";
	public static final String TOPMENU_MYPAGE_UNFINISH = "TOPMENU_MYPAGE_UNFINISH";

	public static final String TOPMENU_OTHER_USE_HISTORY = "TOPMENU_OTHER_USE_HISTORY";
	public static final String TOPMENU_OTHER_LAST_USE_PREFIX = "TOPMENU_OTHER_LAST_USE_";
	public static final String TOPMENU_OTHER_MEMBER_MENU_PREFIX = "TOPMENU_OTHER_MEMBER_MENU_";
	public static final String TOPMENU_OTHER_SUICA_ID = "TOPMENU_OTHER_SUICA_ID";
	public static final String TOPMENU_OTHER_LINKINFO_PREFIX = "TOPMENU_OTHER_LINKINFO_";

	public static final String TOPMENU_TICKET_CELLINFO_PREFIX = "TOPMENU_TICKET_CELLINFO_";

	//タブ番号
	public static final int TAB_NUMBER_MYPAGE = 0;
	public static final int TAB_NUMBER_TICKET = 1;
	public static final int TAB_NUMBER_OTHER = 2;

	/**
	 * Index limit passed to TopMenuUtil.isIndexedKeyword for keywords built on
	 * TOPMENU_MYPAGE_TICKETINFO_PREFIX.
	 */
	public static final int MAX_TICKETINFO_INDEX = 9;
	/**
	 * setSuicaValue accepts only 0 through 99999 inclusive, so "100000" and "-1" both fail with
	 * MSGID_SP0002.
	 */
	public static final int MAX_SUICA_VALUE = 99999;

	//切符情報のアイコン種別
	public static final int TICKETINFO_ICON_COMMUTE = 1;
	/**
	 * setTicketInfo accepts only these three icon values; the INVALID value 0 is rejected when it
	 * is given as an attribute.
	 */
	public static final int TICKETINFO_ICON_GREEN = 2;
	public static final int TICKETINFO_ICON_MOBATOKU = 3;
	public static final int TICKETINFO_ICON_INVALID = 0; //アイコンなし

	//利用履歴のアイコン種別
	public static final int USE_HISTORY_ICON_COMMUTE = 1;

	//残額Suica最終利用欄のアイコン種別
	public static final int LAST_USE_ICON_COMMUTE = 1;
	/**
	 * Allowed icon set for last-use entries, passed as the icon array to createMenuInfo.
	 */
	public static final int LAST_USE_ICON_GREEN = 2;
	public static final int LAST_USE_ICON_MOBATOKU = 3;

	/**
	 * Index limit for TOPMENU_OTHER_LAST_USE_ keywords in isIndexedKeyword.
	 */
	public static final int MAX_LAST_USE_INDEX = 2;

	//会員メニュー・各種案内アイコン種別
	public static final int MEMBER_MENU_ICON_MEMBER = 1;
	/**
	 * Allowed icon set for member-menu entries; any other parsed value makes createMenuInfo throw
	 * MSGID_SP0002.
	 */
	public static final int MEMBER_MENU_ICON_GUIDE = 2;
	public static final int MEMBER_MENU_ICON_TERMS = 3;

	public static final int MAX_MEMBER_MENU_INDEX = 2;

	//ショップ・運行・施設の運行状況欄アイコン種別
	public static final int LINKINFO_ICON_EKINET = 1;
	/**
	 * The ten link-info icon values form the whitelist that analyzeContents hands to
	 * createMenuInfo for TOPMENU_OTHER_LINKINFO_ keywords.
	 */
	public static final int LINKINFO_ICON_NET_SHOPPING = 2;
	public static final int LINKINFO_ICON_TRAIN_INFO = 3;
	public static final int LINKINFO_ICON_RENTAL_CAR = 4;
	public static final int LINKINFO_ICON_JRE_HOTELS = 5;
	public static final int LINKINFO_ICON_GALA = 6;
	public static final int LINKINFO_ICON_MS_FAQ = 7;
	public static final int LINKINFO_ICON_GOOGLE_PAY_HP = 8;
	public static final int LINKINFO_ICON_JRE_APP_HP = 9;
	public static final int LINKINFO_ICON_JRE_POINT_HP = 10;

	/**
	 * Index limit for TOPMENU_OTHER_LINKINFO_ keywords in isIndexedKeyword.
	 */
	public static final int MAX_LINKINFO_INDEX = 99;

	//その他の属性名
	public static final String TICKETINFO_ICON_ATTR_NAME = "icon";
	/**
	 * Attribute keys looked up in the map from TopMenuUtil.parseLabel. Several share "icon" or
	 * "ref" because each map belongs to a single keyword's label.
	 */
	public static final String TICKETINFO_USED_ATTR_NAME = "used";
	public static final String TICKETINFO_FROM_STATION_1_ATTR_NAME = "fromStation1";
	public static final String TICKETINFO_ROUND_TRIP_1_ATTR_NAME = "roundTrip1";
	public static final String TICKETINFO_TO_STATION_1_ATTR_NAME = "toStation1";
	public static final String TICKETINFO_DATE_1_ATTR_NAME = "date1";
	public static final String TICKETINFO_ADD_INFO_1_ATTR_NAME = "addInfo1";
	public static final String TICKETINFO_FROM_STATION_2_ATTR_NAME = "fromStation2";
	public static final String TICKETINFO_ROUND_TRIP_2_ATTR_NAME = "roundTrip2";
	public static final String TICKETINFO_TO_STATION_2_ATTR_NAME = "toStation2";
	public static final String TICKETINFO_DATE_2_ATTR_NAME = "date2";
	public static final String TICKETINFO_ADD_INFO_2_ATTR_NAME = "addInfo2";
	public static final String USE_HISTORY_ICON_ATTR_NAME = "icon";
	public static final String LAST_USE_ICON_ATTR_NAME = "icon";
	public static final String MEMBER_MENU_ICON_ATTR_NAME = "icon";
	public static final String SUICA_ID_ATTR_NAME = "ref";
	public static final String LINKINFO_ICON_ATTR_NAME = "icon";
	/**
	 * Several kinds of entry read their single value from the same "ref" attribute.
	 */
	public static final String SUICA_VALUE_ATTR_NAME = "ref";
	public static final String SUICA_POCKET_LINK_IDM_ATTR_NAME = "idm";
	public static final String UNFINISH_ATTR_NAME = "ref";

	public static final String CELLINFO_ICON_ATTR_NAME = "icon";
	public static final String CELLINFO_TITLE_ATTR_NAME = "title";
	public static final String CELLINFO_LINK_ID_ATTR_NAME = "linkId";
	public static final String CELLINFO_DESCRIPTION_ATTR_NAME = "description";

	//片道往復の種別
	public static final int TICKETINFO_ONE_WAY = 1;
	/**
	 * Round-trip attributes must parse to 1 or 2; the INVALID value 0 is rejected by
	 * setTicketInfo.
	 */
	public static final int TICKETINFO_ROUND_TRIP = 2;
	public static final int TICKETINFO_ROUND_TRIP_INVALID = 0;

	//切符の使用状態
	public static final int TICKETINFO_UNUSED = 0;
	/**
	 * An optional "used" attribute must be exactly 0 or 1.
	 */
	public static final int TICKETINFO_USED = 1;

	//有効期限の日数
	public static final int TICKET_EXPIRE_DAYS_HIDE = 7;
	public static final int TICKET_EXPIRE_DAYS_WARN = 7;

	//未完了情報の有無
	public static final int UNFINISH_NO = 0;
	/**
	 * setUnfinish accepts only these two values for its "ref" attribute.
	 */
	public static final int UNFINISH_YES = 1;

	public static final int CELLINFO_ICON_COMMUTE = 1;
	/**
	 * setCellInfo accepts these four icon values for an upper cell entry; 0 is rejected.
	 */
	public static final int CELLINFO_ICON_GREEN = 2;
	public static final int CELLINFO_ICON_MOBATOKU = 3;
	public static final int CELLINFO_ICON_EXPRESS = 4;
	public static final int CELLINFO_ICON_INVALID = 0; //アイコンなし

	/**
	 * Index limit for TOPMENU_TICKET_CELLINFO_ keywords in isIndexedKeyword.
	 */
	public static final int MAX_CELLINFO_INDEX = 99;
	/**
	 * A cell label map with more than three entries is treated as an upper entry, otherwise as a
	 * lower one. For example, keyword, icon, title, description and linkId give 5 > 3, so the
	 * entry is upper; keyword, description and linkId give 3, so it is lower.
	 */
	public static final int MAX_CELLINFO_LOWER_ATTRIBUTE = 3;

	/**
	 * Filled by analyzeContents and then handed to the tab view constructors. After a failed
	 * analysis they are replaced with empty objects, and destroy clears them and sets them to
	 * null.
	 */
	MypageTabData mMyPageTabData;
	TicketTabData mTicketTabData;
	OtherTabData mOtherTabData;

	/**
	 * True after a restore or resume and false after a save-instance-state callback. procOnDestroy
	 * returns this value to the caller.
	 */
	private boolean bServiceEnd = true;

	/**
	 * Indexed by the TAB_NUMBER_* constants. The entries stay null until tabInformationInit runs,
	 * so anything that walks the array assumes that initialisation has finished.
	 */
	private TabInformation[] mTabInfoArray = new TabInformation[3];
	/**
	 * Index of the tab currently shown. procOnPause saves it and procOnCreate passes it back to
	 * changeTab.
	 */
	private int mTabNumber = 0;
	private ADG masAdView = null;

	/**
	 * Pocket count from the last successful request. updateSuicaPocket shows the banner only when
	 * this is above 0 and the mypage tab is current.
	 */
	private int mSuicaPocketNum = 0;

	/**
	 * Non-null only while a pocket request is outstanding; both listener callbacks, a failed start
	 * and a cancel set it back to null.
	 */
	private SuicaPocketConnection mSuicaPocketConnection = null;

	/**
	 * View id assigned to the ad view; each tab view is given a RelativeLayout ABOVE rule against
	 * this id.
	 */
	private static final int MASADVIEW_RESID = 1;

	@Override
	void procOnCreate(Bundle savedInstanceState) {

		// A null bundle is replaced by an empty one, whose component count reads as 0, so analysis
		// then finds no entries.
		if (bundleCON == null) {
			//生成時
			bundleCON = new Bundle();
		}
		// The layout must be in place before tabInformationInit, updateSuicaPocket and
		// restoreFocus look up views by id.
		actv.setContentView(R.layout.topmenu_tab);

		mMyPageTabData = new MypageTabData();
		mTicketTabData = new TicketTabData();
		mOtherTabData = new OtherTabData();

		try{

			// The order matters. Analysis fills the data objects that the tab view constructors
			// take, changeTab needs mTabInfoArray filled, and the scroll restore reads the view of
			// the tab that changeTab has just selected.
			analyzeContents();
			tabInformationInit();
			SharedPreferences pref = actv.getSharedPreferences(TopMenuUtil.PREFERENCE_NAME, 0);
			// The default of 0 opens the mypage tab on first launch; any other value comes from
			// procOnPause.
			int tabNumber = pref.getInt(TopMenuUtil.PREF_KEY_TAB_NUMBER, 0);
			changeTab(tabNumber);
			int scrollPos = pref.getInt(TopMenuUtil.PREF_KEY_SCROLL_POS, 0);
			TabLayoutBase subView = (TabLayoutBase)mTabInfoArray[mTabNumber].getMainView();
			// A saved position of 0 is not applied, so a tab saved at its top is left as built.
			if(scrollPos != 0 && subView != null){
				subView.setScrollPos(scrollPos);
			}
			restoreFocus();
			// The pocket request starts last, so its callback finds the tab views and banner
			// already in place.
			requestSuicaPocketInfo();

		} catch(Exception ex){

			// Any failure, including one from view setup after a successful analysis, replaces all
			// three data objects with empty ones before the error dialog is shown.
			mMyPageTabData = new MypageTabData();
			mTicketTabData = new TicketTabData();
			mOtherTabData = new OtherTabData();

			String message;

			// Analysis errors format their own message with the keyword they carry; any other
			// exception gets the generic run-error text.
			if (ex instanceof TopMenuAnalyzeException) {
				TopMenuAnalyzeException tmex = (TopMenuAnalyzeException)ex;
				message = tmex.getMessage(actv);
			} else {
				message = UtilTools.getString(actv, R.string.ERRMSG_RUN);
			}

			// MainActivity is passed as the listener of the error dialog, so this object's onClick
			// does not handle its buttons.
			UtilTools.showDialog(actv, UtilTools.DLG_TYPE_ERROR, UtilTools.getString(actv, R.string.ERRMSG_ERROR), message, (MainActivity)actv);
		}
	}

	@Override
	void procOnRestoreInstanceState(Bundle savedInstanceState) {
		// Resets the flag cleared by procOnSaveInstanceState, so a later procOnDestroy returns
		// true again.
		bServiceEnd = true;
	}

	@Override
	void procOnResume() {
		// The timer is rescheduled here only if a service is already bound; setService does the
		// same when the service arrives later, so the timer starts whichever event comes second.
		bServiceEnd = true;
		if (mnService != null) {
			((MainActivity) actv).reScheduleTimer(200, 100);
		}
	}

	@Override
	void setService(IMainService nService) {
		super.setService(nService);
		if (nService != null) {
			((MainActivity) actv).reScheduleTimer(200, 100);
		}
	}

	@Override
	void procOnSaveInstanceState(Bundle outState) {
		// Marks that instance state was saved; procOnDestroy then returns false until a restore or
		// resume sets the flag back.
		bServiceEnd = false;
		if (bundleCON == null) {
			//生成時 (普通は来ない)
			bundleCON = new Bundle();
		}
	}

	@Override
	void procOnPause() {
		((MainActivity) actv).reScheduleTimer(0, 0);
		// Drops any outstanding pocket request so its callback cannot update the banner after the
		// screen has paused.
		cancelSuicaPocketInfoRequest();

		// The position falls back to 0 when the current tab entry or its view is missing, for
		// example when procOnCreate failed before tabInformationInit filled the array.
		int scrollPos = 0;
		TabLayoutBase subView = null;
		if(mTabInfoArray[mTabNumber] != null && (subView=(TabLayoutBase)mTabInfoArray[mTabNumber].getMainView()) != null){
			scrollPos = subView.getScrollPos();
		}
		SharedPreferences pref = actv.getSharedPreferences(TopMenuUtil.PREFERENCE_NAME, 0);
		SharedPreferences.Editor prefsEditor = pref.edit();
		prefsEditor.putInt(TopMenuUtil.PREF_KEY_TAB_NUMBER, mTabNumber);
		prefsEditor.putInt(TopMenuUtil.PREF_KEY_SCROLL_POS, scrollPos);
		// commit writes synchronously, so procOnCreate can read the tab and scroll position back
		// on the next creation.
		prefsEditor.commit();

		// Runs after the tab data is saved; it writes the focus id to the same preferences file
		// under its own key.
		saveFocus();
	}

	@Override
	boolean procOnDestroy() {
		return bServiceEnd;
	}

	@Override
	void procOnConfigurationChanged(Configuration newConfig) {
		// saDialog holds the dialog opened from a broadcast, and a configuration change closes it.
		if (saDialog != null) {
			closeDialog();
		}
	}

	/**
	 * Shows the pocket banner only while the mypage tab is current and the count is positive.
	 * While the banner shows, every tab view hides its bottom area, and otherwise every tab view
	 * shows it. All three array entries must already be set, which tabInformationInit ensures
	 * before its first call.
	 */
	void updateSuicaPocket(){
		LinearLayout llSuicaPocket = ((LinearLayout)actv.findViewById(R.id.suica_pocket));
		if(mTabNumber == TopMenuProc.TAB_NUMBER_MYPAGE && mSuicaPocketNum > 0){
			final TextView tvSuicaPocket = (TextView)actv.findViewById(R.id.txtSuicaPocket);
			tvSuicaPocket.setText(actv.getString(R.string.mypage_suica_pocket_message, mSuicaPocketNum));
			// The click handler is set again each time the banner is shown. It looks up the mypage
			// view at click time and passes the click to MypageTabView.onSuicaPocketClick.
			llSuicaPocket.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					MypageTabView mypageTab = (MypageTabView)mTabInfoArray[TopMenuProc.TAB_NUMBER_MYPAGE].getMainView();
					if(mypageTab != null){
						mypageTab.onSuicaPocketClick();
					}
				}
			});
			llSuicaPocket.setVisibility(View.VISIBLE);
			for(int i = 0; i < mTabInfoArray.length; i++){
				TabLayoutBase tabView = (TabLayoutBase)mTabInfoArray[i].getMainView();
				if(tabView != null){
					tabView.setTabBottomVisible(false);
				}
			}
		} else {
			llSuicaPocket.setVisibility(View.GONE);
			for(int i = 0; i < mTabInfoArray.length; i++){
				TabLayoutBase tabView = (TabLayoutBase)mTabInfoArray[i].getMainView();
				if(tabView != null){
					tabView.setTabBottomVisible(true);
				}
			}
		}

	}

	/**
	 * contents解析:Bundleの中身を解析し、各タブデータの格納を行う
	 * @throws TopMenuAnalyzeException
	 */
	private void analyzeContents() throws TopMenuAnalyzeException {
		// Component i is read from key BLKEY_CMPT+i, and i becomes the id stored in the tab data.
		// Only anchors whose label contains SPECIAL_PROC_KEYWORD are processed. Missing required
		// attributes throw MSGID_SP0001, and unparseable or disallowed values throw MSGID_SP0002,
		// each naming the keyword.
		String[] cmpt = null;
		int count = bundleCON.getInt(PageContext.BLKEY_CMPTCNT);
		for(int i = 0; i < count; i++){

			cmpt = bundleCON.getStringArray(PageContext.BLKEY_CMPT+i);
			// The first missing component ends the scan, even if the count is larger.
			if(cmpt == null){
				break;
			} else if(cmpt[0] != null && cmpt[0].equals(PageContext.CMPT_SIGN_ANCHOR) &&
					cmpt[1] != null && cmpt[1].contains(UtilTools.SPECIAL_PROC_KEYWORD)){

					String sspKW = cmpt[1];
					HashMap<String,String> objMap = TopMenuUtil.parseLabel(sspKW);
					if(objMap == null){

						// For an unparseable label the keyword is taken from the text after the
						// first '=' in the first comma-separated field; "k=V,x=1" gives "V". A
						// label with no '=' there throws an index exception instead, which
						// procOnCreate reports with the generic message.
						String keyword = sspKW.split(",")[0].split("=")[1];
						throw new TopMenuAnalyzeException(TopMenuAnalyzeException.MSGID_SP0002, keyword);
					}

					String keyword = objMap.get(UtilTools.SPECIAL_PROC_KEYWORD);
					if(keyword == null){
						// A label that parses but has no keyword entry is skipped rather than
						// rejected.
						continue;
					} else if(keyword.equals(TOPMENU_MYPAGE_SUICA_VALUE)){
						setSuicaValue(i, objMap);
					} else if(keyword.equals(TOPMENU_MYPAGE_CHARGE_LINK)){
						mMyPageTabData.setChargeId(i);
					} else if(keyword.equals(TOPMENU_MYPAGE_SFMENU_LINK)){
						mMyPageTabData.setToMenuId(i);
					} else if(TopMenuUtil.isIndexedKeyword(keyword, TOPMENU_MYPAGE_TICKETINFO_PREFIX, MAX_TICKETINFO_INDEX)){
						setTicketInfo(i, objMap);
					} else if(keyword.equals(TOPMENU_MYPAGE_SUICA_POCKET_LINK)){
						setSuicaPocketLink(i, objMap);
					} else if(keyword.equals(TOPMENU_MYPAGE_UNFINISH)){
						setUnfinish(i, objMap);
					} else if(TopMenuUtil.isIndexedKeyword(keyword, TOPMENU_TICKET_CELLINFO_PREFIX, MAX_CELLINFO_INDEX)){
						setCellInfo(i, objMap);
					} else if(keyword.equals(TOPMENU_OTHER_USE_HISTORY)){

						// Use-history entries allow only the commute icon and take no description
						// attribute.
						int[] iconArray = {USE_HISTORY_ICON_COMMUTE};
						MenuInfo temp = createMenuInfo(i, objMap, USE_HISTORY_ICON_ATTR_NAME, iconArray, null);

						mOtherTabData.setUseHistoryInfo(temp);

					} else if(TopMenuUtil.isIndexedKeyword(keyword, TOPMENU_OTHER_LAST_USE_PREFIX, MAX_LAST_USE_INDEX)){

						// Each valid last-use entry is appended, so their order follows the
						// component order.
						int[] iconArray = {LAST_USE_ICON_COMMUTE, LAST_USE_ICON_GREEN, LAST_USE_ICON_MOBATOKU};
						MenuInfo temp = createMenuInfo(i, objMap, LAST_USE_ICON_ATTR_NAME, iconArray, null);
						mOtherTabData.addLastUseInfo(temp);

					} else if(TopMenuUtil.isIndexedKeyword(keyword, TOPMENU_OTHER_MEMBER_MENU_PREFIX, MAX_MEMBER_MENU_INDEX)){

						int[] iconArray = {MEMBER_MENU_ICON_MEMBER, MEMBER_MENU_ICON_GUIDE, MEMBER_MENU_ICON_TERMS};
						MenuInfo temp = createMenuInfo(i, objMap, MEMBER_MENU_ICON_ATTR_NAME, iconArray, null);
						mOtherTabData.addMemberMenuInfo(temp);

					} else if(keyword.equals(TOPMENU_OTHER_SUICA_ID)){

						setSuicaId(i, objMap);

					} else if(TopMenuUtil.isIndexedKeyword(keyword, TOPMENU_OTHER_LINKINFO_PREFIX, MAX_LINKINFO_INDEX)){

						// Link entries are appended in component order and must use one of the ten
						// link icon values.
						int[] iconArray = {LINKINFO_ICON_EKINET, LINKINFO_ICON_NET_SHOPPING, LINKINFO_ICON_TRAIN_INFO,
								LINKINFO_ICON_RENTAL_CAR, LINKINFO_ICON_JRE_HOTELS, LINKINFO_ICON_GALA, LINKINFO_ICON_MS_FAQ,
								LINKINFO_ICON_GOOGLE_PAY_HP, LINKINFO_ICON_JRE_APP_HP, LINKINFO_ICON_JRE_POINT_HP};
						MenuInfo temp = createMenuInfo(i, objMap, LINKINFO_ICON_ATTR_NAME, iconArray, null);

						mOtherTabData.addLinkInfo(temp);
					}
				}

			}

		// Runs only after every component has been seen, because an upper and a lower cell entry
		// can arrive in either order and are paired as they come.
		checkCellInfoList(mTicketTabData.getCellInfo());

		//アプリバージョン設定
		setAppVersion();
	}

	/**
	 * 残額情報を格納する
	 * @param index
	 * @param objMap
	 * @throws TopMenuAnalyzeException
	 */
	private void setSuicaValue(int index, HashMap<String,String> objMap) throws TopMenuAnalyzeException {

		// The "ref" attribute is required, so a balance entry without it aborts the whole
		// analysis.
		String temp = objMap.get(SUICA_VALUE_ATTR_NAME);
		if(temp == null){
			throw new TopMenuAnalyzeException(TopMenuAnalyzeException.MSGID_SP0001, objMap.get(UtilTools.SPECIAL_PROC_KEYWORD));
		}

		int value;
		try{
			value = Integer.parseInt(temp);
		} catch (NumberFormatException ex) {
			throw new TopMenuAnalyzeException(TopMenuAnalyzeException.MSGID_SP0002, objMap.get(UtilTools.SPECIAL_PROC_KEYWORD));
		}

		if(value < 0 || value > MAX_SUICA_VALUE){
			throw new TopMenuAnalyzeException(TopMenuAnalyzeException.MSGID_SP0002, objMap.get(UtilTools.SPECIAL_PROC_KEYWORD));
		}

		mMyPageTabData.setZangakuNum(value);
	}

	/**
	 * 切符情報を格納する
	 * @param index
	 * @param objMap
	 * @throws TopMenuAnalyzeException
	 */
	private void setTicketInfo(int index, HashMap<String,String> objMap) throws TopMenuAnalyzeException {

		// The ticket id is the component index, which lets the ticket be traced back to its
		// anchor.
		TicketInfo ticket = new TicketInfo();
		ticket.setId(index);

		int icon;
		// The icon is parsed first because the date conversions below depend on it.
		String temp = objMap.get(TICKETINFO_ICON_ATTR_NAME);
		if(temp == null){
			throw new TopMenuAnalyzeException(TopMenuAnalyzeException.MSGID_SP0001, objMap.get(UtilTools.SPECIAL_PROC_KEYWORD));
		}
		try{
			icon = Integer.parseInt(temp);
		} catch (NumberFormatException ex) {
			throw new TopMenuAnalyzeException(TopMenuAnalyzeException.MSGID_SP0002, objMap.get(UtilTools.SPECIAL_PROC_KEYWORD));
		}
		if(icon != TICKETINFO_ICON_COMMUTE && icon != TICKETINFO_ICON_GREEN && icon != TICKETINFO_ICON_MOBATOKU){
			throw new TopMenuAnalyzeException(TopMenuAnalyzeException.MSGID_SP0002, objMap.get(UtilTools.SPECIAL_PROC_KEYWORD));
		}
		ticket.setIcon(icon);

		// "used" is optional; when it is absent, the ticket keeps whatever default TicketInfo
		// holds.
		temp = objMap.get(TICKETINFO_USED_ATTR_NAME);
		if(temp != null){//任意指定
			int used;
			try{
				used = Integer.parseInt(temp);
			} catch (NumberFormatException ex) {
				throw new TopMenuAnalyzeException(TopMenuAnalyzeException.MSGID_SP0002, objMap.get(UtilTools.SPECIAL_PROC_KEYWORD));
			}
			if(used != TICKETINFO_USED && used != TICKETINFO_UNUSED){
				throw new TopMenuAnalyzeException(TopMenuAnalyzeException.MSGID_SP0002, objMap.get(UtilTools.SPECIAL_PROC_KEYWORD));
			}
			ticket.setUsed(used);
		}

		// Station and additional-info texts are copied only when present and are never validated.
		String text = objMap.get(TICKETINFO_FROM_STATION_1_ATTR_NAME);
		if(text != null)ticket.setFromStation1(text);

		temp = objMap.get(TICKETINFO_ROUND_TRIP_1_ATTR_NAME);
		if(temp != null){

			int roundTrip;
			try{
				roundTrip = Integer.parseInt(temp);
			} catch (NumberFormatException ex) {
				throw new TopMenuAnalyzeException(TopMenuAnalyzeException.MSGID_SP0002, objMap.get(UtilTools.SPECIAL_PROC_KEYWORD));
			}

			if(roundTrip != TICKETINFO_ONE_WAY && roundTrip != TICKETINFO_ROUND_TRIP){
				throw new TopMenuAnalyzeException(TopMenuAnalyzeException.MSGID_SP0002, objMap.get(UtilTools.SPECIAL_PROC_KEYWORD));
			}

			ticket.setRoundTrip1(roundTrip);

		}

		text = objMap.get(TICKETINFO_TO_STATION_1_ATTR_NAME);
		if(text != null)ticket.setToStation1(text);

		text = objMap.get(TICKETINFO_DATE_1_ATTR_NAME);
		// A date that is present but cannot be converted drops the whole ticket without an error.
		// For example, icon 2 with an unparseable date1 returns here, and nothing is added.
		if(text != null){
			Date date = TopMenuUtil.convertTicketDate(icon, text);
			if(date == null){
				//日付を解析できない切符は登録しない
				return;
			} else {
				ticket.setDate1(date);
			}
		}

		text = objMap.get(TICKETINFO_ADD_INFO_1_ATTR_NAME);
		if(text != null)ticket.setAdditionalInfo1(text);

		text = objMap.get(TICKETINFO_FROM_STATION_2_ATTR_NAME);
		if(text != null)ticket.setFromStation2(text);

		temp = objMap.get(TICKETINFO_ROUND_TRIP_2_ATTR_NAME);
		if(temp != null){
			int roundTrip;
			try{
				roundTrip = Integer.parseInt(temp);
			} catch (NumberFormatException ex) {
				throw new TopMenuAnalyzeException(TopMenuAnalyzeException.MSGID_SP0002, objMap.get(UtilTools.SPECIAL_PROC_KEYWORD));
			}

			if(roundTrip != TICKETINFO_ONE_WAY && roundTrip != TICKETINFO_ROUND_TRIP){
				throw new TopMenuAnalyzeException(TopMenuAnalyzeException.MSGID_SP0002, objMap.get(UtilTools.SPECIAL_PROC_KEYWORD));
			}

			ticket.setRoundTrip2(roundTrip);

		}
		text = objMap.get(TICKETINFO_TO_STATION_2_ATTR_NAME);
		if(text != null)ticket.setToStation2(text);
		text = objMap.get(TICKETINFO_DATE_2_ATTR_NAME);
		if(text != null){
			Date date = TopMenuUtil.convertTicketDate(icon, text);
			if(date == null){
				//日付を解析できない切符は登録しない
				return;
			} else {
				ticket.setDate2(date);
			}
		}

		text = objMap.get(TICKETINFO_ADD_INFO_2_ATTR_NAME);
		if(text != null)ticket.setAdditionalInfo2(text);

		// At least one converted date is required; a ticket with neither date1 nor date2 fails
		// with MSGID_SP0001.
		if(ticket.getDate1() == null && ticket.getDate2() == null){
			throw new TopMenuAnalyzeException(TopMenuAnalyzeException.MSGID_SP0001, objMap.get(UtilTools.SPECIAL_PROC_KEYWORD));
		}

		mMyPageTabData.addTicketInfo(ticket);
	}

	private void setSuicaPocketLink(int index, HashMap<String,String> objMap) throws TopMenuAnalyzeException{
		// The component index is stored before the idm check, but a missing idm still aborts the
		// analysis. The stored idm is what later enables requestSuicaPocketInfo.
		mMyPageTabData.setSuicaPocketId(index);

		String temp = objMap.get(SUICA_POCKET_LINK_IDM_ATTR_NAME);
		if(temp == null){
			throw new TopMenuAnalyzeException(TopMenuAnalyzeException.MSGID_SP0001, objMap.get(UtilTools.SPECIAL_PROC_KEYWORD));
		}

		mMyPageTabData.setIDm(temp);

	}

	private void setUnfinish(int index, HashMap<String,String> objMap) throws TopMenuAnalyzeException{

		String ref = objMap.get(UNFINISH_ATTR_NAME);
		if(ref == null){
			throw new TopMenuAnalyzeException(TopMenuAnalyzeException.MSGID_SP0001, objMap.get(UtilTools.SPECIAL_PROC_KEYWORD));
		}

		// Only 0 or 1 reaches setIncomplete; any other integer fails with MSGID_SP0002.
		int unfinish = 0;
		try{
			unfinish = Integer.parseInt(ref);
		} catch (NumberFormatException ex) {
			throw new TopMenuAnalyzeException(TopMenuAnalyzeException.MSGID_SP0002, objMap.get(UtilTools.SPECIAL_PROC_KEYWORD));
		}

		if(unfinish != UNFINISH_YES && unfinish != UNFINISH_NO){
			throw new TopMenuAnalyzeException(TopMenuAnalyzeException.MSGID_SP0002, objMap.get(UtilTools.SPECIAL_PROC_KEYWORD));
		}

		mMyPageTabData.setIncomplete(unfinish);
	}

	private void setCellInfo(int index, HashMap<String,String> objMap) throws TopMenuAnalyzeException {
		// Pairs two anchor entries into one CellInfo. An upper entry, with more than three
		// attributes, supplies icon, title, description and an optional linkId; a lower entry
		// supplies a description and a required linkId. For example, lower K1 with linkId K2
		// creates a cell; upper K2 with linkId K1 then matches that cell's lowerLinkId K2 and
		// fills its upper half.
		if(index < 0 || objMap == null || objMap.isEmpty()){
			return;
		}

		boolean bUpperLink = false;
		if(objMap.size() > MAX_CELLINFO_LOWER_ATTRIBUTE){
			bUpperLink = true;
		}

		CellInfo targetCellInfo  = null;
		boolean add = false;
		if(mTicketTabData.getCellInfo() != null && mTicketTabData.getCellInfo().size() > 0){
			for(int i = 0; i < mTicketTabData.getCellInfo().size(); i++){
				CellInfo cellInfo = mTicketTabData.getCellInfo().get(i);
				// Upper entries look for a cell whose lowerLinkId names this keyword, and lower
				// entries look for a cell whose upperLinkId names it. The loop does not stop at a
				// match, so the last matching cell becomes the target.
				if(bUpperLink){
					if(cellInfo.getLowerLinkId() != null && cellInfo.getLowerLinkId().equals(objMap.get(UtilTools.SPECIAL_PROC_KEYWORD))){
						cellInfo.setUpperId(index);
						cellInfo.setUpperKeyword(objMap.get(UtilTools.SPECIAL_PROC_KEYWORD));
						targetCellInfo = cellInfo;
					}
				} else {
					if(cellInfo.getUpperLinkId() != null && cellInfo.getUpperLinkId().equals(objMap.get(UtilTools.SPECIAL_PROC_KEYWORD))){
						cellInfo.setLowerId(index);
						cellInfo.setLowerKeyword(objMap.get(UtilTools.SPECIAL_PROC_KEYWORD));
						targetCellInfo = cellInfo;
					}
				}
			}

			// Without a match, a new cell is started with only this half filled, waiting for its
			// partner to be processed later.
			if(targetCellInfo == null){
				targetCellInfo = createCellInfo(index, bUpperLink, objMap.get(UtilTools.SPECIAL_PROC_KEYWORD));
				add = true;
			}

		} else {
			targetCellInfo = createCellInfo(index, bUpperLink, objMap.get(UtilTools.SPECIAL_PROC_KEYWORD));
			add = true;
		}

		// Attributes are validated after matching, so a matched cell already holds this entry's id
		// and keyword when a missing attribute throws.
		if(bUpperLink){
			//UpperLink
			String temp = objMap.get(CELLINFO_ICON_ATTR_NAME);
			if(temp == null){
				throw new TopMenuAnalyzeException(TopMenuAnalyzeException.MSGID_SP0001, objMap.get(UtilTools.SPECIAL_PROC_KEYWORD));
			}
			int icon;
			try{
				icon = Integer.parseInt(temp);
			} catch (NumberFormatException ex) {
				throw new TopMenuAnalyzeException(TopMenuAnalyzeException.MSGID_SP0002, objMap.get(UtilTools.SPECIAL_PROC_KEYWORD));
			}
			if(icon != CELLINFO_ICON_COMMUTE && icon != CELLINFO_ICON_GREEN && icon != CELLINFO_ICON_MOBATOKU && icon != CELLINFO_ICON_EXPRESS){
				throw new TopMenuAnalyzeException(TopMenuAnalyzeException.MSGID_SP0002, objMap.get(UtilTools.SPECIAL_PROC_KEYWORD));
			}
			targetCellInfo.setIcon(icon);

			temp = objMap.get(CELLINFO_TITLE_ATTR_NAME);
			if(temp == null){
				throw new TopMenuAnalyzeException(TopMenuAnalyzeException.MSGID_SP0001, objMap.get(UtilTools.SPECIAL_PROC_KEYWORD));
			}
			targetCellInfo.setTitle(temp);

			temp = objMap.get(CELLINFO_DESCRIPTION_ATTR_NAME);
			if(temp == null){
				throw new TopMenuAnalyzeException(TopMenuAnalyzeException.MSGID_SP0001, objMap.get(UtilTools.SPECIAL_PROC_KEYWORD));
			}
			targetCellInfo.setUpperDescription(temp);

			// For an upper entry linkId is optional; when it is absent, checkCellInfoList accepts
			// the cell only if no lower half ever linked to it.
			targetCellInfo.setUpperLinkId(objMap.get(CELLINFO_LINK_ID_ATTR_NAME));


		} else {
			//LowerLink
			String temp = objMap.get(CELLINFO_DESCRIPTION_ATTR_NAME);
			if(temp == null){
				throw new TopMenuAnalyzeException(TopMenuAnalyzeException.MSGID_SP0001, objMap.get(UtilTools.SPECIAL_PROC_KEYWORD));
			}
			targetCellInfo.setLowerDescription(temp);
			temp = objMap.get(CELLINFO_LINK_ID_ATTR_NAME);
			if(temp == null){
				throw new TopMenuAnalyzeException(TopMenuAnalyzeException.MSGID_SP0001, objMap.get(UtilTools.SPECIAL_PROC_KEYWORD));
			}
			targetCellInfo.setLowerLinkId(temp);
		}

		// The list is created on first use; set before the add below so the append always has a
		// list.
		if(mTicketTabData.getCellInfo() == null){
			ArrayList<CellInfo> list = new ArrayList<CellInfo>();
			mTicketTabData.setCellInfo(list);
		}

		if(add){
			mTicketTabData.getCellInfo().add(targetCellInfo);
		}
	}

	/**
	 * Fills only the upper or lower id and keyword; the other half stays null until a matching
	 * entry arrives.
	 */
	private CellInfo createCellInfo(int index, boolean bUpper, String keyword){
		CellInfo temp = new CellInfo();
		if(bUpper){
			temp.setUpperId(index);
			temp.setUpperKeyword(keyword);
		} else {
			temp.setLowerId(index);
			temp.setLowerKeyword(keyword);
		}

		return temp;
	}

	/**
	 * SuicaIDを格納する
	 * @param index
	 * @param objMap
	 * @throws TopMenuAnalyzeException
	 */
	private void setSuicaId(int index, HashMap<String,String> objMap) throws TopMenuAnalyzeException {

		String temp = objMap.get(SUICA_ID_ATTR_NAME);
		if(temp == null){
			throw new TopMenuAnalyzeException(TopMenuAnalyzeException.MSGID_SP0001, objMap.get(UtilTools.SPECIAL_PROC_KEYWORD));
		}

		mOtherTabData.setSuicaId(temp);
	}

	private MenuInfo createMenuInfo(int id, HashMap<String,String> objMap, String iconAttr, int[] iconArray, String descAttr) throws TopMenuAnalyzeException{

		// Invalid arguments throw an exception with id 0 and an empty keyword, unlike the
		// attribute errors, which carry the entry's keyword.
		if(id < 0 || objMap == null || objMap.isEmpty() || iconAttr == null || iconArray == null || iconArray.length < 1){
			throw new TopMenuAnalyzeException(0, "");
		}

		MenuInfo menuInfo = new MenuInfo();
		menuInfo.setId(id);

		int icon;
		String temp = objMap.get(iconAttr);
		if(temp == null){
			throw new TopMenuAnalyzeException(TopMenuAnalyzeException.MSGID_SP0001, objMap.get(UtilTools.SPECIAL_PROC_KEYWORD));
		}
		try{
			icon = Integer.parseInt(temp);
		} catch (NumberFormatException ex) {
			throw new TopMenuAnalyzeException(TopMenuAnalyzeException.MSGID_SP0002, objMap.get(UtilTools.SPECIAL_PROC_KEYWORD));
		}

		// The parsed icon must appear in the caller's whitelist; for example, 4 against the
		// last-use set {1,2,3} fails with MSGID_SP0002.
		boolean bfound = false;
		for(int i = 0; i < iconArray.length; i++){
			if(icon == iconArray[i]){
				bfound = true;
				break;
			}
		}

		if(!bfound){
			throw new TopMenuAnalyzeException(TopMenuAnalyzeException.MSGID_SP0002, objMap.get(UtilTools.SPECIAL_PROC_KEYWORD));
		}

		menuInfo.setIcon(icon);

		// Every caller in analyzeContents passes null for descAttr, so no description is read for
		// those entries.
		if(descAttr != null){
			temp = objMap.get(descAttr);
			if(temp == null){
				throw new TopMenuAnalyzeException(TopMenuAnalyzeException.MSGID_SP0001, objMap.get(UtilTools.SPECIAL_PROC_KEYWORD));
			}
			menuInfo.setDescription(temp);
		}

		return menuInfo;
	}

	//アプリバージョン設定
	private void setAppVersion(){
		String verText = actv.getString(R.string.other_ver);
		mOtherTabData.setAppVersion(verText);
	}

	/**
	 * Every cell that has any link id must have both, and each must name the other half's keyword.
	 * That means upperLinkId equals lowerKeyword and lowerLinkId equals upperKeyword. A lone half
	 * with a link id fails with MSGID_SP0002 naming its own keyword, while a cell with neither
	 * link id passes.
	 */
	private void checkCellInfoList(ArrayList<CellInfo> list) throws TopMenuAnalyzeException{

		if(list == null){
			return;
		}
		for(int i = 0; i < list.size(); i++){

			String upperId = list.get(i).getUpperLinkId();
			String lowerId = list.get(i).getLowerLinkId();
			String upperKW = list.get(i).getUpperKeyword();
			String lowerKW = list.get(i).getLowerKeyword();

			if(upperId != null || lowerId != null){
				if(upperId != null && lowerId != null){
					if(!upperId.equals(lowerKW)){
						throw new TopMenuAnalyzeException(TopMenuAnalyzeException.MSGID_SP0002, upperKW);
					} else if(!lowerId.equals(upperKW)){
						throw new TopMenuAnalyzeException(TopMenuAnalyzeException.MSGID_SP0002, lowerKW);
					}
				} else {
					if(upperId != null){
						throw new TopMenuAnalyzeException(TopMenuAnalyzeException.MSGID_SP0002, upperKW);
					} else if(lowerId != null){
						throw new TopMenuAnalyzeException(TopMenuAnalyzeException.MSGID_SP0002, lowerKW);
					}
				}
			}
		}
	}

	private void requestSuicaPocketInfo(){

		// The idm is set only by setSuicaPocketLink, so the request is made only when such an
		// entry was present.
		String idm = mMyPageTabData.getIDm();
		if(idm== null){
			//IDm未確定の場合はチェックしない
			return;
		}

		mSuicaPocketConnection = new SuicaPocketConnection();
		mSuicaPocketConnection.setListener(new SuicaPocketConnectionListener() {

			@Override
			public void onExecuteSuccess(int count) {
				// The reference is cleared on both outcomes, so cancelSuicaPocketInfoRequest never
				// acts on a finished request. On success, the reported count becomes the banner
				// count.
				mSuicaPocketConnection = null;
				mSuicaPocketNum = count;
				updateSuicaPocket();
			}

			@Override
			public void onExecuteFailure(String detailCode) {
				// On failure the previous count and banner state are left as they were.
				mSuicaPocketConnection = null;
			}
		});

		// A false return from execServerCheck means the request did not start, so the reference is
		// dropped at once.
		if(!mSuicaPocketConnection.execServerCheck(idm)){
			mSuicaPocketConnection = null;
		}
	}

	private void cancelSuicaPocketInfoRequest(){
		// A no-op when no request is outstanding, so it can be called from both pause and tab
		// value changes.
		if(mSuicaPocketConnection == null){
			return;
		}
		mSuicaPocketConnection.cancelServerCheck();
		mSuicaPocketConnection = null;
	}



	@Override
	protected void procOnReceive(Context context, Intent intent) {
		// Lets the base class handle the broadcast first; only a dialog extra is handled here.
		super.procOnReceive(context, intent);
		try {
			// ダイアログ表示。
			String[] sDialog = intent.getStringArrayExtra(MainService.BLKEY_DIALOG);
			if (sDialog != null) {
				// Only arrays with at least six entries are shown. Index 4 is the title, index 1
				// the message and index 5 an optional dialog type that defaults to 0.
				if (sDialog.length > 5) {
					int iType = 0;
					if (sDialog[5] != null) {
						iType = Integer.parseInt(sDialog[5]);
					}
					alertDlg = UtilTools.showDialog(actv, iType, sDialog[4], sDialog[1], this);
					// The array is kept so onClick can read its type from index 5; the length
					// check above guarantees that index exists.
					saDialog = sDialog;
				}
			}
		} catch (Exception e) {
			UtilTools.showDialog(actv, UtilTools.DLG_TYPE_ERROR, UtilTools.getString(actv, R.string.ERRMSG_ERROR),
					UtilTools.getString(actv, R.string.ERRMSG_RUN), (MainActivity)actv);
		}
	}






	/**
	 * Click Listener.<br>
	 * ダイアログボタン押下送信。
	 *
	 * @param dialog 押下されたダイアログ
	 * @param which 押下されたボタン[BUTTON1～BUTTON3]
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// 0 is sent when the button id is none of the three handled cases.
		int iPush = 0;

		switch (which) {
		// BUTTON_NEGATIVE
		case DialogInterface.BUTTON2:
			iPush = UtilTools.DLG_BTN_CANCEL;
			break;
			// BUTTON_NEUTRAL
		case DialogInterface.BUTTON3:
			iPush = UtilTools.DLG_BTN_NO;
			break;
			// BUTTON_POSITIVE
		case DialogInterface.BUTTON1:
			iPush = UtilTools.DLG_BTN_OK;
			int iType = 0;
			// The positive button reports YES instead of OK only when the shown dialog's type is
			// YESNO or YESNOCANCEL.
			if (saDialog != null && saDialog[5] != null) iType = Integer.parseInt(saDialog[5]);
			if (iType == UtilTools.DLG_TYPE_YESNOCANCEL || iType == UtilTools.DLG_TYPE_YESNO) {
				iPush = UtilTools.DLG_BTN_YES;
			}
			break;
		}

		if (bundleCON == null) {
			// 生成中
			return;
		}

		// The pressed button goes back to the service through bundleCON under the same key that
		// carried the dialog request.
		bundleCON.putInt(MainService.BLKEY_DIALOG, iPush);
		setEventFlag(false);
		((MainActivity) actv).updateViewInfo(bundleCON, true);

		// Cleared so a later dialog that was not opened from a broadcast does not reuse this type.
		if (saDialog != null) saDialog = null;
	}

	@Override
	public void onTabLayoutValueChanged(TabLayoutBase view, int componentId) {
		// Any value change in any of the three tab views cancels an outstanding pocket request.
		cancelSuicaPocketInfoRequest();
	}

	private void tabInformationInit(){
		RelativeLayout mainLayout = (RelativeLayout)actv.findViewById(R.id.tabmain_layout);

		// The ad view is created only when the service bundle's ad-status flag is true. It is
		// pinned to the bottom centre and carries MASADVIEW_RESID so the tab views can sit above
		// it.
		if(bundleSVS.getBoolean(MainService.BLKEY_ADV_STATUS, false)) {
			//masadview レイアウト
			masAdView = new ADG(actv);
			if (masAdView != null) {
				masAdView.setLocationId("20496");
				masAdView.setAdFrameSize(ADG.AdFrameSize.SP);
				masAdView.setId(MASADVIEW_RESID);
				RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				lp2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				lp2.addRule(RelativeLayout.CENTER_HORIZONTAL);
				mainLayout.addView(masAdView, lp2);
			}
		}

		View mypageTab = actv.findViewById(R.id.tab_mypage);

		// Each tab header switches tabs through changeTab, which updates the selection,
		// visibility, banner and focus wiring together.
		mypageTab.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				changeTab(TAB_NUMBER_MYPAGE);
			}
		});


		MypageTabView mypageView = new MypageTabView((MainActivity)actv, bundleCON, mMyPageTabData);
		mypageView.setValueChangedListener(this);
		// The buy-ticket link inside the mypage view leads to the same ticket tab as the header.
		mypageView.setOnBuyTicketLinkClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				changeTab(TAB_NUMBER_TICKET);
			}
		});


		View buyTicketTab = actv.findViewById(R.id.tab_buy_ticket);

		buyTicketTab.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				changeTab(TAB_NUMBER_TICKET);
			}
		});

		TicketTabView ticketView = new TicketTabView((MainActivity)actv, bundleCON, mTicketTabData);
		ticketView.setValueChangedListener(this);

		View otherTab = actv.findViewById(R.id.tab_other);

		otherTab.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				changeTab(TAB_NUMBER_OTHER);
			}
		});

		OtherTabView otherView = new OtherTabView((MainActivity)actv, bundleCON, mOtherTabData);
		otherView.setValueChangedListener(this);

		// The array must be filled before updateSuicaPocket, which reads every entry.
		mTabInfoArray[TAB_NUMBER_MYPAGE] = new TabInformation(mypageTab, mypageView);
		mTabInfoArray[TAB_NUMBER_TICKET] = new TabInformation(buyTicketTab, ticketView);
		mTabInfoArray[TAB_NUMBER_OTHER] = new TabInformation(otherTab, otherView);

		// The count starts at 0, so the banner is hidden until a pocket request succeeds.
		mSuicaPocketNum = 0;
		updateSuicaPocket();


		// All three tab views fill the layout above the ad id; changeTab decides which one is
		// visible.
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		lp.addRule(RelativeLayout.ABOVE, MASADVIEW_RESID);
		mainLayout.addView(mypageView, lp);



		RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		lp2.addRule(RelativeLayout.ABOVE, MASADVIEW_RESID);
		mainLayout.addView(ticketView, lp2);

		RelativeLayout.LayoutParams lp3 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		lp3.addRule(RelativeLayout.ABOVE, MASADVIEW_RESID);
		mainLayout.addView(otherView, lp3);

	}

	private void changeTab(int tab){
		// mTabNumber is set before updateSuicaPocket so the banner logic sees the new tab. tab is
		// expected to be a TAB_NUMBER_* value; any other value leaves every tab unselected and
		// hidden.
		mTabNumber = tab;
		updateSuicaPocket();

		// -1 equals View.NO_ID, which leaves no explicit down-focus target on the headers. Only
		// the ticket tab with at least one cell sends down focus to the shop list's dynamic id.
		int nextFocusDownIdForTab = -1;
		final int SHOP_LIST_LAYOUT_RESID = TopMenuUtil.DINAMIC_ID_BASE_FOR_TICKET_TAB;
		//ショップ選択時・現在表示しているタブの次フォーカスを変更する
		if(mTabNumber == TopMenuProc.TAB_NUMBER_TICKET && mTicketTabData.getCellInfo() != null && mTicketTabData.getCellInfo().size() > 0){
			nextFocusDownIdForTab = SHOP_LIST_LAYOUT_RESID;
		}

		for(int i = 0; i < mTabInfoArray.length; i++){
			if(i == tab){
				mTabInfoArray[i].getTabView().setSelected(true);
				mTabInfoArray[i].getMainView().setVisibility(View.VISIBLE);

				// For the shown tab, the first WebView focusable in the ad gets a fixed id whose
				// up target is the tab's last focused view. Its other directions point to itself,
				// so focus leaves the ad only upward; saveFocus recognises the same id.
				if(masAdView != null) {
					TabLayoutBase targetTopMenuView = (TabLayoutBase) mTabInfoArray[i].getMainView();
					int lastFocusId = targetTopMenuView.getLastFocusedViewId();

					ArrayList<View> views = masAdView.getFocusables(0);
					for (View view : views){

						if(view != null) {
							if (view instanceof WebView) {
								final int KEEP_AD_FOCUS = TopMenuUtil.DINAMIC_ID_BASE_FOR_ADG;
								view.setId(KEEP_AD_FOCUS);
								view.setNextFocusUpId(lastFocusId);
								view.setNextFocusDownId(KEEP_AD_FOCUS);
								view.setNextFocusLeftId(KEEP_AD_FOCUS);
								view.setNextFocusRightId(KEEP_AD_FOCUS);
								break;
							}
						}
					}
				}
			} else {
				mTabInfoArray[i].getTabView().setSelected(false);
				mTabInfoArray[i].getMainView().setVisibility(View.GONE);
			}

			// Applied to every header, selected or not, so all three share the down target chosen
			// above.
			mTabInfoArray[i].getTabView().setNextFocusDownId(nextFocusDownIdForTab);
		}
	}

	@Override
	void destroy() {
		// The ad view is destroyed first, then each data object is cleared and set to null.
		if(masAdView != null ){
			masAdView.destroyAdView();
			masAdView = null;
		}

		if(mMyPageTabData != null){
			mMyPageTabData.clearObjects();
			mMyPageTabData = null;
		}
		if(mTicketTabData != null){
			mTicketTabData.clearObjects();
			mTicketTabData = null;
		}
		if(mOtherTabData != null){
			mOtherTabData.clearObjects();
			mOtherTabData = null;
		}

		return;
	}

	private void restoreFocus() {

		// ダミーフォーカス
		View dummy = actv.findViewById(R.id.dummyFocus);
		// The dummy view takes focus first so no real control starts focused. Once it loses focus
		// it becomes unfocusable and cannot be returned to.
		dummy.setFocusable(true);
		dummy.setFocusableInTouchMode(true);
		dummy.requestFocus();
		dummy.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					v.setFocusable(false);
					v.setFocusableInTouchMode(false);
				}
			}
		});

		SharedPreferences pref = actv.getSharedPreferences(TopMenuUtil.PREFERENCE_NAME, 0);

		int focus = pref.getInt(TopMenuUtil.PREF_KEY_FOCUS_VIEW_ID, -1);
		int target = R.id.tab_buy_ticket;

		// The saved id is used only if it is set, is neither the buy-ticket link nor the pocket
		// banner, and names a view whose own visibility is VISIBLE; otherwise focus moves to the
		// buy-ticket tab.
		if(focus != -1 && focus != R.id.topmenu_mypage_link_buy_ticket && focus != R.id.suica_pocket){
			View targetView = actv.findViewById(focus);
			if(targetView != null && targetView.getVisibility() == View.VISIBLE){
				target = focus;
			}
		}
		dummy.setNextFocusUpId(target);
		dummy.setNextFocusDownId(target);
		dummy.setNextFocusLeftId(target);
		dummy.setNextFocusRightId(target);

		SharedPreferences.Editor prefsEditor = pref.edit();
		// The saved id is reset so it applies to one creation only; saveFocus writes a new one on
		// the next pause.
		prefsEditor.putInt(TopMenuUtil.PREF_KEY_FOCUS_VIEW_ID, -1);
		prefsEditor.commit();
	}

	private void saveFocus() {

		int focus = -1;
		View current = actv.getCurrentFocus();
		if (current != null) {
			focus = current.getId();
		}

		// No focused view, a view without an id, or the dummy view leaves the stored id unchanged.
		if (focus != -1 && focus != R.id.dummyFocus) {

			SharedPreferences pref = actv.getSharedPreferences(TopMenuUtil.PREFERENCE_NAME, 0);
			int saveFocus = pref.getInt(TopMenuUtil.PREF_KEY_FOCUS_VIEW_ID, -1);

			// 広告にフォーカスがある場合は保存済みのフォーカスを残す
			final int KEEP_AD_FOCUS = TopMenuUtil.DINAMIC_ID_BASE_FOR_ADG;
			boolean isReplaceFocus = true;
			// If the ad is focused and a non-ad id is already stored, that stored id is kept. For
			// example, with id 5 stored and focus on the ad, 5 stays; with -1 stored, the ad id is
			// written.
			if (saveFocus != -1 && saveFocus != KEEP_AD_FOCUS && focus == KEEP_AD_FOCUS) {
				isReplaceFocus = false;
			}

			if (isReplaceFocus) {
				SharedPreferences.Editor prefsEditor = pref.edit();
				prefsEditor.putInt(TopMenuUtil.PREF_KEY_FOCUS_VIEW_ID, focus);
				prefsEditor.commit();
			}
		}
	}

}
