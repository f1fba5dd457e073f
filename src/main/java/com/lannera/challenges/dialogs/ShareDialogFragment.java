/*
 * Offers sharing in a title-less dialog. Facebook is left to the listener, while Twitter is
 * handled here by opening ShareController's Twitter dialog with the stored description; cancel
 * only dismisses. Every button dismisses this dialog after its action.
 */
package com.lannera.challenges.dialogs;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;

import com.lannera.challenges.R;
import com.lannera.challenges.helperclasses.ShareController;

public class ShareDialogFragment extends DialogFragment {

    private ShareDialogListener listener;
    /**
     * Like the listener, kept in a field rather than arguments, so after system recreation it is
     * null and Twitter gets a null description.
     */
    private String description;

    public interface ShareDialogListener {
        public void onFacebookButtonClicked();
    }

    public ShareDialogFragment() {
        // Required empty public constructor
    }

    public static ShareDialogFragment newInstance(String description, ShareDialogListener listener) {
        ShareDialogFragment fragment = new ShareDialogFragment();
        fragment.listener = listener;
        fragment.description = description;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_share_dialog, container, false);

        // Requested before DialogFragment makes this view the dialog's content, as a window
        // feature must be.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        Button buttonCancel = (Button) v.findViewById(R.id.shareDialogCancel);
        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getDialog().dismiss();
            }
        });

        final Button buttonFacebook = (Button) v.findViewById(R.id.shareDialogFacebook);
        buttonFacebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    // Without a listener the Facebook button only closes the dialog.
                    listener.onFacebookButtonClicked();
                }
                getDialog().dismiss();
            }
        });

        Button buttonTwitter = (Button) v.findViewById(R.id.shareDialogTwitter);
        buttonTwitter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // getActivity() is used before dismiss, while the fragment is still attached.
                ShareController.showTwitterDialog(getActivity(), description);
                getDialog().dismiss();
            }
        });

        return v;
    }

}
