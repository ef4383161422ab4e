// Stand-in for the BetterLinkMovementMethod library (me.saket): a LinkMovementMethod that first offers a
// tapped URLSpan's URL to a listener, and opens the link the usual way when the listener returns false.
package me.saket.bettermovementmethod;

import android.app.Activity;
import android.text.Layout;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class BetterLinkMovementMethod extends LinkMovementMethod {

    public interface OnLinkClickListener {
        boolean onClick(TextView textView, String url);
    }

    private OnLinkClickListener onLinkClickListener;

    public static BetterLinkMovementMethod newInstance() {
        return new BetterLinkMovementMethod();
    }

    /** Linkifies the TextViews under the activity's content view and gives those with links this method. */
    public static BetterLinkMovementMethod linkify(int linkifyMask, Activity activity) {
        BetterLinkMovementMethod method = newInstance();
        linkifyViews(activity.findViewById(android.R.id.content), linkifyMask, method);
        return method;
    }

    private static void linkifyViews(View view, int linkifyMask, BetterLinkMovementMethod method) {
        if (view instanceof TextView) {
            TextView tv = (TextView) view;
            if (Linkify.addLinks(tv, linkifyMask)) {
                tv.setMovementMethod(method);
            }
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                linkifyViews(group.getChildAt(i), linkifyMask, method);
            }
        }
    }

    /** Keeps the links already in the text (from HTML or Linkify) and makes this method handle them. */
    public static BetterLinkMovementMethod linkifyHtml(TextView textView) {
        BetterLinkMovementMethod method = newInstance();
        textView.setMovementMethod(method);
        return method;
    }

    public BetterLinkMovementMethod setOnLinkClickListener(OnLinkClickListener listener) {
        this.onLinkClickListener = listener;
        return this;
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        // Here any ACTION_UP over a link counts as a tap, while the library also checks that the
        // press began on that same link.
        if (event.getAction() == MotionEvent.ACTION_UP && onLinkClickListener != null) {
            Layout layout = widget.getLayout();
            int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
            int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
            int line = layout.getLineForVertical(y);
            int off = layout.getOffsetForHorizontal(line, x);
            URLSpan[] spans = buffer.getSpans(off, off, URLSpan.class);
            if (spans.length > 0 && onLinkClickListener.onClick(widget, spans[0].getURL())) {
                return true;
            }
        }
        // Not handled by the listener: the span's own onClick opens the link.
        return super.onTouchEvent(widget, buffer, event);
    }
}
