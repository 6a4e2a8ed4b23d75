/*
 * Adds a navigation drawer when the layout has one. The drawer has a header with the current
 * user's name, a menu list filled by MenuAdapter, and a toggle that ties it to the toolbar. Only
 * the main activity shows the drawer indicator; other activities get an up arrow that calls
 * onBackPressed. Choosing a menu item closes the drawer and runs the item's action after a short
 * delay. Back closes an open drawer before falling through to the normal back handling.
 */
package com.ixrario.app.base.activities;

import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.drawerlayout.widget.DrawerLayout;

import com.ixrario.app.R;
import com.ixrario.app.base.adapters.MenuAdapter;
import com.ixrario.app.common.helpers.IntentHelper;
import com.ixrario.app.common.models.NavDrawerMenuItem;
import com.ixrario.app.common.models.UserInfo;
import com.ixrario.app.main.helpers.UserHelper;

public abstract class BaseNavDrawerActivity extends BaseActivity {

	protected MenuAdapter menuAdapter;
	protected ActionBarDrawerToggle mDrawerToggle;
	protected ListView mDrawerList;
	private DrawerLayout mDrawerLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// super.onCreate must run first so the layout and toolbar exist before setupNavigation
		// looks them up.
		super.onCreate(savedInstanceState);
		// The system bar background flag must be set for setStatusBarColor to take effect.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		getWindow().setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
		setupNavigation();
	}

	/**
	 * If the layout has no drawer_layout, setup stops here and mDrawerList, menuAdapter and
	 * mDrawerToggle stay null. onPostCreate checks the toggle for that reason.
	 */
	protected void setupNavigation() {
		mDrawerLayout = findViewById(R.id.drawer_layout);
		if (mDrawerLayout == null)
			return;
		mDrawerList = findViewById(R.id.left_drawer);

		View headerView = getLayoutInflater().inflate(R.layout.drawer_list_header, null);

		UserInfo currentUser = UserHelper.getInstance().getCurrentUser();
		// With no signed-in user, the name view keeps the text the layout gives it.
		if (currentUser != null) {
			TextView nameTextView = headerView.findViewById(R.id.profileName);
			nameTextView.setText(currentUser.getFirstName() + " " + currentUser.getLastName());
		}

		ViewGroup passportLayout = headerView.findViewById(R.id.passportLayout);
		// The name is read back from the view after it was set. Screen readers hear the label, the
		// user's name and the button hint on separate lines.
		passportLayout.setContentDescription(
			getString(R.string.profileAva_description) + "\n" +
			((TextView) headerView.findViewById(R.id.profileName)).getText() + "\n" +
			getString(R.string.accessibility_button));

		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
			passportLayout.setAccessibilityHeading(false);
		}

		// Adds a click action labelled "Close Drawer" to what accessibility services announce for
		// this view.
		passportLayout.setAccessibilityDelegate(
			new View.AccessibilityDelegate() {
				@Override
				public void onInitializeAccessibilityNodeInfo(
					View host,
					AccessibilityNodeInfo info) {
					super.onInitializeAccessibilityNodeInfo(host, info);
					info.addAction(new AccessibilityNodeInfo.AccessibilityAction(
						AccessibilityNodeInfo.ACTION_CLICK, "Close Drawer"));
				}
				}
			);
		// Outside the main activity the header opens the main menu; in the main activity it only
		// closes the drawer.
		passportLayout.setOnClickListener(passportButtonView -> {
			if (!thisMainActivity()) {
				IntentHelper.showMainMenu(this);
			} else {
				mDrawerLayout.closeDrawer(mDrawerList);
			}
		});
		// The header container is not reported to accessibility services, but the passport layout
		// inside keeps its own description and action.
		headerView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);

		// The header is added before the adapter as a non-selectable row, so clicking it fires no
		// item click. List positions count it as position 0, and getAdapter returns the wrapping
		// adapter, which selectMenuItem relies on.
		mDrawerList.addHeaderView(headerView, null, false);
		menuAdapter = new MenuAdapter(this);
		mDrawerList.setAdapter(menuAdapter);
		mDrawerList.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);

		mDrawerList.setOnItemClickListener(getDrawerListListener());

		// The toggle draws its indicator only for the main activity. Elsewhere, with home-as-up
		// enabled, the toolbar shows an up arrow whose click calls onBackPressed.
		mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close);
		mDrawerLayout.setDrawerListener(mDrawerToggle);
		mDrawerToggle.setDrawerIndicatorEnabled(thisMainActivity());
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		mDrawerToggle.setToolbarNavigationClickListener(arrow -> onBackPressed());
	}

	@Override
	protected int getLayoutResourceId() {
		return R.layout.base_a_nav;
	}

	/**
	 * Refreshes the menu for the given user; needs setupNavigation to have found a drawer.
	 */
	public void updateMenuOptions(UserInfo user) {
		menuAdapter.updateMenuOptions(user);
	}
	private boolean thisMainActivity(){
		return this instanceof com.ixrario.app.main.activities.MainActivity;
	}

	@Override
	public void onBackPressed() {
		if (mDrawerLayout.isDrawerOpen(mDrawerList)) {
			mDrawerLayout.closeDrawer(mDrawerList);
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Keeps the toggle's indicator in step after a configuration change.
		mDrawerToggle.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Syncing after restore makes the indicator match whether the drawer was left open.
		if (mDrawerToggle != null)
			mDrawerToggle.syncState();
	}

	protected AdapterView.OnItemClickListener getDrawerListListener() {
		return new OnMenuItemClickListener();
	}

	/**
	 * The action is posted 150 ms later on the main thread, so the drawer starts closing before
	 * the action runs.
	 */
	private void navigateFragment(NavDrawerMenuItem menuItem) {
		mDrawerLayout.closeDrawer(mDrawerList);
		(new Handler()).postDelayed(() -> {
			menuItem.navDrawerClick.call();
		}, 150);
	}

	private void selectMenuItem(int position) {
		NavDrawerMenuItem menuItem = (NavDrawerMenuItem) mDrawerList.getAdapter().getItem(position);
		navigateFragment(menuItem);
	}

	private class OnMenuItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			selectMenuItem(position);
			// Clears the list's checked state so no row stays highlighted.
			mDrawerList.clearChoices();
		}
	}
}
