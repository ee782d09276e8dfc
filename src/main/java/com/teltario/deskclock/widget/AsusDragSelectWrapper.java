/*
 * Turns DragSelectView into a two-choice drag control. onFinishInflate creates a positive and a
 * negative DragTarget once. setAnswerMode then picks which of them are placed, and which side they
 * go on. Triggers from the base view arrive in onTrigger2 and are passed to the TargetListener: 0
 * goes to onTargetSelected(0) and 1 goes to onHandleSelected. setAnswerMode and setTargetLabel
 * must not run before onFinishInflate, because the targets are null until then. startPulse repeats
 * showHints until stopPulse is called.
 */
package com.teltario.deskclock.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import app.alarm.util.DeviceUtil;
import com.teltario.deskclock.R;

public class AsusDragSelectWrapper extends DragSelectView implements DragSelectView.OnTriggerListener {
    private static final String logTag = DeviceUtil.logPrefix + "AsusDragSelectWrapper";
    private AnswerMode answerMode = AnswerMode.None;
    private TargetListener targetListener;
    private DragTarget positiveTarget;
    private DragTarget negativeTarget;
    /**
     * Reposts itself after every run, so hints keep repeating every 1300 ms until stopPulse
     * removes it from the base view's handler.
     */
    private Runnable pulseTask = new Runnable() {
        @Override
        public void run() {
            showHints();
            handler.postDelayed(this, 1300);
        }
    };

    public AsusDragSelectWrapper(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onTrigger2(View v, int target) {
        Log.d(logTag, "onTrigger() view=" + v + " target=" + target);
        // Only 0 and 1 are handled. The targets are built with tokens 0 (positive) and 1
        // (negative), which match these cases. A null listener makes the trigger a no-op.
        switch (target) {
            case 0: {
                if(targetListener != null) {
                    targetListener.onTargetSelected(0);
                }
                break;
            }
            case 1: {
                if(targetListener != null) {
                    targetListener.onHandleSelected();
                }
                break;
            }
            default: {
                Log.e(logTag, "Trigger detected on unhandled resource. Skipping.");
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        setupBars(5,
                getResources().getDimensionPixelSize(R.dimen.asus_answer_drag_bar_wave_smallest_radius),
                getResources().getDimensionPixelSize(R.dimen.asus_answer_drag_bar_wave_interval));
    }

    @Override
    protected void onFinishInflate() {
        Log.d(logTag, "onFinishInflate()");
        super.onFinishInflate();
        int targetSize = getResources().getDimensionPixelSize(R.dimen.asus_answer_drag_bar_target_size);
        int handleSize = getResources().getDimensionPixelSize(R.dimen.asus_answer_drag_bar_handle_size);
        positiveTarget = new DragTarget(getResources(), 0);
        positiveTarget.setToken(0);
        positiveTarget.shrinkBy(targetSize, targetSize);
        negativeTarget = new DragTarget(getResources(), 0);
        // Both targets get the same size and resource. Their tokens are the only thing that tells
        // them apart.
        negativeTarget.setToken(1);
        negativeTarget.shrinkBy(targetSize, targetSize);
        setOnTriggerListener(this);
        setHandleDrawable(getResources().getDrawable(R.drawable.asus_answer_ic_draggable_handle, null), handleSize);
        setVibrateDuration(20);
        // In the layout editor, Both is forced so that the preview shows both targets.
        if (isInEditMode()) {
            setAnswerMode(AnswerMode.Both);
        }
    }

    public void setAnswerMode(AnswerMode mode) {
        // answerMode starts as None, so calling setAnswerMode(None) first returns here without
        // removing targets, laying them out or redrawing.
        if(answerMode == mode) return;
        answerMode = mode;
        removeAllTargets();
        // In right-to-left layouts each target is put in the opposite group, which mirrors them.
        // For example, with Positive mode the positive target goes into TargetGroup.Negative.
        boolean ltr = getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_LTR;
        if(answerMode == AnswerMode.Both) {
            addTarget(positiveTarget, ltr ? TargetGroup.Positive : TargetGroup.Negative);
            addTarget(negativeTarget, ltr ? TargetGroup.Negative : TargetGroup.Positive);
        } else if(answerMode == AnswerMode.Positive) {
            addTarget(positiveTarget, ltr ? TargetGroup.Positive : TargetGroup.Negative);
        } else if(answerMode == AnswerMode.Negative) {
            addTarget(negativeTarget, ltr ? TargetGroup.Negative : TargetGroup.Positive);
        } else {
            // Reached only for None; no target is added in this mode.
        }
        // Layout and redraw run after every mode change. This includes None, where the old targets
        // were removed and nothing was added.
        layoutTargets();
        invalidate();
    }

    public void setOnTargetListener(TargetListener listener) {
        targetListener = listener;
    }

    /**
     * Any target other than 0 or 1 is ignored without notice.
     */
    public void setTargetLabel(int target, TextView label) {
        switch (target) {
            case 0: {
                positiveTarget.setLabel(label);
                break;
            }
            case 1: {
                negativeTarget.setLabel(label);
                break;
            }
        }
    }

    public void startPulse() {
        // Removing any queued pulse first keeps two copies of pulseTask from running at once.
        // Because stopPulse also calls startDrag, each startPulse calls startDrag too.
        stopPulse();
        handler.post(pulseTask);
    }

    public void stopPulse() {
        handler.removeCallbacks(pulseTask);
        startDrag();
    }

    public interface TargetListener {
        void onTargetSelected(int target);

        void onHandleSelected();
    }

    public enum AnswerMode {
        None, Positive, Negative, Both,
    }
}
