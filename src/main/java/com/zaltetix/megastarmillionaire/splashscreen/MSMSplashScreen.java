/*
 * Builds the splash progress view from the JSON that MSMProgressConfig returns and adds it to the
 * activity's content, placed over the web view. The config supplies the view type under
 * options.view, the bar colours under colors.progress, and the size and centre under
 * progress_view.view as fractions of the web view's size. isReady turns true only after a setup
 * that found a config.
 */
package com.zaltetix.megastarmillionaire.splashscreen;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.zaltetix.megastarmillionaire.MainActivity;
import com.zaltetix.megastarmillionaire.Statics;

import org.apache.cordova.CordovaPreferences;
import org.apache.cordova.CordovaWebView;
import org.json.JSONObject;

/**
 * The splash progress view, laid over the web view as MSMProgressConfig describes it.
 */
public class MSMSplashScreen {

    private final MainActivity activity;
    private boolean ready = false;

    public MSMSplashScreen(MainActivity activity) {
        this.activity = activity;
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * Returns false when no config can be had. The view's type comes from options.view.type, its
     * size and centre from the progress_view.view fractions of the web view's size.
     */
    public boolean setup(CordovaWebView webView, CordovaPreferences preferences) {
        // A null config returns false before ready is set, so isReady stays false.
        JSONObject config = new MSMProgressConfig().getProgressConfig(activity, activity.getApplicationContext());
        if (config == null) {
            return false;
        }
        // optJSONObject returns null for a missing key, so the config must contain options.view;
        // the same holds for colors.progress and progress_view.view below.
        JSONObject options = config.optJSONObject(Statics.OptionsKey).optJSONObject(Statics.ViewKey);
        Statics.ProgressViewType type = Statics.ProgressViewType.fromInt(options.optInt(Statics.TypeKey, Statics.NONE));

        ProgressBar progressView = null;
        if (type == Statics.ProgressViewType.Spinner) {
            progressView = new ProgressBar(activity);
            progressView.setIndeterminate(true);
        } else if (type == Statics.ProgressViewType.Bar) {
            // Only the bar reads colours; the spinner keeps the platform's default look.
            JSONObject colors = config.optJSONObject(Statics.ColorsKey).optJSONObject(Statics.ProgressKey);
            progressView = new ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal);
            progressView.setIndeterminate(false);
            // Progress on the bar therefore runs from 0 to 100.
            progressView.setMax(100);
            // Color.parseColor throws on text it cannot parse, so both colours must be in a form
            // it accepts, such as #RRGGBB.
            progressView.setProgressTintList(ColorStateList.valueOf(Color.parseColor(colors.optString(Statics.ColorFillKey))));
            progressView.setProgressBackgroundTintList(ColorStateList.valueOf(Color.parseColor(colors.optString(Statics.ColorBackgroundKey))));
        }

        // Any other type adds no view, yet setup still reports ready and returns true.
        if (progressView != null) {
            JSONObject frame = config.optJSONObject(Statics.ProgressViewKey).optJSONObject(Statics.ViewKey);
            View parent = webView.getView();
            // The web view must already be laid out, since before layout its width and height are
            // 0 and the view gets no size; with a width of 1080 and a fraction of 0.5 this gives
            // 540.
            int width = (int) (parent.getWidth() * frame.optDouble(Statics.WidthKey));
            int height = (int) (parent.getHeight() * frame.optDouble(Statics.HeightKey));
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
            // Subtracting half the size turns the centre into a margin: a centre fraction of 0.5
            // on 1080 gives 540, minus 270, so the left margin is 270.
            params.leftMargin = (int) (parent.getWidth() * frame.optDouble(Statics.CenterXKey)) - width / 2;
            params.topMargin = (int) (parent.getHeight() * frame.optDouble(Statics.CenterYKey)) - height / 2;
            activity.addContentView(progressView, params);
        }
        ready = true;
        return true;
    }
}
