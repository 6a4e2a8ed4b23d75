/*
 * Shows and edits the signed-in user's settings: profile labels, hand orientation, default date
 * ranges for performance charts and flashcards, text scale, and logout. onViewCreated binds the
 * views and builds uiStateController, then reloadData fetches the current user through UserHelper
 * and hands it to showSettings, which fills the widgets and attaches the listeners that write each
 * change back through UserHelper. Logout asks OktaHelper for an end-session intent and runs it
 * through the launcher registered in onCreate; the launcher's result decides whether preferences
 * are cleared and the account is logged out or the content view comes back. uiStateController is
 * created in onViewCreated, so both reloadData and the launcher callback need the view to have
 * been created first.
 */
package com.ixrario.app.settings.fragments;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.Nullable;

import com.ixrario.app.R;
import com.ixrario.app.auth.IxrarioAccount;
import com.ixrario.app.base.fragments.BaseFragment;
import com.ixrario.app.common.Constants;
import com.ixrario.app.common.SharedPrefsHelper;
import com.ixrario.app.common.daos.LawSchool;
import com.ixrario.app.common.helpers.DateFormatHelper;
import com.ixrario.app.common.helpers.FLog;
import com.ixrario.app.common.helpers.SeekBarHelper;
import com.ixrario.app.common.helpers.UiStateController;
import com.ixrario.app.common.models.UserInfo;
import com.ixrario.app.common.models.UserSessionInfo;
import com.ixrario.app.common.utils.FontUtils;
import com.ixrario.app.common.utils.Utils;
import com.ixrario.app.main.dto.DefaultDates;
import com.ixrario.app.main.helpers.OktaHelper;
import com.ixrario.app.main.helpers.UserHelper;
import com.ixrario.app.profile.helpers.LawSchoolHelper;
import com.ixrario.app.settings.activities.SettingsActivity;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import net.openid.appauth.AuthorizationException;
import net.openid.appauth.EndSessionResponse;

public class SettingsFragment extends BaseFragment {
    private ActivityResultLauncher<Intent> launcher;
    private RadioGroup flashcardDefaultDates;
    private RadioGroup performanceDefaultDates;
    private RadioButton flashcardsSpecificDate;
    private RadioButton performanceSpecificDate;
    private TextView flashcardStartDate;
    private TextView performanceStartDate;
    private TextView performanceEndDate;
    private View performanceDateFields;
    private View flashcardDateFields;
    private TextView errorLabel;
    private TextView profileName;
    private TextView profileEmail;
    private TextView profileLawSchool;
    private Switch leftHandSwitch;
    /**
     * Switches between the loading, content and error views; it is built in onViewCreated and
     * shared by reloadData, the logout flow and the launcher callback.
     */
    UiStateController uiStateController;
    /**
     * Stored font multiplier as a whole percent, used as the seekbar's start position; for example
     * a multiplier of 1.25 gives 125, and the int cast drops any fraction.
     */
    int seekBarProgress;
    private TextView textScaleValue;
    private SeekBar seekbar;
    private TextView scaleShower;
    /**
     * Preview text size in sp before any user scaling, measured in onViewCreated; the seekbar
     * multiplies it by the chosen percent.
     */
    float currentScale = 0f;
    private View performanceLayout;
    private View flashcardsLayout;

    /**
     * The layout id travels in the fragment arguments under "layoutIdArg" instead of being
     * hard-wired into the fragment.
     */
    public static SettingsFragment getInstance() {
        Bundle args = new Bundle();
        args.putInt("layoutIdArg", R.layout.settings_f);
        SettingsFragment f = new SettingsFragment();
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The launcher is registered in onCreate because result launchers have to be registered
        // before the fragment starts. Logout only runs when the result carries both an intent and
        // a data URI, so a result without them (browser closed) leaves the user signed in and
        // brings the settings back. A reported AuthorizationException is logged, but logout still
        // goes ahead.
        launcher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
            Intent data = result.getData();
            if (data != null && data.getData() != null) {
                AuthorizationException ex = AuthorizationException.fromIntent(data);
                if (ex != null) {
                    FLog.logException(ex);
                }
                EndSessionResponse resp = EndSessionResponse.fromIntent(data);
                if (resp != null) {
                    FLog.i(getLogTag(), "EndSessionResponse:: " + resp.state);
                }

                SharedPrefsHelper.getInstance().clearAll();
                IxrarioAccount.performLogout(getActivity(), "MANUAL_LOGOUT");
            } else {
                // Puts back the content view that onLogoutClicked replaced with the loading view,
                // because without a data URI the logout is treated as not completed.
                uiStateController.setUiStateContent();
            }
        });
    }

    @Override
    public void onViewCreated(View root, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(root, savedInstanceState);

        getActivity().setTitle(R.string.settings);

        flashcardDefaultDates = root.findViewById(R.id.flashcardDatesGroup);
        performanceDefaultDates = root.findViewById(R.id.performanceDatesGroup);
        flashcardsSpecificDate = root.findViewById(R.id.flashcardSpecificDates);
        performanceSpecificDate = root.findViewById(R.id.performanceSpecificDates);
        flashcardStartDate = root.findViewById(R.id.flashcardStartDate);
        performanceStartDate = root.findViewById(R.id.performanceStartDate);
        performanceEndDate = root.findViewById(R.id.performanceEndDate);
        performanceDateFields = root.findViewById(R.id.performanceDateFields);
        flashcardDateFields = root.findViewById(R.id.flashcardDateFields);
        flashcardsLayout = root.findViewById(R.id.flashcardsLayout);
        performanceLayout = root.findViewById(R.id.performanceLayout);
        errorLabel = root.findViewById(R.id.error_label);
        profileName = root.findViewById(R.id.profile_name);
        profileEmail = root.findViewById(R.id.profile_email);
        profileLawSchool = root.findViewById(R.id.profile_law_school);

        Button change_password = root.findViewById(R.id.change_password_btn);
        change_password.setOnClickListener(v -> {onChangePassword();});
        // The click listener stays attached while the button is hidden, so making it visible again
        // is enough to reach the change-password flow.
        change_password.setVisibility(View.GONE);

        seekbar = root.findViewById(R.id.seekBar);
        // For example, a stored multiplier of 1.5 becomes 150 here and the label below reads
        // "150%".
        seekBarProgress = (int) (SharedPrefsHelper.getInstance().getFontMultiplier() * 100);
        textScaleValue = root.findViewById(R.id.seekBar_value);
        textScaleValue.setText(String.format(Locale.getDefault(), "%d%%", seekBarProgress));
        scaleShower = root.findViewById(R.id.scale_shower);
        // getTextSize returns pixels; dividing by scaledDensity converts it to sp. It is read
        // before FontUtils.setScalableTextSize runs, so it reflects the size the layout gave the
        // view.
        currentScale = scaleShower.getTextSize() / getResources().getDisplayMetrics().scaledDensity;
        FontUtils.setScalableTextSize(scaleShower);

        leftHandSwitch = root.findViewById(R.id.left_hand_switch);
        // Hand orientation only goes through performLocalChangesOnCurrentUser, unlike the date
        // options, which sync. Errors are just logged and the switch is not flipped back. Because
        // showSettings later calls setChecked with this listener attached, a loaded LEFT_HAND
        // value fires it and writes the same orientation back.
        leftHandSwitch.setOnCheckedChangeListener((compoundButton, checked) -> {
            Constants.HandOrientation hand = checked
                    ? Constants.HandOrientation.LEFT_HAND
                    : Constants.HandOrientation.RIGHT_HAND;
            UserHelper.getInstance().performLocalChangesOnCurrentUser(user -> user.setHandOrientation(hand.orientation))
            .subscribe(
                    user -> {
                    },
                    exception -> {
                        FLog.logException(exception);
                    }
            );
        });

        root.findViewById(R.id.try_again_button).setOnClickListener(view -> {
            reloadData();
        });

        root.findViewById(R.id.logout).setOnClickListener(view -> {onLogoutClicked();});

        // The content view is the topicsList view; the loading and error views cover the fetch in
        // reloadData and the logout round trip.
        uiStateController = new UiStateController.Builder()
                .withLoadingUi(root.findViewById(R.id.loading_ui))
                .withContentUi(root.findViewById(R.id.topicsList))
                .withErrorUi(root.findViewById(R.id.error_ui))
                .withAppearAnimation(R.anim.new_fade_in)
                .withDisappearAnimation(R.anim.new_fade_out).build();

        // Called last so every view field and uiStateController are set before the first callback
        // can use them.
        reloadData();
    }

    /**
     * The cast requires the hosting activity to be a SettingsActivity; any other host would throw
     * ClassCastException.
     */
    public void onChangePassword() {
        if (getActivity() != null){
            ((SettingsActivity)getActivity()).onChangePasswordClicked();
        }
    }

    @Override
    protected String getLogTag() {
        return "SettingsFragment";
    }

    private void reloadData() {
        // The loading view shows until the user arrives or the fetch fails. On failure the error
        // label and try-again button take over, unless the view is already gone, in which case
        // nothing is touched.
        uiStateController.setUiStateLoading();
        UserHelper.getInstance()
                .getCurrentUserRx(false)
                .subscribe(userInfo -> {
                    showSettings(userInfo);
                    uiStateController.setUiStateContent();
                }, exception -> {
                    if (getView() == null)
                        return;

                    FLog.logException(exception);
                    errorLabel.setText(R.string.no_data_no_internet_message);
                    uiStateController.setUiStateError();
                });
    }

    private void showSettings(UserInfo userInfo) {
        // When userInfo is null the caller still switches to the content view, so the widgets keep
        // whatever the layout or an earlier load put in them.
        if (getView() == null || userInfo == null)
            return;

        leftHandSwitch.setChecked(
                userInfo.getHandOrientationEnum() == Constants.HandOrientation.LEFT_HAND
        );

        String fullName = userInfo.getFullName();
        // Empty name, email or law school values leave the label unchanged rather than blanking
        // it.
        if (!TextUtils.isEmpty(fullName)) {
            profileName.setText(fullName);
        }

        if (!TextUtils.isEmpty(userInfo.getEmail())) {
            profileEmail.setText(userInfo.getEmail());
        }

        LawSchool lawSchool = null;
        if (userInfo.getLawSchool() != null) {
            // The user only stores a law school id; LawSchoolHelper resolves it to the record
            // whose getLawSchools text is shown.
            lawSchool = LawSchoolHelper.getInstance().getDataById(userInfo.getLawSchool());
        }
        if (lawSchool != null && lawSchool.getLawSchools() != null) {
            profileLawSchool.setText(lawSchool.getLawSchools());
        }

        if (userInfo.canAccessPerformance()) {
            // Registered before the radio group is checked below, so the initial selection already
            // shows or hides the specific-date fields.
            performanceSpecificDate.setOnCheckedChangeListener((buttonView, checked) -> performanceDateFields.setVisibility(checked ? View.VISIBLE : View.GONE));

            // Any performance type other than these three, including SPECIFIC_DATE, selects the
            // specific-dates button.
            if (userInfo.getPerformanceType() == DefaultDates.ALL_DATES) {
                performanceDefaultDates.check(R.id.performanceAllSessions);
            } else if (userInfo.getPerformanceType() == DefaultDates.CURRENT_SESSION) {
                performanceDefaultDates.check(R.id.performanceCurrentSession);
            }  else if (userInfo.getPerformanceType() == DefaultDates.TODAY) {
                performanceDefaultDates.check(R.id.performanceToday);
            } else {
                performanceDefaultDates.check(R.id.performanceSpecificDates);
            }

            // Attached after the initial check, so filling the form does not sync anything. A
            // later showSettings call, for example from try again, runs check while the listener
            // from the earlier call is still attached.
            performanceDefaultDates.setOnCheckedChangeListener((buttonView, checkedId) -> {
                UserHelper.getInstance().performChangesOnCurrentUserAndSync(user -> {
                    // Choosing specific dates matches no branch here, so only the type stays as it
                    // was; it becomes SPECIFIC_DATE only once a date is picked below.
                    if (checkedId == R.id.performanceCurrentSession) {
                        UserSessionInfo current = user.getMostRecentSession();
                        // With no session on record, both chart bounds are cleared to null.
                        user.setOptionChartStart(current != null ? current.getStartDate() : null);
                        user.setOptionChartEnd(current != null ? current.getEndDate() : null);
                        user.setOptionPerformanceType(DefaultDates.CURRENT_SESSION.id);
                    } else if (checkedId == R.id.performanceAllSessions) {
                        UserSessionInfo start = user.getEarliestSession();
                        UserSessionInfo end = user.getLatestSession();
                        user.setOptionChartStart(start != null ? start.getStartDate() : null);
                        user.setOptionChartEnd(end != null ? end.getEndDate() : null);
                        user.setOptionPerformanceType(DefaultDates.ALL_DATES.id);
                    } else if (checkedId == R.id.performanceToday) {
                        // The today option spans from today's date to tomorrow's date as returned
                        // by DateFormatHelper.
                        user.setOptionChartStart(DateFormatHelper.getTodayDate());
                        user.setOptionChartEnd(DateFormatHelper.getTomorrowDate());
                        user.setOptionPerformanceType(DefaultDates.TODAY.id);
                    }
                    return true;
                }).subscribe(userInfo1 -> {
                }, exception -> {FLog.logException(exception);});
            });

            performanceStartDate.setText(DateFormatHelper.formatHumanShortDate(userInfo.getChartStartDate()));
            // The picker opens on the stored start date and caps it at the stored end date. Both
            // come from the userInfo loaded for this screen, so picks made since then do not move
            // the bounds.
            performanceStartDate.setOnClickListener(view ->
                    pickDate( userInfo.getChartStartDate(), null, userInfo.getChartEndDate(),
                            (datePicker, year, month, dayOfMonth) -> {
                    Calendar c = Calendar.getInstance();
                    // The start date is set to midnight so the whole chosen day falls inside the
                    // range.
                    c.set(year, month, dayOfMonth, 0, 0, 0);
                    performanceStartDate.setText(DateFormatHelper.formatHumanShortDate(c.getTime()));
                    UserHelper.getInstance().performChangesOnCurrentUserAndSync(user -> {
                        user.setOptionChartStart(c.getTime());
                        user.setOptionPerformanceType(DefaultDates.SPECIFIC_DATE.id);
                        return true;
                    }).subscribe(userInfo1 -> {
                    }, exception -> {FLog.logException(exception);});
            }));

            performanceEndDate.setText(DateFormatHelper.formatHumanShortDate(userInfo.getChartEndDate()));
            performanceEndDate.setOnClickListener(view ->
                    pickDate( userInfo.getChartEndDate(), userInfo.getChartStartDate(), null, (datePicker, year, month, dayOfMonth) -> {
                        Calendar c = Calendar.getInstance();
                        // Setting 23:59 keeps the chosen last day inside the range; picking 10
                        // March gives 10 March 23:59:00.
                        c.set(year, month, dayOfMonth, 23, 59, 0);
                        performanceEndDate.setText(DateFormatHelper.formatHumanShortDate(c.getTime()));
                        UserHelper.getInstance().performChangesOnCurrentUserAndSync(user -> {
                            user.setOptionChartEnd(c.getTime());
                            user.setOptionPerformanceType(DefaultDates.SPECIFIC_DATE.id);
                            return true;
                        }).subscribe(userInfo1 -> {
                        }, exception -> {FLog.logException(exception);});
                    }));
        } else {
            performanceLayout.setVisibility(View.GONE);
        }

        if (userInfo.canAccessFlashcards()) {
            flashcardsSpecificDate.setOnCheckedChangeListener((buttonView, checked) -> flashcardDateFields.setVisibility(checked ? View.VISIBLE : View.GONE));

            if (userInfo.getFlashcardsUseAllDates()) {
                flashcardDefaultDates.check(R.id.flashcardAllDates);
            } else {
                flashcardDefaultDates.check(R.id.flashcardSpecificDates);
            }

            // Only the all-dates choice syncs here; it clears the start date. Choosing specific
            // dates only reveals the field until a date is picked.
            flashcardDefaultDates.setOnCheckedChangeListener((buttonView, checkedId) -> {
                if (checkedId == R.id.flashcardAllDates) {
                    UserHelper.getInstance().performChangesOnCurrentUserAndSync(user -> {
                        user.setFlashcardsStart(null);
                        user.setFlashcardsUseAllDates(true);
                        return true;
                    }).subscribe(userInfo1 -> {
                    }, exception -> {FLog.logException(exception);});
                }
            });

            // A null start date is shown as today, which matches the day pickDate opens on when it
            // gets null.
            Date startDate = userInfo.getFlashcardsStart() == null ? new Date() : userInfo.getFlashcardsStart();
            flashcardStartDate.setText(DateFormatHelper.formatHumanShortDate(startDate));
            flashcardStartDate.setOnClickListener(view -> {
                pickDate(userInfo.getFlashcardsStart(), null, null, (datePicker, year, month, dayOfMonth) -> {
                    Calendar c = Calendar.getInstance();
                    // The flashcard start is midnight of the chosen day, and picking it turns
                    // all-dates off in the same sync.
                    c.set(year, month, dayOfMonth, 0, 0, 0);
                    UserHelper.getInstance().performChangesOnCurrentUserAndSync(user -> {
                        user.setFlashcardsStart(c.getTime());
                        user.setFlashcardsUseAllDates(false);
                        return true;
                    }).subscribe(userInfo1 -> {
                    }, exception -> {FLog.logException(exception);});
                    flashcardStartDate.setText(DateFormatHelper.formatHumanShortDate(c.getTime()));
                });
            });
        } else {
            flashcardsLayout.setVisibility(View.GONE);
        }

        // The bounds come from integer resources, with steps of 1 and the stored percent as the
        // start. The first callback only updates the label and preview; the second stores the
        // multiplier. For example, 150 with a 14 sp base previews at 21 sp and stores 1.5.
        SeekBarHelper.setMimMaxSeekBar(
                seekbar,
                getResources().getInteger(R.integer.font_size_min),
                getResources().getInteger(R.integer.font_size_max),
                1,
                seekBarProgress,
                integer -> {
                    // While dragging, the label reads, for example, "150 %" with a space, unlike
                    // the "150%" text set in onViewCreated.
                    textScaleValue.setText(String.format("%s %%", integer));
                    float currentValue = currentScale * ((float) integer / 100);
                    scaleShower.setTextSize(TypedValue.COMPLEX_UNIT_SP, currentValue);
                },
                integer -> {
                    SharedPrefsHelper.getInstance().setFontMultiplier(((float) integer / 100));
                }
        );
    }

    /**
     * A null dateToShow opens the dialog on today. Null dateMin or dateMax leaves that side
     * unbounded. The listener receives a zero-based month, which matches Calendar.set in the
     * callers.
     */
    private void pickDate(Date dateToShow, Date dateMin, Date dateMax, DatePickerDialog.OnDateSetListener listener) {
        Calendar c = Calendar.getInstance();
        if (dateToShow != null) {
            c.setTime(dateToShow);
        }
        DatePickerDialog d = new DatePickerDialog(
                Utils.getContextForDatePicker(getActivity()),
                listener,
                c.get(Calendar.YEAR),
                c.get(Calendar.MONTH),
                c.get(Calendar.DAY_OF_MONTH)
        );
        if (dateMin != null) {
            d.getDatePicker().setMinDate(dateMin.getTime());
        }
        if (dateMax != null) {
            d.getDatePicker().setMaxDate(dateMax.getTime());
        }
        d.show();
    }

    /**
     * The loading state stays up until the logout intent returns through the launcher registered
     * in onCreate, or until the logout request fails.
     */
    private void onLogoutClicked() {
        // oktaLogout emits the intent that the launcher starts. A failure is logged and restores
        // the content view, unless the view has already been destroyed.
        uiStateController.setUiStateLoading();
        OktaHelper.getInstance().oktaLogout().subscribe(intent -> {
            launcher.launch(intent);
        }, exception -> {
            FLog.logException(exception);
            if (getView() == null)
                return;
            uiStateController.setUiStateContent();
        });
    }
}
