/*
 * Feeds a grid of quote cells from a list the caller owns, reusing recycled cells. Every click
 * goes to one listener, tagged with FLAG_MESSAGE and the cell's position. The list is held by
 * reference, so the count and the cells follow the caller's changes once the grid is notified.
 */
package com.alvavia.stocktool.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alvavia.stocktool.R;
import com.alvavia.stocktool.bean.QiHuoSimpleMessage;

import java.util.ArrayList;

/**
 * Quote cells over the list it is given: symbol, price and volume. The list is read on every
 * getView, so the caller refills it and calls notifyDataSetChanged.
 */
public class MessageGridAdapter extends BaseAdapter {
    /** Flag passed to onItemClick for a click on a quote cell. */
    public static final int FLAG_MESSAGE = 105;

    private Context context;
    private ArrayList<QiHuoSimpleMessage> messages;
    private OnGridItemClickListener listener;

    public MessageGridAdapter(Context context, ArrayList<QiHuoSimpleMessage> messages, OnGridItemClickListener listener) {
        this.context = context;
        this.messages = messages;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public Object getItem(int position) {
        return messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids do not stay the same for an item across a refill.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Only a null convertView is inflated; a recycled cell keeps its views and just gets new
        // texts and a new click listener.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.grid_item_message, parent, false);
        }
        QiHuoSimpleMessage message = messages.get(position);
        ((TextView) convertView.findViewById(R.id.tv_symbol)).setText(message.getSymbol());
        ((TextView) convertView.findViewById(R.id.tv_price)).setText(message.getPrice());
        ((TextView) convertView.findViewById(R.id.tv_volume)).setText(message.getVolume());
        // The listener is replaced on every bind, so a recycled cell reports its current position,
        // not the one it was first built for.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClick(FLAG_MESSAGE, position);
            }
        });
        return convertView;
    }
}
