/*
 * Enumerates the kinds of list cell, pairing each with a function that builds its row view from a
 * layout resource and a function that wraps that view and an adapter in a TableCellViewHolder.
 * Each constant also takes an int id from a counter as it is constructed, and getById maps a
 * stored id back to its constant. Several constants share a layout and differ only in holder
 * class, or share a holder class across different layouts.
 */
package com.ixrario.app.questions.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.ixrario.app.R;
import com.ixrario.app.base.adapters.AdaptiBaseAdapter;
import com.ixrario.app.common.Constants;
import com.ixrario.app.common.models.UserInfo;
import com.ixrario.app.main.helpers.UserHelper;

import rx.functions.Func2;

public enum CellType {
    /**
     * Ids follow declaration order: SIMPLE gets 0, SIMPLE_WITH_ICON 1, and so on up to
     * SIMPLE_WITH_EDIT_TEXT at 33. Inserting or reordering constants changes the id of every later
     * one, and any id stored earlier would then map to a different type.
     */
    SIMPLE(
            (context, parent) -> ViewCreator.getViewByResource(context, R.layout.common_li_simple, parent),
            TableCellViewHolder.Simple::new
    ),
    SIMPLE_WITH_ICON(
            (context, parent) -> ViewCreator.getViewByResource(context, R.layout.common_li_simple_with_icon, parent),
            TableCellViewHolder.SimpleWithIcon::new
    ),
    SIMPLE_WITH_ICON_FONT(
            (context, parent) -> ViewCreator.getViewByResource(context, R.layout.common_li_simple_with_icon_font, parent),
            TableCellViewHolder.SimpleWithIconFont::new
    ),
    TEXT(
            (context, parent) -> ViewCreator.getViewByResource(context, R.layout.common_li_text, parent),
            TableCellViewHolder.Text::new
    ),
    /**
     * TEXT and TEXT_SCALED use the same common_li_text layout and differ only in holder class. The
     * same split separates TITLE from TITLE_SCALED, and the four INFO constants from one another.
     */
    TEXT_SCALED(
            (context, parent) -> ViewCreator.getViewByResource(context, R.layout.common_li_text, parent),
            TableCellViewHolder.TextScaled::new
    ),
    HIGHLIGHT_QUESTION_TEXT(
            (context, parent) -> ViewCreator.getViewByResource(context, R.layout.highlight_question_li_text, parent),
            TableCellViewHolder.HighlightQuestionTextViewHolder::new
    ),
    /**
     * SMALL_TEXT and TITLE reuse the Text holder with their own layouts, so that one holder class
     * is bound to three different layouts.
     */
    SMALL_TEXT(
            (context, parent) -> ViewCreator.getViewByResource(context, R.layout.common_li_small_text, parent),
            TableCellViewHolder.Text::new
    ),
    DOUBLE_TEXT(
            (context, parent) -> ViewCreator.getViewByResource(context, R.layout.common_li_double_text, parent),
            TableCellViewHolder.DoubleText::new
    ),
    /**
     * Shares the DoubleText holder with DOUBLE_TEXT but uses the accented layout.
     */
    DOUBLE_TEXT_ACCENT(
            (context, parent) -> ViewCreator.getViewByResource(context, R.layout.common_li_double_text_accented, parent),
            TableCellViewHolder.DoubleText::new
    ),
    HEADER(
            (context, parent) -> ViewCreator.getViewByResource(context, R.layout.questions_li_header, parent),
            TableCellViewHolder.HeaderHolder::new
    ),
    /**
     * Same layout as HEADER; only the holder differs, and it adds toggle handling.
     */
    HEADER_WITH_TOGGLE(
            (context, parent) -> ViewCreator.getViewByResource(context, R.layout.questions_li_header, parent),
            TableCellViewHolder.HeaderToggleHolder::new
    ),
    TITLE(
            (context, parent) -> ViewCreator.getViewByResource(context, R.layout.common_li_title, parent),
            TableCellViewHolder.Text::new
    ),
    TITLE_SCALED(
            (context, parent) -> ViewCreator.getViewByResource(context, R.layout.common_li_title, parent),
            TableCellViewHolder.TextScaled::new
    ),
    EXAM_ANSWER(
            (context, parent) -> {
                // The layout is chosen each time a view is created, not once for the constant. A
                // current user whose hand orientation is LEFT_HAND gets
                // exam_li_answer_left_handed, while any other orientation, or no current user
                // (null), gets exam_li_answer. A change of orientation therefore affects only
                // views created afterwards.
                UserInfo currentUser = UserHelper.getInstance().getCurrentUser();
                return ViewCreator.getViewByResource(context, currentUser != null && currentUser.getHandOrientationEnum() == Constants.HandOrientation.LEFT_HAND ? R.layout.exam_li_answer_left_handed : R.layout.exam_li_answer, parent);
            },
            TableCellViewHolder.AnswerItemViewHolder::new
    ),
    ANSWER_STATISTIC(
            (context, parent) -> ViewCreator.getViewByResource(context, R.layout.questions_li_answer, parent),
            TableCellViewHolder.AnswerStatsItemViewHolder::new
    ),
    FLOATING_MENU(
            (context, parent) -> ViewCreator.getViewByResource(context, R.layout.common_li_floating_menu, parent),
            TableCellViewHolder.FloatingMenu::new
    ),
    /**
     * Same floating menu layout as FLOATING_MENU, paired with the GeneralFloatingMenu holder
     * instead.
     */
    GENERAL_FLOATING_MENU(
            (context, parent) -> ViewCreator.getViewByResource(context, R.layout.common_li_floating_menu, parent),
            TableCellViewHolder.GeneralFloatingMenu::new
    ),
    FLOATING_VIDEO_MENU(
            (context, parent) -> ViewCreator.getViewByResource(context, R.layout.common_li_floating_video_card, parent),
            TableCellViewHolder.FloatingVideoMenu::new
    ),
    VIDEO_MENU(
            (context, parent) -> ViewCreator.getViewByResource(context, R.layout.common_li_video_card, parent),
            TableCellViewHolder.VideoMenu::new
    ),
    CHECKBOX_CARD(
            (context, parent) -> ViewCreator.getViewByResource(context, R.layout.common_li_checkbox_card, parent),
            TableCellViewHolder.CheckboxCard::new
    ),
    SWITCH(
            (context, parent) -> ViewCreator.getViewByResource(context, R.layout.common_li_switch, parent),
            TableCellViewHolder.Switch::new
    ),
    COLLAPSIBLE_TEXT(
            (context, parent) -> ViewCreator.getViewByResource(context, R.layout.common_li_collapsible_text, parent),
            TableCellViewHolder.CollapsibleText::new
    ),
    BUTTON(
            (context, parent) -> ViewCreator.getViewByResource(context, R.layout.common_li_button, parent),
            TableCellViewHolder.SimpleButtonViewHolder::new
    ),
    FLAG(
            (context, parent) -> ViewCreator.getViewByResource(context, R.layout.common_li_flag, parent),
            TableCellViewHolder.FlagViewHolder::new
    ),
    TWO_BUTTONS(
            (context, parent) -> ViewCreator.getViewByResource(context, R.layout.common_li_two_buttons, parent),
            TableCellViewHolder.TwoButtonsViewHolder::new
    ),
    /**
     * Same two-buttons layout as TWO_BUTTONS, but its ButtonsViewHolder is paired with a list of
     * ButtonModel through TableCell.getButtonsCell.
     */
    BUTTONS(
            (context, parent) -> ViewCreator.getViewByResource(context, R.layout.common_li_two_buttons, parent),
            TableCellViewHolder.ButtonsViewHolder::new
    ),
    CELL_DIVIDER_ERROR(
            (context, parent) -> ViewCreator.getViewByResource(context, R.layout.common_li_cell_divider_error, parent),
            TableCellViewHolder.CellErrorDivider::new
    ),
    CELL_DIVIDER_PADDING(
            (context, parent) -> ViewCreator.getViewByResource(context, R.layout.common_li_cell_divider_padding, parent),
            TableCellViewHolder.Divider::new
    ),
    INFO(
            (context, parent) -> ViewCreator.getViewByResource(context, R.layout.common_li_info, parent),
            TableCellViewHolder.Info::new
    ),
    INFO_SCALED(
            (context, parent) -> ViewCreator.getViewByResource(context, R.layout.common_li_info, parent),
            TableCellViewHolder.InfoScaled::new
    ),
    INFO_WITH_COLOR(
            (context, parent) -> ViewCreator.getViewByResource(context, R.layout.common_li_info, parent),
            TableCellViewHolder.InfoWithColor::new
    ),
    INFO_WITH_COLOR_SCALED(
            (context, parent) -> ViewCreator.getViewByResource(context, R.layout.common_li_info, parent),
            TableCellViewHolder.InfoWithColorScaled::new
    ),
    DIAGRAM(
            (context, parent) -> ViewCreator.getViewByResource(context, R.layout.common_li_diagram, parent),
            TableCellViewHolder.ImageHolder::new
    ),
    SIMPLE_WITH_EDIT_TEXT(
            (context, parent) -> ViewCreator.getViewByResource(context, R.layout.common_li_simple_with_edit_text, parent),
            TableCellViewHolder.SimpleWithEditText::new
    );

    /**
     * Builds a cell's row view from a context and a parent group; each constant passes its own
     * layout id to ViewCreator.getViewByResource.
     */
    public Func2<Context, ViewGroup, View> viewCreator;
    /**
     * Makes the holder from a view and the adapter; every constant supplies a holder constructor
     * reference here.
     */
    public Func2<View, AdaptiBaseAdapter, TableCellViewHolder> createViewHolder;
    /**
     * Numeric key read back by getById. Because the counter starts at 0 and increments once per
     * constant, it equals ordinal().
     */
    public int id;

    /**
     * Runs once per constant, in declaration order, while the enum class initializes.
     */
    CellType(Func2<Context, ViewGroup, View> viewCreator, Func2<View, AdaptiBaseAdapter, TableCellViewHolder> createViewHolder) {
        this.viewCreator = viewCreator;
        this.createViewHolder = createViewHolder;
        // ids are handed out sequentially in declaration order
        this.id = HackyHelper.id++;
    }

    /**
     * Linear search over values(), which copies the constants array on each call. An id with no
     * match, such as -1 or 34, yields null rather than an exception, so callers must check the
     * result.
     */
    public static CellType getById(int id) {
        for (CellType cellType : CellType.values()) {
            if (cellType.id == id) {
                return cellType;
            }
        }

        return null;
    }

    /**
     * Keeps the counter outside the enum because an enum constructor may not refer to the enum's
     * own non-constant static fields. The nested class is initialized on first use by SIMPLE's
     * constructor, so the counter is 0 when the first id is taken.
     */
    private static class HackyHelper {
        public static int id = 0;
    }
}
