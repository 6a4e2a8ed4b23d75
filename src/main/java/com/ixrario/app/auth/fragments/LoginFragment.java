/*
 * Runs the sign-in through an external AppAuth authorization flow and passes the resulting user
 * model to AuthActivity. The sign-in button calls onOktaSignIn, which shows the loading UI,
 * obtains an authorization intent from OktaHelper and starts it with the launcher registered in
 * onCreate. The launcher's callback parses the response, exchanges the code for tokens, runs
 * UserHelper.afterSuccessOktaAuthSync with the app-launch flag, then calls
 * AuthActivity.onTokenReceived. Failures and cancellation go through updateUIOnError, which
 * restores the content UI. In debug builds, tapping the logo opens a dialog that changes the
 * stored environment key.
 */
package com.ixrario.app.auth.fragments;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.ixrario.app.BuildConfig;
import com.ixrario.app.R;
import com.ixrario.app.auth.activities.AuthActivity;
import com.ixrario.app.base.fragments.BaseFragment;
import com.ixrario.app.common.SharedPrefsHelper;
import com.ixrario.app.common.application.Application;
import com.ixrario.app.common.helpers.UiStateController;
import com.ixrario.app.main.helpers.OktaHelper;
import com.ixrario.app.main.helpers.UserHelper;

import net.openid.appauth.AuthorizationException;
import net.openid.appauth.AuthorizationResponse;
import net.openid.appauth.TokenRequest;

public class LoginFragment extends BaseFragment {

    /**
     * Used both as this fragment's argument key and as the intent extra that
     * AuthActivity.createFragment reads.
     */
    public static final String ARG_APP_LAUNCHED = "ARG_APP_LAUNCHED";
    /**
     * Copied from the arguments in onCreate and passed to afterSuccessOktaAuthSync; it stays false
     * when there are no arguments.
     */
    private boolean isAppLaunch;
    private EditText email;
    private EditText password;
    private TextView errorLabel;

    private UiStateController uiStateController;
    /**
     * Registered in onCreate and used by onOktaSignIn to start the authorization activity.
     */
    private ActivityResultLauncher<Intent> launcher;

    public static Fragment newInstance(boolean isFromLaunch) {
        Bundle arguments = new Bundle();
        // The layout id goes in with the arguments under "layoutIdArg" rather than being inflated
        // in this class.
        arguments.putInt("layoutIdArg", R.layout.auth_f_login);
        arguments.putBoolean(ARG_APP_LAUNCHED, isFromLaunch);
        Fragment fragment = new LoginFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if(arguments!=null) {
            isAppLaunch = arguments.getBoolean(ARG_APP_LAUNCHED, false);
        }
        // registerForActivityResult has to be called before the fragment is started; registering
        // in onCreate also means a result that arrives after the fragment is recreated still
        // reaches this callback.
        launcher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    Intent intent = result.getData();
                    // A redirect back from the browser carries a data URI; with no intent or no
                    // URI the flow is treated as cancelled by the user, which updateUIOnError
                    // handles without showing an error.
                    if (intent != null && intent.getData() != null) {
                        AuthorizationResponse response = AuthorizationResponse.fromIntent(intent);
                        if (response != null) {
                            // Builds the request that trades the authorization code in the
                            // response for tokens.
                            TokenRequest tokenRequest = response.createTokenExchangeRequest();
                            OktaHelper.getInstance().retrieveToken(tokenRequest)
                                    .flatMap(oktaTokenResponse -> UserHelper.getInstance().afterSuccessOktaAuthSync(oktaTokenResponse, isAppLaunch))
                                    .subscribe(model -> {
                                        // The token exchange and sync finish asynchronously, so
                                        // the view may already be gone; in that case neither the
                                        // UI update nor onTokenReceived runs.
                                        if (getView() == null) {
                                            return;
                                        }
                                        Toast.makeText(getActivity(), R.string.login_success, Toast.LENGTH_SHORT).show();
                                        uiStateController.setUiStateContent();
                                        ((AuthActivity) getActivity()).onTokenReceived(model);
                                    }, this::updateUIOnError);
                        } else {
                            // With no authorization response, the intent may carry an
                            // AuthorizationException describing why the flow failed.
                            AuthorizationException authorizationException = AuthorizationException.fromIntent(intent);
                            if (authorizationException != null) {
                                updateUIOnError(authorizationException);
                            }
                        }
                    } else {
                        updateUIOnError(AuthorizationException.GeneralErrors.USER_CANCELED_AUTH_FLOW);
                    }
                }
        );
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ImageButton img_logo = view.findViewById(R.id.img_logo);
        
        // The environment picker is wired only in debug builds; otherwise the logo has no click
        // handler.
        if(BuildConfig.DEBUG_MODE) {
            img_logo.setOnClickListener(view15 -> showEnvDialog());
        }
        email = view.findViewById(R.id.email_edit);
        // The email, password and reset controls stay in the layout but are hidden, because
        // credentials are entered in the external flow.
        email.setVisibility(View.INVISIBLE);
        password = view.findViewById(R.id.password_edit);
        password.setVisibility(View.INVISIBLE);
        errorLabel = view.findViewById(R.id.error_text);
        Button loginButton = view.findViewById(R.id.signIn_button);
        loginButton.setOnClickListener(view1 -> {
            onOktaSignIn();

        });
        Button resetButton = view.findViewById(R.id.reset_password_button);
        resetButton.setVisibility(View.INVISIBLE);

        // Switches between loading_ui and content_ui with fade animations; onOktaSignIn shows the
        // loading state and the success and error paths switch back to content.
        uiStateController = new UiStateController.Builder()
                .withLoadingUi(view.findViewById(R.id.loading_ui))
                .withContentUi(view.findViewById(R.id.content_ui))
                .withAppearAnimation(R.anim.new_fade_in)
                .withDisappearAnimation(R.anim.new_fade_out)
                .build();
    }

    /**
     * Lets the user pick which environment key SharedPrefsHelper stores. The current key
     * preselects its radio button, and any value matching neither prod nor master preselects
     * develop. OK saves the checked choice, and Cancel closes the dialog without saving. Because
     * the dialog cannot be cancelled by back or by an outside tap, only these two buttons close
     * it.
     */
    private void showEnvDialog() {

        String envSelected = SharedPrefsHelper.getInstance().getEnv();
        String prod_env = Application.getInstance().getBaseContext().getString(R.string.env_key_prod);
        String master_env = Application.getInstance().getBaseContext().getString(R.string.env_key_master);
        String develop_env = Application.getInstance().getBaseContext().getString(R.string.env_key_dev);

        Dialog dialog = new Dialog(requireContext());

        dialog.setContentView(R.layout.env_dialog_ui);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        RadioGroup envRadioGroup = dialog.findViewById(R.id.selectedEnv);
        RadioButton envLive = dialog.findViewById(R.id.envLive);
        RadioButton envMaster = dialog.findViewById(R.id.envMaster);
        RadioButton envDevelop = dialog.findViewById(R.id.envDevelop);

        if(envSelected.equals(prod_env)) {
            envRadioGroup.check(R.id.envLive);
        } else if(envSelected.equals(master_env)) {
            envRadioGroup.check(R.id.envMaster);
        } else {
            envRadioGroup.check(R.id.envDevelop);
        }

        envLive.setOnClickListener(view -> envRadioGroup.check(R.id.envLive));
        envMaster.setOnClickListener(view -> envRadioGroup.check(R.id.envMaster));
        envDevelop.setOnClickListener(view -> envRadioGroup.check(R.id.envDevelop));

        Button btnCancel = dialog.findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(view -> dialog.cancel());

        Button btnOk = dialog.findViewById(R.id.btnOk);
        btnOk.setOnClickListener(view -> {

            // Maps envLive to the prod key and envMaster to the master key; any other checked id
            // saves the develop key.
            if(envRadioGroup.getCheckedRadioButtonId() == R.id.envLive) {
                SharedPrefsHelper.getInstance().setEnv(prod_env);
            } else if(envRadioGroup.getCheckedRadioButtonId() == R.id.envMaster) {
                SharedPrefsHelper.getInstance().setEnv(master_env);
            } else {
                SharedPrefsHelper.getInstance().setEnv(develop_env);
            }

            dialog.dismiss();
        });

        Window window = dialog.getWindow();
        if (window != null) {
            // Stretches the dialog window to full width, with height fitting its content, and
            // centers it on screen.
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setGravity(Gravity.CENTER);
        }

        dialog.show();
    }

    @Override
    protected String getLogTag() {
        return "LoginFragment";
    }

    /**
     * Returns early once the view is destroyed, and otherwise always switches back to the content
     * UI. USER_CANCELED_AUTH_FLOW is compared by identity and shows nothing. Other non-null errors
     * put their localized message in errorLabel. A null throwable leaves the label as it was, and
     * a label that is already visible has its text announced again for accessibility.
     */
    void updateUIOnError(Throwable throwable) {
        if (getView() == null) {
            return;
        }
        uiStateController.setUiStateContent();
        if (throwable == AuthorizationException.GeneralErrors.USER_CANCELED_AUTH_FLOW) {
            // The user canceled the auth flow, no error to show
            return;
        } else if (throwable != null) {
            errorLabel.setText(throwable.getLocalizedMessage());
            errorLabel.setVisibility(View.VISIBLE);
        }
        if (errorLabel.getVisibility() == View.VISIBLE) {
            errorLabel.announceForAccessibility(errorLabel.getText());
        }
    }

    void onOktaSignIn() {

        // Loading is shown before the request; if it fails, updateUIOnError switches back, and if
        // it succeeds the launcher callback does.
        uiStateController.setUiStateLoading();

        OktaHelper.getInstance().oktaLogin().subscribe(intent -> {
            launcher.launch(intent);
        }, this::updateUIOnError);
    }
}
