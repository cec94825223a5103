package cn.galbelor.gifgif.ui.widget;

import android.app.Activity;

import java.util.ArrayList;

/**
 * The item list of a share sheet. Nothing shows it: its only user builds it and dismisses it.
 */
public class SDBottomSheet {

    private final ArrayList<SheetItem> items = new ArrayList<>();

    public SDBottomSheet(Activity activity, OnItemSelectedListener listener) {
    }

    public void reset() {
        items.clear();
    }

    public void setItems(ArrayList<SheetItem> items, String title) {
        this.items.addAll(items);
    }

    public void dismiss() {
    }

    public class SheetItem {
        public final int iconRes;
        public final String title;
        public final int type;

        public SheetItem(int iconRes, String title, int type) {
            this.iconRes = iconRes;
            this.title = title;
            this.type = type;
        }
    }

    public interface OnItemSelectedListener {
        void onShareTypeSelected(int type);
    }
}
