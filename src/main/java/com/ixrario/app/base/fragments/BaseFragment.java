/*
 * Provides a base fragment that inflates a layout chosen at runtime, logs each lifecycle step, and
 * checks product access on resume. It also builds expandable subject cards made of topic checkbox
 * rows bound to a shared BaseTopicFilter. A user tap adds or removes topics in the filter, and
 * each filter change event, delivered on the main thread, brings checkboxes and select-all labels
 * back in line. Those subscriptions go into a composite that is created in onViewCreated and
 * unsubscribed in onDestroyView, so the row and card builders must only be called between those
 * two callbacks.
 */
package com.ixrario.app.base.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.ixrario.app.R;
import com.ixrario.app.about.activities.AboutActivity;
import com.ixrario.app.about.activities.AboutDataActivity;
import com.ixrario.app.auth.IxrarioAccount;
import com.ixrario.app.auth.activities.AuthActivity;
import com.ixrario.app.base.models.BaseTopicFilter;
import com.ixrario.app.common.daos.FlashcardSubject;
import com.ixrario.app.common.daos.Subject;
import com.ixrario.app.common.daos.Topic;
import com.ixrario.app.common.helpers.FLog;
import com.ixrario.app.common.models.UserInfo;
import com.ixrario.app.common.utils.Utils;
import com.ixrario.app.main.activities.MainActivity;
import com.ixrario.app.main.helpers.UserHelper;
import com.ixrario.app.settings.activities.SettingsActivity;
import com.ixrario.app.splash.activities.SplashActivity;

import java.util.List;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

@SuppressWarnings("SameParameterValue")
public abstract class BaseFragment extends DialogFragment {

    protected Toolbar toolbar;
    /**
     * Holds every subscription made by the row and card builders for the current view. It is null
     * until the first onViewCreated and is replaced with a fresh instance for each new view.
     */
    protected CompositeSubscription compositeSubscriptionCreated;

    /**
     * Resource id that onCreateView inflates. A subclass may set it before onCreate, and the
     * "layoutIdArg" argument and then saved state override it in that order.
     */
    protected int fragmentLayoutId;

    //region:lifecycle
    @Override
    public void onCreate(Bundle savedInstanceState) {
        FLog.i(getLogTag(), "onCreate");
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            // The field's current value is the fallback, so a subclass default survives when the
            // argument key is absent.
            fragmentLayoutId = args.getInt("layoutIdArg", fragmentLayoutId);
        }

        // Read after the arguments so that a value restored from saved state wins.
        // onSaveInstanceState writes it under the same key.
        if (savedInstanceState != null) {
            fragmentLayoutId = savedInstanceState.getInt("layoutIdArg", fragmentLayoutId);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        FLog.i(getLogTag(), "onCreateView");
        // attachToRoot is false because the fragment machinery adds the returned view to the
        // container itself.
        return inflater.inflate(fragmentLayoutId, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        FLog.i(getLogTag(), "onViewCreated");
        super.onViewCreated(view, savedInstanceState);

        // Stays null when the inflated layout has no view with this id.
        toolbar = view.findViewById(R.id.app_toolbar);
        // A new composite is needed per view, because an RxJava 1 CompositeSubscription that has
        // been unsubscribed immediately unsubscribes anything added to it later.
        compositeSubscriptionCreated = new CompositeSubscription();
    }

    @Override
    public void onResume() {
        FLog.i(getLogTag(), "onResume");
        super.onResume();

        FragmentActivity activity = getActivity();
        // The access check is skipped when the host is one of the listed activities and runs for
        // any other host.
        if(activity != null
                && !(activity instanceof SplashActivity)
                && !(activity instanceof AuthActivity)
                && !(activity instanceof MainActivity)
                && !(activity instanceof SettingsActivity)
                && !(activity instanceof AboutActivity)
                && !(activity instanceof AboutDataActivity)) {
            UserInfo currentUser = UserHelper.getInstance().getCurrentUser();
            // Logs out when there is no current user or the user has none of the four access
            // rights. For example, a user with only video access passes the check.
            if(currentUser == null
                    || !(currentUser.canAccessActiveSession() || currentUser.canAccessFlashcards() || currentUser.canAccessAssignments()  || currentUser.canAccessVideos())){
                FLog.i(getLogTag(), "no user or no access to products - logging out");
                sessionExpiredLogout();
            }
        }
    }

    @Override
    public void onPause() {
        FLog.i(getLogTag(), "onPause");
        super.onPause();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        FLog.i(getLogTag(), "onSaveInstanceState");
        // Stored under the same key the arguments use, so onCreate restores it on recreation.
        outState.putInt("layoutIdArg", fragmentLayoutId);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroyView() {
        FLog.i(getLogTag(), "onDestroyView");
        super.onDestroyView();

        // The null check covers a fragment whose view was torn down without onViewCreated having
        // run.
        if (compositeSubscriptionCreated != null) {
            compositeSubscriptionCreated.unsubscribe();
        }
    }
    //endregion:lifecycle

    protected abstract String getLogTag();

    /*
     * Hide the keyboard
     */
    public void hideSoftKeyboard() {
        hideSoftKeyboard(getActivity());
    }

    /*
     * Hide the keyboard
     */
    public static void hideSoftKeyboard(FragmentActivity activity) {
        // The activity must be non-null. The instance overload passes getActivity(), which is null
        // once the fragment is detached. When nothing has focus, the method does nothing.
        InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        View currentFocusedView = activity.getCurrentFocus();
        if (currentFocusedView != null) {
            currentFocusedView.clearFocus();
            inputManager.hideSoftInputFromWindow(currentFocusedView.getWindowToken(), 0);
        }
    }

    protected void sessionExpiredLogout() {
        // Logs out through the account helper, passing the current activity and the
        // "SESSION_EXPIRED" reason.
        IxrarioAccount.performLogout(getActivity(), "SESSION_EXPIRED");
    }

    public CompositeSubscription getCompositeSubscriptionCreated() {
        return compositeSubscriptionCreated;
    }

    /**
     * Appends one row to the container: the topic title sits on the left, with a 60dp right margin
     * so the text does not run under the checkbox placed at the right. The checkbox starts checked
     * when the filter already holds the topic.
     */
    protected void addTopicRow(LinearLayout floatingContainer, final Topic topic, final BaseTopicFilter topicFilter){
        final FrameLayout layout = new FrameLayout(getActivity());

        final AppCompatCheckBox checkbox = new AppCompatCheckBox(getActivity());
        // The checkbox and text are hidden from accessibility so the row is read as one item,
        // using the content description the subscriber below sets.
        checkbox.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        TextView topicText = new TextView(getActivity());
        topicText.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);

        layout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        int padding = getResources().getDimensionPixelSize(R.dimen.padding_small);
        layout.setPadding(padding, padding,  padding, padding);
        layout.setBackgroundResource(Utils.getAttrRes(android.R.attr.selectableItemBackground, getActivity()));

        FrameLayout.LayoutParams topicTextParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.LEFT);
        topicTextParams.setMargins(0,0,(int)Utils.convertDpToPx(getActivity(), 60),0);
        topicText.setLayoutParams(topicTextParams);
        topicText.setGravity(Gravity.CENTER_VERTICAL);
        // A 48dp minimum height gives each row a touch target of at least that size.
        topicText.setMinHeight((int)Utils.convertDpToPx(getActivity(), 48));
        topicText.setTextAppearance(getActivity(), R.style.TextAppearance_Default_Light_Small);

        FrameLayout.LayoutParams checkboxParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        checkboxParams.setMargins(getResources().getDimensionPixelSize(R.dimen.margin_xsmall), 0, (int)Utils.convertDpToPx(getActivity(), 18),0);
        checkbox.setLayoutParams(checkboxParams);

        layout.addView(topicText);
        layout.addView(checkbox);

        // set default
        checkbox.setChecked(topicFilter.topics.contains(topic));

        layout.setOnClickListener(v -> {
            // Toggling the checkbox fires the OnCheckedChangeListener attached further down, and
            // that listener is what actually updates the filter.
            checkbox.setChecked(!checkbox.isChecked());
            layout.announceForAccessibility(checkbox.isChecked() ? "CHECKED" : "NOT CHECKED");
        });

        topicText.setText(topic.getTitle());
        // The condition is true when the checkbox disagrees with the filter. For example, if
        // select-all removes a checked topic, contains is false, so !contains is true and equals
        // checked, which is true. The listener is detached while the state is set so the change
        // does not toggle the filter again, then the same toggling listener is reattached. The
        // content description is refreshed on every event.
        Subscription subscription = topicFilter.getTopicChangedObservable().subscribeOn(Schedulers.computation()).observeOn(AndroidSchedulers.mainThread()).subscribe(ignored -> {
            if ((!topicFilter.topics.contains(topic))==checkbox.isChecked()) {
                checkbox.setOnCheckedChangeListener(null);
                checkbox.setChecked(topicFilter.topics.contains(topic));
                checkbox.setOnCheckedChangeListener((buttonView, isChecked) -> {
                    if (topicFilter.topics.contains(topic)) {
                        topicFilter.removeTopic(topic);
                    } else {
                        topicFilter.addTopic(topic);
                    }
                });
            }
            layout.setContentDescription(topicText.getText()+ "\n" + (checkbox.isChecked() ? "CHECKED" : "NOT CHECKED"));
        });
        // Added to the composite so the row stops listening when the view is destroyed.
        compositeSubscriptionCreated.add(subscription);
        // Attached after the initial setChecked so that call does not change the filter. The
        // listener ignores isChecked and flips membership based on the filter, so it relies on the
        // checkbox and filter being in sync.
        checkbox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (topicFilter.topics.contains(topic)) {
                topicFilter.removeTopic(topic);
            } else {
                topicFilter.addTopic(topic);
            }
        });
        floatingContainer.addView(layout);
    }

    /**
     * Builds a collapsible card for a subject. Tapping the header shows or hides the topic rows
     * and swaps the arrow icon, while the selectAll text view acts as a select-all or clear-all
     * button for the given topics. The card is returned unattached for the caller to add.
     */
    protected View inflateCardForSubject(Subject subject, List<Topic> topics, BaseTopicFilter topicFilter) {
        // Inflated with a null root, so the caller's parent decides the layout params when the
        // card is added.
        View view = getActivity().getLayoutInflater().inflate(R.layout.common_li_past_questions_perfomance, null);

        ViewGroup clickableLayout = view.findViewById(R.id.clickableLayout);
        TextView topicTextView = view.findViewById(R.id.label1);
        TextView topicCheckbox = view.findViewById(R.id.selectAll);

        topicTextView.setText(subject.getSubject());
        final ViewGroup floatingLayout = view.findViewById(R.id.floatingLayout);
        final LinearLayout floatingContainer = view.findViewById(R.id.floatingContainer);
        clickableLayout.setOnClickListener(v -> {
            floatingLayout.setVisibility(floatingLayout.getVisibility()==View.GONE ? View.VISIBLE : View.GONE);
            topicTextView.setCompoundDrawablesWithIntrinsicBounds(floatingLayout.getVisibility()==View.GONE ? R.drawable.ic_arrow_right : R.drawable.ic_arrow_up,0,0,0);
            clickableLayout.announceForAccessibility(floatingLayout.getVisibility()==View.VISIBLE ? "COLLAPSED" : "EXPAND");
        });

        // Adds a click action labelled from the panel's current visibility, so accessibility
        // services read a state-specific label for the header.
        clickableLayout.setAccessibilityDelegate(new View.AccessibilityDelegate() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
                super.onInitializeAccessibilityNodeInfo(host, info);

                String switchState = floatingLayout.getVisibility()==View.VISIBLE ? "COLLAPSED" : "EXPAND";
                AccessibilityNodeInfo.AccessibilityAction action = new AccessibilityNodeInfo.AccessibilityAction(AccessibilityNodeInfo.ACTION_CLICK, switchState);
                info.addAction(action);
            }
        });

        // Shows "clear all" when every listed topic is already in the filter. Because containsAll
        // of an empty list is true, an empty list shows "clear all".
        topicCheckbox.setText(topicFilter.topics.containsAll(topics)
                ? R.string.clear_all
                : R.string.select_all);

        // Keeps the label correct when topics change from the rows or from anywhere else that
        // updates the filter.
        Subscription subscription = topicFilter.getTopicChangedObservable().subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(ignored -> {
                    topicCheckbox.setText(topicFilter.topics.containsAll(topics)
                            ? R.string.clear_all
                            : R.string.select_all);
                });
        compositeSubscriptionCreated.add(subscription);

        // When all topics are selected, the whole list is removed. Otherwise the whole list is
        // added and the panel is expanded so the newly checked rows are visible. The label is also
        // set directly rather than waiting for the change event.
        topicCheckbox.setOnClickListener(v -> {
            if (topicFilter.topics.containsAll(topics)) {
                topicFilter.removeTopic(topics);
            } else {
                topicFilter.addTopic(topics);

                if (floatingLayout.getVisibility() == View.GONE) {
                    floatingLayout.setVisibility(View.VISIBLE);
                    topicTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_arrow_up, 0, 0, 0);
                }
            }
            topicCheckbox.announceForAccessibility(getString(topicFilter.topics.containsAll(topics) ? R.string.clear_all
                    : R.string.select_all));

            topicCheckbox.setText(topicFilter.topics.containsAll(topics)
                    ? R.string.clear_all
                    : R.string.select_all);
        });

        // Each row registers its own filter subscription in the same composite.
        for(final Topic topic : topics){
            addTopicRow(floatingContainer, topic, topicFilter);
        }

        return view;
    }

    /**
     * Works the same way as inflateCardForSubject, except the header text comes from the flashcard
     * subject.
     */
    protected View inflateCardForFlashcardSubject(FlashcardSubject flashcardSubject, List<Topic> topics, BaseTopicFilter topicFilter) {
        View view = getActivity().getLayoutInflater().inflate(R.layout.common_li_past_questions_perfomance, null);

        ViewGroup clickableLayout = view.findViewById(R.id.clickableLayout);
        TextView topicTextView = view.findViewById(R.id.label1);
        TextView topicCheckbox = view.findViewById(R.id.selectAll);

        topicTextView.setText(flashcardSubject.getSubject());
        final ViewGroup floatingLayout = view.findViewById(R.id.floatingLayout);
        final LinearLayout floatingContainer = view.findViewById(R.id.floatingContainer);
        clickableLayout.setOnClickListener(v -> {
            floatingLayout.setVisibility(floatingLayout.getVisibility()==View.GONE ? View.VISIBLE : View.GONE);
            topicTextView.setCompoundDrawablesWithIntrinsicBounds(floatingLayout.getVisibility()==View.GONE ? R.drawable.ic_arrow_right : R.drawable.ic_arrow_up,0,0,0);
            clickableLayout.announceForAccessibility(floatingLayout.getVisibility()==View.VISIBLE ? "COLLAPSED" : "EXPAND");
        });
        clickableLayout.setAccessibilityDelegate(new View.AccessibilityDelegate() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
                super.onInitializeAccessibilityNodeInfo(host, info);

                String switchState = floatingLayout.getVisibility()==View.VISIBLE ? "COLLAPSED" : "EXPAND";
                AccessibilityNodeInfo.AccessibilityAction action = new AccessibilityNodeInfo.AccessibilityAction(AccessibilityNodeInfo.ACTION_CLICK, switchState);
                info.addAction(action);
            }
        });
        topicCheckbox.setText(topicFilter.topics.containsAll(topics)
                ? R.string.clear_all
                : R.string.select_all);

        // Updates the select-all label on the main thread after each filter change, and is
        // disposed together with the view's other subscriptions.
        Subscription subscription = topicFilter.getTopicChangedObservable().subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(ignored -> {
                    topicCheckbox.setText(topicFilter.topics.containsAll(topics)
                            ? R.string.clear_all
                            : R.string.select_all);
                });
        compositeSubscriptionCreated.add(subscription);
        // Uses the same all-or-nothing toggle as the subject card, expanding the panel only when
        // topics are added.
        topicCheckbox.setOnClickListener(v -> {
            if(topicFilter.topics.containsAll(topics)){
                topicFilter.removeTopic(topics);
            }else{
                topicFilter.addTopic(topics);

                if(floatingLayout.getVisibility()==View.GONE){
                    floatingLayout.setVisibility(View.VISIBLE);
                    topicTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_arrow_up,0,0,0);

                }
            }
            topicCheckbox.announceForAccessibility(getString(topicFilter.topics.containsAll(topics) ? R.string.clear_all : R.string.select_all));
            topicCheckbox.setText(topicFilter.topics.containsAll(topics) ? R.string.clear_all : R.string.select_all);
        });

        // One row per topic, each bound to the shared filter.
        for(final Topic topic : topics){
            addTopicRow(floatingContainer, topic, topicFilter);
        }

        return view;
    }

    /**
     * Returns a listener for an all-topics switch. Unlike the card button, it follows the switch's
     * checked state rather than the filter's contents: checked adds every topic in the list and
     * unchecked removes every one.
     */
    protected CompoundButton.OnCheckedChangeListener getOnSwitchAllChangeListener(final BaseTopicFilter topicFilter, final List<Topic> topics){
        return (buttonView, isChecked) -> {
            if(isChecked){
                topicFilter.addTopic(topics);
            }else{
                topicFilter.removeTopic(topics);
            }
        };
    }
}
