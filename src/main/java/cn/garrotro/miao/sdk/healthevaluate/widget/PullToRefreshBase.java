/*
 * Handles the pull-down gesture for any view a subclass supplies. onInterceptTouchEvent records
 * where a touch starts and takes over the gesture once a downward move passes the touch slop.
 * onTouchEvent then shows the header label while the finger is past the slop. On release it either
 * calls the listener or hides the label again. After a refresh the label stays visible until
 * onPullDownRefreshComplete is called.
 */
package cn.garrotro.miao.sdk.healthevaluate.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A header holding the last-updated label over the refreshable view that the subclass creates.
 * While pull refresh is enabled and the view is at its top, a downward drag of more than
 * REFRESH_DISTANCE pixels, once released, asks the listener to refresh.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {
    /**
     * This is in raw pixels and is compared directly with the Y distance, unlike touchSlop, which
     * is scaled for the screen.
     */
    static final int REFRESH_DISTANCE = 100;

    private final TextView headerLabel;
    private final T refreshableView;
    private final int touchSlop;
    private boolean pullRefreshEnabled = true;
    private PullToRefreshListener refreshListener;
    /**
     * This is the Y of the last ACTION_DOWN. Both the intercept path and the touch path measure
     * drag distance from it.
     */
    private float downY;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        headerLabel = new TextView(context);
        headerLabel.setVisibility(GONE);
        addView(headerLabel, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // This abstract call runs inside the superclass constructor, before the subclass's own
        // field initializers, so an implementation cannot rely on subclass fields that are set
        // there.
        refreshableView = createRefreshableView(context, attrs);
        addView(refreshableView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    protected abstract boolean isReadyForPullDown();

    public T getRefreshableView() {
        return refreshableView;
    }

    public void setPullRefreshEnabled(boolean enabled) {
        pullRefreshEnabled = enabled;
    }

    public void setOnRefreshListener(PullToRefreshListener listener) {
        refreshListener = listener;
    }

    public void setLastUpdatedLabel(CharSequence label) {
        headerLabel.setText(label);
    }

    public void onPullDownRefreshComplete() {
        headerLabel.setVisibility(GONE);
    }

    private boolean canPull() {
        // Both conditions are checked on every use, so disabling refresh mid-drag stops a release
        // from triggering it.
        return pullRefreshEnabled && isReadyForPullDown();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downY = event.getY();
        }
        // Only a downward move counts. With a slop of 8 and a touch starting at y=50, a move to
        // y=60 (a distance of 10) is taken over, while a move to y=55 is left to the child.
        return event.getAction() == MotionEvent.ACTION_MOVE && canPull() && event.getY() - downY > touchSlop;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                // Returning false here means this view gets no further events of this gesture.
                return canPull();
            case MotionEvent.ACTION_MOVE:
                headerLabel.setVisibility(event.getY() - downY > touchSlop ? VISIBLE : GONE);
                return true;
            case MotionEvent.ACTION_UP:
                // For example, a touch starting at y=200 and released at y=310 has travelled 110,
                // which is more than 100, so the listener is called and the label stays shown. A
                // release at y=280 (a distance of 80) hides the label instead.
                if (canPull() && event.getY() - downY > REFRESH_DISTANCE && refreshListener != null) {
                    refreshListener.onPullDownToRefresh(this);
                } else {
                    headerLabel.setVisibility(GONE);
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
