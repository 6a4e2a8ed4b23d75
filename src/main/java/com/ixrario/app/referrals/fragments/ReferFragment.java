/*
 * Lets the user send referral invitations by email. On view creation it loads the existing
 * referrals into referralList and fills the message with a template. sendRefer checks the
 * comma-separated email field for blanks, malformed addresses and already-referred emails, then
 * calls addReferral with the raw text. On success it refreshes referralList so later duplicate
 * checks see the new referrals.
 */
package com.ixrario.app.referrals.fragments;

import android.os.Bundle;
import android.util.Patterns;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.widget.AppCompatButton;
import androidx.fragment.app.Fragment;

import com.ixrario.app.R;
import com.ixrario.app.base.fragments.BaseFragment;
import com.ixrario.app.common.daos.Referral;
import com.ixrario.app.common.helpers.AlertDialogHelper;
import com.ixrario.app.common.helpers.FLog;
import com.ixrario.app.common.helpers.UiStateController;
import com.ixrario.app.referrals.helpers.ReferralHelper;
import com.android.volley.VolleyError;

import java.util.List;

import rx.android.schedulers.AndroidSchedulers;

public class ReferFragment extends BaseFragment {
    /**
     * Stays null until the first load finishes, and while it is null the duplicate check is
     * skipped.
     */
    List<Referral> referralList;
    UiStateController uiStateController;
    private EditText emailEdit, messageEdit;

    public static Fragment getInstance() {
        Bundle bundle = new Bundle();
        bundle.putInt("layoutIdArg", R.layout.referrals_f_refer);
        ReferFragment fragment = new ReferFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        emailEdit = view.findViewById(R.id.emailEdit);
        messageEdit = view.findViewById(R.id.emailMessageEdit);
        AppCompatButton sendEmailButton = view.findViewById(R.id.sendEmailButton);
        sendEmailButton.setOnClickListener((view1) -> sendRefer());

        getActivity().setTitle(R.string.refer_friend);

        uiStateController = new UiStateController.Builder()
                .withLoadingUi(view.findViewById(R.id.loading_ui))
                .withContentUi(view.findViewById(R.id.fragmentLayout))
                .withAppearAnimation(R.anim.new_fade_in)
                .withDisappearAnimation(R.anim.new_fade_out)
                .build();

        uiStateController.setUiStateLoading();

        ReferralHelper.getInstance()
                .getDataSafeObservable()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(referralList -> {
                    // The loading state ends on both success and failure, before the view check.
                    uiStateController.setUiStateContent();

                    if(getView() == null) {
                        return;
                    }

                    // The message template is filled only after referrals load, so it stays empty
                    // if the load fails.
                    messageEdit.setText(R.string.email_template);
                   this.referralList = referralList;
                }, e -> {
                    uiStateController.setUiStateContent();

                    if(getView() == null) {
                        return;
                    }
                    FLog.e(getLogTag(), "error occurred while init referrals " + e.getMessage());
                    FLog.logException(new VolleyError("error occurred while init referrals", e));
                });
    }

    @Override
    protected String getLogTag() {
        return "ReferFragment";
    }

    public void sendRefer() {
        String emailList = emailEdit.getText().toString();
        String message = messageEdit.getText().toString();

        if (emailList.trim().equals("")) {
            emailEdit.setError(getString(R.string.send_referral_error));
            return;
        }

        // Splits the addresses on commas. Java's split drops trailing empty entries, so a trailing
        // comma is ignored, but an empty entry between two commas fails validation.
        String[] emails = emailList.split(",");
        // Validation runs first and short-circuits, so the duplicate alert appears only for
        // well-formed lists.
        if (!isEmailsValid(emails) || hasDuplicateReferrals(emails)) {
            return;
        }

        FLog.d(getTag(), "email sent");

        // The field is cleared before the request is made. A failed send therefore leaves it
        // empty, and only the error log records the failure.
        emailEdit.setText("");
        emailEdit.clearFocus();
        messageEdit.clearFocus();

        hideSoftKeyboard();

        // Sends the whole field text as entered, not the trimmed split entries.
        ReferralHelper.getInstance().addReferral(emailList, message)
                .subscribe(aBoolean -> {
                    // Reloads referrals after a send, so newly added addresses count as duplicates
                    // next time.
                    updateReferralList();
                }, e -> {
                    FLog.e(getTag(), "error occurred while sending referrals " + e.getMessage());
                    FLog.logException(new VolleyError("error occurred while sending referrals", e));
                });
    }

    private Boolean isEmailsValid(String[] emails) {
        for (String email : emails) {
            // Trims each entry before checking, so spaces after commas are allowed. The first bad
            // entry sets the field error and stops the loop.
            if (email.trim().isEmpty() || !Patterns.EMAIL_ADDRESS.matcher(email.trim()).matches()) {
                emailEdit.setError(getString(R.string.referral_invalid_email_error));
                return false;
            }
        }
        return true;
    }

    private void updateReferralList() {
        ReferralHelper.getInstance()
                .getSyncedDataObservable()
                .subscribe(referralList -> {
                    this.referralList = referralList;
                }, e->{
                    FLog.e(getTag(), "error occurred while refreshing referrals " + e.getMessage());
                    FLog.logException(new VolleyError("error occurred while refreshing referrals", e));
                });
    }

    public boolean hasDuplicateReferrals(String[] emails) {
        // Without a loaded list the check reports no duplicates, and the send goes ahead.
        if (referralList == null) {
            FLog.e(getTag(), "errorOccurred duplicate checking");
            return false;
        }

        StringBuilder sb = new StringBuilder();
        int countOfDuplicates = 0;
        String append = "";

        // Compares every entry with every referral, so an email held by two referrals counts
        // twice. The joined text uses the untrimmed entries.
        for (String email : emails) {
            for (Referral referral : referralList) {
                if (referral.getReferredEmail().equals(email.trim())) {
                    sb.append(append).append(email);
                    ++countOfDuplicates;
                    append = ", ";
                }
            }
        }

        if (countOfDuplicates > 0) {
            showEmailDuplicatesAlert(sb.toString(), countOfDuplicates);
        }

        return countOfDuplicates > 0;
    }

    private void showEmailDuplicatesAlert(String emails, int countOfDuplicates) {
        // More than one match picks the plural message. For example, two matches fill
        // duplicate_email_plural with both entries joined by a comma and a space.
        if (countOfDuplicates > 1) {
            AlertDialogHelper.showAlert(getActivity(), String.format(getString(R.string.duplicate_email_plural), emails));
        } else {
            AlertDialogHelper.showAlert(getActivity(), String.format(getString(R.string.duplicate_email_single), emails));
        }
    }
}
