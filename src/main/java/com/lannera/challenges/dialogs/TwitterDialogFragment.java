/*
 * Lets the user edit a Twitter message and send it. The starting text travels in the fragment
 * arguments, is read in onCreate and placed in the edit field; send posts the trimmed text when
 * logged in, otherwise it starts the Twitter login and leaves the dialog open.
 */
package com.lannera.challenges.dialogs;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.lannera.challenges.R;
import com.lannera.challenges.helperclasses.ShareController;

public class TwitterDialogFragment extends DialogFragment {

    private String message = "";

    public TwitterDialogFragment() {
        // Required empty public constructor
    }

    public static TwitterDialogFragment newInstance(String text) {
        TwitterDialogFragment fragment = new TwitterDialogFragment();
        Bundle args = new Bundle();
        // Stored in arguments rather than a field, so the text survives the system recreating the
        // fragment.
        args.putString("message", text);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getString with a default returns empty text for a missing or null entry, so message is
        // not null for length() below.
        message = getArguments().getString("message", "");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_twitter_dialog, container, false);

        getDialog().setTitle(getString(R.string.twitter));

        final EditText editText = (EditText) v.findViewById(R.id.twitterDialogMessage);
        editText.setText(message);
        // Puts the cursor after the last character.
        editText.setSelection(message.length());

        Button buttonCancel = (Button) v.findViewById(R.id.twitterDialogCancel);
        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getDialog().dismiss();
            }
        });

        final Button buttonSend = (Button) v.findViewById(R.id.twitterDialogSend);
        buttonSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When not logged in, the dialog stays open after login starts, with the edited
                // text kept in the field.
                if (ShareController.isTwitterLogged(getActivity())) {
                    ShareController.shareByTwitter(getActivity(), editText.getText().toString().trim());
                    getDialog().dismiss();
                } else {
                    ShareController.twitterLogin(getActivity());
                }
            }
        });

        return v;
    }
}
