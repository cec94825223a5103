/*
 * Sets item offsets for the category list backed by CategoryAdapter. GIF cells are placed into
 * three columns by their startIndex and receive only left insets, with their top and bottom
 * offsets zeroed. Package items get bottomSpacing when their hasBottomSpacing flag is set. Other
 * item types are left untouched.
 */
package cn.galbelor.gifgif.ui.adapter;

import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import cn.galbelor.gifgif.ui.list.GifGridItem;
import cn.galbelor.gifgif.ui.list.ListItem;
import cn.galbelor.gifgif.utils.DisplayUtils;

public class GridItemDecoration extends RecyclerView.ItemDecoration {
    protected int cellSpacing;
    protected int edgeSpacing;
    protected int bottomSpacing;

    /**
     * A 1dp allowance, converted to pixels once, that is subtracted from column 1's left inset.
     */
    private final int gap;

    public GridItemDecoration(int bottomSpacing, int edgeSpacing, int cellSpacing) {
        super();
        this.bottomSpacing = bottomSpacing;
        this.edgeSpacing = edgeSpacing;
        this.cellSpacing = cellSpacing;
        gap = DisplayUtils.dpToPx(1f);

    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        GridLayoutManager.LayoutParams params = (GridLayoutManager.LayoutParams) view.getLayoutParams();

        GridLayoutManager gridLayoutManager = (GridLayoutManager) parent.getLayoutManager();

        int position = parent.getChildAdapterPosition(view);

        // Views without a valid adapter position get no offsets set.
        if (position < 0 || position >= parent.getAdapter().getItemCount()) {
            return;
        }

        CategoryAdapter adapter = ((CategoryAdapter) parent.getAdapter());

        ListItem listItem = (ListItem) adapter.getItem(position);

        // Column 0 is pushed in by the edge, column 1 by cellSpacing minus a 1dp gap, and column 2
        // gets nothing. Vertical offsets are cleared.
        if (listItem.getItemType() == CategoryAdapter.TYPE_GIF) {
            // startIndex 5 gives column 2, which gets neither a left nor a right inset; startIndex
            // 3 wraps back to column 0 and gets edgeSpacing.
            int column = ((GifGridItem) listItem).startIndex % 3;

            outRect.bottom = 0;
            outRect.top = 0;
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
        } else if (listItem.getItemType() == CategoryAdapter.TYPE_PACKAGES) {
            // Package items without the flag keep whatever bottom offset outRect already holds.
            if (listItem.hasBottomSpacing) {
                outRect.bottom = bottomSpacing;
            }
        }

    }

}
