/*
 * Backs the navigation drawer list with entries built from the current user's access rights. The
 * constructor subscribes to the current user and calls updateMenuOptions, which rebuilds the
 * shared menuList and notifies the list. getView then binds each entry's label, icon and
 * assignment badge into a recycled row and sets its accessibility text.
 */
package com.ixrario.app.base.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.ixrario.app.R;
import com.ixrario.app.assignments.helpers.AssignmentHelper;
import com.ixrario.app.base.helpers.BadgeFormatHelper;
import com.ixrario.app.common.helpers.FLog;
import com.ixrario.app.common.models.NavDrawerMenuItem;
import com.ixrario.app.common.models.UserInfo;
import com.ixrario.app.main.helpers.UserHelper;
import com.ixrario.app.main.models.MenuOptions;

import java.util.ArrayList;
import java.util.List;

public class MenuAdapter extends BaseAdapter {

    private final FragmentActivity activity;
    private final List<NavDrawerMenuItem> menuList;


    public MenuAdapter(FragmentActivity activity) {
        this.activity = activity;
        this.menuList = new ArrayList<NavDrawerMenuItem>();
        // Until the user arrives the menu is empty; an error is only logged and the menu stays
        // empty.
        UserHelper.getInstance().getCurrentUserRx(true).subscribe((userInfo) -> this.updateMenuOptions(userInfo),
                (e) -> FLog.e("MenuAdapter", "cannot get user access level: "+ e.getMessage()));
    }


    @Override
    public int getCount() {
        if (menuList == null) {
            return 0;
        } else {
            return menuList.size();
        }
    }
    @Override
    public Object getItem(final int position) {
        if (menuList == null) {
            return 0;
        } else {
            return menuList.get(position);

        }
    }
    @Override
    public long getItemId(final int position) {
        if (menuList == null) {
            return 0;
        } else {
            return menuList.get(position).navDrawerId;
        }
    }

    //by position get value in array
    @Override
    public View getView(final int position, final View view, final ViewGroup parent) {
        // Rows are recycled: a row is inflated once and its child views are cached in a ViewHolder
        // tag, so later binds skip findViewById.
        View v = view;
        ViewHolder holder;
        if (v == null) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            v = inflater.inflate(R.layout.navdrawer_li, parent, false);
            holder = new ViewHolder();
            holder.label = v.findViewById(R.id.menuItemLabel);
            holder.icon = v.findViewById(R.id.icon);
            holder.badgeView = v.findViewById(R.id.menu_badge);
            v.setTag(holder);
        } else {
            holder = (ViewHolder) v.getTag();
        }

        NavDrawerMenuItem item = menuList.get(position);
        holder.label.setText(item.labelString);
        holder.icon.setImageResource(item.drawableId);
        // A zero badge hides the counter, which also changes the spoken description below.
        holder.badgeView.setVisibility(item.badgeValue == 0 ? View.GONE : View.VISIBLE);
        holder.badgeView.setText(BadgeFormatHelper.format(item.badgeValue));

        // With label Assignments and badge 3 this reads Assignments, newline, 3Notification
        // Pending, newline, then the accessibility button string; without a badge only a newline
        // separates the label and that string.
        String description = holder.label.getText() +
                (holder.badgeView.getVisibility() == View.VISIBLE ? "\n" + holder.badgeView.getText() + "Notification Pending\n" : "\n")
                + holder.label.getContext().getString(R.string.accessibility_button);

        v.setContentDescription(description);
        // Adds the click action to the node so accessibility services announce the row as
        // activatable; a new delegate is set on every bind.
        v.setAccessibilityDelegate(new View.AccessibilityDelegate() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                info.addAction(AccessibilityNodeInfo.AccessibilityAction.ACTION_CLICK);
            }
        });

        return v;
    }
    public void updateMenuOptions(UserInfo user){
        List<MenuOptions> menuOptions = new ArrayList<>();
        // Dashboard always comes first and Settings and About always come last; the middle block
        // appears only if the user can reach active sessions, assignments, flashcards or videos.
        menuOptions.add(MenuOptions.DASHBOARD);
        if (user != null &&
                (user.canAccessActiveSession() || user.canAccessAssignments() ||
                        user.canAccessFlashcards() || user.canAccessVideos()) ) {
            if(user.canAccessActiveSession()){
                menuOptions.add(MenuOptions.PRACTICE_QUESTIONS);
                menuOptions.add(MenuOptions.PRACTICE_EXAM);
            }
            if (user.canAccessAssignments()) {
                menuOptions.add(MenuOptions.ASSIGNMENTS);
            }
            if(user.canAccessFlashcards()){
                menuOptions.add(MenuOptions.FLASHCARDS);
            }
            // Performance is checked only inside that block, so a user whose only right is
            // performance gets no Performance entry.
            if (user.canAccessPerformance()) {
                menuOptions.add(MenuOptions.PERFORMANCE);
            }
            if (user.canAccessVideos()) {
                menuOptions.add(MenuOptions.VIDEO);
            }
            menuOptions.add(MenuOptions.REFERRALS);
        }
        menuOptions.add(MenuOptions.SETTINGS);
        menuOptions.add(MenuOptions.ABOUT);

        menuList.clear();
        for (MenuOptions item : menuOptions) {
            // Only the assignments entry carries a badge, read from AssignmentHelper at rebuild
            // time; for example, a user with only assignment access gets Dashboard, Assignments,
            // Referrals, Settings, About.
            int badgeValue = item.equals(MenuOptions.ASSIGNMENTS) ? AssignmentHelper.getInstance().getAvailableCount() : 0;
            // The click action captures activity and opens the option's link when run.
            menuList.add(new NavDrawerMenuItem(item.iconId,item.title, item.optionId, badgeValue, () -> item.link.call(activity)));
        }

        notifyDataSetChanged();
    }

    protected static class ViewHolder {
        TextView label;
        ImageView icon;
        TextView badgeView;
    }

}
