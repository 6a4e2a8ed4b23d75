/*
 * Shows referrals whose code is still unused as a RecyclerView list, with a resend action on each
 * row and a divider after it. setItems turns the referrals into typed ListItem rows. The CellType
 * id doubles as the view type, so onCreateViewHolder can map it back to a layout and holder
 * factory. Each holder then fills its views from its row in bind.
 */
package com.ixrario.app.referrals.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixrario.app.R;
import com.ixrario.app.common.daos.Referral;
import com.ixrario.app.referrals.helpers.ReferralHelper;

import java.util.ArrayList;
import java.util.List;

import rx.functions.Func1;

public class PendingReferralAdapter extends RecyclerView.Adapter<PendingReferralAdapter.BaseHolder> {

    private final Context context;
    List<ListItem> items;

    public PendingReferralAdapter(Context context) {
        this.context = context;
        items = new ArrayList<>();
    }

    /**
     * Rebuilds the rows from scratch. For example, 3 referrals give 6 rows, alternating referral
     * and divider. An empty list gives no rows at all, and any empty-state view is left to the
     * caller.
     */
    public void setItems(List<Referral> referrals) {
        items = new ArrayList<>();
        for (Referral item : referrals) {
            items.add(new ListItem(item));
            items.add(new ListItem());
        }

        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // The CellType id is the view type, so pending rows and dividers each recycle within their
        // own kind.
        return items.get(position).type.id;
    }

    @Override
    public BaseHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The ids reaching here come from getItemViewType, so the lookup finds a CellType rather
        // than returning null.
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



    public static class PendingReferralHolder extends BaseHolder {
        TextView referredEmail;
        TextView referralCode;
        View resend;

        public PendingReferralHolder(View itemView) {
            super(itemView);
            referredEmail = itemView.findViewById(R.id.referredEmail);
            referralCode = itemView.findViewById(R.id.referralCode);
            resend = itemView.findViewById(R.id.resend);
        }

        @Override
        public void bind(ListItem listItem) {
            referredEmail.setText(listItem.referral.getReferredEmail());
            referralCode.setText(listItem.referral.getReferralCode());
            // The listener is reset on every bind because holders are recycled. It captures this
            // row's item, so a tap resends the email and code of the row currently shown.
            resend.setOnClickListener( (view) -> {
                ReferralHelper.getInstance().resendReferral(listItem.referral.getReferredEmail(), listItem.referral.getReferralCode());
            });
        }
    }

    enum CellType {
        PENDING_REFERRAL(R.layout.referrals_li_pending, PendingReferralHolder::new),
        DIVIDER(R.layout.common_li_cell_divider_padding, DividerHolder::new),
        ;

        public int layoutId;
        public int id;

        public Func1<View, BaseHolder> createViewHolder;

        CellType(int layoutId, Func1<View, BaseHolder> createViewHolderFunc) {
            this.layoutId = layoutId;
            this.createViewHolder = createViewHolderFunc;
            // Ids follow declaration order: PENDING_REFERRAL 0 and DIVIDER 1. The counter sits in
            // a nested class because an enum constructor cannot read the enum's own non-constant
            // static fields.
            this.id = HackyIdProvider.id++;
        }

        // Hands out sequential view type ids in declaration order.
        private static class HackyIdProvider {
            public static int id = 0;
        }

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
     * type tells which holder binds the row. referral stays null for dividers.
     */
    private class ListItem {
        public PendingReferralAdapter.CellType type;
        Referral referral;

        ListItem(Referral item) {
            this.referral = item;
            this.type = CellType.PENDING_REFERRAL;
        }


        ListItem() {
            this.type = CellType.DIVIDER;
        }
    }


}
