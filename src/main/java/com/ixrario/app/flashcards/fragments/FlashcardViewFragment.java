/*
 * Shows one flashcard at a time: first its front, then on a flip its back, with answer statistics
 * and a flag and note editor. setFlashcardId loads a card and its note, resets the per-card state
 * and shows the front. The first flip of each opening stores a new answer, and the correct and
 * incorrect buttons later mark that answer by the id it returned. The note is written back by
 * updateAnswerNote when the card changes or the fragment pauses, but only after a flip; a flag
 * toggle writes at once. applyStatistics recounts the stored answers and runs again after every
 * marking.
 */
package com.ixrario.app.flashcards.fragments;

import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ixrario.app.R;
import com.ixrario.app.base.fragments.BaseFragment;
import com.ixrario.app.common.daos.Flashcard;
import com.ixrario.app.common.daos.FlashcardAnswer;
import com.ixrario.app.common.daos.FlashcardAnswersNote;
import com.ixrario.app.common.helpers.StringFormatHelper;
import com.ixrario.app.common.helpers.UiStateController;
import com.ixrario.app.common.utils.GreenDaoEntityEqualizer;
import com.ixrario.app.flashcards.activities.FlashcardViewActivity;
import com.ixrario.app.flashcards.helpers.FlashcardAnswerHelper;
import com.ixrario.app.flashcards.helpers.FlashcardAnswersNoteHelper;
import com.ixrario.app.flashcards.helpers.FlashcardsHelper;

import java.util.List;

public class FlashcardViewFragment extends BaseFragment {
    Flashcard flashcard;
    private TextView topicName;
    private TextView correctPercent;
    private ViewGroup flippedNumber;
    private ViewGroup correctNumber;
    private ViewGroup incorrectNumber;
    private TextView correctNumberValue;
    private TextView incorrectNumberValue;
    private TextView flippedNumberValue;
    private TextView flippedNumberTitle;
    private TextView correctNumberTitle;
    private TextView incorrectNumberTitle;
    private TextView flashcardsText;
    private EditText notes;
    private ViewGroup flippedStatistic;
    private Button flagButton;
    private Button flipButton;
    private Button correctButton;
    private Button incorrectButton;
    private View cardLayout;
    /**
     * True while the back is shown; flipFlashcard toggles it and setFlashcardId resets it to
     * false.
     */
    boolean isFlipped;
    UiStateController uiStateController;
    /**
     * The note as it was stored when the card was opened; updateAnswerNote compares the stored
     * note against this copy to decide whether to sync.
     */
    FlashcardAnswersNote cardNote;
    boolean isFlagged;
    int correctAnswerCount;
    int incorrectAnswerCount;
    List<FlashcardAnswer> flashcardAnswers;
    /**
     * Set on the first flip of each opening of a card; it stops further answers from being
     * inserted and lets the note be saved on card change or pause.
     */
    boolean answerSent;
    /**
     * Filled from the value insertNewAnswer emits; the correct and incorrect handlers pass
     * whatever it holds when they run.
     */
    String flashcardAnswerId;
    private Long startFlashcardId;
    private Long currentFlashcardId;
    public Button nextCardButton;

    /**
     * The layout id travels in the arguments under layoutIdArg; the card id is stored only when
     * one is given.
     */
    public static FlashcardViewFragment getInstance(Long flashcard) {
        FlashcardViewFragment fragment = new FlashcardViewFragment();

        Bundle args = new Bundle();
        args.putInt("layoutIdArg", R.layout.flashcards_f_view);
        if(flashcard != null){
            args.putLong("flashcardId", flashcard);
        }
        fragment.setArguments(args);

        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if(args != null){
            // Bundle.getLong returns 0 for a missing key, so without a flashcardId argument this
            // is 0, not null.
            startFlashcardId= args.getLong("flashcardId");
            currentFlashcardId= startFlashcardId;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        topicName = view.findViewById(R.id.topicName);
        correctPercent = view.findViewById(R.id.correctPercent);
        flippedNumber = view.findViewById(R.id.flippedNumber);
        correctNumber = view.findViewById(R.id.correctNumber);
        incorrectNumber = view.findViewById(R.id.incorrectNumber);
        flippedNumberTitle = view.findViewById(R.id.flippedNumberTitle);
        correctNumberTitle = view.findViewById(R.id.correctNumberTitle);
        incorrectNumberTitle = view.findViewById(R.id.incorrectNumberTitle);
        flippedNumberValue = view.findViewById(R.id.flippedNumberValue);
        correctNumberValue = view.findViewById(R.id.correctNumberValue);
        incorrectNumberValue = view.findViewById(R.id.incorrectNumberValue);
        flashcardsText = view.findViewById(R.id.flascardText);
        notes = view.findViewById(R.id.notes);
        flippedStatistic = view.findViewById(R.id.flippedStatistic);
        flagButton = view.findViewById(R.id.flagButton);
        flagButton.setOnClickListener(v -> onFlagButtonClicked());
        flipButton = view.findViewById(R.id.flipButton);
        flipButton.setOnClickListener(v -> flipFlashcard());
        correctButton = view.findViewById(R.id.buttonCorrect);
        correctButton.setOnClickListener(v -> onCorrectAnswered());

        incorrectButton = view.findViewById(R.id.buttonIncorrect);
        incorrectButton.setOnClickListener(v -> onIncorrectAnswered());
        cardLayout = view.findViewById(R.id.cardLayout);
        nextCardButton = view.findViewById(R.id.nextCard);
        nextCardButton.setOnClickListener(v -> onNextCardClicked());

        uiStateController = new UiStateController.Builder()
                .withLoadingUi(view.findViewById(R.id.loading_ui))
                .withContentUi(view.findViewById(R.id.content_ui))
                .withErrorUi(view.findViewById(R.id.error_ui))
                .withAppearAnimation(R.anim.new_fade_in)
                .withDisappearAnimation(R.anim.new_fade_out)
                .build();

        // Both listeners hide the activity's bar. The focus listener fires only when focus
        // changes, and the click listener covers taps on a field that already has focus.
        notes.setOnFocusChangeListener((v, hasFocus) -> {
            if(hasFocus){
                FlashcardViewActivity activity =(FlashcardViewActivity) getActivity();
                activity.hideBar();
            }
        });
        notes.setOnClickListener(v -> {
            FlashcardViewActivity activity =(FlashcardViewActivity) getActivity();
            activity.hideBar();
        });
        // Runs only after every view above is bound, because setFlashcardId writes to them.
        if(startFlashcardId != null) {
            setFlashcardId(startFlashcardId);
        }
    }

    @Override
    protected String getLogTag() {
        return "FlashcardViewFragment";
    }

    /**
     * Switches the fragment to another card. The previous card's note is saved first, and only if
     * that card was flipped once, even if it shows its front again. This must happen before
     * flashcard and cardNote are replaced, because updateAnswerNote uses both.
     */
    public void setFlashcardId(long flashcardId) {
        currentFlashcardId =flashcardId;
        if(flashcard != null && answerSent){
            updateAnswerNote();
        }
        flashcard = FlashcardsHelper.getInstance().getDataById(flashcardId);
        cardNote = FlashcardAnswersNoteHelper.getInstance().getDataById(flashcardId);
        // With no stored note, or a null flag or text inside it, the card opens unflagged with
        // empty note text.
        String cardsNotes= "";
        isFlagged = false;
        if(cardNote != null){
            isFlagged = cardNote.getFlag() != null?cardNote.getFlag():false;
            cardsNotes = cardNote.getNotes() != null?cardNote.getNotes():"";
        }
        notes.setText(cardsNotes);
        flagButton.setCompoundDrawablesWithIntrinsicBounds(isFlagged?R.drawable.ic_flag_red:R.drawable.ic_flag, 0,0, 0);
        // Needs flashcard already loaded, because applyStatistics reads its subject and topic.
        applyStatistics(flashcardId);
        flashcardsText.setText(Html.fromHtml(StringFormatHelper.removeHtmlTags(flashcard.getFront())));
        correctButton.setSelected(false);
        incorrectButton.setSelected(false);
        answerSent =false;
        this.isFlipped = false;
        flippedStatistic.setVisibility(View.GONE);
        flagButton.setVisibility(View.GONE);
        flipButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_flip_left, 0, 0, 0);
        // Tapping anywhere on the card flips it, the same as the flip button.
        cardLayout.setOnClickListener(view1 -> {
            flipFlashcard();
        });
    }

    /**
     * Rebuilds the answer list and both counts from storage. A value of 1 counts as correct and 2
     * as incorrect; any other value adds to neither count but still adds to the list size shown as
     * flips.
     */
    private void countCardAccuracy(long flashcardId) {
        flashcardAnswers = FlashcardAnswerHelper.getInstance().getAnswerByCardId(flashcardId);
        correctAnswerCount = 0;
        incorrectAnswerCount = 0;
        for(FlashcardAnswer answer:flashcardAnswers){
            if(answer.getAnswers() == 1){
                correctAnswerCount++;
            }
            if(answer.getAnswers() == 2){
                incorrectAnswerCount++;
            }
        }
    }

    void applyStatistics(long flashcardId) {
        countCardAccuracy(flashcardId);
        topicName.setText(String.format("%s-%s", flashcard.getSubject().getSubject(), flashcard.getTopic().getTitle()));
        // The percentage is truncated: 2 correct and 1 incorrect gives 0.666… × 100 = 66. If
        // answers exist but none is marked, 0/0.0 is NaN, and casting NaN to int gives 0.
        correctPercent.setText(getFlippedPerformance("%d%%",!(flashcardAnswers.isEmpty()) ? (int) ((correctAnswerCount /(double) (correctAnswerCount + incorrectAnswerCount)) * 100) : 0));
        // The flip count is the total number of stored answers for the card, marked or not.
        flippedNumberValue.setText(getFlippedPerformance(flashcardAnswers.size()));
        // Each content description joins title and value on two lines, so a screen reader speaks
        // them together.
        flippedNumber.setContentDescription(flippedNumberTitle.getText() + "\n" + flippedNumberValue.getText());
        correctNumberValue.setText(getFlippedPerformance(correctAnswerCount));
        correctNumber.setContentDescription(correctNumberTitle.getText() + "\n" + correctNumberValue.getText());
        incorrectNumberValue.setText(getFlippedPerformance(incorrectAnswerCount));
        incorrectNumber.setContentDescription(incorrectNumberTitle.getText() + "\n" + incorrectNumberValue.getText());
    }

    @Override
    public void onPause() {
        super.onPause();
        // The note is saved on pause only if the card was flipped during this opening; changes
        // made without a flip are not written here.
        if(answerSent) {
            updateAnswerNote();
        }
    }

    public void flipFlashcard() {
        // The views are set from isFlipped before it is toggled below: the statistics and flag
        // show when the front is being turned to the back.
        flippedStatistic.setVisibility(isFlipped ? View.GONE : View.VISIBLE);
        flagButton.setVisibility(isFlipped ? View.GONE : View.VISIBLE);
        flashcardsText.setText(Html.fromHtml(StringFormatHelper.removeHtmlTags(isFlipped ? flashcard.getFront() : flashcard.getBack())));
        flipButton.setCompoundDrawablesWithIntrinsicBounds(isFlipped ? R.drawable.ic_flip_left : R.drawable.ic_flip_right, 0, 0, 0);

        this.isFlipped = !isFlipped;
        // flashcardAnswers comes from the last applyStatistics, so this fires only on the first
        // flip of an opening of a card that had no stored answers.
        if(!answerSent && flashcardAnswers.size() == 0 && isFlipped){
            FlashcardAnswerHelper.getInstance().postFlashcardAchievements(flashcard.getId());
        }
        // Runs once per opening. Flipping back and forth again inserts no more answers until
        // setFlashcardId resets answerSent.
        if(!answerSent && isFlipped) {
             answerSent = true;
             sendAnswer();
        }
    }

    private void sendAnswer() {
        // The answer id reaches flashcardAnswerId only when the returned source emits, not when
        // this method returns.
        FlashcardAnswerHelper.getInstance().insertNewAnswer(flashcard.getId()).subscribe(s -> flashcardAnswerId =s);
    }

    public void onNextCardClicked() {
        ((FlashcardViewActivity)getActivity()).onNextClicked();
    }

    public void onCorrectAnswered() {
        correctButton.setSelected(true);
        incorrectButton.setSelected(false);
        // After the mark is stored, the statistics are recounted for the card currently shown, so
        // the counts and percentage include the new mark.
        FlashcardAnswerHelper.getInstance().setAnswer(flashcardAnswerId, true).subscribe(s -> applyStatistics(currentFlashcardId));
    }

    public void onIncorrectAnswered() {
        correctButton.setSelected(false);
        incorrectButton.setSelected(true);
        FlashcardAnswerHelper.getInstance().setAnswer(flashcardAnswerId, false).subscribe(s -> applyStatistics(currentFlashcardId));
    }

    public void onFlagButtonClicked() {
        // A toggle is stored at once, together with the current note text, whether or not the card
        // has been flipped.
        isFlagged = !isFlagged;
        flagButton.setCompoundDrawablesWithIntrinsicBounds(isFlagged ? R.drawable.ic_flag_red : R.drawable.ic_flag, 0,0, 0);
        addAnswerNote();
    }

    public void addAnswerNote() {
        FlashcardAnswersNoteHelper.getInstance().addFlashcardNote(flashcard.getId(), notes.getText().toString(), isFlagged);
    }


    public void updateAnswerNote() {
        // Whitespace-only text is not written. The stored note is then read back and synced only
        // if it differs from cardNote, so an unchanged note causes no sync.
        if(!notes.getText().toString().trim().equals("")){
            FlashcardAnswersNoteHelper.getInstance().addFlashcardNote(flashcard.getId(), notes.getText().toString(), isFlagged);
        }
        FlashcardAnswersNote note = FlashcardAnswersNoteHelper.getInstance().getDataById(flashcard.getId());
        if(!GreenDaoEntityEqualizer.equal(cardNote,note)){
            FlashcardAnswersNoteHelper.getInstance().syncFlashcardNote(flashcard.getId());
        }
    }

    /**
     * Formats number with format, for example 66 with "%d%%" gives "66%". The whole text is orange
     * when number is above 0 and grey otherwise.
     */
    private Spannable getFlippedPerformance(String format, Integer number) {
        String value = String.format(format, number);
        Spannable wordToSpan = new SpannableString(value);
        int colorId = getResources().getColor(number > 0 ? R.color.text_orange : R.color.text_grey_inactive);
        wordToSpan.setSpan(new ForegroundColorSpan(colorId), 0, value.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return wordToSpan;
    }

    private Spannable getFlippedPerformance(Integer number) {
        // 0 gives "0", 1 gives "1 time", 3 gives "3 times"; the colour rule is the same as in the
        // other overload.
        String value = number >0? number>1?String.format("%d times", number): String.format("%d time", number):String.format("%d",number);
        Spannable wordToSpan = new SpannableString(value);
        int colorId = getResources().getColor(number > 0 ? R.color.text_orange : R.color.text_grey_inactive);
        wordToSpan.setSpan(new ForegroundColorSpan(colorId), 0, value.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return wordToSpan;
    }
}
