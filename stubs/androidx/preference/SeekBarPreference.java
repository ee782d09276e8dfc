// Stand-in for androidx.preference's SeekBarPreference: the platform slider preference, with a lower bound.
package androidx.preference;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

public class SeekBarPreference extends android.preference.SeekBarPreference implements Preference {
    private boolean visible = true;
    private int min;

    public SeekBarPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMin(int min) {
        // A minimum above the maximum is kept here, while androidx lowers it.
        this.min = min;
        notifyChanged();
    }

    public void setValue(int value) {
        // Clamps only at the minimum, while androidx also clamps at the maximum.
        setProgress(Math.max(min, value));
    }

    public int getValue() {
        return getProgress();
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        SeekBar seekBar = findSeekBar(view);
        if (seekBar != null) {
            seekBar.setMin(min);
        }
    }

    private static SeekBar findSeekBar(View view) {
        if (view instanceof SeekBar) {
            return (SeekBar) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                SeekBar found = findSeekBar(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Override
    public void setVisible(boolean visible) {
        if (this.visible != visible) {
            this.visible = visible;
            notifyHierarchyChanged();
        }
    }

    @Override
    public boolean isVisible() {
        return visible;
    }
}
