/*
 * Shows a dialog that cannot be cancelled, with a preview image and a seek bar. Each time the bar
 * moves, the bitmap passed in is filtered again through BitmapUtils.applyWeightedGrayscale. The
 * bar's progress maps to two filter values. Pressing finish dismisses the dialog and passes those
 * same two values to the AdjustListener.
 */
package cn.galbelor.gifgif.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;

import cn.galbelor.gifgif.R;
import cn.galbelor.gifgif.utils.AppController;
import cn.galbelor.gifgif.utils.BitmapUtils;
import cn.galbelor.gifgif.utils.DisplayUtils;

public class FaceEditDialog {

    Dialog dialog;
    private Bitmap bitmap;
    // Swallows the back key so the dialog can only be closed with the finish button
    private DialogInterface.OnKeyListener onKeyListener = new DialogInterface.OnKeyListener() {
        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                return true;
            }
            return false;
        }
    };
    private AdjustListener listener = null;

    public FaceEditDialog(final Context context, final Bitmap bitmap, AdjustListener listener) {
        // The first preview uses -0.1 and 1.4, the pair the seek bar gives at its starting
        // progress of 20 (20/100 - 0.3 = -0.1, 20/100 + 1.2 = 1.4).
        this.bitmap = BitmapUtils.applyWeightedGrayscale(AppController.getInstance(),bitmap,-0.1f,1.4f);
        this.listener = listener;
        dialog = new Dialog(context, R.style.Translucent_NoTitle);
        dialog.setContentView(R.layout.dialog_edit_face);

        final View view = dialog.findViewById(R.id.dialog_edit_face);
        // Dialog width is the screen width less 60 dp.
        int width = DisplayUtils.getScreenWidth() - DisplayUtils.dpToPx(60.0f);
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        layoutParams.width = width;
        view.setLayoutParams(layoutParams);

        dialog.setOnKeyListener(onKeyListener);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        final SeekBar seekBar = (SeekBar) dialog.findViewById(R.id.seek_bar);
        (dialog.findViewById(R.id.btn_finish)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                if (FaceEditDialog.this.listener != null) {
                    // Progress p in 0..50 maps to a first value p/100 - 0.3 in -0.3..0.2 and a
                    // second value p/100 + 1.2 in 1.2..1.7, passed as saturation and contrast.
                    FaceEditDialog.this.listener.onAdjust(seekBar.getProgress() / 100.0f - 0.3f,seekBar.getProgress() / 100.0f + 1.2f);
                }
            }
        });
        final ImageView imageView = (ImageView)dialog.findViewById(R.id.image_face);
        imageView.setImageBitmap(this.bitmap);

        seekBar.setMax(50);
        seekBar.setProgress(20);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Filters the constructor's original bitmap, not the last result, so each move
                // starts from the unfiltered image instead of stacking effects.
                FaceEditDialog.this.bitmap = BitmapUtils.applyWeightedGrayscale(context,bitmap,progress / 100.0f - 0.3f,progress / 100.0f + 1.2f);
                imageView.setImageBitmap(FaceEditDialog.this.bitmap);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    /**
     * Exceptions from dialog.show() are caught and dropped, so a failed show leaves nothing on
     * screen and reports no error.
     */
    public void show() {
        try {
            dialog.show();
        }catch (Exception e ) {

        }
    }

    public void setListener(AdjustListener listener) {
        this.listener = listener;
    }

    public interface AdjustListener {
        void onAdjust(float saturation,float contrast);
    }
}
