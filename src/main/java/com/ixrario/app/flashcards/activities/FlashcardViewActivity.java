/*
 * Steps through a fixed list of flashcard ids passed in the intent extras, keeping one
 * FlashcardViewFragment and swapping its card id. An index into that list drives the fragment, the
 * displayed card id and which navigation buttons are enabled. Before each move the fragment's
 * answer note is stored. The activity's next button and the fragment's own next button are kept in
 * the same enabled state.
 */
package com.ixrario.app.flashcards.activities;

import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.ixrario.app.R;
import com.ixrario.app.base.activities.BaseNavDrawerActivity;
import com.ixrario.app.common.daos.Flashcard;
import com.ixrario.app.common.helpers.FLog;
import com.ixrario.app.flashcards.fragments.FlashcardViewFragment;
import com.ixrario.app.flashcards.helpers.FlashcardsHelper;
import com.google.android.material.appbar.AppBarLayout;

import java.util.ArrayList;
import java.util.List;

public class FlashcardViewActivity extends BaseNavDrawerActivity {

    private List<Long> flashcardIds;
    FlashcardViewFragment flashcardFragment;
    private Button nextButton, previousButton;
    /**
     * Index into flashcardIds of the card on screen; it starts at 0 and stays within the list's
     * bounds.
     */
    private int flashcardCounter;
    private TextView flashcardNumber;
    private AppBarLayout appBarLayout;

    @Override
    protected String getLogTag() {
        return "FlashcardViewActivity";
    }

    @Override
    public boolean isAuthRequired() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // createFragment reads flashcardIds and flashcardCounter, so both are filled in before the
        // base onCreate runs. Views are looked up only after it.
        Bundle b = getIntent().getExtras();
        flashcardCounter = 0;
        if (b != null) {
            if (b.containsKey("flashcardIds")) {
                //noinspection unchecked
                flashcardIds = (ArrayList<Long>) b.getSerializable("flashcardIds");
            } else {
                // A missing key leaves flashcardIds null, and the fragment is then created with a
                // null id.
                FLog.e(getLogTag(), "Flashcards Ids empty");
            }
        }
        super.onCreate(savedInstanceState);
        appBarLayout = findViewById(R.id.appbar);
        flashcardNumber = findViewById(R.id.flashcardNumber);
        previousButton = findViewById(R.id.previous);
        previousButton.setOnClickListener(v -> onPreviousClicked());
        nextButton = findViewById(R.id.next);
        nextButton.setOnClickListener(v -> onNextClicked());
        setupNavigation();
        updateFlashcardNumber();
    }

    @Override
    protected Fragment createFragment() {
        // An absent or empty id list gives the fragment a null id instead of indexing into the
        // list.
        Long flashcardId = null;
        if (flashcardIds != null && !flashcardIds.isEmpty()) {
            flashcardId = flashcardIds.get(flashcardCounter);
        }

        flashcardFragment = FlashcardViewFragment.getInstance(flashcardId);
        return flashcardFragment;
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.flashcards_a_view;
    }

    public void onNextClicked() {
        if (flashcardFragment == null) {
            return;
        }

        // The note is stored on every press, even when the counter cannot advance.
        flashcardFragment.addAnswerNote();
        // With 3 ids and the counter at 2, 3 is not less than 3, so the card stays put and nothing
        // is refreshed.
        if ((flashcardCounter + 1) < flashcardIds.size()) {
            flashcardCounter++;
            flashcardFragment.setFlashcardId(flashcardIds.get(flashcardCounter));
            updateFlashcardNumber();
        }
    }

    public void onPreviousClicked() {
        if (flashcardFragment == null) {
            return;
        }
        flashcardFragment.addAnswerNote();
        // Mirrors next: at index 0 only the note is stored.
        if (flashcardCounter > 0) {
            flashcardCounter--;
            flashcardFragment.setFlashcardId(flashcardIds.get(flashcardCounter));
            updateFlashcardNumber();
        }
    }

    public void updateFlashcardNumber() {
        Flashcard flashcard = null;
        if (flashcardIds != null) {
            flashcard = FlashcardsHelper.getInstance().getDataById(flashcardIds.get(flashcardCounter));
        }
        if (flashcard != null) {
            // Shows the flashcard's own id through the template, not its position in the list.
            flashcardNumber.setText(String.format(getString(R.string.flashcard_number_template), flashcard.getId()));
        }
        // With 3 ids and the counter at 0, previous is off and next is on. At index 2 it is the
        // reverse. A single id disables both buttons.
        boolean enablePrevious = flashcardIds != null && !flashcardIds.isEmpty() && flashcardCounter > 0;
        boolean enableNext = flashcardIds != null && !flashcardIds.isEmpty()  && flashcardCounter <  flashcardIds.size() - 1;
        previousButton.setEnabled(enablePrevious);
        nextButton.setEnabled(enableNext);
        // The fragment's nextCardButton may not exist yet, so it is only updated when present.
        if(flashcardFragment != null && flashcardFragment.nextCardButton != null){
            flashcardFragment.nextCardButton.setEnabled(enableNext);
        }
    }
    public void hideBar() {
        appBarLayout.setExpanded(false);
    }
}
