/*
 * WebView client for one of the three question segments, identified by pageIndex. When a local
 * file page finishes loading, it asks the fragment to fill that segment with its question. Links
 * of the form answer:N are turned into answer selections instead of being followed.
 */
package com.evdatix.latihansoalsma;

import android.webkit.WebView;
import android.webkit.WebViewClient;

public class QuestionWebViewClient extends WebViewClient {

    final RunTestFragment owner;
    public int pageIndex = 0;

    public QuestionWebViewClient(RunTestFragment owner, int pageIndex) {
        this.owner = owner;
        this.pageIndex = pageIndex;
    }

    @Override
    public void onPageFinished(WebView webView, String url) {
        // Only local file pages trigger a fill; other URLs such as about:blank do nothing here.
        if (url.startsWith("file")) {
            this.owner.reloadSegment(this.pageIndex);
        } else if (url.startsWith("javascript")) {
            // Script loads need no further handling
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView webView , String url) {

        if (url.startsWith("answer:")) {
            // Taps count only on the segment showing the current question, and only before the
            // test is finished, so preloaded neighbouring segments ignore them.
            if (this.pageIndex == this.owner.testInfo.page && ! this.owner.isFinished) {
                // substring(7) drops the "answer:" prefix, so "answer:3" gives 3; a tail that is
                // not a number throws NumberFormatException.
                Integer answerIndex = Integer.valueOf(url.substring(7));
                this.owner.selectAnswer(answerIndex);
            }
        }

        // Returning true keeps the WebView from navigating to any tapped URL.
        return true;
    }

}
