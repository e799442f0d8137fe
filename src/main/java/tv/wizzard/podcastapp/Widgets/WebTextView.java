/*
 * Shows an HTML string in a text view and makes its links respond to taps.
 */
package tv.wizzard.podcastapp.Widgets;

import android.content.Context;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView that shows HTML, with tappable links.
 */
public class WebTextView extends TextView {

    public WebTextView(Context context) {
        super(context);
    }

    public WebTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WebTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * A null body shows nothing.
     */
    @SuppressWarnings("deprecation")
    public void setHTMLText(String html) {
        // Html.fromHtml turns the tags into styled spans.
        setText(html == null ? "" : Html.fromHtml(html));
        // Without this movement method the link spans would be drawn but would ignore taps.
        setMovementMethod(LinkMovementMethod.getInstance());
    }
}
