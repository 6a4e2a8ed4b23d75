/*
 * Flattens a user's claimed referrals and commission payments into one RecyclerView list of typed
 * rows. setItems builds ListItem rows in a fixed order, and each row is tagged with a CellType.
 * getItemViewType hands the type's id to RecyclerView, and onCreateViewHolder maps that id back to
 * a layout and holder factory. onBindViewHolder then lets the holder fill its views from the row.
 * A divider row follows every content row, and an empty section is replaced by a placeholder row.
 */
package com.ixrario.app.referrals.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixrario.app.R;
import com.ixrario.app.common.daos.Referral;
import com.ixrario.app.common.daos.ReferralPayment;
import com.ixrario.app.common.helpers.DateFormatHelper;

import java.util.ArrayList;
import java.util.List;

import rx.functions.Func1;

public class ClaimedReferralsAdapter extends RecyclerView.Adapter<ClaimedReferralsAdapter.BaseHolder> {

    private final Context context;
    /**
     * setItems replaces this list as a whole rather than editing it in place. It starts empty, so
     * no rows show before data arrives.
     */
    List<ListItem> items;

    public ClaimedReferralsAdapter(Context context) {
        this.context = context;
        items = new ArrayList<>();
    }

    /**
     * Builds the rows in this order: each referral plus a divider, or a placeholder plus a divider
     * when there are none; then the commission title plus a divider; then each payment plus a
     * divider, or a lone placeholder. For example, 2 referrals and no payments give 7 rows:
     * referral, divider, referral, divider, title, divider, placeholder.
     */
    public void setItems(List<Referral> referrals, List<ReferralPayment> referralPayments) {
        items = new ArrayList<>();
        for (Referral item : referrals) {
            items.add(new ListItem(item));
            items.add(new ListItem());
        }

        if (referrals.isEmpty()) {
            // The placeholder text fills the shared empty-placeholder format with the section's
            // name, here the claimed referrals label.
            items.add(new ListItem(String.format(context.getString(R.string.referrals_empty_placeholder), context.getString(R.string.claimed_referrals))));
            items.add(new ListItem());
        }

        items.add(new ListItem(R.string.commission_history));
        items.add(new ListItem());

        for (ReferralPayment item : referralPayments) {
            items.add(new ListItem(item));
            items.add(new ListItem());
        }

        if (referralPayments.isEmpty()) {
            items.add(new ListItem(String.format(context.getString(R.string.referrals_empty_placeholder), context.getString(R.string.payments))));
        }

        // Uses a full refresh, because the whole list is rebuilt rather than edited.
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // The view type is the CellType id, so rows of the same kind share recycled holders.
        return items.get(position).type.id;
    }

    @Override
    public BaseHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // getById returns null only for an id that no CellType has. The ids reaching here come
        // from getItemViewType, so each one matches a type.
        CellType cellType = CellType.getById(viewType);
        View view = LayoutInflater.from(context).inflate(cellType.layoutId, parent, false);
        return cellType.createViewHolder.call(view);
    }

    @Override
    public void onBindViewHolder(BaseHolder holder, int position) {
        holder.bind(items.get(position));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public abstract static class BaseHolder extends RecyclerView.ViewHolder {
        public BaseHolder(View itemView) {
            super(itemView);
        }

        public abstract void bind(ListItem listItem);
    }

    public static class DividerHolder extends BaseHolder {
        public DividerHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void bind(ListItem listItem) {

        }
    }

    public static class EmptyHolder extends BaseHolder {
        TextView emptyPlaceholderText;

        public EmptyHolder(View itemView) {
            super(itemView);
            emptyPlaceholderText = itemView.findViewById(R.id.emptyPlaceholderText);
        }

        @Override
        public void bind(ListItem listItem) {
            emptyPlaceholderText.setText(listItem.emptyPlaceholder);
        }
    }


    public static class ReferralsPaymentHolder extends BaseHolder {
        TextView datePaid;
        TextView amountPaid;

        public ReferralsPaymentHolder(View itemView) {
            super(itemView);
            datePaid = itemView.findViewById(R.id.datePaid);
            amountPaid = itemView.findViewById(R.id.amountPaid);
        }

        @Override
        public void bind(ListItem listItem) {
            datePaid.setText(DateFormatHelper.formatHumanShortDate(listItem.referralPayment.getDatePaid()));
            // Shows the amount with two decimals in the default locale, so 12.5 becomes 12.50.
            amountPaid.setText(String.format("%.2f", listItem.referralPayment.getAmountPaid()));
        }
    }

    public static class CommissionHistoryTitle extends BaseHolder {
        TextView title;

        public CommissionHistoryTitle(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.title);
        }

        @Override
        public void bind(ListItem listItem) {
            // labelId is a string resource id, so setText(int) resolves it to the localized title.
            title.setText(listItem.labelId);
        }
    }

    public static class ClaimedReferralHolder extends BaseHolder {
        TextView referredName;
        TextView referredEmail;
        TextView dateUsed;
        TextView status;
        ImageView statusImage;

        public ClaimedReferralHolder(View itemView) {
            super(itemView);
            referredName = itemView.findViewById(R.id.referredName);
            referredEmail = itemView.findViewById(R.id.referredEmail);
            dateUsed = itemView.findViewById(R.id.dateUsed);
            status = itemView.findViewById(R.id.status);
            statusImage = itemView.findViewById(R.id.statusImage);
        }

        @Override
        public void bind(ListItem listItem) {
            referredName.setText(String.valueOf(listItem.referral.getReferredName()));
            referredEmail.setText(listItem.referral.getReferredEmail());
            dateUsed.setText(DateFormatHelper.formatHumanShortDate(listItem.referral.getDateCreated()));
            // The paid flag picks both the status label and its matching icon.
            status.setText(listItem.referral.getPaid() ? R.string.paid : R.string.unpaid);
            statusImage.setImageResource(listItem.referral.getPaid() ? R.drawable.ic_status_paid : R.drawable.ic_status_unpaid);
        }
    }

    /**
     * Pairs each row kind with its layout and a holder factory. RecyclerView sees only the numeric
     * id.
     */
    enum CellType {
        CLAIMED_REFERRAL(R.layout.referrals_li_claimed, ClaimedReferralHolder::new),
        TITLE(R.layout.referrals_li_title, CommissionHistoryTitle::new),
        PAYMENT(R.layout.referrals_li_payment, ReferralsPaymentHolder::new),
        EMPTY(R.layout.referrals_li_empty, EmptyHolder::new),
        DIVIDER(R.layout.common_li_cell_divider_padding, DividerHolder::new),
        ;

        public int layoutId;
        public int id;

        public Func1<View, BaseHolder> createViewHolder;

        CellType(int layoutId, Func1<View, BaseHolder> createViewHolderFunc) {
            this.layoutId = layoutId;
            this.createViewHolder = createViewHolderFunc;
            // Ids follow declaration order: CLAIMED_REFERRAL 0, TITLE 1, PAYMENT 2, EMPTY 3,
            // DIVIDER 4, so reordering the constants renumbers them. The counter lives in a nested
            // class because an enum constructor cannot read the enum's own non-constant static
            // fields.
            this.id = HackyIdProvider.id++;
        }

        // Hands out sequential view type ids in declaration order.
        private static class HackyIdProvider {
            public static int id = 0;
        }

        /**
         * Scans the five types in order and returns null when no type has the id.
         */
        public static CellType getById(int id) {
            for (CellType item : values()) {
                if (id == item.id) {
                    return item;
                }
            }
            return null;
        }
    }

    /**
     * One list row. type decides which of the other fields is set, and the rest stay null or zero.
     */
    private class ListItem {
        public ClaimedReferralsAdapter.CellType type;
        Referral referral;
        ReferralPayment referralPayment;
        int labelId;
        String emptyPlaceholder;

        ListItem(Referral item) {
            this.type = CellType.CLAIMED_REFERRAL;
            this.referral = item;
        }

        ListItem(ReferralPayment item) {
            this.type = CellType.PAYMENT;
            this.referralPayment = item;
        }

        ListItem() {
            this.type = CellType.DIVIDER;
        }

        ListItem(String emptyPlaceholder) {
            this.type = CellType.EMPTY;
            this.emptyPlaceholder = emptyPlaceholder;
        }

        /**
         * An int resource id such as R.string.commission_history reaches this overload by boxing,
         * because no other constructor takes a number.
         */
        ListItem(Integer title) {
            this.labelId = title;
            this.type = CellType.TITLE;
        }
    }


}
