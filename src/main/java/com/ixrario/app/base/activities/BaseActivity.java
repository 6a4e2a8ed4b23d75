/*
 * Shared base for the app's activities. onCreate inflates the layout a subclass picks and installs
 * the toolbar as the action bar. In every activity except the main one, the toolbar's navigation
 * icon acts as back. onCreate also adds the subclass's first fragment to the container, but only
 * when the container is still empty. Lifecycle callbacks log under the subclass's tag and report
 * resume and pause to the application object. The fragment helpers swap whatever sits in the
 * single fragment container.
 */
package com.ixrario.app.base.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.ixrario.app.R;
import com.ixrario.app.common.application.Application;
import com.ixrario.app.common.helpers.FLog;

import rx.subscriptions.CompositeSubscription;

public abstract class BaseActivity extends AppCompatActivity {

    /** to hold subscription strict on OnResume / OnPause */
    protected CompositeSubscription compositeSubscriptionResume;

    /** The toolbar widget of this activity. */
    protected Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        FLog.i(getLogTag(), "onCreate");
        super.onCreate(savedInstanceState);

        // The layout must be set before any findViewById call. Subclasses change it by overriding
        // getLayoutResourceId.
        setContentView(getLayoutResourceId());

        toolbar = findViewById(R.id.app_toolbar);
        setSupportActionBar(toolbar);

        // The main activity keeps its own navigation icon handling. Every other activity routes
        // the icon's click to onBackPressed.
        if (!(this instanceof com.ixrario.app.main.activities.MainActivity)) {
            showNavIconAsBackArrow(view -> {
                onBackPressed();
            }, toolbar);
        }

        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment fragment = fragmentManager.findFragmentById(R.id.fragmentContainer);

        // After a configuration change the fragment manager has already restored the earlier
        // fragment into the container, so this check prevents a second copy. createFragment may
        // return null, which leaves the container empty.
        if (fragment == null) {
            fragment = createFragment();
            if (fragment != null) {
                fragmentManager.beginTransaction()
                        .add(R.id.fragmentContainer, fragment)
                        .commit();
            }
        }
    }

    @Override
    protected void onStart() {
        FLog.i(getLogTag(), "onStart");
        super.onStart();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        FLog.i(getLogTag(), "onNewIntent " + intent);

        super.onNewIntent(intent);
    }

    @Override
    protected void onResume() {
        FLog.i(getLogTag(), "onResume");

        super.onResume();

        Application.getInstance().activityOnResume(this);

        // Any set left from an earlier resume is ended before a new one is made, so nothing
        // carries over between foreground periods.
        if (compositeSubscriptionResume != null)
            compositeSubscriptionResume.unsubscribe();
        compositeSubscriptionResume = new CompositeSubscription();
    }

    @Override
    protected void onPause() {
        FLog.i(getLogTag(), "onPause");
        super.onPause();

        Application.getInstance().activityOnPause(this);

        // Ending and nulling the set here limits its subscriptions to the span between onResume
        // and onPause. Code may add to it only inside that span, because outside it the field is
        // null.
        compositeSubscriptionResume.unsubscribe();
        compositeSubscriptionResume = null;
    }

    @Override
    protected void onStop() {
        FLog.i(getLogTag(), "onStop");
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        FLog.i(getLogTag(), "onDestroy");
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The result goes to the fragment currently in the container before the default handling
        // runs.
        getCurrentFragment().onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    protected int getLayoutResourceId() {
        return R.layout.base_a;
    }

    /**
     * Replaces the container's fragment with a slide and records the step on the back stack. Back
     * then pops to the previous fragment using the last two, reverse, animations.
     */
    protected void pushFragment(final Fragment fragment) {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.setCustomAnimations(R.anim.slide_from_right, R.anim.slide_to_left, R.anim.slide_from_left, R.anim.slide_to_right);
        fragmentTransaction.replace(R.id.fragmentContainer, fragment);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }

    /**
     * Unlike pushFragment, this adds no back-stack entry and first hides the soft keyboard of the
     * focused view. commitAllowingStateLoss lets the swap go through even after state was saved,
     * but then the change is not kept if the activity is restored.
     */
    protected void changeFragment(final Fragment fragment, boolean animation) {
        View currentFocus = getCurrentFocus();
        if (getCurrentFocus() != null) {
            IBinder token = currentFocus.getWindowToken();
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(token, 0);
        }
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        if (animation)
            fragmentTransaction.setCustomAnimations(R.anim.fade_in, R.anim.fade_out);
        fragmentTransaction.replace(R.id.fragmentContainer, fragment);
        fragmentTransaction.commitAllowingStateLoss();
    }

    public Fragment getCurrentFragment() {
        return getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
    }

    /** Sets the click listener of the toolbar's navigation icon. */
    protected void showNavIconAsBackArrow(View.OnClickListener navClickLis, Toolbar toolbar) {
        if (toolbar != null)
            toolbar.setNavigationOnClickListener(navClickLis);
    }

    /**
     * Tag used by every lifecycle log line above.
     */
    protected abstract String getLogTag();

    /**
     * Supplies the container's fragment on first creation; null leaves the container empty.
     */
    protected abstract Fragment createFragment();

    /**
     * Each subclass reports this; nothing in this class reads it.
     */
    public abstract boolean isAuthRequired();

}
