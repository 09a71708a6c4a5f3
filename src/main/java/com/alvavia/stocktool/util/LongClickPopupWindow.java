/*
 * A focusable popup of the given width and height whose content view is inflated according to a
 * type code, and which responds to touches outside it.
 */
package com.alvavia.stocktool.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

import com.alvavia.stocktool.R;

public class LongClickPopupWindow extends PopupWindow {
    public static final int CLICK_TYPE_IMG = 5;

    private Context context;
    private LayoutInflater inflater;

    private View contentView;
    private int type;

    public LongClickPopupWindow(Context context, int type, int w, int h) {
        super(context);
        this.context = context;
        this.type = type;
        // Must run before setContentView, since it fills contentView.
        initView();
        setWidth(w);
        setHeight(h);


        setContentView(contentView);
        setOutsideTouchable(true);
        setFocusable(true);
    }
    /**
     * Only CLICK_TYPE_IMG has a layout; for any other type contentView stays null, and the
     * constructor sets that null as the content.
     */
    private void initView(){
        inflater = LayoutInflater.from(context);
        switch (type){
            case CLICK_TYPE_IMG:
                contentView = inflater.inflate(R.layout.list_item_longclicked_img, null);
                break;
        }
    }
}
