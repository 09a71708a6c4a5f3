/*
 * Contract for clicks on grid cells: each click passes a kind flag and the cell's position.
 */
package com.alvavia.stocktool.adapter;

/**
 * Click on a grid cell. flag tells which kind of cell was clicked.
 */
public interface OnGridItemClickListener {
    void onItemClick(int flag, int position);
}
