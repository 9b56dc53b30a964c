/*
 * Builds the my-page tab from a MypageTabData snapshot. The constructor inflates the layout, hands
 * the scroll view and the bottom view to TabLayoutBase, draws the balance as digit images, and
 * then calls initAction to wire the buttons and fill the ticket list. setTicket inflates one row
 * per TicketInfo that has a date and a matching date-format string, and the getTicket* helpers
 * pick its texts and colors from the icon type and the expiry status returned by
 * TopMenuUtil.checkTicketDate. Every tappable element stores a menu id in its tag and reports it
 * through onValueChanged when clicked.
 */
package com.zennotix.msb.android.view.topmenu.view;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zennotix.msb.android.R;
import com.zennotix.msb.android.common.MyApp;
import com.zennotix.msb.android.common.UtilTools;
import com.zennotix.msb.android.extension.common.StartBrowser;
import com.zennotix.msb.android.view.MainActivity;
import com.zennotix.msb.android.view.TopMenuProc;
import com.zennotix.msb.android.view.topmenu.data.MypageTabData;
import com.zennotix.msb.android.view.topmenu.data.TicketInfo;
import com.zennotix.msb.android.view.topmenu.util.TopMenuUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * マイページタブ
 */
public class MypageTabView extends TabLayoutBase {
    /**
     * Data passed to the constructor. setBalance, initAction and setTicket all read it, so it must
     * be assigned before either of the first two runs.
     */
    MypageTabData contents;
	/**
	 * Digit images indexed by decimal digit value, so entry n must show the digit n; setBalance
	 * looks up each place value here.
	 */
	int[] numDrawable = {
            R.drawable.mypage_money_num_0,
            R.drawable.mypage_money_num_1,
            R.drawable.mypage_money_num_2,
            R.drawable.mypage_money_num_3,
            R.drawable.mypage_money_num_4,
            R.drawable.mypage_money_num_5,
            R.drawable.mypage_money_num_6,
            R.drawable.mypage_money_num_7,
            R.drawable.mypage_money_num_8,
            R.drawable.mypage_money_num_9
    };
	
	/** ヘルプページURL */
	private static final String mHelpUrl = 
		UtilTools.getString(MyApp.getContext(), R.string.top_menu_help_page_url);
	
    /**
     * Looked up in initAction before setTicket runs, because setTicket adds its rows to
     * mypage_ticket and needs the field already assigned.
     */
    LinearLayout mypage_no_ticket;
    LinearLayout mypage_ticket;
    LinearLayout mypage_incomplete_error;
	
	public MypageTabView(final MainActivity mainActivity, final Bundle extra, MypageTabData data){
        super(mainActivity, extra);
        // The layout must be inflated before any findViewById below, which would otherwise find
        // nothing.
        inflate(mainActivity, R.layout.topmenu_tab_mypage);

		contents = data;

        final ScrollView scrollViewTop = (ScrollView)findViewById(R.id.topmenu_mypage_tab_scroll_view);
        ViewCompat.setOverScrollMode(scrollViewTop, ViewCompat.OVER_SCROLL_NEVER);
        super.setScrollView(scrollViewTop);
        super.setTabBottom(findViewById(R.id.topmenu_mypage_tab_bottom));

		// Draws the digits only; the ticket rows and the listeners follow in initAction.
		setBalance(contents.getZangakuNum());

        initAction();
	}

    /**
     * This class sets no other listener on the buy-ticket link, so whatever the caller passes here
     * decides what that link does.
     */
    public void setOnBuyTicketLinkClickListener(OnClickListener l){
        findViewById(R.id.topmenu_mypage_link_buy_ticket).setOnClickListener(l);
    }

    /**
     * Sends the pocket id from contents down the same onValueChanged path that the tagged buttons
     * use.
     */
    public void onSuicaPocketClick(){
        onValueChanged(contents.getSuicaPocketId());
    }

	/** 残高設定 */
	private void setBalance(int balance){
		final ImageView img10000 = (ImageView) findViewById(R.id.topmenu_mypage_balance10000);
		final ImageView img1000 = (ImageView) findViewById(R.id.topmenu_mypage_balance1000);
		final ImageView imgComma = (ImageView) findViewById(R.id.topmenu_mypage_balanceComma);
		final ImageView img100 = (ImageView) findViewById(R.id.topmenu_mypage_balance100);
		final ImageView img10 = (ImageView) findViewById(R.id.topmenu_mypage_balance10);
		final ImageView img1 = (ImageView) findViewById(R.id.topmenu_mypage_balance1);
		// Hides leading zero places: each image above the highest nonzero digit is GONE, and the
		// ones digit always stays visible. For 1234 only the ten-thousands image is hidden, so
		// "1,234" shows with its comma. For 56 the ten-thousands, thousands, comma and hundreds
		// images are all hidden.
		if (balance < 10000){
			img10000.setVisibility(View.GONE);
		}
		if (balance < 1000){
			img1000.setVisibility(View.GONE);
			imgComma.setVisibility(View.GONE);
		}
		if (balance < 100){
			img100.setVisibility(View.GONE);
		}
		if (balance < 10){
			img10.setVisibility(View.GONE);
		}
		// Every image gets its digit, even a hidden one. Each index is the quotient for that
		// place, taken modulo 10 for every place except the top one; 12345 yields 1, 2, 3, 4, 5.
		img10000.setImageResource(numDrawable[balance / 10000]);
		img1000.setImageResource(numDrawable[(balance / 1000) % 10]);
		img100.setImageResource(numDrawable[(balance / 100) % 10]);
		img10.setImageResource(numDrawable[(balance / 10) % 10]);
		img1.setImageResource(numDrawable[balance % 10]);
	}

    /**
     * Order matters here: the containers are found first, then setTicket fills them, and its
     * result picks which pane shows. The remaining steps wire the charge button, the menu link,
     * the error pane and the help link.
     */
    public void initAction(){
    	mypage_no_ticket = (LinearLayout) findViewById(R.id.topmenu_mypage_no_ticket);
    	mypage_ticket = (LinearLayout) findViewById(R.id.topmenu_mypage_ticket);
    	mypage_incomplete_error = (LinearLayout) findViewById(R.id.topmenu_mypage_incomplete_error);

    	// setTicket returns true only if at least one row was added. Otherwise the empty pane
    	// shows and the focus id points at the buy-ticket link instead of a ticket row.
    	if (setTicket(contents.getTicketInfo())) {
    		mypage_no_ticket.setVisibility(View.GONE);
    		mypage_ticket.setVisibility(View.VISIBLE);
    	} else {
    		mypage_no_ticket.setVisibility(View.VISIBLE);
    		mypage_ticket.setVisibility(View.GONE);
    		mLastFocusedViewId = R.id.topmenu_mypage_link_buy_ticket;
    	}

        // The menu id lives in the view's tag and is read back at click time, so if contents
        // returns null the click does nothing.
        findViewById(R.id.btnTopmenuMypageCharge).setTag(contents.getChargeId());
        findViewById(R.id.btnTopmenuMypageCharge).setOnClickListener(new OnClickListener() {
        	public void onClick(View v) {
                final Integer menuId = (Integer)v.getTag();
                if (menuId != null){
                    onValueChanged(menuId);
                }
        	}
        });

        findViewById(R.id.topmenu_mypage_link_sf_menu).setTag(contents.getToMenuId());
        findViewById(R.id.topmenu_mypage_link_sf_menu).setOnClickListener(new OnClickListener() {
        	public void onClick(View v) {
                final Integer menuId = (Integer)v.getTag();
                if (menuId != null){
                    onValueChanged(menuId);
                }
        	}
        });
        
		// 更新失敗状態
		if (contents.getIncomplete() == TopMenuProc.UNFINISH_NO) {
			mypage_incomplete_error.setVisibility(View.GONE);
		} else {
			// Any incomplete status other than UNFINISH_NO shows the update-failure pane.
			mypage_incomplete_error.setVisibility(View.VISIBLE);
		}
    	
        findViewById(R.id.topmenu_mypage_helptext).setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // mHelpUrl is read once, when the class loads; if it is null, a tap does nothing.
                if (mHelpUrl != null) {
                    StartBrowser.startBrowser(mMainActivity, Uri.parse(mHelpUrl));
                }
            }
        });
    }
	
	// 定期券設定
	private boolean setTicket(ArrayList<TicketInfo> list) {
		// A null list adds no rows, so the caller falls back to the no-ticket pane.
		if (list == null) {
			return false;
		}
		
		Date todayDate = new Date();
		// One Calendar in the TopMenuUtil time zone serves both date lines of every row; setTime
		// replaces its time before each read, so no state carries over between rows.
		Calendar cal = Calendar.getInstance(TimeZone.getTimeZone(TopMenuUtil.DATE_TIME_ZONE));

		// Dynamic row ids count up from this base, one per row actually added; skipped tickets use
		// no id.
		int nextId = TopMenuUtil.DINAMIC_ID_BASE_FOR_MYPAGE_TAB;
		boolean isExistTicket = false;
		
		for (int i = 0; i < list.size(); i++) {
			final TicketInfo ticket = list.get(i);			
			final Date expireDate = getTicketExpireDate(ticket);
			// A ticket with neither date1 nor date2 has no expiry to check, so no row is made for
			// it.
			if (expireDate == null) {
				continue;
			}
			
			// 有効期限チェック
            int dateCheck = TopMenuUtil.checkTicketDate(expireDate, todayDate); 
            
			// 定期券のタイプからテンプレートを取得
			final int dateInt = getTicketDateFormatResource(ticket, todayDate, expireDate, dateCheck);
			// A zero format means the icon type or the expiry status matched no case in
			// getTicketDateFormatResource, so tickets of other icon types are dropped here.
			if (dateInt == 0) {
				continue;
			}
			
			View ticketView = null;
			
        	// The commute icon uses the link1 layout and every other icon uses link2; both layouts
        	// must contain all the child ids looked up below.
        	if (ticket.getIcon() == TopMenuProc.TICKETINFO_ICON_COMMUTE) {
        		ticketView = View.inflate(mMainActivity, R.layout.topmenu_mypage_purchasedticket_link1, null);
        	} else {
        		ticketView = View.inflate(mMainActivity, R.layout.topmenu_mypage_purchasedticket_link2, null);
        	}
			
			// ID設定
			ticketView.setId(nextId++);
			// After the loop this holds the id of the last row added.
			mLastFocusedViewId = nextId - 1;
			
			// フォント色取得
			Integer fontColor1 = getTicketStationColorResource(ticket, todayDate, expireDate, dateCheck);
			// A null color means the layout's own text color is kept.
			Integer fontColor2 = getTicketDateColorResource(ticket, todayDate, expireDate, dateCheck);
			Integer fontColor3 = getTicketAddInfoColorResource(ticket, todayDate, expireDate, dateCheck);
			
			// アイコン取得・設定
			final int icon = getTicketIconResource(ticket);
			if (icon != 0) {
				((ImageView)ticketView.findViewById(R.id.ticketIcon)).setImageResource(icon);
			}
			
			// アイコンテキスト
			final int iconText = getTicketIconTextResource(ticket);
			if (iconText != 0) {
				((TextView)ticketView.findViewById(R.id.ticketIconText)).setText(UtilTools.getString(mMainActivity, iconText));
			}
			
			// 1列目
			// 駅名
			final TextView station1View = (TextView)ticketView.findViewById(R.id.station1);
			// This is null when there is no from-station, no recognised trip type and no
			// to-station, and in that case the text view is hidden.
			final String station1 = getTicketStationString(ticket.getFromStation1(), ticket.getRoundTrip1(), ticket.getToStation1());
			if (station1 != null) {
				station1View.setText(station1);
				if (fontColor1 != null) {
					station1View.setTextColor(fontColor1);
				}
			} else {
				station1View.setVisibility(View.GONE);
			}
			
			// 日付
			final TextView date1View = (TextView)ticketView.findViewById(R.id.ticketDate1);
			final Date date1 = ticket.getDate1();
			if (date1 != null) {
				// The format receives the year, the month and the day. Calendar.MONTH counts from
				// zero, so a March date reads 2 and is shown as 3.
				cal.setTime(date1);
				date1View.setText(mMainActivity.getString(dateInt, 
						cal.get(Calendar.YEAR),
						cal.get(Calendar.MONTH) + 1,
						cal.get(Calendar.DATE)));
				if (fontColor2 != null) {
					date1View.setTextColor(fontColor2);
				}
			} else {
				date1View.setVisibility(View.GONE);
			}
			
			// 補足
			final TextView additionalInfo1View = (TextView)ticketView.findViewById(R.id.additionalInfo1);
			final String additionalInfo1 = ticket.getAdditionalInfo1();
			if (additionalInfo1 != null) {
				additionalInfo1View.setText(additionalInfo1);
				if (fontColor3 != null) {
					additionalInfo1View.setTextColor(fontColor3);
				}
			} else {
				additionalInfo1View.setVisibility(View.GONE);
			}
			
			// If the whole first line is empty, its container is hidden so that it takes no space.
			if (station1 == null && date1 == null && additionalInfo1 == null) {
				ticketView.findViewById(R.id.linearLayout1).setVisibility(View.GONE);
			}
			
			// 2列目
			// 駅名
			final TextView station2View = (TextView)ticketView.findViewById(R.id.station2);
			// The second line uses the same colors and date format as the first, because both
			// depend only on the ticket and its expiry status.
			final String station2 = getTicketStationString(ticket.getFromStation2(), ticket.getRoundTrip2(), ticket.getToStation2());
			if (station2 != null) {
				station2View.setText(station2);
				if (fontColor1 != null) {
					station2View.setTextColor(fontColor1);
				}
			} else {
				station2View.setVisibility(View.GONE);
			}
			
			// 日付
			final TextView date2View = (TextView)ticketView.findViewById(R.id.ticketDate2);
			final Date date2 = ticket.getDate2();
			if (date2 != null) {
				cal.setTime(date2);
				date2View.setText(mMainActivity.getString(dateInt, 
						cal.get(Calendar.YEAR),
						cal.get(Calendar.MONTH) + 1,
						cal.get(Calendar.DATE)));
				if (fontColor2 != null) {
					date2View.setTextColor(fontColor2);
				}
			} else {
				date2View.setVisibility(View.GONE);
			}
			
			// 補足
			final TextView additionalInfo2View = (TextView)ticketView.findViewById(R.id.additionalInfo2);
			final String additionalInfo2 = ticket.getAdditionalInfo2();
			if (additionalInfo2 != null) {
				additionalInfo2View.setText(additionalInfo2);
				if (fontColor3 != null) {
					additionalInfo2View.setTextColor(fontColor3);
				}
			} else {
				additionalInfo2View.setVisibility(View.GONE);
			}
			
			if (station2 == null && date2 == null && additionalInfo2 == null) {
				ticketView.findViewById(R.id.linearLayout2).setVisibility(View.GONE);
			}
			
			// IDセット
			ticketView.setTag(ticket.getId());
			// クリックイベント登録
			ticketView.setOnClickListener(new OnClickListener() {
	        	public void onClick(View v) {
	                final Integer menuId = (Integer)v.getTag();
	                if (menuId != null){
	                    onValueChanged(menuId);
	                }
	        	}
	        });
			
			// Rows are appended in list order, after any views already in mypage_ticket.
			mypage_ticket.addView(ticketView);
			isExistTicket = true;
		}
		
		return isExistTicket;
	}
	
	/*
	 * 定期券に紐づくアイコンを取得
	 */
	private int getTicketIconResource(final TicketInfo info) {
		// Returns 0 for an icon type it does not handle, and the caller then leaves the layout's
		// default image.
		int resource = 0;
		switch (info.getIcon()) {
		case TopMenuProc.TICKETINFO_ICON_MOBATOKU:
			resource = R.drawable.mypage_panel_express;
			break;
		case TopMenuProc.TICKETINFO_ICON_GREEN:
			resource = R.drawable.mypage_panel_green;
			break;
		case TopMenuProc.TICKETINFO_ICON_COMMUTE:
			resource = R.drawable.mypage_panel_pass;
			break;
		}
		return resource;
	}
	
	/*
	 * 定期券に紐づくアイコンテキストを取得
	 */
	private int getTicketIconTextResource(final TicketInfo info) {
		int resource = 0;
		switch (info.getIcon()) {
		case TopMenuProc.TICKETINFO_ICON_MOBATOKU:
			resource = R.string.mypage_expess;
			break;
		case TopMenuProc.TICKETINFO_ICON_GREEN:
			resource = R.string.mypage_green;
			break;
		case TopMenuProc.TICKETINFO_ICON_COMMUTE:
			resource = R.string.mypage_pass;
			break;
		}
		return resource;
	}
	
	/*
	 * 定期券に紐づく有効期限表示フォーマットを取得
	 */
	private int getTicketDateFormatResource(
			final TicketInfo info, final Date todayDate, final Date expireDate, 
			int dateCase) {
		// The format is chosen first by icon type and then by expiry status. For green tickets,
		// NONE and WARN share one format that splits on the used flag; for the other express type,
		// NONE and WARN share the normal format. Anything unmatched returns 0, which makes
		// setTicket skip the ticket.
		int resource = 0;
		switch(info.getIcon()) {
		case TopMenuProc.TICKETINFO_ICON_COMMUTE: {
			switch(dateCase) {
			case TopMenuUtil.EXPIRE_STATUS_NONE:
				resource = R.string.mypage_pass_date_normal;
				break;
			case TopMenuUtil.EXPIRE_STATUS_WARN:
				resource = R.string.mypage_pass_date_warn;
				break;
			case TopMenuUtil.EXPIRE_STATUS_OVER:
				resource = R.string.mypage_pass_date_over;
				break;
			}
		} break;
		case TopMenuProc.TICKETINFO_ICON_GREEN: {
			switch(dateCase) {
			case TopMenuUtil.EXPIRE_STATUS_NONE:
				// fall through(意図的)
			case TopMenuUtil.EXPIRE_STATUS_WARN:
				// Only TICKETINFO_UNUSED picks the unused format; every other getUsed value picks
				// the used format.
				resource = info.getUsed() == TopMenuProc.TICKETINFO_UNUSED ? R.string.mypage_green_date_unused : R.string.mypage_green_date_used;
				break;
			case TopMenuUtil.EXPIRE_STATUS_OVER:
				resource = R.string.mypage_green_date_over;
				break;
			}
		} break;
		case TopMenuProc.TICKETINFO_ICON_MOBATOKU: {
			switch(dateCase) {
			case TopMenuUtil.EXPIRE_STATUS_NONE:
				// fall through(意図的)
			case TopMenuUtil.EXPIRE_STATUS_WARN:
				resource = R.string.mypage_expess_date_normal;
				break;
			case TopMenuUtil.EXPIRE_STATUS_OVER:
				resource = R.string.mypage_expess_date_over;
				break;
			}
		} break;
		}
		return resource;
	}
	
	/**
	 * Only dateCase is read: expired tickets get gray, and every other status returns null so the
	 * default color is kept.
	 */
	private Integer getTicketStationColorResource(
			final TicketInfo info, final Date todayDate, final Date expireDate, 
			int dateCase) {
		Integer resource = null;
		if (dateCase == TopMenuUtil.EXPIRE_STATUS_OVER) {
			resource = getResources().getColor(R.color.topmenu_text_gray2);
		}
		return resource;
	}
	
	/**
	 * Commute tickets also get the notice color while in WARN. The other two icon types change
	 * color only when expired, and unknown icon types always return null.
	 */
	private Integer getTicketDateColorResource(
			final TicketInfo info, final Date todayDate, final Date expireDate, 
			int dateCase) {
		Integer resource = null;
		switch(info.getIcon()) {
		case TopMenuProc.TICKETINFO_ICON_COMMUTE: {
			switch(dateCase) {
			case TopMenuUtil.EXPIRE_STATUS_WARN:
				resource = getResources().getColor(R.color.topmenu_text_notice);
				break;
			case TopMenuUtil.EXPIRE_STATUS_OVER:
				resource = getResources().getColor(R.color.topmenu_text_gray2);
				break;
			}
		} break;
		case TopMenuProc.TICKETINFO_ICON_GREEN: {
			if (dateCase == TopMenuUtil.EXPIRE_STATUS_OVER) {
				resource = getResources().getColor(R.color.topmenu_text_gray2);
			}
		} break;
		case TopMenuProc.TICKETINFO_ICON_MOBATOKU: {
			if (dateCase == TopMenuUtil.EXPIRE_STATUS_OVER) {
				resource = getResources().getColor(R.color.topmenu_text_gray2);
			}
		} break;
		}
		return resource;
	}
	
	private Integer getTicketAddInfoColorResource(
			final TicketInfo info, final Date todayDate, final Date expireDate, 
			int dateCase) {
		// Same rule as the station color: gray only when the ticket is expired.
		Integer resource = null;
		if (dateCase == TopMenuUtil.EXPIRE_STATUS_OVER) {
			resource = getResources().getColor(R.color.topmenu_text_gray2);
		}
		return resource;
	}
	
	/*
	 * 定期券に紐づく駅名表示テキストを取得
	 */
	private String getTicketStationString(
			final String fromStation, final int roundTrip, final String toStation) {
		// isText records whether anything was appended, and an arrow alone counts. From "A", a
		// round trip and to "B" gives "A", then the round-trip arrow, then "B". Both stations null
		// with an unmatched trip type gives null.
		boolean isText = false;
		
		final StringBuffer buf = new StringBuffer();
		
		// 駅
		if (fromStation != null) {
			buf.append(fromStation);
			isText = true;
		}
		
		switch(roundTrip) {
		case TopMenuProc.TICKETINFO_ROUND_TRIP:
			buf.append(UtilTools.getString(mMainActivity, R.string.mypage_arrow1));
			isText = true;
			break;
		case TopMenuProc.TICKETINFO_ONE_WAY:
			buf.append(UtilTools.getString(mMainActivity, R.string.mypage_arrow2));
			isText = true;
			break;
		}
		
		if (toStation != null) {
			buf.append(toStation);
			isText = true;
		}
		
		String ret = null;
		if (isText) {
			ret = buf.toString();
		}
		
		return ret;
	}
	
	/*
	 * 定期券に紐づく有効期限を取得
	 */
	private Date getTicketExpireDate(final TicketInfo info) {
		// date1 wins when present and date2 is the fallback; null when both are absent.
		Date expireDate = info.getDate1();
		if (expireDate != null) {
			return expireDate;
		}
		return info.getDate2();
	}

}
