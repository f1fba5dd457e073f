/*
 * Shows a title-less, non-cancelable dialog with three text buttons: start and reminder call the
 * matching listener method and then close it, while cancel only closes it.
 */
package com.lannera.challenges.dialogs;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.lannera.challenges.R;
import com.lannera.challenges.entities.Challenge;

public class AcceptChallengeDialogFragment extends DialogFragment {

    /**
     * Kept in a field, not in arguments, so after the system recreates the fragment it is null and
     * the buttons only close the dialog.
     */
    private AcceptChallengeDialogListener listener;

    public interface AcceptChallengeDialogListener {
        public void onStartButtonClicked();
        public void onReminderButtonClicked();
    }

    public AcceptChallengeDialogFragment() {
        // Required empty public constructor
    }

    public static AcceptChallengeDialogFragment newInstance(Challenge challenge, AcceptChallengeDialogListener listener) {
        AcceptChallengeDialogFragment fragment = new AcceptChallengeDialogFragment();
        fragment.listener = listener;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_accept_challenge_dialog, container, false);

        // Requested here, before DialogFragment installs this view as the dialog's content, since
        // a window feature must be requested before content is set.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // Back press no longer closes the dialog, leaving the three buttons as the only way out.
        setCancelable(false);

        TextView buttonCancel = (TextView) v.findViewById(R.id.acceptChallengeDialogCancel);
        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getDialog().dismiss();
            }
        });

        TextView buttonStart = (TextView) v.findViewById(R.id.acceptChallengeDialogStart);
        buttonStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    // The callback runs before dismissal, while the dialog is still attached.
                    listener.onStartButtonClicked();
                }
                getDialog().dismiss();
            }
        });

        TextView buttonReminder = (TextView) v.findViewById(R.id.acceptChallengeDialogReminder);
        buttonReminder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onReminderButtonClicked();
                }
                getDialog().dismiss();
            }
        });

        return v;
    }

}
