/*
 * Builds a two-button confirmation dialog entirely in code, with no layout resource, and shows it.
 * openSurvey lays out a vertical white panel holding a bold title, a thin divider, a centred
 * message and a horizontal row with the positive and negative buttons side by side. Each button
 * dismisses the dialog kept in the dialog field and then runs its optional callback. The context
 * is held weakly, so if it has already been collected the call does nothing at all and neither
 * callback ever fires.
 */
package app.survey;

import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import app.media.AppUtils;

import java.lang.ref.WeakReference;

public final class ConfirmDialog implements SurveyPrompt {
    
    /**
     * Held weakly so this object does not keep the context alive; it is read afresh on each
     * openSurvey call.
     */
    public final WeakReference<Context> contextRef;
    /**
     * Null until the first openSurvey call that finds a live context. The click listeners read
     * this field when clicked, not when they are created, which is why they can use it even though
     * it is assigned only after they are built.
     */
    public AlertDialog dialog;
    
    public ConfirmDialog(Context context) {
        contextRef = new WeakReference<>(context);
    }
    
    @Override
    public void openSurvey(String title, String message, String negativeButtonMsg, String positiveButtonMsg, kotlin.jvm.functions.Function0<kotlin.Unit> negativeBtnCallback, kotlin.jvm.functions.Function0<kotlin.Unit> positiveBtnCallback) {
        // A null result means the context has been collected, and the whole build-and-show step is
        // skipped.
        Context context = contextRef.get();
        if (context != null) {
            // The theme supplies the dialog window, and the custom layout built below becomes its
            // whole content.
            Builder dialogBuilder = new Builder(context, android.R.style.Theme_Material_Dialog);
            final LinearLayout layout1 = new LinearLayout(context);
            layout1.setBackgroundColor(Color.WHITE);
            LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            layout1.setLayoutParams(layoutParams);
            layout1.setOrientation(LinearLayout.VERTICAL);
            layout1.setGravity(Gravity.CENTER);
            // All dp values go through AppUtils.dpToPx, so spacing scales with screen density.
            layout1.setPadding(AppUtils.dpToPx(layout1.getContext(), 8), AppUtils.dpToPx(layout1.getContext(), 8), AppUtils.dpToPx(layout1.getContext(), 8), AppUtils.dpToPx(layout1.getContext(), 8));
            
            // Text size uses COMPLEX_UNIT_DIP, so it scales with density like the dp padding. The
            // bottom padding is only 4 against 14 on the other sides, which keeps the title close
            // to the divider.
            final TextView titleView = new TextView(context);
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
            titleView.setTextColor(Color.BLACK);
            titleView.setTypeface(titleView.getTypeface(), Typeface.BOLD);
            titleView.setPadding(AppUtils.dpToPx(titleView.getContext(), 14), AppUtils.dpToPx(titleView.getContext(), 14), AppUtils.dpToPx(titleView.getContext(), 14), AppUtils.dpToPx(titleView.getContext(), 4));
            titleView.setText(title);
            layout1.addView(titleView);
            
            // 创建第一条水平线
            final View horizontalLineView1 = new View(context);
            horizontalLineView1.setBackgroundColor(Color.parseColor("#ffe6e9ee"));
            // A full-width view 1dp tall acts as the divider. Its 14dp side margins match the
            // title's 14dp side padding, so its ends line up with the title text.
            LayoutParams lineParams1 = new LayoutParams(LayoutParams.MATCH_PARENT, AppUtils.dpToPx(horizontalLineView1.getContext(), 1));
            lineParams1.setMargins(AppUtils.dpToPx(horizontalLineView1.getContext(), 14), AppUtils.dpToPx(horizontalLineView1.getContext(), 4), AppUtils.dpToPx(horizontalLineView1.getContext(), 14), AppUtils.dpToPx(horizontalLineView1.getContext(), 4));
            horizontalLineView1.setLayoutParams(lineParams1);
            layout1.addView(horizontalLineView1);
            
            // 创建消息文本
            final TextView messageView = new TextView(context);
            // WRAP_CONTENT width lets the parent's CENTER gravity centre the message block
            // horizontally.
            LayoutParams messageParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            messageParams.setMargins(AppUtils.dpToPx(messageView.getContext(), 8), AppUtils.dpToPx(messageView.getContext(), 14), AppUtils.dpToPx(messageView.getContext(), 8), AppUtils.dpToPx(messageView.getContext(), 14));
            messageView.setLayoutParams(messageParams);
            messageView.setText(message);
            messageView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
            messageView.setPadding(AppUtils.dpToPx(messageView.getContext(), 14), AppUtils.dpToPx(messageView.getContext(), 8), AppUtils.dpToPx(messageView.getContext(), 14), AppUtils.dpToPx(messageView.getContext(), 4));
            messageView.setTextColor(Color.BLACK);
            messageView.setGravity(Gravity.CENTER_HORIZONTAL);
            layout1.addView(messageView);
            
            // 创建按钮布局
            final LinearLayout buttonsLayout = new LinearLayout(context);
            // With a weight sum of 2 and two children that each have width 0 and weight 1, the row
            // is split evenly. For example, whatever width is left after margins, each button gets
            // exactly half of it.
            buttonsLayout.setWeightSum(2);
            LayoutParams buttonLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            buttonLayoutParams.setMargins(AppUtils.dpToPx(buttonsLayout.getContext(), 8), AppUtils.dpToPx(buttonsLayout.getContext(), 16), AppUtils.dpToPx(buttonsLayout.getContext(), 8), AppUtils.dpToPx(buttonsLayout.getContext(), 16));
            buttonsLayout.setLayoutParams(buttonLayoutParams);
            buttonsLayout.setOrientation(LinearLayout.HORIZONTAL);
            buttonsLayout.setBackgroundColor(Color.WHITE);
            
            final TextView positiveButton = new TextView(context);
            // Width 0 lets the weight alone decide how wide the button is.
            LayoutParams confirmParams = new LayoutParams(0, LayoutParams.WRAP_CONTENT);
            confirmParams.weight = 1f;
            confirmParams.setMargins(AppUtils.dpToPx(positiveButton.getContext(), 8), AppUtils.dpToPx(positiveButton.getContext(), 0), AppUtils.dpToPx(positiveButton.getContext(), 0), AppUtils.dpToPx(positiveButton.getContext(), 16));
            positiveButton.setLayoutParams(confirmParams);
            positiveButton.setPadding(AppUtils.dpToPx(positiveButton.getContext(), 0), AppUtils.dpToPx(positiveButton.getContext(), 8), AppUtils.dpToPx(positiveButton.getContext(), 0), AppUtils.dpToPx(positiveButton.getContext(), 8));
            positiveButton.setText(positiveButtonMsg);
            positiveButton.setBackgroundColor(Color.parseColor("#ff246df0"));
            positiveButton.setTextColor(Color.WHITE);
            positiveButton.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
            positiveButton.setGravity(Gravity.CENTER);
            // Dismisses first and then runs the callback, so the callback runs after dismissal has
            // been requested. A null positiveBtnCallback just closes the dialog.
            positiveButton.setOnClickListener(new OnClickListener() {
                @Override
                public final void onClick(View view) {
                    dialog.dismiss();
                    kotlin.jvm.functions.Function0<kotlin.Unit> callback = positiveBtnCallback;
                    if (callback != null) {
                        callback.invoke();
                    }
                }
            });
            // This drawable replaces the flat color set earlier with setBackgroundColor. The 80f
            // corner radius and 2-pixel stroke are raw pixels that are not passed through dpToPx,
            // so they do not scale with density.
            GradientDrawable background = new GradientDrawable();
            background.setColor(Color.parseColor("#ff246df0"));
            background.setCornerRadius(80f);
            background.setStroke(2, Color.WHITE);
            positiveButton.setBackground(background);
            
            // 添加第一个按钮
            buttonsLayout.addView(positiveButton);
            
            // 创建取消按钮
            final TextView negativeButton = new TextView(context);
            // Uses the same weight-1, zero-width scheme as the positive button, so the two buttons
            // stay equal in width.
            LayoutParams cancelParams = new LayoutParams(0, LayoutParams.WRAP_CONTENT);
            cancelParams.weight = 1f;
            cancelParams.setMargins(AppUtils.dpToPx(negativeButton.getContext(), 8), AppUtils.dpToPx(negativeButton.getContext(), 0), AppUtils.dpToPx(negativeButton.getContext(), 8), AppUtils.dpToPx(negativeButton.getContext(), 0));
            negativeButton.setLayoutParams(cancelParams);
            negativeButton.setPadding(AppUtils.dpToPx(negativeButton.getContext(), 0), AppUtils.dpToPx(negativeButton.getContext(), 8), AppUtils.dpToPx(negativeButton.getContext(), 0), AppUtils.dpToPx(negativeButton.getContext(), 8));
            negativeButton.setText(negativeButtonMsg);
            negativeButton.setBackgroundColor(Color.parseColor("#ff246df0"));
            negativeButton.setTextColor(Color.BLACK);
            negativeButton.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
            negativeButton.setGravity(Gravity.CENTER);
            // Mirrors the positive listener: it dismisses the dialog, then runs
            // negativeBtnCallback if it is not null.
            negativeButton.setOnClickListener(new OnClickListener() {
                @Override
                public final void onClick(View v) {
                    dialog.dismiss();
                    kotlin.jvm.functions.Function0<kotlin.Unit> callback = negativeBtnCallback;
                    if (callback != null) {
                        callback.invoke();
                    }
                }
            });
            // A white fill with a thin stroke that replaces the background color set above.
            GradientDrawable negativeBackground = new GradientDrawable();
            negativeBackground.setColor(Color.WHITE);
            negativeBackground.setStroke(2, Color.parseColor("#ffe6e9ee"));
            negativeBackground.setCornerRadius(80f);
            negativeButton.setBackground(negativeBackground);
            
            // 添加第二个按钮
            buttonsLayout.addView(negativeButton);
            // The positive button was added first, so it comes first in the row, on the left in a
            // left-to-right layout.
            layout1.addView(buttonsLayout);
            dialogBuilder.setView(layout1);
            // create() must come before show(). Assigning the field here is what lets the button
            // listeners dismiss this dialog.
            dialog = dialogBuilder.create();
            dialog.show();
        }
    }
}
