/*
 * Dialog fragment with a multi-user tip and a checkbox for never showing it again. The OK button
 * stores the checkbox state under MultiUserTipHelper.showTipKey, the flag that showTipIfNeeded
 * reads before showing this dialog.
 */
package app.alarm.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.util.TypedValue;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.teltario.deskclock.PrefsUtil;
import com.teltario.deskclock.R;

public class MultiUserTipDialog extends DialogFragment {
    public MultiUserTipDialog() {
    }

    @Override // android.app.DialogFragment, android.app.Fragment
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    @Override // android.app.DialogFragment
    public Dialog onCreateDialog(Bundle bundle) {
        LinearLayout linearLayout = new LinearLayout(getActivity());
        CheckBox checkBox = new CheckBox(getActivity());
        checkBox.setText(getActivity().getText(R.string.never_show_dialog));
        checkBox.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        int[] attrs = {android.R.attr.listPreferredItemPaddingStart};
        TypedValue typedValue = new TypedValue();
        TypedArray typedArray = getActivity().obtainStyledAttributes(typedValue.data, attrs);
        int dimensionPixelSize = typedArray.getDimensionPixelSize(0, -1);
        typedArray.recycle();
        linearLayout.setPaddingRelative(dimensionPixelSize, 0, dimensionPixelSize, 0);
        linearLayout.addView(checkBox);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getContext().getString(R.string.multi_dialog_title));
        builder.setMessage(R.string.multi_user_tip);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override // android.content.DialogInterface.OnClickListener
            public void onClick(DialogInterface dialogInterface, int which) {
                // Stores the current checked state, so pressing OK with the box unchecked writes
                // false and the tip can appear again. Closing the dialog without OK writes
                // nothing.
                PrefsUtil.getDefaultSharedPreferences(MultiUserTipDialog.this.getActivity()).edit().putBoolean(MultiUserTipHelper.showTipKey, checkBox.isChecked()).apply();
                // dismissAllowingStateLoss does not throw when the activity has already saved its
                // state.
                MultiUserTipDialog.this.dismissAllowingStateLoss();
            }
        });
        builder.setView(linearLayout);
        return builder.create();
    }

    @Override // android.app.DialogFragment
    public void show(FragmentManager fragmentManager, String tag) {
        // Swallows the IllegalStateException the fragment manager throws, for example after the
        // activity has saved its state, so the tip is skipped instead of crashing the app.
        try {
            super.show(fragmentManager, tag);
        } catch (IllegalStateException unused) {
        }
    }
}
