/*
 * Builds a one-button alert dialog and reports the button press to the host context, which
 * onAttach casts to the nested listener interface. The AppShare travels through the fragment's
 * arguments, so the host sets them before showing the dialog.
 */
package com.obreza.pixleescheduler.components;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.obreza.pixleescheduler.AppShare;
import com.obreza.pixleescheduler.R;

/**
 * Shows a post reminder and, once acknowledged, hands the AppShare passed in the
 * "app_share" argument to the hosting listener.
 */

public class CopyReminderFragment extends DialogFragment {

    public interface CopyReminderListener {

        void onDialogNeutralClick(DialogFragment dialog, AppShare app);
    }

    /**
     * Set in onAttach, which runs before onCreateDialog, so it is already bound when the button
     * handler can fire.
     */
    CopyReminderListener mListener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        try {
            mListener = (CopyReminderListener) context;
        } catch (ClassCastException e) {
            // Rethrown with the host's description so that a host lacking the interface fails at
            // attach time, not at the first click.
            throw new ClassCastException(context.toString() + " must implement CopyReminderListener");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(R.string.post_reminder)
                .setNeutralButton(R.string.button_got_it, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        AppShare share = (AppShare)getArguments().getSerializable("app_share");
                        // With no AppShare under "app_share", pressing the button only dismisses
                        // the dialog and the listener is never called.
                        if (share != null) {
                            mListener.onDialogNeutralClick(CopyReminderFragment.this, share);
                        }
                    }
                });
        return builder.create();
    }
}
