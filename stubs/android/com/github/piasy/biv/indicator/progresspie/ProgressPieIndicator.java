// Stand-in for BigImageViewer 1.4 (only the AndroidX 1.8 line is served): the download progress, shown
// as a plain horizontal bar.
package com.github.piasy.biv.indicator.progresspie;

import android.view.View;
import android.widget.ProgressBar;

import com.github.piasy.biv.view.BigImageView;

public class ProgressPieIndicator {
    private ProgressBar bar;

    public View getView(BigImageView parent) {
        bar = new ProgressBar(parent.getContext(), null, android.R.attr.progressBarStyleHorizontal);
        return bar;
    }

    public void onProgress(int progress) {
        bar.setProgress(progress);
    }
}
