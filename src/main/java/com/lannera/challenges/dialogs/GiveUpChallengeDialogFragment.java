/*
 * Asks a yes-or-no question in a title-less dialog that cannot be cancelled; yes calls
 * onPositiveButtonClicked, no calls onNegativeButtonClicked, and each then dismisses it.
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

public class GiveUpChallengeDialogFragment extends DialogFragment {

    /**
     * Held only in a field, so after system recreation it is null and both buttons just close the
     * dialog.
     */
    private GiveUpChallengeDialogListener listener;

    public interface GiveUpChallengeDialogListener {
        public void onPositiveButtonClicked();
        public void onNegativeButtonClicked();
    }

    public GiveUpChallengeDialogFragment() {
        // Required empty public constructor
    }

    public static GiveUpChallengeDialogFragment newInstance(GiveUpChallengeDialogListener listener) {
        GiveUpChallengeDialogFragment fragment = new GiveUpChallengeDialogFragment();
        fragment.listener = listener;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        View v = inflater.inflate(R.layout.fragment_give_up_challenge_dialog, container, false);

        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // Back press cannot close it, so with a listener set, each way out through the UI reports
        // one of the two answers.
        setCancelable(false);

        TextView buttonYes = (TextView) v.findViewById(R.id.giveUpChallengeDialogYes);
        buttonYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    // Called before dismissal, so the listener sees the dialog still showing.
                    listener.onPositiveButtonClicked();
                }
                getDialog().dismiss();
            }
        });

        TextView buttonNo = (TextView) v.findViewById(R.id.giveUpChallengeDialogNo);
        buttonNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onNegativeButtonClicked();
                }
                getDialog().dismiss();
            }
        });

        return v;
    }
}
