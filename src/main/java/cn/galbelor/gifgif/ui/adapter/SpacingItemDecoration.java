/*
 * Spaces the items of a RecyclerView, with the rules chosen at layout time from the type of its
 * layout manager. In grids, each cell's share of the total gaps is split by column between its two
 * sides, so every cell loses the same amount of width. In vertical grids the first row gets
 * topEdge and the last row gets bottomEdge. In linear lists the first item gets edge before it,
 * the last gets edge after it, and the items in between get spacing after them.
 */
package cn.galbelor.gifgif.ui.adapter;

import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class SpacingItemDecoration extends RecyclerView.ItemDecoration {

    private int spacing; //左右或上下间距

    private int edge; //边距

    private int topEdge; //顶部边距

    //底部边距
    int bottomEdge;

    public SpacingItemDecoration(int spacing, int edge, int topEdge, int bottomEdge) {
        this.spacing = spacing;
        this.edge = edge;
        this.topEdge = topEdge;
        this.bottomEdge = bottomEdge;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {

        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        //子view在RecycleView中的位置
        int itemPosition = parent.getChildAdapterPosition(view);
        int itemCount = parent.getAdapter().getItemCount();

        // Without a layout manager there is no orientation or span count to work from, so no
        // offset is set.
        if (layoutManager == null) {
            return;
        }

        // GridLayoutManager is a subclass of LinearLayoutManager, so it must be tested first or
        // grids would fall into the linear branch.
        if (layoutManager instanceof GridLayoutManager) {
            int orientation = ((GridLayoutManager) layoutManager).getOrientation();
            int spanCount = ((GridLayoutManager) layoutManager).getSpanCount();
            applyGridOffsets(orientation, spanCount, outRect, itemPosition, itemCount);
        } else if (layoutManager instanceof LinearLayoutManager) {
            int orientation = ((LinearLayoutManager) layoutManager).getOrientation();
            applyLinearOffsets(orientation, outRect, itemPosition, itemCount);
        }
    }

    private void applyGridOffsets(int orientation, int spanCount, Rect outRect, int itemPosition, int itemCount) {
        //如果边距为0设置spacing,则表示每个格子间相同间隔
        float viewWidth = ((float) (spacing * (spanCount - 1) + edge * 2) / spanCount);
        float top, left, right, bottom;

        int row = itemPosition / spanCount;   //行位置
        int column = itemPosition % spanCount; //列位置

        if (orientation == GridLayoutManager.VERTICAL) {
            top = 0;
            bottom = spacing;
            if (edge == 0) {
                // The left inset grows with the column so that neighbours add up to spacing. In
                // the example above, columns 0, 1 and 2 get left/right of 0/6.67, 3.33/3.33 and
                // 6.67/0, and 6.67 + 3.33 = 10 between each pair.
                left = column * viewWidth / (spanCount - 1);
                right = viewWidth - left;
                //最后一行
                if ((itemCount - 1) / spanCount == row) {
                    bottom = 0;
                }
            } else {
                // The last-row check is only reached for rows after the first, so a single-row
                // grid gets topEdge and keeps spacing below.
                if (itemPosition < spanCount) {
                    top = topEdge;
                } else if ((itemCount - 1) / spanCount == row) {
                    bottom = bottomEdge;
                }
                // With edges, left runs from edge at column 0 down to viewWidth - edge at the last
                // column. For spacing 10, edge 20 and 3 spans, viewWidth is 20, the lefts are 20,
                // 10, 0 and the rights are 0, 10, 20, leaving 20 at each side and 10 between
                // cells.
                left = column * (viewWidth - edge - edge) / (spanCount - 1) + edge;
                right = viewWidth - left;

            }
        } else {
            // In a horizontal grid the span axis is vertical, so the per-cell split moves to top
            // and bottom and spacing trails on the right.
            left = 0;
            right = spacing;
            if (edge == 0) {
                top = column * viewWidth / (spanCount - 1);
                bottom = viewWidth - top;
                //最后一行
                if ((itemCount - 1) / spanCount == row) {
                    right = 0;
                }
            } else {
                if (itemPosition < spanCount) {
                    left = edge;
                } else if ((itemCount - 1) / spanCount == row) {
                    right = edge;
                }
                top = column * (viewWidth - edge - edge) / (spanCount - 1) + edge;
                bottom = viewWidth - top;

            }
        }

        // Fractional offsets are truncated to whole pixels here.
        outRect.set((int) left, (int) top, (int) right, (int) bottom);
    }

    private void applyLinearOffsets(int orientation, Rect outRect, int itemPosition, int itemCount) {

        if (orientation == LinearLayoutManager.HORIZONTAL) {
            if (itemPosition == 0) {
                outRect.set(edge, 0, spacing, 0);
            } else if (itemPosition == itemCount - 1) {
                outRect.set(0, 0, edge, 0);
            } else {
                outRect.set(0, 0, spacing, 0);
            }
        } else {
            if (itemPosition == 0) {
                outRect.set(0, edge, 0, spacing);
            } else if (itemPosition == itemCount - 1) {
                outRect.set(0, 0, 0, edge);
            } else {
                outRect.set(0, 0, 0, spacing);
            }
        }
    }

}
