// Stand-in for XRichText (not served): a text view that shows HTML.
package cn.droidlover.xrichtext;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.widget.TextView;

public class XRichText extends TextView {
    public XRichText(Context context, AttributeSet attrs) { super(context, attrs); }

    /**
     * Images are not loaded in this stub, unlike XRichText, which fetches them.
     */
    public void text(String html) { setText(Html.fromHtml(html == null ? "" : html)); }
}
