/*
 * Describes one list row: a CellType that selects layout and holder, plus a broad set of public
 * data fields whose meaning depends on that type. Constructors and static factories fill only the
 * fields a given type uses. Every other field keeps its Java default, which is null for objects
 * and false for booleanValue. The factories document by example which slots each type uses; for
 * instance, getSwitchCell puts the titles in label1 and label2 and the start state in
 * initialBoolean.
 */
package com.ixrario.app.questions.adapter;

import android.widget.CompoundButton;

import com.ixrario.app.common.daos.Subject;
import com.ixrario.app.common.daos.Topic;
import com.ixrario.app.common.daos.VideoLecture;
import com.ixrario.app.common.daos.VideoSubject;
import com.ixrario.app.common.models.ButtonModel;
import com.ixrario.app.exams.model.ExamAccuracy;

import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Func0;
import rx.functions.Func1;

public class TableCell {

    /**
     * Set by every constructor and factory; it is the only field that is always filled.
     */
    public CellType type;
    /**
     * CharSequence slots, so styled text fits. The factories put header text, answer text,
     * collapsible short and full text, and menu text here.
     */
    public CharSequence text1;
    public CharSequence text2;
    /**
     * Used only by getHeaderToggle, which stores the menu text in textOff and the secondary menu
     * text in textOn.
     */
    public CharSequence textOff;
    public CharSequence textOn;

    /**
     * Plain String labels filled by most constructors and by the switch, button, stats and
     * edit-text factories. hint1 holds the edit-text hint from getSimpleWithEditText.
     */
    public String label1;
    public String label2;
    public String hint1;

    /**
     * getAnswerItemCell stores its check-changed action in onClick1, so onClick1 does not always
     * stand for a plain click.
     */
    public Action0 onClick1;
    public Action0 onClick2;
    /**
     * Callbacks that receive a VideoLecture; only the two video constructors set them.
     */
    public Action1<VideoLecture> longAction;
    public Action1<VideoLecture> videoLectureAction;

    public Action1<Subject> subjectAction;
    /**
     * Receives the listener passed as onTextChangedListener to getSimpleWithEditText.
     */
    public Action1<String> action1;

    public CompoundButton.OnCheckedChangeListener onCheckedChangeListener;

    /**
     * Boxed, so a cell can have no resource (null). The int-taking constructors and factories
     * autobox; for example, getAnswerStatsItemCell stores largeIcon here and getSimpleButton
     * stores the background.
     */
    public Integer resource1;
    public Integer resource2;

    /**
     * Its meaning depends on the factory: the checked flag in getAnswerItemCell, initially
     * expanded in getCollapsibleText, and enabled in getSimpleButton.
     */
    public boolean booleanValue;

    /**
     * A supplier rather than a value, so the start state is read whenever the function is called,
     * not fixed when the cell is built.
     */
    public Func0<Boolean> initialBoolean;

    public Observable<String> stringObservable;
    /**
     * Carries subject-selection changes for the subject-list constructor and toggle changes for
     * getHeaderToggle.
     */
    public Observable<Boolean> boolObservable;
    public Observable<Integer> visibilityObservable;
    public Observable<Map<CharSequence, String>> stringMapObservable;

    public Func0<String> currentAnswer;
    public List<Subject> subjectList;
    public Map<CharSequence, String> stringMap;
    public List<ButtonModel> buttonModels;

    /**
     * Tells, for a subject, whether it starts selected; it is paired with boolObservable in the
     * subject-list constructor.
     */
    public Func1<Subject, Boolean> initialSubjectValue;

    public Subject subject;
    public List<Topic> topicList;
    public ExamAccuracy examAccuracy;

    public VideoSubject videoSubject;
    public List<VideoLecture> videoLectureList;

    public TableCell(CellType type) {
        this.type = type;
    }

    public TableCell(CellType type, Action1<VideoLecture> longAction, Action1<VideoLecture> videoLectureAction) {
        this.type = type;
        this.longAction = longAction;
        this.videoLectureAction = videoLectureAction;
    }

    /**
     * Stores the text in label1, not text1. The boxed resource1 may be null here.
     */
    public TableCell(CellType type, String text1, Action0 onClick1, Integer resource1) {
        this.type = type;
        this.onClick1 = onClick1;
        this.label1 = text1;
        this.resource1 = resource1;
    }

    public TableCell(CellType type, String label1, String label2, Action0 onClick1, Action0 onClick2, Integer resource1, Integer resource2, boolean boolValue) {
        this.type = type;
        this.label1 = label1;
        this.label2 = label2;
        this.onClick1 = onClick1;
        this.onClick2 = onClick2;
        this.resource1 = resource1;
        this.resource2 = resource2;
        this.booleanValue = boolValue;
    }

    /**
     * The int resource1 is autoboxed, so unlike the Integer-taking constructor it cannot leave
     * resource1 null.
     */
    public TableCell(CellType type, String label1, int resource1) {
        this.type = type;
        this.label1 = label1;
        this.resource1 = resource1;
    }

    public TableCell(CellType type, String label1) {
        this.type = type;
        this.label1 = label1;
    }

    public TableCell(CellType type, String label1, String label2) {
        this.type = type;
        this.label1 = label1;
        this.label2 = label2;
    }

    public TableCell(CellType type, String label1, int resource1, Action0 onClick1) {
        this.type = type;
        this.label1 = label1;
        this.resource1 = resource1;
        this.onClick1 = onClick1;
    }

    /**
     * Sets two callbacks and a lazily read start state, with no text or resource.
     */
    public TableCell(CellType type, Action0 onClick1, Action0 onClick2, Func0<Boolean> initialBoolean) {
        this.type = type;
        this.onClick1 = onClick1;
        this.onClick2 = onClick2;
        this.initialBoolean = initialBoolean;
    }

    public TableCell(CellType type, Observable<String> stringObservable) {
        this.type = type;
        this.stringObservable = stringObservable;
    }

    /**
     * The selection observable goes into boolObservable and the initial-selection function into
     * initialSubjectValue, so the field names differ from the parameter names.
     */
    public TableCell(CellType type, List<Subject> subjectList, Action1<Subject> subjectAction,
                     Observable<Boolean> subjectSelectionObservable,
                     Func1<Subject, Boolean> initialSubjectSelection) {
        this.type = type;
        this.subjectList = subjectList;
        this.subjectAction = subjectAction;
        this.boolObservable = subjectSelectionObservable;
        this.initialSubjectValue = initialSubjectSelection;

    }

    public TableCell(CellType type, VideoSubject videoSubject, List<VideoLecture> videoLectureList, Action1<VideoLecture> longAction, Action1<VideoLecture> videoLectureAction) {
        this.type = type;
        this.videoSubject = videoSubject;
        this.videoLectureList = videoLectureList;
        this.longAction = longAction;
        this.videoLectureAction = videoLectureAction;
    }

    /**
     * Carries a subject, its topic list and an ExamAccuracy; no text or callback fields are set.
     */
    public TableCell(CellType type, Subject subject, List<Topic> topicList, ExamAccuracy examAccuracy) {
        this.type = type;
        this.subject = subject;
        this.topicList = topicList;
        this.examAccuracy = examAccuracy;
    }

    /**
     * Builds a HIGHLIGHT_QUESTION_TEXT cell with the text in text1; nothing else is set.
     */
    public static TableCell getHighlightQuestionTextCellScaled(CharSequence text) {
        TableCell tableCell = new TableCell(CellType.HIGHLIGHT_QUESTION_TEXT);
        tableCell.text1 = text;
        return tableCell;
    }

    /**
     * The list is stored by reference in buttonModels, so later changes to the caller's list are
     * visible through the cell.
     */
    public static TableCell getButtonsCell(List<ButtonModel> buttonList) {
        TableCell tableCell = new TableCell(CellType.BUTTONS);
        tableCell.buttonModels = buttonList;
        return tableCell;
    }

    public static TableCell getAnswerItemCell(
            CharSequence text1,
            CharSequence text2,
            Action0 checkChangedAction,
            boolean checked
    ) {
        // The check-changed action goes into onClick1 and the checked flag into booleanValue, so
        // code binding EXAM_ANSWER finds both in those generic slots.
        TableCell tableCell = new TableCell(CellType.EXAM_ANSWER);
        tableCell.text1 = text1;
        tableCell.text2 = text2;
        tableCell.onClick1 = checkChangedAction;
        tableCell.booleanValue = checked;
        return tableCell;
    }

    public static TableCell getAnswerStatsItemCell(
            CharSequence text1,
            CharSequence text2,
            String label1,
            int largeIcon
    ) {
        TableCell tableCell = new TableCell(CellType.ANSWER_STATISTIC);
        tableCell.text1 = text1;
        tableCell.text2 = text2;
        tableCell.label1 = label1;
        tableCell.resource1 = largeIcon;
        return tableCell;
    }

    /**
     * booleanValue is a Boolean that is unboxed into the primitive field, so passing null throws
     * NullPointerException. currentAnswer is kept as a supplier for later reads.
     */
    public TableCell(CellType type, Boolean booleanValue, String label1, String label2, Action0 onClick1, Action0 onClick2, Integer resource1, Integer resource2, Observable<String> stringObservable, Func0<String> currentAnswer) {
        this.type = type;
        this.booleanValue = booleanValue;
        this.label1 = label1;
        this.label2 = label2;
        this.onClick1 = onClick1;
        this.onClick2 = onClick2;
        this.resource1 = resource1;
        this.resource2 = resource2;
        this.stringObservable = stringObservable;
        this.currentAnswer = currentAnswer;
    }

    public static TableCell getSwitchCell(
            String text1,
            String text2,
            CompoundButton.OnCheckedChangeListener onCheckedChangeListener,
            Func0<Boolean> initialBoolean,
            Integer resource
    ) {
        // The listener goes into onCheckedChangeListener and the start state into initialBoolean,
        // so this cell leaves booleanValue false.
        TableCell tableCell = new TableCell(CellType.SWITCH);
        tableCell.label1 = text1;
        tableCell.label2 = text2;
        tableCell.onCheckedChangeListener = onCheckedChangeListener;
        tableCell.initialBoolean = initialBoolean;
        tableCell.resource1 = resource;
        return tableCell;
    }

    public static TableCell getSimpleWithEditText(
            String text1,
            String text2,
            String editTextHint,
            Action1<String> onTextChangedListener
    ) {
        TableCell tableCell = new TableCell(CellType.SIMPLE_WITH_EDIT_TEXT);
        tableCell.label1 = text1;
        tableCell.label2 = text2;
        tableCell.hint1 = editTextHint;
        tableCell.action1 = onTextChangedListener;
        return tableCell;
    }

    public static TableCell getHeader(CharSequence headerText, CharSequence actionText) {
        // Only text1 and text2 are set; a header toggle is built by getHeaderToggle instead, which
        // uses a different CellType.
        TableCell headerTableCell = new TableCell(CellType.HEADER);
        headerTableCell.text1 = headerText;
        headerTableCell.text2 = actionText;
        return headerTableCell;
    }

    public static TableCell getHeaderToggle(CharSequence headerText, CharSequence actionText, CharSequence menuText,
                                            CharSequence menuSecondaryText,
                                            CompoundButton.OnCheckedChangeListener toggleChecked,
                                            Func0<Boolean> initialToggleValue, Observable<Boolean> toggleObservable) {
        // Combines both text slots, both menu texts, a listener, a lazily read start state and an
        // observable of later toggle values.
        TableCell headerTableCell = new TableCell(CellType.HEADER_WITH_TOGGLE);
        headerTableCell.text1 = headerText;
        headerTableCell.text2 = actionText;
        headerTableCell.textOff = menuText;
        headerTableCell.textOn = menuSecondaryText;
        headerTableCell.onCheckedChangeListener = toggleChecked;
        headerTableCell.initialBoolean = initialToggleValue;
        headerTableCell.boolObservable = toggleObservable;
        return headerTableCell;
    }

    public static TableCell getCollapsibleText(CharSequence collapsedText, CharSequence fullText,
                                               boolean initialExpanded) {
        // text1 holds the collapsed text, text2 the full text, and booleanValue whether the cell
        // starts expanded.
        TableCell collapsibleTextTableCell = new TableCell(CellType.COLLAPSIBLE_TEXT);
        collapsibleTextTableCell.text1 = collapsedText;
        collapsibleTextTableCell.text2 = fullText;
        collapsibleTextTableCell.booleanValue = initialExpanded;
        return collapsibleTextTableCell;
    }

    public static TableCell getSimpleButton(String text, Action0 click, boolean enabled, int background) {
        // booleanValue holds the enabled flag and resource1 the background, which is autoboxed
        // from int.
        TableCell simpleButton = new TableCell(CellType.BUTTON);
        simpleButton.onClick1 = click;
        simpleButton.label1 = text;
        simpleButton.booleanValue = enabled;
        simpleButton.resource1 = background;
        return simpleButton;
    }

    public static TableCell getFloatingMenu(CharSequence menuText, Integer iconResId,
                                            Map<CharSequence, String> radioButtonMap,
                                            Observable<Map<CharSequence, String>> radioButtonObservable) {
        // Builds a GENERAL_FLOATING_MENU cell, not a FLOATING_MENU one. stringMap holds the
        // radio-button map shown first, stringMapObservable supplies later maps, and iconResId may
        // be null.
        TableCell floatingMenuCell = new TableCell(CellType.GENERAL_FLOATING_MENU);
        floatingMenuCell.text1 = menuText;
        floatingMenuCell.resource1 = iconResId;
        floatingMenuCell.stringMap = radioButtonMap;
        floatingMenuCell.stringMapObservable = radioButtonObservable;
        return floatingMenuCell;
    }
}
