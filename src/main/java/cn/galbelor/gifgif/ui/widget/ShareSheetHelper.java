/*
 * Builds an SDBottomSheet with five share entries, each tagged with a type number from 1 to 5. It
 * acts as the sheet's selection listener and passes the chosen number on to the ShareCallback
 * given at construction. The two-argument constructor forwards with buildType true, and that flag
 * reaches buildShareItems as isMedia.
 */
package cn.galbelor.gifgif.ui.widget;

import android.app.Activity;

import cn.galbelor.gifgif.R;

import java.util.ArrayList;

public class ShareSheetHelper implements SDBottomSheet.OnItemSelectedListener {

    private SDBottomSheet sheet;
    private Activity activity;
    private ShareCallback listener;

    public ShareSheetHelper(Activity activity, ShareCallback listener){
        this(activity,true,listener);
    }

    public ShareSheetHelper(Activity activity,boolean buildType, ShareCallback listener) {
        this.activity = activity;
        sheet = new SDBottomSheet(activity, this);
        buildShareItems(buildType);
        this.listener = listener;
    }

    private void buildShareItems(boolean isMedia) {
        // Clears earlier entries so that rebuilding does not duplicate them. The third constructor
        // argument on each item is the type number later delivered to onShareTypeSelected.
        sheet.reset();


        SDBottomSheet.SheetItem item0 = sheet.new SheetItem(R.drawable.share_qq, "QQ", 2);
        SDBottomSheet.SheetItem item1 = sheet.new SheetItem(R.drawable.share_wechat, "微信好友", 1);
        SDBottomSheet.SheetItem item2 = sheet.new SheetItem(R.drawable.share_qq, "朋友圈", 3);
        SDBottomSheet.SheetItem item3 = sheet.new SheetItem(R.drawable.share_wechat, "QQ空间", 4);
        SDBottomSheet.SheetItem item4 = sheet.new SheetItem(R.drawable.share_wechat, "微博", 5);
        ArrayList<SDBottomSheet.SheetItem> items = new ArrayList<>();
        items.add(item0);
        items.add(item1);
        items.add(item2);

        items.add(item3);
        items.add(item4);
        sheet.setItems(items, null);
    }

    public void dismiss(){
      sheet.dismiss();
    }

    @Override
    public void onShareTypeSelected(int type) {
        // Each known type from 1 to 5 is forwarded unchanged; any other value is dropped without
        // calling the listener.
        switch (type) {
            case 1:  //微信
                listener.onShareType(1);
                break;
            case 2:  //qq
                listener.onShareType(2);
                break;
            case 3: //朋友圈
                listener.onShareType(3);
                break;
            case 4:  //qq空间
                listener.onShareType(4);
                break;
            case 5:
                listener.onShareType(5);
                break;
        }
    }

    public interface ShareCallback {
        void onShareType(int type);
    }

}
