/*
 * Binds TableCell data onto a family of RecyclerView row holders, one nested subclass for each
 * kind of row. Each holder looks up its views once in its constructor, and on every bind it copies
 * the cell's labels, resources, flags and callbacks onto them. Several holders subscribe to an
 * observable on the cell (visibility, string, boolean or map) and keep the Subscription in a
 * field, so the next bind of a recycled holder can drop it before subscribing again; many also add
 * it to the adapter's compositeSubscription. Expandable rows store their open state in
 * tableCell.booleanValue, so a row that is scrolled away and bound again comes back in the same
 * state.
 */
package com.ixrario.app.questions.adapter;

import android.graphics.Paint;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.SwitchCompat;
import androidx.cardview.widget.CardView;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.ixrario.app.R;
import com.ixrario.app.base.adapters.AdaptiBaseAdapter;
import com.ixrario.app.common.Constants;
import com.ixrario.app.common.daos.Subject;
import com.ixrario.app.common.daos.Topic;
import com.ixrario.app.common.daos.VideoLecture;
import com.ixrario.app.common.helpers.DownloadHelper;
import com.ixrario.app.common.helpers.FLog;
import com.ixrario.app.common.models.ButtonModel;
import com.ixrario.app.common.models.DownloadStatus;
import com.ixrario.app.common.utils.CustomSelectionActionModeCallback;
import com.ixrario.app.common.utils.FontUtils;
import com.ixrario.app.video.helpers.VideoLectureHelper;
import com.tonyodev.fetch2.Status;

import java.io.File;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * Base holder that only keeps itemView; every row kind below extends it and overrides bind to draw
 * a TableCell, except Divider and ImageHolder.
 */
public class TableCellViewHolder extends RecyclerView.ViewHolder {
    private static final String LOG_TAG = TableCellViewHolder.class.getSimpleName();

    /**
     * The adapter argument is not stored here; subclasses that need the adapter's context,
     * compositeSubscription or highlighter flag keep their own reference to it.
     */
    public TableCellViewHolder(View itemView, AdaptiBaseAdapter adapter) {
        super(itemView);
    }

    /**
     * Draws nothing, so holders that don't override bind show their layout exactly as it was
     * inflated. Subclasses still call it first, which has no effect.
     */
    public void bind(TableCell tableCell, int position) {

    }

    /**
     * Clickable row with a text label and an image icon.
     */
    public static class SimpleWithIcon extends TableCellViewHolder {
        TextView label;
        ImageView icon;

        public SimpleWithIcon(View itemView, AdaptiBaseAdapter adapter) {
            super(itemView, adapter);
            label = itemView.findViewById(R.id.common_li_label);
            icon = itemView.findViewById(R.id.common_li_icon);
        }

        @Override
        public void bind(TableCell tableCell, int position) {
            super.bind(tableCell, position);

            // The listener is set again on every bind so that a recycled row calls the current
            // cell's callback. onClick1 is called without a null check, so any cell bound here
            // needs one.
            itemView.setOnClickListener(view -> tableCell.onClick1.call());

            label.setText(tableCell.label1);
            // resource1 is a nullable Integer, and it is unboxed here for setImageResource, so
            // cells of this kind must set it.
            icon.setImageResource(tableCell.resource1);
        }
    }

    /**
     * Binds the same fields in the same way as SimpleWithIcon: a click calls onClick1, label1 goes
     * to the label and resource1 to the icon.
     */
    public static class SimpleWithIconFont extends TableCellViewHolder {
        TextView label;
        ImageView icon;

        public SimpleWithIconFont(View itemView, AdaptiBaseAdapter adapter) {
            super(itemView, adapter);
            label = itemView.findViewById(R.id.common_li_label);
            icon = itemView.findViewById(R.id.common_li_icon);
        }

        @Override
        public void bind(TableCell tableCell, int position) {
            super.bind(tableCell, position);
            itemView.setOnClickListener(view -> tableCell.onClick1.call());

            label.setText(tableCell.label1);
            icon.setImageResource(tableCell.resource1);
        }
    }

    /**
     * Row with one or two HTML labels above an EditText that reports every edit to
     * tableCell.action1, with an optional stream that shows or hides the labels.
     */
    public static class SimpleWithEditText extends TableCellViewHolder {
        TextView label1;
        TextView label2;

        EditText text;
        TextWatcher textWatcher;
        /**
         * Last View visibility constant received from visibilityObservable.
         */
        int visibility;
        /**
         * Visibility stream of the cell bound last, kept so the next bind can unsubscribe from it.
         */
        Subscription subscription;

        public SimpleWithEditText(View itemView, AdaptiBaseAdapter adapter) {
            super(itemView, adapter);
            label1 = itemView.findViewById(R.id.common_li_label1);
            label2 = itemView.findViewById(R.id.common_li_label2);
            text = itemView.findViewById(R.id.common_li_text);
        }

        @Override
        public void bind(TableCell tableCell, int position) {
            super.bind(tableCell, position);
            // label1 is parsed as HTML, so markup in it becomes formatting, and entities such as
            // &amp; are decoded.
            label1.setText(Html.fromHtml(tableCell.label1));
            // label2 is hidden when it is null or empty and shown otherwise, so a recycled row
            // doesn't keep the previous cell's second line.
            label2.setVisibility(TextUtils.isEmpty(tableCell.label2) ? View.GONE : View.VISIBLE);
            if (!TextUtils.isEmpty(tableCell.label2)) {
                label2.setText(Html.fromHtml(tableCell.label2));
            }

            // An empty hint1 leaves whatever hint the EditText already shows.
            if (!TextUtils.isEmpty(tableCell.hint1)) {
                text.setHint(tableCell.hint1);
            }

            // The previous cell's watcher is replaced on every bind. afterTextChanged passes the
            // whole current text to action1.
            text.removeTextChangedListener(textWatcher);
            textWatcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // action1 must be set for these cells. It runs after each change, e.g. typing
                    // "ab" letter by letter sends "a" and then "ab".
                    tableCell.action1.call(s.toString());
                }
            };
            text.addTextChangedListener(textWatcher);

            // A recycled holder drops the stream of the cell it showed before.
            if (subscription != null) {
                subscription.unsubscribe();
            }
            // Each emission is a View visibility constant such as View.GONE. It goes to label1,
            // and to label2 only when label2 has text, so an empty label2 stays hidden.
            if (tableCell.visibilityObservable != null) {
                subscription = tableCell.visibilityObservable.subscribe(visibility -> {
                    this.visibility = visibility;
                    label1.setVisibility(visibility);
                    if (!TextUtils.isEmpty(tableCell.label2)) {
                        label2.setVisibility(visibility);
                    }
                });
                // initialBoolean must be set whenever visibilityObservable is, and true means
                // hidden: true gives GONE, false gives VISIBLE. If the stream emits at once on
                // subscribe, this line runs after it and decides the starting state.
                label1.setVisibility(tableCell.initialBoolean.call() ? View.GONE : View.VISIBLE);
                if (!TextUtils.isEmpty(tableCell.label2)) {
                    label2.setVisibility(tableCell.initialBoolean.call() ? View.GONE : View.VISIBLE);
                }
            }
        }
    }

    /**
     * Clickable plain label that can carry a drawable built by FontUtils.
     */
    public static class Simple extends TableCellViewHolder {
        private final AdaptiBaseAdapter adapter;
        TextView label;

        public Simple(View itemView, AdaptiBaseAdapter adapter) {
            super(itemView, adapter);
            this.adapter = adapter;
            label = itemView.findViewById(R.id.common_li_label);
        }

        @Override
        public void bind(TableCell tableCell, int position) {
            super.bind(tableCell, position);
            itemView.setOnClickListener(view -> tableCell.onClick1.call());

            label.setText(tableCell.label1);
            // resource1 is handed to FontUtils.setCompoundDrawable, with the padding taken from
            // the label_drawables_padding dimension.
            if (tableCell.resource1 != null) {
                FontUtils.setCompoundDrawable(label, adapter.context, tableCell.resource1,
                        adapter.context.getResources().getDimensionPixelSize(R.dimen.label_drawables_padding));
            }
        }
    }

    /**
     * Single full-width button whose tint, text, enabled state and click callback all come from
     * the cell.
     */
    public static class SimpleButtonViewHolder extends TableCellViewHolder {
        AppCompatButton button;

        SimpleButtonViewHolder(View itemView, AdaptiBaseAdapter adapter) {
            super(itemView, adapter);
            button = itemView.findViewById(R.id.common_li_button);
        }

        @Override
        public void bind(TableCell tableCell, int position) {
            super.bind(tableCell, position);

            // resource1 is read as a color-state-list resource and must be set, because it is
            // unboxed for getColorStateList.
            ViewCompat.setBackgroundTintList(button, itemView.getResources().getColorStateList(tableCell.resource1));
            button.setText(tableCell.label1);
            // booleanValue is the button's enabled state: false greys it out and blocks clicks.
            button.setEnabled(tableCell.booleanValue);
            button.setOnClickListener(view -> tableCell.onClick1.call());
        }
    }

    /**
     * OK/Cancel pair for a question. The OK button shows either the cell's own label or a
     * Pass/Answer text that depends on the current answer.
     */
    public static class TwoButtonsViewHolder extends TableCellViewHolder {
        Button buttonOk;
        Button buttonCancel;
        /**
         * Answer text that configureButton reads. Null or empty means nothing has been answered
         * yet.
         */
        private String answer = null;
        /**
         * True when the cell supplies no currentAnswer. configureButton then always uses label1
         * and the plain tints.
         */
        private boolean isExam = false;
        private final AdaptiBaseAdapter adapter;
        Subscription subscription;

        TwoButtonsViewHolder(View itemView, AdaptiBaseAdapter adapter) {
            super(itemView, adapter);
            this.adapter = adapter;
            buttonOk = itemView.findViewById(R.id.ok);
            buttonCancel = itemView.findViewById(R.id.cancel);
        }

        @Override
        public void bind(TableCell tableCell, int position) {
            super.bind(tableCell, position);
            // In exam mode answer keeps its earlier value. configureButton never reads it then,
            // because isExam forces the label1 branch.
            if (tableCell.currentAnswer != null) {
                answer = tableCell.currentAnswer.call();
                isExam = false;
            } else {
                isExam = true;
            }

            // OK calls onClick1 and Cancel calls onClick2. Both are called without null checks, so
            // a cell needs both.
            buttonOk.setOnClickListener(view -> tableCell.onClick1.call());

            // Cancel's text comes straight from label2. OK's text is left to configureButton.
            buttonCancel.setText(tableCell.label2);
            buttonCancel.setOnClickListener(view -> tableCell.onClick2.call());

            // Runs before the subscription below so the first frame already matches the current
            // answer, even if the stream never emits.
            configureButton(tableCell);

            // Live answer updates are wired only when booleanValue is false. Only then can
            // configureButton's Pass/Answer branch depend on the answer. The previous cell's
            // updates are dropped first.
            if (subscription != null) {
                subscription.unsubscribe();
            }
            if (!tableCell.booleanValue) {
                if (tableCell.stringObservable != null) {
                    subscription = tableCell.stringObservable
                            .subscribeOn(AndroidSchedulers.mainThread())
                            .subscribe(answer -> {
                                this.answer = answer;
                                configureButton(tableCell);
                            });
                    // Also registered with the adapter, so it ends when the adapter clears its
                    // compositeSubscription, as well as at this holder's next bind.
                    adapter.compositeSubscription.add(subscription);
                }
            }
        }

        /**
         * Sets OK's text and both tints. Example with booleanValue false and not exam: an empty
         * answer gives "Pass" with OK tinted by resource2, the same as Cancel, while answer "B"
         * gives "Answer" with OK tinted by resource1. In every other case OK shows label1 with
         * tint resource1. A null tint leaves that button's current tint in place.
         */
        private void configureButton(TableCell tableCell) {
            boolean booleanValue = tableCell.booleanValue;
            boolean isEmpty = TextUtils.isEmpty(answer);

            if (!booleanValue && !isExam) {
                buttonOk.setText(isEmpty ? "Pass" : "Answer");
                Integer okTint = isEmpty ? tableCell.resource2 : tableCell.resource1;
                Integer cancelTint = tableCell.resource2;
                if (okTint != null) {
                    ViewCompat.setBackgroundTintList(buttonOk, itemView.getResources().getColorStateList(okTint));
                }
                if (cancelTint != null) {
                    ViewCompat.setBackgroundTintList(buttonCancel, itemView.getResources().getColorStateList(cancelTint));
                }
            } else {
                buttonOk.setText(tableCell.label1);
                if (tableCell.resource1 != null) {
                    ViewCompat.setBackgroundTintList(buttonOk, itemView.getResources().getColorStateList(tableCell.resource1));
                }
                if (tableCell.resource2 != null) {
                    ViewCompat.setBackgroundTintList(buttonCancel, itemView.getResources().getColorStateList(tableCell.resource2));
                }
            }
        }
    }

    /**
     * Row of up to two buttons, each fully described by a ButtonModel. The model at index 0 drives
     * the left button (R.id.cancel) and the one at index 1 drives the right button (R.id.ok).
     */
    public static class ButtonsViewHolder extends TableCellViewHolder {
        Button buttonLeft;
        Button buttonRight;
        /**
         * Enabled-state streams of the models bound last, cleared at the start of each bind.
         */
        private final CompositeSubscription subscriptions = new CompositeSubscription();

        private final AdaptiBaseAdapter adapter;

        ButtonsViewHolder(View itemView, AdaptiBaseAdapter adapter) {
            super(itemView, adapter);
            this.adapter = adapter;
            buttonLeft = itemView.findViewById(R.id.cancel);
            buttonRight = itemView.findViewById(R.id.ok);
        }

        @Override
        public void bind(TableCell tableCell, int position) {
            super.bind(tableCell, position);
            // A null or empty list hides both buttons, a one-item list shows only the left one,
            // and items past the second are ignored.
            ButtonModel buttonModelLeft = tableCell.buttonModels != null && tableCell.buttonModels.size() > 0 ?
                    tableCell.buttonModels.get(0) : null;
            ButtonModel buttonModelRight = tableCell.buttonModels != null && tableCell.buttonModels.size() > 1 ?
                    tableCell.buttonModels.get(1) : null;

            // Dropping the previous cell's streams stops them from enabling this cell's buttons.
            subscriptions.clear();
            applyModel(buttonModelLeft, buttonLeft);
            applyModel(buttonModelRight, buttonRight);
        }

        /**
         * Shows, styles and wires one button from a model, or hides it when the model is null.
         */
        private void applyModel(ButtonModel buttonModel, Button button) {
            // Cleared first so a hidden button, or a model with no action, doesn't keep the
            // previous cell's click handler.
            button.setOnClickListener(null);
            if (buttonModel == null) {
                button.setVisibility(View.GONE);
                return;
            }
            button.setVisibility(View.VISIBLE);

            // backgroundColor is a color-state-list resource and is used without a null check.
            ViewCompat.setBackgroundTintList(button, button.getResources().getColorStateList(buttonModel.backgroundColor));
            // A non-empty title wins; otherwise the string resource titleResource is shown.
            if (!TextUtils.isEmpty(buttonModel.title)) {
                button.setText(buttonModel.title);
            } else {
                button.setText(buttonModel.titleResource);
            }

            if (buttonModel.action != null) {
                button.setOnClickListener(view -> buttonModel.action.call());
            }

            // Sets the starting state before the stream is attached, and later emissions overwrite
            // it.
            button.setEnabled(buttonModel.isEnabledInitState);

            if (buttonModel.isEnabledObservable != null) {
                Subscription subscription = buttonModel.isEnabledObservable
                        .subscribeOn(AndroidSchedulers.mainThread())
                        .subscribe(button::setEnabled);
                // The holder drops it at its next bind, and the adapter's compositeSubscription
                // when the screen goes.
                subscriptions.add(subscription);
                adapter.compositeSubscription.add(subscription);
            }


        }
    }

    /**
     * Expandable block: a title with an arrow, and body text that is shown only while
     * tableCell.booleanValue is true.
     */
    public static class CollapsibleText extends TableCellViewHolder {
        TextView title;
        TextView text;

        AdaptiBaseAdapter adapter;

        CollapsibleText(View itemView, AdaptiBaseAdapter adapter) {
            super(itemView, adapter);
            this.adapter = adapter;
            title = itemView.findViewById(android.R.id.title);
            text = itemView.findViewById(android.R.id.text1);
            // Text scaling is applied once, when the holder is created, not on each bind.
            FontUtils.setScalableTextSize(title);
            FontUtils.setScalableTextSize(text);
        }

        @Override
        public void bind(TableCell tableCell, int position) {
            super.bind(tableCell, position);

            // Expanded (true) shows the down arrow and the body; collapsed shows the right arrow
            // and hides the body.
            int drawable = tableCell.booleanValue ? R.drawable.ic_arrow_down : R.drawable.ic_arrow_right;
            title.setCompoundDrawablesWithIntrinsicBounds(drawable, 0, 0, 0);
            text.setVisibility(tableCell.booleanValue ? View.VISIBLE : View.GONE);

            title.setText(tableCell.text1);
            text.setText(tableCell.text2);

            // The click action's label is read from booleanValue each time the node is built, so
            // after a toggle it gives "COLLAPSED" while the block is open and "EXPAND" while it is
            // closed.
            title.setAccessibilityDelegate(new View.AccessibilityDelegate() {
                @Override
                public void onInitializeAccessibilityNodeInfo(View host, @NonNull AccessibilityNodeInfo info) {
                    super.onInitializeAccessibilityNodeInfo(host, info);
                    String msg = tableCell.booleanValue ? "COLLAPSED" : "EXPAND";
                    AccessibilityNodeInfo.AccessibilityAction action =
                            new AccessibilityNodeInfo.AccessibilityAction(AccessibilityNodeInfo.ACTION_CLICK, msg);
                    info.addAction(action);
                }
            });

            // The flipped flag is stored on the cell, not the holder, so a later bind of this cell
            // restores the same open state. The views are updated directly here rather than
            // through the adapter.
            title.setOnClickListener(view -> {
                tableCell.booleanValue = !tableCell.booleanValue;
                int arrowDrawable = tableCell.booleanValue ? R.drawable.ic_arrow_down : R.drawable.ic_arrow_right;
                title.setCompoundDrawablesWithIntrinsicBounds(arrowDrawable, 0, 0, 0);
                text.setVisibility(tableCell.booleanValue ? View.VISIBLE : View.GONE);
                String msg = tableCell.booleanValue ? "COLLAPSED" : "EXPAND";
                title.announceForAccessibility(msg);
            });
        }
    }

    /**
     * HTML label with an optional drawable and an optional visibility stream.
     */
    public static class Text extends TableCellViewHolder {
        TextView label;
        int visibility;
        Subscription subscription;

        private final AdaptiBaseAdapter adapter;

        public Text(View itemView, AdaptiBaseAdapter adapter) {
            super(itemView, adapter);
            this.adapter = adapter;
            label = itemView.findViewById(R.id.common_li_label);
        }

        @Override
        public void bind(TableCell tableCell, int position) {
            super.bind(tableCell, position);
            label.setText(Html.fromHtml(tableCell.label1));

            // The drawable uses the radio_group_drawable_padding dimension. With no resource the
            // drawables are cleared, so a recycled label drops the previous cell's icon.
            if (tableCell.resource1 != null) {
                FontUtils.setCompoundDrawable(label, adapter.context, tableCell.resource1, adapter.context.getResources().getDimensionPixelSize(R.dimen.radio_group_drawable_padding));
            } else {
                label.setCompoundDrawables(null, null, null, null);
            }

            // A recycled holder drops the stream of the cell it showed before.
            if (subscription != null) {
                subscription.unsubscribe();
            }
            if (tableCell.visibilityObservable != null) {
                subscription = tableCell.visibilityObservable.subscribe(visibility -> {
                    this.visibility = visibility;
                    label.setVisibility(visibility);
                });
                // initialBoolean must be set along with visibilityObservable; true starts the
                // label hidden and false shows it.
                label.setVisibility(tableCell.initialBoolean.call() ? View.GONE : View.VISIBLE);
            }
        }
    }

    /**
     * Works like Text, plus a spoken form for "#" and a text size that is reset and scaled again
     * on every bind.
     */
    public static class TextScaled extends TableCellViewHolder {
        TextView label;
        int visibility;
        Subscription subscription;

        private final AdaptiBaseAdapter adapter;

        /**
         * Size read from the label as inflated, before any scaling. refreshTextView starts from it
         * on each bind.
         */
        float defaultTextSize;

        public TextScaled(View itemView, AdaptiBaseAdapter adapter) {
            super(itemView, adapter);
            this.adapter = adapter;
            label = itemView.findViewById(R.id.common_li_label);
            defaultTextSize = FontUtils.getTextSize(label);
        }

        @Override
        public void bind(TableCell tableCell, int position) {
            super.bind(tableCell, position);
            label.setText(Html.fromHtml(tableCell.label1));

            // Only the spoken text changes. For example "Question #3" is read as "Question
            // Number3", while the screen still shows "#".
            if (tableCell.label1.contains("#")) {
                label.setContentDescription(Html.fromHtml(tableCell.label1.replace("#", "Number")));
            }

            if (tableCell.resource1 != null) {
                FontUtils.setCompoundDrawable(label, adapter.context, tableCell.resource1, adapter.context.getResources().getDimensionPixelSize(R.dimen.radio_group_drawable_padding));
            } else {
                label.setCompoundDrawables(null, null, null, null);
            }

            // A recycled holder drops the stream of the cell it showed before.
            if (subscription != null) {
                subscription.unsubscribe();
            }
            if (tableCell.visibilityObservable != null) {
                subscription = tableCell.visibilityObservable.subscribe(visibility -> {
                    this.visibility = visibility;
                    label.setVisibility(visibility);
                });
                label.setVisibility(tableCell.initialBoolean.call() ? View.GONE : View.VISIBLE);
            }

            refreshTextView();
        }

        /**
         * Resetting to the size captured in the constructor before FontUtils.setScalableTextSize
         * runs means every bind applies it to the same starting size.
         */
        private void refreshTextView() {
            label.setTextSize(defaultTextSize);
            FontUtils.setScalableTextSize(label);
        }
    }

    /**
     * Labelled switch row with an optional subtitle. The switch state comes from initialBoolean
     * and is synced again whenever boolObservable emits.
     */
    public static class Switch extends TableCellViewHolder {
        TextView label;
        TextView subtitle;
        SwitchCompat switchView;
        Subscription subscription;


        AdaptiBaseAdapter adapter;

        public Switch(View itemView, AdaptiBaseAdapter adapter) {
            super(itemView, adapter);
            this.adapter = adapter;
            label = itemView.findViewById(android.R.id.text1);
            subtitle = itemView.findViewById(android.R.id.text2);
            switchView = itemView.findViewById(R.id.common_li_switch);
            // Set once in the constructor because it touches only this holder's views. A tap
            // anywhere on the row flips the switch, which fires whichever listener the latest bind
            // attached, and then announces the new state.
            itemView.setOnClickListener(v -> {
                switchView.setChecked(!switchView.isChecked());
                itemView.announceForAccessibility(switchView.isChecked() ? "ON" : "OFF");
            });
        }

        @Override
        public void bind(TableCell tableCell, int position) {
            super.bind(tableCell, position);
            // Detached first so that setting the checked state during bind doesn't report a change
            // to either the old or the new cell's listener.
            switchView.setOnCheckedChangeListener(null);

            if (subscription != null) {
                subscription.unsubscribe();
            }
            // The emitted value is ignored; each emission is only a signal to read initialBoolean
            // again. If that differs from the switch, e.g. true while the switch is off, the
            // switch is set with the listener detached, so the sync isn't reported as a user
            // change.
            if (tableCell.boolObservable != null) {
                subscription = tableCell.boolObservable
                        .subscribeOn(Schedulers.computation())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                                bool -> {
                                    if (!tableCell.initialBoolean.call().equals(switchView.isChecked())) {
                                        switchView.setOnCheckedChangeListener(null);
                                        switchView.setChecked(tableCell.initialBoolean.call());
                                        switchView.setOnCheckedChangeListener(tableCell.onCheckedChangeListener);
                                    }
                                },
                                error -> FLog.e(this, error.getMessage()));

                // Kept in the holder field for the next bind and also added to the adapter's
                // compositeSubscription.
                adapter.compositeSubscription.add(subscription);
            }

            // The checked state is set before the listener is attached, so the listener sees only
            // later changes.
            switchView.setChecked(tableCell.initialBoolean.call());
            switchView.setOnCheckedChangeListener(tableCell.onCheckedChangeListener);

            label.setText(tableCell.label1);
            if (tableCell.resource1 != null) {
                FontUtils.setCompoundDrawable(label, adapter.context, tableCell.resource1, adapter.context.getResources().getDimensionPixelSize(R.dimen.label_drawables_padding));
            } else {
                label.setCompoundDrawables(null, null, null, null);
            }
            subtitle.setText(tableCell.label2);
            subtitle.setVisibility(TextUtils.isEmpty(subtitle.getText()) ? View.GONE : View.VISIBLE);
            // For example label1 "Sound", subtitle "Plays on answer" and switch on give
            // "Sound\nPlays on answer\nON". Without a subtitle it is "Sound\nON".
            itemView.setContentDescription(tableCell.label1
                    + (!TextUtils.isEmpty(subtitle.getText()) ? "\n" + subtitle.getText() + "\n" : "\n")
                    + (switchView.isChecked() ? "ON" : "OFF"));
        }
    }

    /**
     * Row with no data; it shows its inflated layout unchanged because bind is not overridden.
     */
    public static class Divider extends TableCellViewHolder {

        public Divider(View itemView, AdaptiBaseAdapter adapter) {
            super(itemView, adapter);
        }

    }

    /**
     * Two plain labels, spoken as one item.
     */
    public static class DoubleText extends TableCellViewHolder {
        TextView label;
        TextView label2;

        public DoubleText(View itemView, AdaptiBaseAdapter adapter) {
            super(itemView, adapter);
            label = itemView.findViewById(R.id.common_li_label);
            label2 = itemView.findViewById(R.id.common_li_label2);

        }

        @Override
        public void bind(TableCell tableCell, int position) {
            super.bind(tableCell, position);
            label.setText(tableCell.label1);
            label2.setText(tableCell.label2);
            // Uses the labels' displayed text, so a null label is read as empty.
            itemView.setContentDescription(label.getText() + "\n" + label2.getText());
        }
    }

    /**
     * Plain label whose alignment can be set per cell.
     */
    public static class Info extends TableCellViewHolder {
        TextView label;

        public Info(View itemView, AdaptiBaseAdapter adapter) {
            super(itemView, adapter);
            label = itemView.findViewById(R.id.common_li_label);
        }

        @Override
        public void bind(TableCell tableCell, int position) {
            super.bind(tableCell, position);
            label.setText(tableCell.label1);
            if (tableCell.resource1 != null) {
                // Here resource1 holds a Gravity value, not a resource id. When it is null, the
                // label keeps the gravity it already had.
                label.setGravity(tableCell.resource1);
            }
        }
    }

    /**
     * Colored label with an optional visibility stream.
     */
    public static class InfoWithColor extends TableCellViewHolder {
        TextView label;
        int visibility;
        Subscription subscription;

        public InfoWithColor(View itemView, AdaptiBaseAdapter adapter) {
            super(itemView, adapter);
            label = itemView.findViewById(R.id.common_li_label);
        }

        @Override
        public void bind(TableCell tableCell, int position) {
            super.bind(tableCell, position);
            label.setText(tableCell.label1);
            // resource1 is a color resource and must be set, because it is unboxed for getColor.
            label.setTextColor(label.getResources().getColor(tableCell.resource1));

            // A recycled holder drops the stream of the cell it showed before.
            if (subscription != null) {
                subscription.unsubscribe();
            }
            if (tableCell.visibilityObservable != null) {
                subscription = tableCell.visibilityObservable.subscribe(visibility -> {
                    this.visibility = visibility;
                    label.setVisibility(visibility);
                });
                // initialBoolean must accompany visibilityObservable; true starts the label
                // hidden.
                label.setVisibility(tableCell.initialBoolean.call() ? View.GONE : View.VISIBLE);
            }
        }
    }

    /**
     * Same as InfoWithColor, except that the text size is scaled once in the constructor instead
     * of on each bind.
     */
    public static class InfoWithColorScaled extends TableCellViewHolder {
        TextView label;
        int visibility;
        Subscription subscription;

        public InfoWithColorScaled(View itemView, AdaptiBaseAdapter adapter) {
            super(itemView, adapter);
            label = itemView.findViewById(R.id.common_li_label);
            FontUtils.setScalableTextSize(label);
        }

        @Override
        public void bind(TableCell tableCell, int position) {
            super.bind(tableCell, position);
            label.setText(tableCell.label1);
            label.setTextColor(label.getResources().getColor(tableCell.resource1));

            // A recycled holder drops the stream of the cell it showed before.
            if (subscription != null) {
                subscription.unsubscribe();
            }
            if (tableCell.visibilityObservable != null) {
                subscription = tableCell.visibilityObservable.subscribe(visibility -> {
                    this.visibility = visibility;
                    label.setVisibility(visibility);
                });
                // initialBoolean must accompany visibilityObservable; true starts the label
                // hidden.
                label.setVisibility(tableCell.initialBoolean.call() ? View.GONE : View.VISIBLE);
            }
        }
    }

    /**
     * Plain label with optional gravity whose text size is reset and scaled on every bind.
     */
    public static class InfoScaled extends TableCellViewHolder {
        TextView label;
        float defaultTextSize;

        public InfoScaled(View itemView, AdaptiBaseAdapter adapter) {
            super(itemView, adapter);
            label = itemView.findViewById(R.id.common_li_label);
            defaultTextSize = FontUtils.getTextSize(label);
        }

        @Override
        public void bind(TableCell tableCell, int position) {
            super.bind(tableCell, position);
            refreshTextView();

            label.setText(tableCell.label1);

            if (tableCell.resource1 != null) {
                label.setGravity(tableCell.resource1);
            }
        }

        /**
         * Restores the size captured in the constructor and then scales it, so repeated calls give
         * the same size.
         */
        public void refreshTextView() {
            label.setTextSize(defaultTextSize);
            FontUtils.setScalableTextSize(label);
        }
    }

    /**
     * Row with no data; it shows its inflated layout unchanged.
     */
    public static class ImageHolder extends TableCellViewHolder {
        public ImageHolder(View itemView, AdaptiBaseAdapter adapter) {
            super(itemView, adapter);
        }
    }

    /**
     * Divider under a form field that turns into an error line with a message. Its state comes
     * from label1 at bind time and later from stringObservable.
     */
    public static class CellErrorDivider extends TableCellViewHolder {
        TextView errorTextView;
        View divider;
        Subscription subscription;

        private final AdaptiBaseAdapter adapter;

        public CellErrorDivider(View itemView, AdaptiBaseAdapter adapter) {
            super(itemView, adapter);
            this.adapter = adapter;
            divider = itemView.findViewById(R.id.divider);
            errorTextView = itemView.findViewById(R.id.error_label);
        }

        @Override
        public void bind(TableCell tableCell, int position) {
            super.bind(tableCell, position);
            // A non-empty label1 gives a red, taller divider and a visible message. A null or
            // empty one gives a grey, normal-height divider with the message hidden.
            errorTextView.setText(tableCell.label1 == null ? "" : tableCell.label1);
            divider.setBackgroundResource(tableCell.label1 != null && !tableCell.label1.isEmpty() ?
                    R.color.text_red_error : R.color.bg_grey_light);
            // The height is written into the existing layout params object rather than set with
            // new ones.
            divider.getLayoutParams().height = adapter.context.getResources().getDimensionPixelSize(
                    tableCell.label1 != null && !tableCell.label1.isEmpty() ?
                            R.dimen.common_cell_divider_error_height : R.dimen.common_cell_divider_height);
            errorTextView.setVisibility((tableCell.label1 != null && !tableCell.label1.isEmpty()) ?
                    View.VISIBLE : View.GONE);

            if (subscription != null) {
                subscription.unsubscribe();
            }
            // Each emission is the new error text, and an empty string clears the error. The
            // string must not be null, since isEmpty is called on it.
            if (tableCell.stringObservable != null) {
                subscription = tableCell.stringObservable
                        .subscribe(string -> {
                            divider.setBackgroundResource(string.isEmpty() ? R.color.bg_grey_light : R.color.text_red_error);
                            divider.getLayoutParams().height = adapter.context.getResources().getDimensionPixelSize(
                                    string.isEmpty() ? R.dimen.common_cell_divider_height : R.dimen.common_cell_divider_error_height);
                            errorTextView.setVisibility(string.isEmpty() ? View.GONE : View.VISIBLE);
                            // Written back to the cell, so a later bind of this cell shows the
                            // latest error without waiting for a new emission.
                            tableCell.label1 = string;
                            errorTextView.setText(string);
                        });

                adapter.compositeSubscription.add(subscription);
            }
        }
    }

    /**
     * Header with a number and a title. The toggle button in the shared layout is hidden here;
     * HeaderToggleHolder shows it.
     */
    public static class HeaderHolder extends TableCellViewHolder {
        protected TextView number;
        protected TextView title;
        protected final AdaptiBaseAdapter adapter;

        HeaderHolder(View itemView, AdaptiBaseAdapter adapter) {
            super(itemView, adapter);
            this.adapter = adapter;
            number = itemView.findViewById(R.id.number);
            title = itemView.findViewById(R.id.common_li_label);
            itemView.findViewById(R.id.common_toggle_btn).setVisibility(View.GONE);
        }

        @Override
        public void bind(TableCell tableCell, int position) {
            super.bind(tableCell, position);
            title.setText(tableCell.text1);
            number.setText(tableCell.text2);
            // Read number first and then title, e.g. "2\nGeometry".
            itemView.setContentDescription(number.getText() + "\n" + title.getText());
        }
    }

    /**
     * Question text that can be selected for highlighting when the adapter's enableHighlighter
     * flag is on.
     */
    public static class HighlightQuestionTextViewHolder extends TableCellViewHolder {
        TextView label;
        float defaultTextSize;
        /**
         * Built once per holder around the label and reused on every bind.
         */
        private final CustomSelectionActionModeCallback customSelectionActionModeCallback;
        private final AdaptiBaseAdapter adapter;

        public HighlightQuestionTextViewHolder(View itemView, AdaptiBaseAdapter adapter) {
            super(itemView, adapter);
            this.adapter = adapter;
            label = itemView.findViewById(R.id.common_li_label);
            defaultTextSize = FontUtils.getTextSize(label);
            customSelectionActionModeCallback = new CustomSelectionActionModeCallback(label);
        }

        @Override
        public void bind(TableCell tableCell, int position) {
            super.bind(tableCell, position);
            label.setText(tableCell.text1);

            if (tableCell.resource1 != null) {
                FontUtils.setCompoundDrawable(label, adapter.context, tableCell.resource1, adapter.context.getResources().getDimensionPixelSize(R.dimen.radio_group_drawable_padding));
            } else {
                label.setCompoundDrawables(null, null, null, null);
            }

            // enableHighlighter is a Boolean and is unboxed in refreshTextView, so the adapter
            // must have it set.
            refreshTextView(adapter.enableHighlighter);
        }

        /**
         * Setting the opposite selectability, measuring, and then setting the wanted value makes
         * the TextView go through a real change of selectability on every bind, even when the flag
         * matches the previous bind. With highlighting on, the custom action mode is attached and
         * showSpans runs; with it off, the callback is removed.
         */
        private void refreshTextView(Boolean enableHighlighter) {
            label.setTextIsSelectable(!enableHighlighter);
            label.measure(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            label.setTextIsSelectable(enableHighlighter);
            if (enableHighlighter) {
                label.setCustomSelectionActionModeCallback(customSelectionActionModeCallback);
                customSelectionActionModeCallback.showSpans();
            } else {
                label.setCustomSelectionActionModeCallback(null);
            }
            label.setTextSize(defaultTextSize);
            FontUtils.setScalableTextSize(label);
        }
    }

    /**
     * Header that also shows a toggle button. The toggle's state follows initialBoolean, its texts
     * come from the cell, and boolObservable triggers a resync.
     */
    public static class HeaderToggleHolder extends HeaderHolder {
        ToggleButton toggleButton;
        Subscription subscription;

        HeaderToggleHolder(View itemView, AdaptiBaseAdapter adapter) {
            super(itemView, adapter);
            toggleButton = itemView.findViewById(R.id.common_toggle_btn);
            toggleButton.setVisibility(View.VISIBLE);

        }

        @Override
        public void bind(TableCell tableCell, int position) {
            super.bind(tableCell, position);
            // Detached before the texts and the state are set, so binding doesn't report a change
            // to any listener.
            toggleButton.setOnCheckedChangeListener(null);
            toggleButton.setTextOff(tableCell.textOff);
            toggleButton.setTextOn(tableCell.textOn);

            if (subscription != null) {
                subscription.unsubscribe();
            }
            if (tableCell.boolObservable != null) {
                // The emitted value is ignored; each emission makes the toggle read initialBoolean
                // again. The state is corrected with the listener detached, so the sync isn't
                // reported as a user change.
                subscription = tableCell.boolObservable
                        .subscribeOn(Schedulers.computation())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                                bool -> {
                                    if (!tableCell.initialBoolean.call().equals(toggleButton.isChecked())) {
                                        toggleButton.setOnCheckedChangeListener(null);
                                        toggleButton.setChecked(tableCell.initialBoolean.call());
                                        toggleButton.setOnCheckedChangeListener(tableCell.onCheckedChangeListener);
                                    }
                                },
                                error -> FLog.e(this, error.getMessage()));

                adapter.compositeSubscription.add(subscription);
            }

            // The state is set first and the listener attached after, so only later changes reach
            // it.
            toggleButton.setChecked(tableCell.initialBoolean.call());
            toggleButton.setOnCheckedChangeListener(tableCell.onCheckedChangeListener);
            // A tap anywhere on the header clicks the toggle, which flips it and fires the cell's
            // listener.
            itemView.setOnClickListener(view -> toggleButton.performClick());

            // When the row sends a click event it announces the text for the state the toggle is
            // in by then (textOn or textOff). The click action's label also names the current
            // state.
            itemView.setAccessibilityDelegate(new View.AccessibilityDelegate() {
                @Override
                public void sendAccessibilityEvent(View host, int eventType) {
                    super.sendAccessibilityEvent(host, eventType);
                    if(eventType == AccessibilityEvent.TYPE_VIEW_CLICKED) {
                        itemView.announceForAccessibility(toggleButton.isChecked() ? tableCell.textOn : tableCell.textOff);
                    }
                }

                @Override
                public void onInitializeAccessibilityNodeInfo(View host, @NonNull AccessibilityNodeInfo info) {
                    super.onInitializeAccessibilityNodeInfo(host, info);
                    CharSequence msg = toggleButton.isChecked() ? tableCell.textOn : tableCell.textOff;
                    AccessibilityNodeInfo.AccessibilityAction action =
                            new AccessibilityNodeInfo.AccessibilityAction(AccessibilityNodeInfo.ACTION_CLICK, msg);
                    info.addAction(action);
                }
            });
        }
    }

    /**
     * Flag and report buttons for a question.
     */
    public static class FlagViewHolder extends TableCellViewHolder {
        Button button;
        Button report;

        FlagViewHolder(View itemView, AdaptiBaseAdapter adapter) {
            super(itemView, adapter);
            button = itemView.findViewById(R.id.common_li_flag);
            report = itemView.findViewById(R.id.common_li_report);
        }

        @Override
        public void bind(TableCell tableCell, int position) {
            super.bind(tableCell, position);
            if (tableCell.initialBoolean != null) {
                // The activated state marks the question as flagged.
                button.setActivated(tableCell.initialBoolean.call());
            }
            if (tableCell.onClick1 != null) {
                // The button flips its own activated state before calling onClick1, so the view
                // changes without waiting for a new bind.
                button.setOnClickListener(view -> {
                    button.setActivated(!button.isActivated());
                    tableCell.onClick1.call();
                });
            }
            if (tableCell.onClick2 != null) {
                report.setOnClickListener(view -> tableCell.onClick2.call());
            }
        }
    }

    /**
     * Answer option with a lettered variant, the option text, and a button that crosses the option
     * out.
     */
    public static class AnswerItemViewHolder extends TableCellViewHolder {
        TextView text;
        TextView variant;
        AppCompatImageButton hideButton;
        CardView answerCard;
        float defaultTextSizeText;
        float defaultTextSizeVariant;


        AnswerItemViewHolder(View itemView, AdaptiBaseAdapter adapter) {
            super(itemView, adapter);
            text = itemView.findViewById(R.id.answer_text);
            defaultTextSizeText = FontUtils.getTextSize(text);
            FontUtils.setScalableTextSize(text);
            variant = itemView.findViewById(R.id.answer_variant);
            defaultTextSizeVariant = FontUtils.getTextSize(variant);
            FontUtils.setScalableTextSize(variant);
            hideButton = itemView.findViewById(R.id.checkedIcon);
            answerCard = itemView.findViewById(R.id.answerCard);
            // Computed once, from the activated state the button has when the holder is created.
            hideButton.setContentDescription(hideButton.isActivated() ? "Show option" : "Hide option");
            // The hidden state lives only on the views (enabled, activated, strike-through), not
            // on tableCell. Bind keeps it for the same option text and resets it for another one.
            hideButton.setOnClickListener(view -> {
                text.setEnabled(!text.isEnabled());
                hideButton.setActivated(!hideButton.isActivated());
                // Flips only the strike-through bit and leaves the other paint flags as they are:
                // a bitwise AND with the inverted flag clears it, and OR sets it.
                if (text.getPaint().isStrikeThruText()) {
                    text.setPaintFlags(text.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
                } else {
                    text.setPaintFlags(text.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                }
                hideButton.announceForAccessibility(hideButton.isActivated() ? "Hide" : "Show");
            });
        }

        @Override
        public void bind(TableCell tableCell, int position) {
            super.bind(tableCell, position);
            // A selected option shows its variant as white on accent; an unselected one shows
            // accent on white.
            boolean isSelected = tableCell.booleanValue;

            if (tableCell.onClick1 != null) {
                answerCard.setOnClickListener(view -> tableCell.onClick1.call());
            }

            variant.setTextColor(itemView.getResources().getColor(isSelected ? R.color.text_white : R.color.accent));
            variant.setBackgroundColor(itemView.getResources().getColor(isSelected ? R.color.accent : R.color.bg_white));
            variant.setText(tableCell.text2);
            // For example variant "B" when selected is read as "Option \nB\n Selected".
            variant.setContentDescription("Option \n" + tableCell.text2 + (isSelected ? "\n Selected" : "\n"));
            // The comparison has to run before setText below, since afterwards the two texts would
            // always match.
            if (!TextUtils.equals(text.getText(), tableCell.text1)) {
                text.setEnabled(true);
                hideButton.setActivated(false);
                text.setPaintFlags(text.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
            }
            text.setText(tableCell.text1);
            text.setContentDescription(tableCell.text1);

            refreshTextView();
        }

        /**
         * Both labels go back to their constructor sizes before scaling, so repeated binds don't
         * change the size.
         */
        public void refreshTextView() {
            text.setTextSize(defaultTextSizeText);
            variant.setTextSize(defaultTextSizeVariant);
            FontUtils.setScalableTextSize(text);
            FontUtils.setScalableTextSize(variant);
        }
    }

    /**
     * Answer option with its variant, its text and a statistic from label1, which is scaled once
     * when the holder is created.
     */
    public static class AnswerStatsItemViewHolder extends TableCellViewHolder {
        TextView text;
        TextView variant;
        TextView statistic;

        AnswerStatsItemViewHolder(View itemView, AdaptiBaseAdapter adapter) {
            super(itemView, adapter);
            text = itemView.findViewById(R.id.answer_text);
            variant = itemView.findViewById(R.id.answer_variant);
            statistic = itemView.findViewById(R.id.answer_statistic);
            FontUtils.setScalableTextSize(text);
            FontUtils.setScalableTextSize(variant);
            FontUtils.setScalableTextSize(statistic);
        }

        @Override
        public void bind(TableCell tableCell, int position) {
            super.bind(tableCell, position);
            // An optional color resource for the option text; without it the text keeps its
            // current color.
            if (tableCell.resource1 != null) {
                text.setTextColor(itemView.getResources().getColor(tableCell.resource1));
            }
            variant.setText(tableCell.text2);
            variant.setContentDescription("Option \n" + tableCell.text2 + "\n");
            text.setText(tableCell.text1);
            statistic.setText(tableCell.label1);
        }
    }

    /**
     * Card listing one checkbox row per subject. Its rows are built again from subjectList on
     * every bind.
     */
    public static class CheckboxCard extends TableCellViewHolder {
        LinearLayout section;

        private final AdaptiBaseAdapter adapter;

        public CheckboxCard(View itemView, AdaptiBaseAdapter adapter) {
            super(itemView, adapter);
            this.adapter = adapter;
            section = itemView.findViewById(R.id.section);
        }

        @Override
        public void bind(TableCell tableCell, int position) {
            super.bind(tableCell, position);
            // Every bind starts from an empty section, so recycled cards don't pile up rows.
            // subjectList must not be null.
            section.removeAllViews();
            for (Subject subject : tableCell.subjectList) {
                LayoutInflater layoutInflater = LayoutInflater.from(adapter.context);
                View row = layoutInflater.inflate(R.layout.common_li_checkbox, null);
                final CheckBox checkBox = row.findViewById(R.id.common_li_switch);
                TextView label = row.findViewById(R.id.common_li_label);
                row.setOnClickListener(view -> {
                    checkBox.setChecked(!checkBox.isChecked());
                    row.announceForAccessibility(checkBox.isChecked() ? "CHECKED" : "NOT CHECKED");
                });
                label.setText(subject.getSubject());
                // The icon is set only when the subject id maps to a Constants.Subjects entry;
                // otherwise the row keeps its layout's icon.
                Constants.Subjects subjectEnum = Constants.Subjects.fromLong(subject.getId());
                if (subjectEnum != null) {
                    ((ImageView) row.findViewById(android.R.id.icon)).setImageResource(subjectEnum.iconRes);
                }

                // One subscription per row, held only by the adapter's compositeSubscription. The
                // emitted value is ignored; each emission reads initialSubjectValue for this
                // subject again and corrects the checkbox with its listener detached.
                if (tableCell.boolObservable != null) {
                    Subscription subscription = tableCell.boolObservable
                            .subscribeOn(Schedulers.computation())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(
                                    bool -> {
                                        if (!tableCell.initialSubjectValue.call(subject).equals(checkBox.isChecked())) {
                                            checkBox.setOnCheckedChangeListener(null);
                                            checkBox.setChecked(tableCell.initialSubjectValue.call(subject));
                                            checkBox.setOnCheckedChangeListener((compoundButton, b) -> {
                                                tableCell.subjectAction.call(subject);
                                            });
                                        }
                                    },
                                    error -> FLog.e(this, error.getMessage()));
                    adapter.compositeSubscription.add(subscription);
                }

                // The state is set with no listener attached. Afterwards, every change calls
                // subjectAction with the subject only; the new checked value is not passed on.
                checkBox.setOnCheckedChangeListener(null);
                checkBox.setChecked(tableCell.initialSubjectValue.call(subject));
                checkBox.setOnCheckedChangeListener((compoundButton, b) -> {
                    tableCell.subjectAction.call(subject);
                });
                row.setContentDescription(subject.getSubject() + "\n" + (checkBox.isChecked() ? "Checked" : "Not Checked"));
                section.addView(row);
            }
        }
    }

    /**
     * Expandable subject row showing the subject's accuracy, with one accuracy row per topic in
     * the panel below.
     */
    public static class FloatingMenu extends TableCellViewHolder {
        TextView label1;
        TextView label2;
        View clickableLayout;
        ViewGroup floatingLayout;
        ViewGroup floatingContainer;

        private final AdaptiBaseAdapter adapter;

        public FloatingMenu(View itemView, AdaptiBaseAdapter adapter) {
            super(itemView, adapter);
            this.adapter = adapter;
            label1 = itemView.findViewById(R.id.label1);
            label2 = itemView.findViewById(R.id.label2);
            clickableLayout = itemView.findViewById(R.id.clickableLayout);
            floatingLayout = itemView.findViewById(R.id.floatingLayout);
            floatingContainer = itemView.findViewById(R.id.floatingContainer);
        }

        @Override
        public void bind(TableCell tableCell, int position) {
            super.bind(tableCell, position);
            label1.setText(tableCell.subject.getSubject());

            int arrowDrawable = tableCell.booleanValue ? R.drawable.ic_arrow_up : R.drawable.ic_arrow_right;
            label1.setCompoundDrawablesWithIntrinsicBounds(arrowDrawable, 0, 0, 0);

            // The accuracy text comes from examAccuracy, looked up by the subject's id.
            label2.setText(tableCell.examAccuracy.getSubjectAccuracy(tableCell.subject.getId()));

            floatingLayout.setVisibility(tableCell.booleanValue ? View.VISIBLE : View.GONE);
            // The flipped flag is stored on the cell, so the panel's state survives recycling. The
            // announcement names the action now on offer: "COLLAPSED" while the panel is open.
            clickableLayout.setOnClickListener(view -> {
                tableCell.booleanValue = !tableCell.booleanValue;
                int drawable = tableCell.booleanValue ? R.drawable.ic_arrow_up : R.drawable.ic_arrow_right;
                label1.setCompoundDrawablesWithIntrinsicBounds(drawable, 0, 0, 0);
                floatingLayout.setVisibility(tableCell.booleanValue ? View.VISIBLE : View.GONE);
                clickableLayout.announceForAccessibility(floatingLayout.getVisibility() == View.VISIBLE ? "COLLAPSED" : "EXPAND");});

            clickableLayout.setAccessibilityDelegate(new View.AccessibilityDelegate() {
                @Override
                public void onInitializeAccessibilityNodeInfo(View host, @NonNull AccessibilityNodeInfo info) {
                    super.onInitializeAccessibilityNodeInfo(host, info);
                    String msg = floatingLayout.getVisibility() == View.VISIBLE ? "COLLAPSED" : "EXPAND";
                    AccessibilityNodeInfo.AccessibilityAction action =
                            new AccessibilityNodeInfo.AccessibilityAction(AccessibilityNodeInfo.ACTION_CLICK, msg);
                    info.addAction(action);
                }
            });


            floatingContainer.removeAllViews();
            List<Topic> subjectsTopics = tableCell.topicList;
            // Sorts the cell's own list in place by sortOrder, so the cell keeps the sorted order
            // afterwards. Every topic needs a non-null sortOrder.
            Collections.sort(subjectsTopics, (l1, l2) -> l1.getSortOrder().compareTo(l2.getSortOrder()));
            for (Topic topic : subjectsTopics) {
                LayoutInflater layoutInflater = LayoutInflater.from(adapter.context);
                View row = layoutInflater.inflate(R.layout.exam_li_topic_accuracy, null);
                TextView label = row.findViewById(R.id.common_li_label);
                TextView label2 = row.findViewById(R.id.common_li_label2);
                label2.setText(tableCell.examAccuracy.getTopicAccuracy(topic.getId()));
                label.setText(topic.getTitle());
                row.setContentDescription(label.getText() + "\n" + label2.getText() );
                floatingContainer.addView(row);
            }
        }
    }
    /**
     * Expandable subject row whose panel is a nested RecyclerView of that subject's video
     * lectures.
     */
    public static class FloatingVideoMenu extends TableCellViewHolder {
        TextView label1;
        View clickableLayout;
        ViewGroup floatingLayout;
        RecyclerView floatingContainer;

        private final AdaptiBaseAdapter adapter;

        public FloatingVideoMenu(View itemView, AdaptiBaseAdapter adapter) {
            super(itemView, adapter);
            this.adapter = adapter;
            label1 = itemView.findViewById(R.id.label1);
            clickableLayout = itemView.findViewById(R.id.clickableLayout);
            floatingLayout = itemView.findViewById(R.id.floatingLayout);
            floatingContainer = itemView.findViewById(R.id.floatingContainer);
        }

        @Override
        public void bind(TableCell tableCell, int position) {
            super.bind(tableCell, position);
            label1.setText(tableCell.videoSubject.getName());

            int arrowDrawable = tableCell.booleanValue ? R.drawable.ic_arrow_up : R.drawable.ic_arrow_right;
            label1.setCompoundDrawablesWithIntrinsicBounds(arrowDrawable, 0, 0, 0);

            floatingLayout.setVisibility(tableCell.booleanValue ? View.VISIBLE : View.GONE);
            clickableLayout.setOnClickListener(view -> {
                tableCell.booleanValue = !tableCell.booleanValue;
                int drawable = tableCell.booleanValue ? R.drawable.ic_arrow_up : R.drawable.ic_arrow_right;
                label1.setCompoundDrawablesWithIntrinsicBounds(drawable, 0, 0, 0);
                floatingLayout.setVisibility(tableCell.booleanValue ? View.VISIBLE : View.GONE);
                clickableLayout.announceForAccessibility(floatingLayout.getVisibility() == View.VISIBLE ? "COLLAPSED" : "EXPAND");

            });

            clickableLayout.setAccessibilityDelegate(new View.AccessibilityDelegate() {
                @Override
                public void onInitializeAccessibilityNodeInfo(View host, @NonNull AccessibilityNodeInfo info) {
                    super.onInitializeAccessibilityNodeInfo(host, info);
                    String msg = floatingLayout.getVisibility() == View.VISIBLE ? "COLLAPSED" : "EXPAND";
                    AccessibilityNodeInfo.AccessibilityAction action =
                            new AccessibilityNodeInfo.AccessibilityAction(AccessibilityNodeInfo.ACTION_CLICK, msg);
                    info.addAction(action);
                }
            });

            // Sorts a copy, so the cell's list keeps its own order. Every lecture needs a non-null
            // title.
            ArrayList<VideoLecture> subjectLecturesLst = new ArrayList<>(tableCell.videoLectureList);
            Collections.sort(subjectLecturesLst, (l1, l2) -> l1.getTitle().compareTo(l2.getTitle()));
            // A new adapter is built on every bind and gets the cell's longAction and
            // videoLectureAction.
            VideoLectureAdapter lectureAdapter = new VideoLectureAdapter(subjectLecturesLst, tableCell.longAction,
                    tableCell.videoLectureAction);
            floatingContainer.setAdapter(lectureAdapter);
            }
    }

    /**
     * Expandable row whose panel lists label/value pairs from a map. It shows a loading view until
     * a map is on the cell or arrives from stringMapObservable.
     */
    public static class GeneralFloatingMenu extends TableCellViewHolder {
        TextView label1;
        TextView label2;
        ImageView imageIcon;
        View clickableLayout;
        ViewGroup floatingLayout;
        ViewGroup floatingContainer;
        View loadingUi;
        Subscription subscription;

        private final AdaptiBaseAdapter adapter;

        public GeneralFloatingMenu(View itemView, AdaptiBaseAdapter adapter) {
            super(itemView, adapter);
            this.adapter = adapter;
            label1 = itemView.findViewById(R.id.label1);
            label2 = itemView.findViewById(R.id.label2);
            imageIcon = itemView.findViewById(R.id.image_icon);
            clickableLayout = itemView.findViewById(R.id.clickableLayout);
            floatingLayout = itemView.findViewById(R.id.floatingLayout);
            floatingContainer = itemView.findViewById(R.id.floatingContainer);
            loadingUi = itemView.findViewById(R.id.loading_ui);
        }

        @Override
        public void bind(TableCell tableCell, int position) {
            super.bind(tableCell, position);
            label1.setText(tableCell.text1);

            int drawable = tableCell.booleanValue ? R.drawable.ic_arrow_up : R.drawable.ic_arrow_right;
            label1.setCompoundDrawablesWithIntrinsicBounds(drawable, 0, 0, 0);

            // A null label2 leaves the text that was already shown.
            if (tableCell.label2 != null) {
                label2.setText(tableCell.label2);
            }

            floatingLayout.setVisibility(tableCell.booleanValue ? View.VISIBLE : View.GONE);
            clickableLayout.setAccessibilityDelegate(new View.AccessibilityDelegate() {
                @Override
                public void onInitializeAccessibilityNodeInfo(View host, @NonNull AccessibilityNodeInfo info) {
                    super.onInitializeAccessibilityNodeInfo(host, info);
                    String msg = tableCell.booleanValue ? "COLLAPSED" : "EXPAND";
                    AccessibilityNodeInfo.AccessibilityAction action =
                            new AccessibilityNodeInfo.AccessibilityAction(AccessibilityNodeInfo.ACTION_CLICK, msg);
                    info.addAction(action);
                }
            });
            clickableLayout.setOnClickListener(view -> {
                tableCell.booleanValue = !tableCell.booleanValue;
                int drawableIcon = tableCell.booleanValue ? R.drawable.ic_arrow_up : R.drawable.ic_arrow_right;
                label1.setCompoundDrawablesWithIntrinsicBounds(drawableIcon, 0, 0, 0);
                floatingLayout.setVisibility(tableCell.booleanValue ? View.VISIBLE : View.GONE);
                clickableLayout.announceForAccessibility(tableCell.booleanValue ? "COLLAPSED" : "EXPAND");
            });

            // A cached map is drawn at once; without one the row shows the loading view until the
            // stream emits.
            if (tableCell.stringMap != null) {
                fillFloatingLayout(tableCell.stringMap);
                setContentState();
            } else {
                setLoadingState();
            }

            // A recycled holder drops the stream of the cell it showed before.
            if (subscription != null) {
                subscription.unsubscribe();
            }
            if (tableCell.stringMapObservable != null) {
                subscription = tableCell.stringMapObservable
                        .subscribe(map -> {
                            // Each emission rebuilds the rows and caches the map on the cell, so
                            // the next bind of this cell draws it without waiting.
                            fillFloatingLayout(map);
                            tableCell.stringMap = map;
                            setContentState();
                        });
            }

            if (tableCell.resource1 != null) {
                // The icon is shown only when the cell names a drawable; otherwise it keeps its
                // current visibility.
                imageIcon.setImageDrawable(imageIcon.getResources().getDrawable(tableCell.resource1));
                imageIcon.setVisibility(View.VISIBLE);
            }
        }

        /**
         * Adds one two-label row per map entry, in the map's own iteration order, after clearing
         * the old rows.
         */
        private void fillFloatingLayout(Map<CharSequence, String> stringMap) {
            floatingContainer.removeAllViews();
            for (Map.Entry<CharSequence, String> entry : stringMap.entrySet()) {
                LayoutInflater layoutInflater = LayoutInflater.from(adapter.context);
                View row = layoutInflater.inflate(R.layout.common_li_double_text, null);
                TextView label = row.findViewById(R.id.common_li_label);
                FontUtils.setScalableTextSize(label);
                label.setText(entry.getKey());

                TextView label2 = row.findViewById(R.id.common_li_label2);
                FontUtils.setScalableTextSize(label2);
                label2.setText(entry.getValue());

                // A value of "N/A" is spoken as "Not Applicable", e.g. "Speed\nNot Applicable".
                if ("N/A".contentEquals(label2.getText())) {
                    row.setContentDescription(label.getText() + "\n" + "Not Applicable");
                } else {
                    row.setContentDescription(label.getText() + "\n" + label2.getText() );
                }

                floatingContainer.addView(row);
            }
        }

        /**
         * Hides the rows and shows the loading view.
         */
        private void setLoadingState() {
            floatingContainer.setVisibility(View.GONE);
            loadingUi.setVisibility(View.VISIBLE);
        }

        /**
         * Hides the loading view and shows the rows.
         */
        private void setContentState() {
            loadingUi.setVisibility(View.GONE);
            floatingContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Download row for one video lecture: title, status button, progress bar and percentage.
     */
    public static class VideoMenu extends TableCellViewHolder {
        TextView topicLabel;
        ProgressBar downloadProgress;
        TextView downloadProgressLabel;
        ImageView downloadDrawable;
        TextView downloadLabel;
        ViewGroup downloadButton;
        View clickableLayout;

        public VideoMenu(View itemView, AdaptiBaseAdapter adapter) {
            super(itemView, adapter);
            topicLabel = itemView.findViewById(R.id.common_li_label);
            downloadProgress = itemView.findViewById(R.id.download_progress);
            downloadProgressLabel = itemView.findViewById(R.id.download_progress_label);
            downloadDrawable = itemView.findViewById(R.id.statusButtonDrawable);
            downloadLabel = itemView.findViewById(R.id.statusButtonLabel);
            downloadButton = itemView.findViewById(R.id.statusButton);
            clickableLayout = itemView.findViewById(R.id.clickableLayout);
        }

        @Override
        public void bind(TableCell tableCell, int position) {
            super.bind(tableCell, position);
            // The lecture is looked up through VideoLectureHelper with the fixed id shown, not
            // read from tableCell. The code uses the result without a null check.
            VideoLecture lecture = VideoLectureHelper.getInstance().getDataById(-1L);

            FLog.i(LOG_TAG, "video :" + lecture.getTitle() + ", " + lecture.getDownloadStatus() + ", " + lecture.getDownloadTaskId());

            // Tapping the row passes the lecture to longAction; the status button passes it to
            // videoLectureAction.
            clickableLayout.setOnClickListener(view -> tableCell.longAction.call(lecture));

            downloadButton.setOnClickListener(view -> tableCell.videoLectureAction.call(lecture));

            // Running or queued downloads can be cancelled from the context menu
            if (lecture.getDownloadStatus().equals(DownloadStatus.IN_PROGRESS.name()) ||
                    lecture.getDownloadStatus().equals(DownloadStatus.PAUSE.name()) ||
                    lecture.getDownloadStatus().equals(DownloadStatus.WAITING.name())) {
                downloadButton.setOnCreateContextMenuListener((menu, view, menuInfo) ->
                        menu.add(0, view.getId(), 0, "Cancel")
                                .setOnMenuItemClickListener(item -> {
                                    // Deletes the Fetch download with the lecture's task id.
                                    DownloadHelper.getInstance().getFetch().delete(lecture.getDownloadTaskId().intValue());
                                    return true;
                                }));
            }

            topicLabel.setText(lecture.getTitle());
            topicLabel.setContentDescription(lecture.getTitle() + "\n"
                    + topicLabel.getContext().getString(R.string.accessibility_button));

            // Progress starts at zero on each bind; later values arrive through lecture.progress.
            downloadProgress.setProgress(0);
            downloadProgressLabel.setText("0%");

            // Status decides the button. NOT_STARTED shows download, WAITING shows the pause icon
            // with the waiting text, IN_PROGRESS shows pause and the progress views, and PAUSE
            // shows resume. Any other status goes to the Fetch lookup below.
            if (lecture.getDownloadStatus().equals(DownloadStatus.NOT_STARTED.name())) {
                downloadDrawable.setImageResource(R.drawable.ic_download);
                downloadLabel.setText(R.string.txt_download);
                downloadProgress.setVisibility(View.GONE);
                downloadProgressLabel.setVisibility(View.GONE);
            } else if (lecture.getDownloadStatus().equals(DownloadStatus.WAITING.name())) {
                downloadDrawable.setImageResource(R.drawable.ic_download_pause);
                downloadLabel.setText(R.string.txt_waiting);
                downloadProgress.setVisibility(View.GONE);
                downloadProgressLabel.setVisibility(View.GONE);
            } else if (lecture.getDownloadStatus().equals(DownloadStatus.IN_PROGRESS.name())) {
                downloadDrawable.setImageResource(R.drawable.ic_download_pause);
                downloadLabel.setText(R.string.txt_pause);
                downloadProgress.setVisibility(View.VISIBLE);
                downloadProgressLabel.setVisibility(View.VISIBLE);
            } else if (lecture.getDownloadStatus().equals(DownloadStatus.PAUSE.name())) {
                downloadDrawable.setImageResource(R.drawable.ic_download_resume);
                downloadLabel.setText(R.string.txt_resume);
                downloadProgress.setVisibility(View.GONE);
                downloadProgressLabel.setVisibility(View.GONE);
            } else {
                if (lecture.getDownloadTaskId() != null) {
                    // Offer removal only when the finished download is still on disk
                    DownloadHelper.getInstance().getFetch()
                            .getDownload(lecture.getDownloadTaskId().intValue(), download -> {
                                if (download != null) {
                                    // getFile() is parsed as a URI to build the File that is
                                    // checked on disk.
                                    File file = new File(URI.create(download.getFile()));
                                    if (download.getStatus() == Status.COMPLETED && file.exists()) {
                                        downloadDrawable.setImageResource(R.drawable.ic_download_remove);
                                        downloadLabel.setText(R.string.txt_remove);
                                        return;
                                    }
                                    downloadDrawable.setImageResource(R.drawable.ic_download);
                                    downloadLabel.setText(R.string.txt_download);
                                    return;
                                }
                                downloadDrawable.setImageResource(R.drawable.ic_download);
                                downloadLabel.setText(R.string.txt_download);
                            });
                } else {
                    downloadDrawable.setImageResource(R.drawable.ic_download);
                    downloadLabel.setText(R.string.txt_download);
                }
                downloadProgress.setVisibility(View.GONE);
                downloadProgressLabel.setVisibility(View.GONE);
            }

            // Replaced on every bind so progress updates draw into this holder's views. For
            // example 42 sets the bar to 42 and the label to "42%".
            lecture.progress = progress -> {
                downloadProgress.setProgress(progress);
                downloadProgressLabel.setText(progress + "%");
            };
        }
    }
}
