/*
 * Builds a horizontal title bar in code: child 0 is a back button, child 1 is the title, and child
 * 2 is a finish icon. The two clickable children forward clicks to separate listeners. Each
 * listener is read at click time, and a click is ignored while its listener is unset. The icon
 * stays gone until setFinishIcon gives it a drawable.
 */
package cn.garrotro.miao.sdk.healthevaluate.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A screen's title bar: a back button, the title and a finish icon shown only after
 * setFinishIcon.
 */
public class HeaderView extends LinearLayout {
    private final TextView titleView;
    private final ImageView finishIcon;
    /**
     * This listener and the one below are null until their setters run, and the click handlers
     * check for null before calling them.
     */
    private HeaderViewListener headerViewListener;
    private BackFinishListener backFinishListener;

    public HeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER_VERTICAL);
        Button backButton = new Button(context);
        // The button label is fixed here and cannot be changed through this class.
        backButton.setText("返回");
        backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (headerViewListener != null) {
                    headerViewListener.onBackClick();
                }
            }
        });
        addView(backButton);
        titleView = new TextView(context);
        titleView.setGravity(Gravity.CENTER);
        // A zero width with weight 1 lets the title fill all the space left between the button and
        // the icon, so its centred text sits mid-bar.
        addView(titleView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        finishIcon = new ImageView(context);
        finishIcon.setVisibility(GONE);
        finishIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (backFinishListener != null) {
                    backFinishListener.onBackFinish();
                }
            }
        });
        addView(finishIcon);
    }

    public void setTitleText(String title) {
        titleView.setText(title);
    }

    /**
     * The drawable is resolved from the given context's resources by id, so the id must exist
     * there.
     */
    public void setFinishIcon(Context context, int drawableId) {
        finishIcon.setImageDrawable(context.getResources().getDrawable(drawableId));
        finishIcon.setVisibility(VISIBLE);
    }

    public void setHeaderViewListener(HeaderViewListener listener) {
        headerViewListener = listener;
    }

    public void setBackFinishListener(BackFinishListener listener) {
        backFinishListener = listener;
    }
}
