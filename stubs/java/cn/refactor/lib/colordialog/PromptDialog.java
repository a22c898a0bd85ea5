// Stands in for the colour dialog of cn.refactor.lib.colordialog (not served by any registry here).
package cn.refactor.lib.colordialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * A dialog with a coloured header (its icon), a title, a content text and one or two buttons.
 * A button tap calls its listener, which dismisses the dialog itself.
 */
public class PromptDialog extends Dialog {

    /** Main button listener. */
    public interface OnPositiveListener {
        void onClick(PromptDialog dialog);
    }

    /** Second button listener. */
    public interface OnNegativeListener {
        void onClick(PromptDialog dialog);
    }

    public interface OnDismissListener {
        void onDismiss();
    }

    /** Header colours by dialog type: info, help, wrong, success, warning. */
    private static final int[] TYPE_COLORS = {
            Color.rgb(0x3F, 0x8D, 0xD8), Color.rgb(0x9C, 0x6A, 0xDE), Color.rgb(0xE5, 0x4B, 0x4B),
            Color.rgb(0x4C, 0xAF, 0x50), Color.rgb(0xF5, 0x9E, 0x1B)};
    private static final int BUTTON_GREY = Color.rgb(0xDD, 0xDD, 0xDD);

    private final View root;
    private final View header;
    private final ImageView icon;
    private final TextView title;
    private final TextView content;
    private final Button mainButton;
    private final Button secondButton;
    private int color = TYPE_COLORS[0];
    private boolean secondEmphasised;
    private boolean animate;
    private OnDismissListener dismissListener;

    public PromptDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.color_dialog_layout);
        if (getWindow() != null) {
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        root = findViewById(R.id.color_dialog_root);
        header = findViewById(R.id.color_dialog_header);
        icon = findViewById(R.id.color_dialog_icon);
        title = findViewById(R.id.color_dialog_title);
        content = findViewById(R.id.tvContent);
        mainButton = findViewById(R.id.color_dialog_main_button);
        secondButton = findViewById(R.id.color_dialog_second_button);
        root.setBackground(rounded(Color.WHITE, new float[]{16, 16, 16, 16, 16, 16, 16, 16}));
        applyColor();
        super.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (dismissListener != null) {
                    dismissListener.onDismiss();
                }
            }
        });
    }

    private GradientDrawable rounded(int fill, float[] radiiDp) {
        float density = getContext().getResources().getDisplayMetrics().density;
        float[] radii = new float[radiiDp.length];
        for (int i = 0; i < radii.length; i++) {
            radii[i] = radiiDp[i] * density;
        }
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(fill);
        drawable.setCornerRadii(radii);
        return drawable;
    }

    private void applyColor() {
        header.setBackground(rounded(color, new float[]{16, 16, 16, 16, 0, 0, 0, 0}));
        mainButton.setBackground(rounded(color, new float[]{8, 8, 8, 8, 8, 8, 8, 8}));
        mainButton.setTextColor(Color.WHITE);
        secondButton.setBackground(rounded(secondEmphasised ? color : BUTTON_GREY, new float[]{8, 8, 8, 8, 8, 8, 8, 8}));
        secondButton.setTextColor(secondEmphasised ? Color.WHITE : Color.rgb(0x33, 0x33, 0x33));
    }

    /** Dialog type, which picks the header and button colour (0 info). */
    public PromptDialog setDialogType(int type) {
        color = TYPE_COLORS[type >= 0 && type < TYPE_COLORS.length ? type : 0];
        applyColor();
        return this;
    }

    /** Whether the dialog grows in when shown. */
    public PromptDialog setAnimationEnable(boolean animate) {
        this.animate = animate;
        return this;
    }

    public PromptDialog setTitleText(CharSequence text) {
        title.setText(text);
        return this;
    }

    public PromptDialog setContentText(CharSequence text) {
        content.setText(text);
        return this;
    }

    public PromptDialog setIcon(int iconRes) {
        icon.setImageResource(iconRes);
        icon.setVisibility(View.VISIBLE);
        return this;
    }

    /** Padding around the header icon, in dp. */
    public PromptDialog setIconPadding(int paddingDp) {
        int px = (int) (paddingDp * getContext().getResources().getDisplayMetrics().density);
        icon.setPadding(px, px, px, px);
        return this;
    }

    /** The main button. */
    public PromptDialog setPositiveListener(CharSequence text, final OnPositiveListener listener) {
        mainButton.setText(text);
        mainButton.setVisibility(View.VISIBLE);
        mainButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onClick(PromptDialog.this);
            }
        });
        return this;
    }

    /** The second button; emphasised, it takes the dialog's colour like the main button. */
    public PromptDialog setNegativeListener(CharSequence text, boolean emphasised, final OnNegativeListener listener) {
        secondEmphasised = emphasised;
        applyColor();
        secondButton.setText(text);
        secondButton.setVisibility(View.VISIBLE);
        secondButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onClick(PromptDialog.this);
            }
        });
        return this;
    }

    /** Called once the dialog has been dismissed (by a button's listener or Back). */
    public PromptDialog setDismissListener(OnDismissListener listener) {
        dismissListener = listener;
        return this;
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (animate) {
            AnimationSet grow = new AnimationSet(true);
            grow.addAnimation(new ScaleAnimation(0.8f, 1f, 0.8f, 1f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f,
                    ScaleAnimation.RELATIVE_TO_SELF, 0.5f));
            grow.addAnimation(new AlphaAnimation(0f, 1f));
            grow.setDuration(200);
            root.startAnimation(grow);
        }
    }
}
