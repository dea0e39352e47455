/*
 * Asks the user to confirm deleting a post through a two-button alert dialog and forwards the
 * answer to the host context, which must implement the nested listener. onAttach binds the
 * listener before onCreateDialog builds the dialog, so each button handler calls it directly and
 * passes this fragment so the host can tell which dialog answered.
 */
package com.obreza.pixleescheduler.components;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.obreza.pixleescheduler.R;

public class DeletePostConfirmationFragment extends DialogFragment {

    /**
     * The dialog itself deletes nothing; the host decides what to do in onConfirmClick.
     */
    public interface DeletePostConfirmationListener {
        public void onConfirmClick(DialogFragment dialog);
        public void onCancelClick(DialogFragment dialog);
    }

    DeletePostConfirmationListener mListener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        try {
            mListener = (DeletePostConfirmationListener) context;
        } catch (ClassCastException e) {
            // Rethrown with the host's description so that a host lacking the interface fails as
            // soon as the fragment attaches.
            throw new ClassCastException(context.toString() + "must implement DeletePostConfirmationListener");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(R.string.delete_confirmation)
                .setPositiveButton(R.string.delete_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mListener.onConfirmClick(DeletePostConfirmationFragment.this);
                    }
                })
                .setNegativeButton(R.string.delete_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Dismissing by the back key or an outside touch does not run this
                        // handler, so onCancelClick is not called for every way the dialog can
                        // close.
                        mListener.onCancelClick(DeletePostConfirmationFragment.this);
                    }
                });
        return builder.create();
    }
}
