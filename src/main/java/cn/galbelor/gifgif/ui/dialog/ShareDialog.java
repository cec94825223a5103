/*
 * Wraps a title-less Dialog with a transparent background whose content is the dialog_share layout
 * sized to the activity's display. Each show discards any earlier dialog and builds a new one.
 * Dismiss cancels a dialog that is showing and drops the reference, so at most one instance is
 * held.
 */
package cn.galbelor.gifgif.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import cn.galbelor.gifgif.R;

public class ShareDialog implements View.OnClickListener{

    private Activity activity;
    private Dialog dialog;

    public ShareDialog(Activity activity) {
        this.activity = activity;
    }

    public void show(){
        dismiss();
        dialog = new Dialog(activity);
        // 不显示dialog的标题
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        //设置dialog的背景为透明色
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        setupContent();
        dialog.setCanceledOnTouchOutside(true);
        if (dialog.isShowing()){
            dialog.cancel();
        }else {
            dialog.show();
        }
    }

    public void dismiss(){
        if (dialog != null){
            if (dialog.isShowing()){
                dialog.cancel();
            }
            dialog = null;
        }
    }

    private void setupContent(){
        //加载弹出框的布局文件
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_share, null);
        Display display = activity.getWindowManager().getDefaultDisplay();
        int width = display.getWidth();
        int height = display.getHeight();
        // The content takes the full display width and height in pixels from Display.getWidth and
        // getHeight.
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(width,height);
        dialog.setContentView(view,params);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        }
    }
}
