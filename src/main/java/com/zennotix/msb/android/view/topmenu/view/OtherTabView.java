/*
 * Builds the "other" tab from OtherTabData. The constructor inflates the layout, registers the
 * scroll and bottom views, then fills the history cell, the last-usage and member-menu rows of up
 * to three cells, the id and version texts, and the useful-link grid. Each tappable view carries
 * its menu id as a tag and passes it to onValueChanged on click. Views given ids at runtime draw
 * them from mOtherTabViewId, counting up from DINAMIC_ID_BASE_FOR_OTHER_TAB, and
 * mLastFocusedViewId follows the latest one, so the call order in the constructor fixes which view
 * gets which id.
 */
package com.zennotix.msb.android.view.topmenu.view;

import android.os.Bundle;
import android.support.v4.view.ViewCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zennotix.msb.android.R;
import com.zennotix.msb.android.view.MainActivity;
import com.zennotix.msb.android.view.TopMenuProc;
import com.zennotix.msb.android.view.topmenu.data.MenuInfo;
import com.zennotix.msb.android.view.topmenu.data.OtherTabData;
import com.zennotix.msb.android.view.topmenu.util.TopMenuUtil;

import java.util.ArrayList;

public class OtherTabView extends TabLayoutBase {
	
    OtherTabData contents;
    /**
     * setCellInfo reads this array by position: 0 to 2 are the cells, 3 is the leading view, 4 and
     * 5 are the left and right borders between cells, 6 is the title border, 7 is the section, and
     * 8 is its bottom border. memberMenuId must keep the same order.
     */
    final int[] lastUsageInfoId = {
    		R.id.topmenu_other_last_used_info_left,
    		R.id.topmenu_other_last_used_info_center,
    		R.id.topmenu_other_last_used_info_right,
    		R.id.topmenu_other_03,
    		R.id.topmenu_other_last_used_info_border_left,
    		R.id.topmenu_other_last_used_info_border_right,
    		R.id.topmenu_other_last_use_info_title_border,
    		R.id.topmenu_other_last_use_info,
    		R.id.topmenu_other_last_use_info_border}; 
    final int[] memberMenuId = {
    		R.id.topmenu_other_member_left,
    		R.id.topmenu_other_member_center,
    		R.id.topmenu_other_member_right,
    		R.id.topmenu_other_05,
    		R.id.topmenu_other_member_border_left,
    		R.id.topmenu_other_member_border_right,
    		R.id.topmenu_other_member_title_border,
    		R.id.topmenu_other_member,
    		R.id.topmenu_other_member_border};
    /**
     * The icon and text arrays are indexed by the MenuInfo icon value minus one, so icon 1 uses
     * entry 0.
     */
    final int[] lastUsageInfoIcon = {
    		R.drawable.other_ic_pass,			//定期
    		R.drawable.other_ic_green,			//グリーン
    		R.drawable.other_ic_express			//特急
    };
    final int[] memberMenuIcon = {
    		R.drawable.other_ic_member,			//登録情報
    		R.drawable.other_ic_info,			//お知らせ
    		R.drawable.other_ic_terms			//規約
    };
    final int[] lastUsageInfoDesc = {
    		R.string.other_lastusage_pass,		// 定期
    		R.string.other_lastusage_green,		// グリーン
    		R.string.other_lastusage_express	// 特急
    };
    final int[] memberMenuDesc = {
    		R.string.other_member_menu,			// 会員情報
    		R.string.other_member_info,			// お知らせ
    		R.string.other_member_terms			// 規約
    };
    /**
     * setLink indexes this by the link's icon value minus one; values outside the array leave the
     * layout's image in place.
     */
    final int[] linkIcon = {
    		R.drawable.other_ic_link_ekinet,
    		R.drawable.other_ic_link_netshopping,
    		R.drawable.train_info,
    		R.drawable.ekiren,
    		R.drawable.jre_hotels,
    		R.drawable.gala,
			R.drawable.other_ic_link_ms_faq,
			R.drawable.other_ic_link_google_pay_hp,
			R.drawable.other_ic_link_jre_app_hp,
			R.drawable.other_ic_link_jre_point_hp
    };
    
    // 動的に設定するViewのIDの採番値
	private int mOtherTabViewId = TopMenuUtil.DINAMIC_ID_BASE_FOR_OTHER_TAB;
    View line1;
    View line2;
	
	public OtherTabView(final MainActivity mainActivity, final Bundle extra, OtherTabData data){
        super(mainActivity, extra);
        inflate(mainActivity, R.layout.topmenu_tab_other);
        
        this.contents = data;
        
        final ScrollView scrollViewTop = (ScrollView)findViewById(R.id.topmenu_other_tab_scroll_view);
        ViewCompat.setOverScrollMode(scrollViewTop, ViewCompat.OVER_SCROLL_NEVER);
        super.setScrollView(scrollViewTop);
        super.setTabBottom(findViewById(R.id.topmenu_other_tab_bottom));
        
        // The two setCellInfo calls run before createLinks, so the menu cells take the lower
        // dynamic ids and the links take the ones after them.
        setHistoryCell(contents.getUseHistoryInfo());
        setCellInfo(lastUsageInfoId, lastUsageInfoIcon, lastUsageInfoDesc, contents.getLastUseInfo());
        setCellInfo(memberMenuId, memberMenuIcon, memberMenuDesc, contents.getMemberMenuInfo());
        setMemberInfo(contents.getSuicaId(), contents.getAppVersion());
        createLinks();
	}
	
	/**
	 * A null item or a negative id hides the title, the cell and both borders. Otherwise only the
	 * commute icon type gets an icon and a text, and any other type clears both, leaving a blank
	 * cell that is still tappable.
	 */
	private void setHistoryCell(final MenuInfo historyItem) {
        View historyCell = findViewById(R.id.topmenu_other_history);
        
        // null または id指定が無い場合は、履歴のセルは画面から消す
        if (historyItem == null || historyItem.getId() < 0) {
        	// タイトルと履歴部分とボーダーをすべて消す
        	View historyTitle = findViewById(R.id.topmenu_other_history_title);
        	View historyTitleBoder = findViewById(R.id.topmenu_other_history_title_border);
        	View historyBoder = findViewById(R.id.topmenu_other_history_border);
        	
        	historyTitle.setVisibility(View.GONE);
        	historyCell.setVisibility(View.GONE);
        	historyTitleBoder.setVisibility(View.GONE);
        	historyBoder.setVisibility(View.GONE);
        	
        	return;
        }
        
        // 有効
        
        // アイコン設定
        TextView itemTextView = (TextView)historyCell.findViewById(R.id.topmenu_other_history_description);
        // テキストとアイコン設定
        // アイコンを消すのは、Compoundを全て消して再設定するので、setCompoundDrawablesWithIntrinsicBoundsを呼び出す。
        switch (historyItem.getIcon()) {
        case TopMenuProc.USE_HISTORY_ICON_COMMUTE:
        	itemTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.other_ic_sf, 0, 0, 0);
        	itemTextView.setText(R.string.other_usage_sf);
        	break;
        default:
        	// アイコンを未設定ならアイコンなし
        	itemTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        	itemTextView.setText("");
        	break;
        }
		// cellタグにメニューIDを設定
        historyCell.findViewById(R.id.topmenu_other_history_cell).setTag(historyItem.getId());
        // タッチ時の処理を設定
        historyCell.findViewById(R.id.topmenu_other_history_cell).setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                final Integer menuId = (Integer)v.getTag();
                if (menuId != null) {
                	onValueChanged(menuId);
                }
        	}
        });
	}
	
	/**
	 * 履歴以外のセルを設定する
	 * @param id セルを設定するView(のID)
	 * @param icons 画像のリソースID
	 * @param texts テキストのリソースID
	 * @param items 表示するメニュー情報
	 */
	private void setCellInfo(final int[] id, final int[] icons, final int[] texts, ArrayList<MenuInfo> items) {
		// セルは３つ
		View[] cell = new View[3];
		// Cells are found through the caller's id array, so the same code serves both rows.
		cell[0] = findViewById(id[0]);
		cell[1] = findViewById(id[1]);
		cell[2] = findViewById(id[2]);
		View forBegining = findViewById(id[3]);
		View space_left = findViewById(id[4]);
		View space_right = findViewById(id[5]);
		// nullはセルの項目自体がないケース
		if (items == null) {
			// タイトルとセル部分とボーダーをすべて消す
			View memberTitle = findViewById(id[6]);
			View memberInfo = findViewById(id[7]);
			View memberBorder = findViewById(id[8]);
			
			// A null list hides the leading view, the title border, the section and its bottom
			// border, and sets no listeners.
			forBegining.setVisibility(View.GONE);
			memberTitle.setVisibility(View.GONE);
        	memberInfo.setVisibility(View.GONE);
        	memberBorder.setVisibility(View.GONE);
        	return;
		}
		// Cells are trimmed from the right. Size 2 hides cell 2 and the right border; size 1 also
		// hides cell 1 and the left border; size 0 also hides cell 0 and the leading view, then
		// returns.
		int size = items.size();
		// セルが3つ未満の場合は、余計なセルは消す
		if (size <= 2) {
			cell[2].setVisibility(View.GONE);
			space_right.setVisibility(View.GONE);
		}
		if (size <= 1) {
			cell[1].setVisibility(View.GONE);
			space_left.setVisibility(View.GONE);
		}
		if (size <= 0) {
			cell[0].setVisibility(View.GONE);
			forBegining.setVisibility(View.GONE);
			return;
		}
		
		int count = 0;
		for (MenuInfo item : items) {
			// アイコン設定
	        View menuCell = cell[count].findViewById(R.id.topmenu_other_menu_cell);
			// cellタグにメニューIDを設定
			menuCell.setTag(item.getId());
			// ID設定
			menuCell.setId(mOtherTabViewId++);
			// Cells are renumbered from the shared counter; the tag set just before still carries
			// the menu id.
			mLastFocusedViewId = mOtherTabViewId - 1;
	        TextView itemTextView = (TextView)cell[count].findViewById(R.id.other_ic_textView);
	        
	        // アイコンを未設定ならアイコンなし
	        int iconSet = 0;
	        int textSet = 0;
	        // Icon values 1 to 3 map to array entries 0 to 2. Any other value leaves both at 0,
	        // which clears the top drawable and keeps the layout's text.
	        switch (item.getIcon()) {
	        case 1:
	        	iconSet = icons[0];
	        	textSet = texts[0];
	        	break;
	        case 2:
	        	iconSet = icons[1];
	        	textSet = texts[1];
	        	break;
	        case 3:
	        	iconSet = icons[2];
	        	textSet = texts[2];
	        	break;
	        }
	        // テキストとアイコン設定
	        // アイコンを消すのは、Compoundを全て消して再設定するので、setCompoundDrawablesWithIntrinsicBoundsを呼び出す。
	        itemTextView.setCompoundDrawablesWithIntrinsicBounds(0, iconSet, 0, 0);
	        // 表記はテキストがあればテキストで
	        if (textSet != 0) {
	        	itemTextView.setText(textSet);
	        }
			// タッチ時の処理を設定
			menuCell.setOnClickListener(new OnClickListener() {
	            public void onClick(View v) {
	                final Integer menuId = (Integer)v.getTag();
	                if (menuId != null) {
	                	onValueChanged(menuId);
	                }
            	}
        	});
	        count ++;
		}
	}
	
	/**
	 * メニュー：会員情報を設定する
	 * @param suicaId SuicaID
	 * @param appVersion アプリケーションバージョン
	 */

	private void setMemberInfo(final String suicaId, final String appVersion) {
		// SuicaID部分処理
        TextView suicaIdTextView = (TextView)findViewById(R.id.topmenu_other_suica_id);
        // The prefix comes from resources and the id is appended only when it is non-null, so a
        // null id shows the prefix alone.
        String tmpSuicaIdText = getResources().getString(R.string.other_id);
        if (suicaId != null) {
        	tmpSuicaIdText += suicaId;
        }
        suicaIdTextView.setText(tmpSuicaIdText);
        
        // アプリケーションバージョン部分処理
        TextView appVerTextView = (TextView)findViewById(R.id.topmenu_other_app_ver);
		appVerTextView.setText(appVersion);
	}
	/**
	 * 役立つリンクを設定する
	 */

	private void createLinks() {
		// Links are laid out two per row: the i++ inside the loop plus the loop's own increment
		// advance by two. With 3 items, row one holds items 0 and 1, and row two holds item 2 with
		// its second slot INVISIBLE, so it keeps its space and the lone link stays in the left
		// half.
		ArrayList<MenuInfo> items = contents.getLinkInfo();
		LinearLayout lineLayout = (LinearLayout)findViewById(R.id.topmenu_other_ic_link_line);
		// 有用なリンクがひとつも無いなら、項目自体を削除
		if (items == null) {
			// タイトルの非表示
			View title = findViewById(R.id.topmenu_other_useful_link_title);
			if (title != null) {
				title.setVisibility(View.GONE);
			}
			return;
		}
		// 1段につき2個
		for (int i = 0; i < items.size(); i++) {
			View links = View.inflate(mMainActivity, R.layout.topmenu_other_usefullink_base, null);
			// 1個目
			MenuInfo linkinfo = items.get(i);
			// 作成
			setLink(links.findViewById(R.id.topmenu_other_ic_link_1), linkinfo);
			// 2個目
			View link2 = links.findViewById(R.id.topmenu_other_ic_link_2);
			// 次の配列の要素を確認
			i++;
			if (i >= items.size()) {
				// 次の要素が無ければ非表示
				link2.setVisibility(View.INVISIBLE);
			} else {
				// 作成
				linkinfo = items.get(i);
				setLink(link2, linkinfo);
			}
			lineLayout.addView(links);
		}
	}
		
	// 作成・配置部分
	private void setLink(View link, MenuInfo linkinfo) {
		// 背景を取得
		View linkBg = link.findViewById(R.id.topmenu_other_userfullink2_bg); 
		// The tag keeps the menu id for the click handler, while the view id is replaced with the
		// next value from the dynamic counter.
		linkBg.setTag(linkinfo.getId());
		
		// ID設定
		linkBg.setId(mOtherTabViewId++);
		mLastFocusedViewId = mOtherTabViewId - 1;
		
		// 画像部分
		ImageView imageview = (ImageView)link.findViewById(R.id.other_ic_link_imageview);
		// img:1～リソース名は0～
		int imageID = linkinfo.getIcon() - 1;
		// An icon of 1 selects linkIcon[0]; a value of 0, a negative value, or one past the
		// array's size leaves the image unset.
		if (imageID >= 0 && imageID < linkIcon.length) {
			imageview.setImageResource(linkIcon[imageID]);
		}
		// クリックイベント登録
		linkBg.setOnClickListener(new OnClickListener() {
        	public void onClick(final View v) {
                final Integer menuId = (Integer)v.getTag();
                if (menuId != null){
                    onValueChanged(menuId);
                }
        	}
        });
		
	}
}
