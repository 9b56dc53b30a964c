/*
 * Ticket tab that fills a vertical list with one row per CellInfo from TicketTabData, using either
 * a one-part or a two-part row layout. Each tappable part gets a sequential view ID and up/down
 * focus links to its neighbours' IDs. Each part also carries the CellInfo target ID as its tag,
 * which a tap hands to onValueChanged in the base class. The constructor inflates the tab layout
 * first because the scroll view, bottom area and row container are all found in it.
 */
package com.zennotix.msb.android.view.topmenu.view;

import android.os.Bundle;
import android.support.v4.view.ViewCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zennotix.msb.android.R;
import com.zennotix.msb.android.view.MainActivity;
import com.zennotix.msb.android.view.topmenu.data.CellInfo;
import com.zennotix.msb.android.view.topmenu.data.TicketTabData;
import com.zennotix.msb.android.view.topmenu.util.TopMenuUtil;

public class TicketTabView extends TabLayoutBase {
    /** リソースデータ */
    int[] iconResource = {R.drawable.ticket_ic_pass,
            R.drawable.ticket_ic_green,
            R.drawable.ticket_ic_express,
            R.drawable.ticket_ic_exic};
    
    TicketTabData contents;

    /**
     * コンストラクタ
     */
    public TicketTabView(MainActivity mainActivity, Bundle bundle, TicketTabData menuData) {

        super(mainActivity, bundle);
        // Must run before any findViewById here, since every view below comes from this inflated
        // layout.
        inflate(mainActivity, R.layout.topmenu_tab_ticket);

        contents = menuData;
        
        ScrollView scrollView = (ScrollView) findViewById(R.id.topmenu_ticket_tab_scroll_view);
        // スクロールをスクロール領域内だけに限定
        ViewCompat.setOverScrollMode(scrollView, ViewCompat.OVER_SCROLL_NEVER);
        // スクロールビュー設定
        setScrollView(scrollView);
        
        // タブボトム設定
        setTabBottom(findViewById(R.id.topmenu_ticket_tab_bottom));

        // Rows are built last because createCell reads contents, which is only set above.
        createCell();
    }

    /**
     * セル生成
     */
    private void createCell() {
        
        LinearLayout ticketBase = (LinearLayout) findViewById(R.id.topmenu_ticket_base);
        
        // With no cell list nothing is added and mLastFocusedViewId stays -1.
        if (contents.getCellInfo() == null) {
            
            return;
            
        }
        
        View ticketContent = null;
        
        // ユニークID(セルごとに連番で振る)
        int uniqueId = TopMenuUtil.DINAMIC_ID_BASE_FOR_TICKET_TAB;
        // IDs run on from the base across rows: with base B and rows [two-part, one-part], the
        // first row's upper part gets B and its lower part B+1, the second row gets B+2, and focus
        // links chain B, B+1, B+2 up and down.
        for (int i = 0; i < contents.getCellInfo().size(); i ++) {
            
            // The first row has no row above it and the last row none below, so those ends get no
            // focus link in that direction.
            boolean upperCellLinkFlg = false; // 上Cellにリンクがあるか
            boolean lowerCellLinkFlg = false; // 下Cellにリンクがあるか
            
            final CellInfo cellInfo = contents.getCellInfo().get(i);
            
            // 先頭要素以外はフォーカスの上方向を設定
            if (i != 0) {
                upperCellLinkFlg = true;
            } 
            
            // 最後の要素以外フォーカスの下方向を設定
            if (i != contents.getCellInfo().size() - 1) {
                lowerCellLinkFlg = true;
            } 
            
            ImageView leftIconView = null;                  // アイコンイメージ
            
            // Two-part rows take two consecutive IDs and one-part rows one, so uniqueId advances
            // by 2 or 1 per row and uniqueId - 1 is always the last ID handed out.
            if (cellInfo.isSingle() == false) {             // 下部表示の場合
                // Ticket select(double)
                ticketContent = View.inflate(mMainActivity, R.layout.topmenu_ticket_link2, null);
                
                leftIconView = (ImageView) ticketContent.findViewById(R.id.ticket_link2_icon);
                
                // 上部解説設定(縦幅が広い)
                setUpperCell(cellInfo, ticketContent, R.id.ticket_link2_title, R.id.ticket_link2_description1, R.id.ticketlink2upper, uniqueId++, upperCellLinkFlg, lowerCellLinkFlg);
                
                // 下部解説設定
                setLowerCell(cellInfo, ticketContent, uniqueId++, true, lowerCellLinkFlg);
                
                // フォーカス最終ID設定
                mLastFocusedViewId = uniqueId - 1;
            } else {
                // Ticket select(single)
                ticketContent = View.inflate(mMainActivity, R.layout.topmenu_ticket_link1, null);
                
                leftIconView = (ImageView) ticketContent.findViewById(R.id.ticket_link1_icon);

                // 上部解説設定(縦幅が狭い)
                setUpperCell(cellInfo, ticketContent, R.id.ticket_link1_title, R.id.ticket_link1_description1, R.id.ticketlink1, uniqueId++, upperCellLinkFlg, lowerCellLinkFlg);
                
                // フォーカス最終ID設定
                mLastFocusedViewId = uniqueId - 1;
            }
            
            // Icon values outside the drawable table leave the layout's own image in place.
            setIconResource(cellInfo, leftIconView);
            
            // Each row is inflated without a parent and only attached here, after its texts, IDs
            // and listeners are set.
            ticketBase.addView(ticketContent);
        }
        
    }

    /**
     * 上部セル設定
     * @param cellInfo セル情報
     * @param ticketContent セルのView
     * @param titleId タイトルのID
     * @param upperDescriptionId 上部DescriptionのID
     * @param linearlayoutId 上部レイアウトのID
     * @param uniqueId 設定するユニークID
     * @param upperCellLinkFlg 上方向フォーカス設定有無
     * @param lowerCellLinkFlg 下方向フォーカス設定有無
     */
    private void setUpperCell(final CellInfo cellInfo, View ticketContent, int titleId, int upperDescriptionId, int linearlayoutId, int uniqueId, boolean upperCellLinkFlg, boolean lowerCellLinkFlg) {
        
        // タイトル
        ((TextView) ticketContent.findViewById(titleId)).setText(cellInfo.getTitle());

        // 上部Description
        ((TextView) ticketContent.findViewById(upperDescriptionId)).setText(cellInfo.getUpperDescription());
        
        // Every row inflates its own copy of the layout, so resource IDs repeat across rows;
        // replacing them with uniqueId gives each focus target a distinct ID.
        RelativeLayout upperRelativeLayout = (RelativeLayout) ticketContent.findViewById(linearlayoutId);
                
        // ユニークIDをViewに設定
        upperRelativeLayout.setId(uniqueId);

        // 先頭要素以外はフォーカスの上方向を設定
        if (upperCellLinkFlg == true) {
            // フォーカス設定
            upperRelativeLayout.setNextFocusUpId(uniqueId - 1);
        } 
        
        // 最後の要素以外フォーカスの下方向を設定
        if (lowerCellLinkFlg == true) {
            // フォーカス設定
            upperRelativeLayout.setNextFocusDownId(uniqueId + 1);
        } 
        
        
        // 画面データ遷移ID
        upperRelativeLayout.setTag(cellInfo.getUpperId());

        // The tag is read back from the clicked view, so each part reports its own CellInfo
        // target; a null tag is ignored.
        upperRelativeLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                Integer componentId = (Integer) v.getTag();

                if (componentId != null) {
                    // リスナー呼び出し
                    onValueChanged(componentId);
                }

            }
        });
        
    }
    
    /**
     * 下部セル設定
     * @param cellInfo セル情報
     * @param ticketContent セルのView
     * @param uniqueId 設定するユニークID
     * @param upperCellLinkFlg 上方向フォーカス設定有無
     * @param lowerCellLinkFlg 下方向フォーカス設定有無
     */
    private void setLowerCell(final CellInfo cellInfo, View ticketContent , int uniqueId, boolean upperCellLinkFlg, boolean lowerCellLinkFlg) { 
        
        // 下部Description
        ((TextView) ticketContent.findViewById(R.id.ticket_link2_description2)).setText(cellInfo.getLowerDescription());
        
        // Lower area of a two-part row; createCell always passes true for its up link because the
        // upper area, at uniqueId - 1, sits right above it.
        RelativeLayout lowerRelativeLayout = (RelativeLayout) ticketContent.findViewById(R.id.ticketlink2lower);

        // ユニークIDをViewに設定
        lowerRelativeLayout.setId(uniqueId);
        
        // 上方向のフォーカスを設定
        if (upperCellLinkFlg == true) {
           lowerRelativeLayout.setNextFocusUpId(uniqueId - 1);
        } 
        
        // 最後の要素以外フォーカスの下方向を設定
        if (lowerCellLinkFlg == true) {
            
            // Points at the next row's first ID, which is this ID plus one.
            lowerRelativeLayout.setNextFocusDownId(uniqueId + 1);
  
        } 
        
        // 画面データ遷移ID
        lowerRelativeLayout.setTag(cellInfo.getLowerId());
        
        lowerRelativeLayout.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {

                Integer componentId = (Integer) v.getTag();
                
                if (componentId != null) {
                    // リスナー呼び出し
                    onValueChanged(componentId);
                }
                
            }
        });
        
        
    }
    
    /**
     * アイコンリソースのセット
     */
    private void setIconResource(CellInfo cellInfo, ImageView leftIconView) {
        
        // Icon numbers start at 1: icon 3 gives index 2 and the third drawable; 0, negatives and
        // values above the table length are skipped.
        int iconIndex = cellInfo.getIcon() - 1;
        
        if ((iconIndex >= 0) && (iconIndex < this.iconResource.length)) {
            
            leftIconView.setImageResource(this.iconResource[cellInfo.getIcon() - 1]);
            
        }
        
    }
}
