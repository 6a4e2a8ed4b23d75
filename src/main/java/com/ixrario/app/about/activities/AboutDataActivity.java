/*
 * Displays one HTML document in a single text view with tappable links, titled from the intent.
 * When a url extra is present, the page is fetched as a GetHTMLRequest handed to Utils.addRequest
 * and rendered when it arrives. Otherwise a raw resource is read in onCreate and rendered at once.
 */
package com.ixrario.app.about.activities;

import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.ixrario.app.R;
import com.ixrario.app.about.requests.GetHTMLRequest;
import com.ixrario.app.base.activities.BaseActivity;
import com.ixrario.app.common.helpers.FLog;
import com.ixrario.app.common.utils.Utils;

import java.util.Scanner;

/**
 * Shows one HTML document titled by the "argTitle" extra: the page at "argURL" when that is set,
 * otherwise the raw resource "raw_res".
 */
public class AboutDataActivity extends BaseActivity {

    private TextView dataText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getIntent().getStringExtra("argTitle"));
        dataText = findViewById(R.id.about_data_text);
        // LinkMovementMethod makes the links in the rendered HTML respond to taps.
        dataText.setMovementMethod(LinkMovementMethod.getInstance());

        String url = getIntent().getStringExtra("argURL");
        // isEmpty treats null and "" alike, so either one falls back to the raw resource.
        if (!TextUtils.isEmpty(url)) {
            Utils.addRequest(new GetHTMLRequest(this::showHtml, error -> {
                // On failure the error message is logged and the no-internet text takes the place
                // of the page.
                FLog.e(getLogTag(), "page not loaded: " + error.getMessage());
                dataText.setText(R.string.no_data_no_internet_message);
            }, url));
        } else {
            // Without a url the intent must carry raw_res; the default 0 is not a resource id, and
            // openRawResource then throws Resources.NotFoundException.
            showHtml(readRaw(getIntent().getIntExtra("raw_res", 0)));
        }
    }

    private void showHtml(String html) {
        dataText.setText(Html.fromHtml(html));
    }

    /** Reads the whole raw resource as UTF-8 text. */
    private String readRaw(int rawRes) {
        try (Scanner scanner = new Scanner(getResources().openRawResource(rawRes), "UTF-8")) {
            // With "\A" as the delimiter the whole stream is one token; an empty resource has no
            // token, so "" is returned.
            return scanner.useDelimiter("\\A").hasNext() ? scanner.next() : "";
        }
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.about_a_data;
    }

    @Override
    protected String getLogTag() {
        return "AboutDataActivity";
    }

    @Override
    protected Fragment createFragment() {
        return null;
    }

    @Override
    public boolean isAuthRequired() {
        return true;
    }
}
