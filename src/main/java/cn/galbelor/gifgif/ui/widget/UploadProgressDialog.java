/*
 * Overlay progress panel for uploads, whose layout is inflated once in the constructor. show and
 * dismiss attach it to and detach it from the activity's FrameLayout with id rootView, and the
 * showing flag tracks which state it is in. Progress is set directly through updateProgress or
 * driven by startTimer, which steps the bar itself on the constructing thread's Handler. The
 * cancel icon calls the CancelListener; hiding the panel is left to the caller.
 */
package cn.galbelor.gifgif.ui.widget;

import android.app.Activity;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.galbelor.gifgif.R;

public class UploadProgressDialog {
    private Activity activity;

    private View dialogView;
    private TextView titleText;
    private ProgressBar progressBar;
    private ImageView cancelButton;
    private Boolean showing = false;
    int progress = 0;
    private Handler handler;
    private Runnable progressTask;

    private CancelListener cancelListener;

    public UploadProgressDialog(Activity activity,CancelListener cancelListener) {
        this.activity = activity;
        this.cancelListener = cancelListener;
        handler = new Handler();
        findViews();
        bindListeners();
    }

    private void findViews(){
        dialogView = LayoutInflater.from(activity).inflate(R.layout.view_uploadmedia_progress_dialog,null);
        titleText = (TextView) dialogView.findViewById(R.id.tvUploadTitle);
        progressBar = (ProgressBar) dialogView.findViewById(R.id.pBarUpload);
        cancelButton = (ImageView) dialogView.findViewById(R.id.ivCancel);
    }

    private void bindListeners(){
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cancelListener.onCancel();
            }
        });

        // A null click listener still makes the overlay clickable, so taps on it are consumed
        // instead of reaching the views underneath.
        dialogView.setOnClickListener(null);
    }

    public void show(){

        // Removing first keeps the same view from being added twice, which would throw because it
        // would already have a parent.
        if(isShowing()){
            dismiss();
        }

        FrameLayout rootView = (FrameLayout) (activity.findViewById(R.id.rootView));
        rootView.addView(dialogView);
        showing = true;
    }

    public void dismiss(){
        FrameLayout rootView = (FrameLayout) (activity.findViewById(R.id.rootView));
        rootView.removeView(dialogView);
        showing = false;
    }

    public boolean isShowing(){
        return  showing;
    }

    public void setCancelEnabled(boolean enabled){
        cancelButton.setEnabled(enabled);
    }

    public void updateProgress(String title,int maxProgress,int currentProgress){

        // A null title keeps the current text; the max and progress values are always applied.
        if(title != null){
            titleText.setText(title);
        }
        progressBar.setMax(maxProgress);
        progressBar.setProgress(currentProgress);

    }

    // Steps a simulated progress bar up to 30, then notifies the listener
    public void startTimer(final CompletionListener listener){

        progress = 0;
        progressTask = new Runnable() {

            @Override

            public void run() {

                // Each run posts itself with no delay, so the bar steps from 1 to 30 as fast as
                // the message queue runs. The 31st run calls onComplete and stops reposting.
                progress ++;

                if(progress <= 30){
                    progressBar.setMax(30);
                    progressBar.setProgress(progress);
                    handler.post(progressTask);
                }else{
                    listener.onComplete();
                }

             }

        };

        handler.post(progressTask);
    }
    public interface CancelListener {
        void onCancel();
    }

    public interface  CompletionListener{
        void onComplete();
    }
}
