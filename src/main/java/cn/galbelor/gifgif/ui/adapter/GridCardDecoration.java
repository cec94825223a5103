/*
 * Supplies per-item offsets for the topic list's RecyclerView, where TopicAdapter mixes rows of
 * GIF grid cells with other item kinds. Grid cells get a left inset chosen by their column and a
 * cellSpacing gap beneath them. Other items get bottomSpacing when their hasBottomSpacing flag is
 * set. When hasFooter is set and the last adapter position is not a grid cell, it gets thirteen
 * times bottomSpacing below it.
 */
package cn.galbelor.gifgif.ui.adapter;

import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import cn.galbelor.gifgif.ui.list.GifGridItem;
import cn.galbelor.gifgif.ui.list.ListItem;
import cn.galbelor.gifgif.utils.DisplayUtils;

public class GridCardDecoration extends RecyclerView.ItemDecoration {

    protected int cellSpacing;
    protected int edgeSpacing;
    protected int bottomSpacing;

    /**
     * A 2dp allowance, converted to pixels once in the constructor, that is taken off the second
     * column's left inset.
     */
    private final int gap;

    /**
     * Set by the owner; the tall bottom offset for the last position is only applied while this is
     * true.
     */
    public boolean hasFooter;

    public GridCardDecoration(int bottomSpacing, int edgeSpacing, int cellSpacing) {
        super();
        this.bottomSpacing = bottomSpacing;
        this.edgeSpacing = edgeSpacing;
        this.cellSpacing = cellSpacing;
        gap = DisplayUtils.dpToPx(2f);

    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        GridLayoutManager.LayoutParams params = (GridLayoutManager.LayoutParams)view.getLayoutParams();

        GridLayoutManager gridLayoutManager = (GridLayoutManager)parent.getLayoutManager();

        int position = parent.getChildAdapterPosition(view);

        // Views without a valid adapter position, such as ones being removed, return early and get
        // no offsets set here.
        if (position < 0 || position >= parent.getAdapter().getItemCount()) {
            return;
        }


        ListItem listItem = (ListItem) ((TopicAdapter)parent.getAdapter()).getItem(position);

        if (listItem.getItemType() == TopicAdapter.TYPE_GIF_GRID) {
            // The column comes from the cell's startIndex. With three columns, startIndex 4 gives
            // column 1, which is inset by cellSpacing minus the 2dp gap.
            int column = ((GifGridItem)listItem).startIndex % 3;
            // The vertical gap under each cell reuses cellSpacing.
            outRect.bottom = cellSpacing;

            // groups of four images are laid out in two columns
            if (listItem.topic.gifItemList.size() == 4) {
                // A topic with exactly four images uses two columns, so startIndex 3 gives column
                // 1 here instead of column 0.
                column = ((GifGridItem)listItem).startIndex % 2;
                if (column == 0) {
                    outRect.left = edgeSpacing;
                    outRect.right = 0;
                }
                if (column == 1) {
                    outRect.left = cellSpacing - gap;
                    outRect.right = 0;
                }
            } else {
                if (column == 0) {
                    outRect.left = edgeSpacing;
                    outRect.right = 0;
                }
                if (column == 1) {
                    outRect.left = cellSpacing - gap;
                    outRect.right = 0;
                }
                if (column == 2) {
                    outRect.left = 0;
                    outRect.right = 0;
                }
            }

            // The noColumnSpacing flag overrides the column insets above. A topic with a single
            // image is instead shifted 80dp from the left.
            if (listItem.noColumnSpacing) {
                outRect.left = 0;
                outRect.right = 0;
                if (listItem.topic.gifItemList.size() == 1) {
                    outRect.left = DisplayUtils.dpToPx(80f);
                    outRect.right = 0;
                }
            }

        } else {
            if (listItem.hasBottomSpacing) {
                outRect.bottom = bottomSpacing;
            }

            if (hasFooter) {
                // Only the item at the final adapter position gets the footer offset, and only
                // when it is not a grid cell.
                if (position == parent.getAdapter().getItemCount() - 1) {
                    outRect.bottom = bottomSpacing * 13;
                }
            }
        }

    }

}
