/*
 * Replaces a TextView's selection action menu with highlight and cancel-highlight items, and keeps
 * the highlighted character ranges as a map from start offset to end offset. On each action the
 * current selection is read into min and max, the stored ranges are merged or cut against it, and
 * the action mode is finished. When the mode is destroyed, showSpans redraws background spans for
 * every stored range.
 */
package com.ixrario.app.common.utils;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.BackgroundColorSpan;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import com.ixrario.app.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CustomSelectionActionModeCallback implements ActionMode.Callback {
	private final List<Integer> validResIdList = new ArrayList<>();
	public TextView textView;

	/**
	 * Highlighted ranges keyed by start offset, with the end offset as value. Each action builds a
	 * fresh map from a copy rather than editing this one while iterating it.
	 */
	private Map<Integer, Integer> selectedIndexes = new HashMap<>();

	private int min = 0;
	private int max = 0;

	private Spannable spannable = null;

	public CustomSelectionActionModeCallback(TextView textView) {
		super();
		this.textView = textView;
	}

	@Override
	public boolean onCreateActionMode(ActionMode mode, Menu menu) {
		min = 0;
		// max is first set to the text length, then calculateRange narrows both bounds to the real
		// selection.
		max = textView.getText().length();

		calculateRange();

		menu.clear();
		validResIdList.clear();
		mode.getMenuInflater().inflate(R.menu.highlight_menu, menu);

		for (int i = 0; i < menu.size(); i++) {
			validResIdList.add(menu.getItem(i).getItemId());
		}
		return true;
	}

	private void calculateRange() {
		int selectionStart = textView.getSelectionStart();
		int selectionEnd = textView.getSelectionEnd();
		// The two selection ends can come in either order, or be -1 with no selection. Ordering
		// them and clamping at zero keeps 0 <= min <= max.
		min = Math.max(0, Math.min(selectionStart, selectionEnd));
		max = Math.max(0, Math.max(selectionStart, selectionEnd));
	}

	@Override
	public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
		List<Integer> nonValidElementResIds = new ArrayList<>();

		for (int i = 0; i < menu.size(); i++) {
			// Keeps only the first two item ids recorded in onCreateActionMode and removes every
			// other item. This requires at least two items inflated from the menu resource.
			if (menu.getItem(i).getItemId() != validResIdList.get(0) && menu.getItem(i).getItemId() != validResIdList.get(1)) {
				nonValidElementResIds.add(menu.getItem(i).getItemId());
			}
		}

		// Removal is done in a second loop so the scan above walks a menu that does not change
		// under it.
		for (Integer resId : nonValidElementResIds) {
			menu.removeItem(resId);
		}
		return true;
	}

	@Override
	public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
		calculateRange();

		final Range curRange = new Range(min, max);
		Map<Integer, Integer> changedIndexes = new HashMap<>(selectedIndexes);

		if (item.getItemId() == R.id.highlight) {
			Map<Integer, Integer> data = crossWithMultipleRange(curRange);

			// When the selection overlaps two or more stored ranges, as judged by Range.isCross,
			// all of them are replaced by one range spanning them and the selection. Example:
			// ranges 2-5 and 8-12 with selection 4-9 become the single range 2-12.
			if (data.size() > 1) {
				int minRange = min;
				int maxRange = max;
				for (Map.Entry<Integer, Integer> entry : data.entrySet()) {
					changedIndexes.remove(entry.getKey());
					if (entry.getKey() < minRange) {
						minRange = entry.getKey();
					}
					if (entry.getValue() > maxRange) {
						maxRange = entry.getValue();
					}
				}
				changedIndexes.put(minRange, maxRange);
			} else {
				// With one overlap, the range extends to the selection's start and end where they
				// lie outside it. A selection inside it changes nothing. With no
				// overlap, a new range is added.
				boolean flag = false;
				for (Map.Entry<Integer, Integer> entry : selectedIndexes.entrySet()) {
					final Range range = new Range(entry.getKey(), entry.getValue());
					if (range.isCross(curRange)) {
						if (!(entry.getKey() <= min && entry.getValue() >= max)) {
							if (min < entry.getKey()) {
								changedIndexes.remove(entry.getKey());
								changedIndexes.put(min, Math.max(entry.getValue(), max));
							} else if (max > entry.getValue()) {
								changedIndexes.remove(entry.getKey());
								changedIndexes.put(entry.getKey(), max);
							} else {
								continue;
							}
						}
						flag = true;
					}
				}
				// A selection that overlaps no stored range is stored as a new range of its own.
				if (!flag) {
					changedIndexes.put(min, max);
				}
			}
			selectedIndexes = new HashMap<>(changedIndexes);
		} else if (item.getItemId() == R.id.cancel_highlight) {
			// Cancelling cuts the selection out of each overlapping range. A range that contains
			// the selection splits in two. A range starting after min keeps only its part beyond
			// max. A range ending before max keeps only its part before min. Example: range 2-12
			// with selection 5-8 leaves 2-5 and 8-12.
			for (Map.Entry<Integer, Integer> entry : selectedIndexes.entrySet()) {
				final Range range = new Range(entry.getKey(), entry.getValue());
				if (range.isCross(curRange)) {
					if (entry.getKey() <= min && entry.getValue() >= max) {
						changedIndexes.remove(entry.getKey());
						changedIndexes.put(entry.getKey(), min);
						changedIndexes.put(max, entry.getValue());
					} else if (min < entry.getKey()) {
						changedIndexes.remove(entry.getKey());
						if (max < entry.getValue())
							changedIndexes.put(max, entry.getValue());
					} else if (max > entry.getValue()) {
						changedIndexes.remove(entry.getKey());
						if (min > entry.getKey())
							changedIndexes.put(entry.getKey(), min);
					} else {
						changedIndexes.remove(entry.getKey());
					}
				}
			}
			selectedIndexes = new HashMap<>(changedIndexes);
		}

		// Finishing the mode makes Android call onDestroyActionMode, which redraws the spans.
		mode.finish();
		return true;
	}

	@Override
	public void onDestroyActionMode(ActionMode mode) {
		showSpans();
	}

	public void showSpans() {
		spannable = new SpannableString(textView.getText());
		// The new SpannableString copies the text's existing spans. Only background spans
		// overlapping min to max are removed before every stored range is added again.
		BackgroundColorSpan[] oldSpans = spannable.getSpans(min, max, BackgroundColorSpan.class);
		for (BackgroundColorSpan bs : oldSpans) {
			spannable.removeSpan(bs);
		}

		for (Map.Entry<Integer, Integer> entry : selectedIndexes.entrySet()) {
			spannable.setSpan(new BackgroundColorSpan(textView.getContext().getResources().getColor(R.color.highlight)), entry.getKey(), entry.getValue(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		}
		textView.setText(spannable);
	}

	/**
	 * Collects each stored range that overlaps the given one, keyed the same way as
	 * selectedIndexes.
	 */
	private Map<Integer, Integer> crossWithMultipleRange(Range range) {
		Map<Integer, Integer> crossRanges = new HashMap<>();
		for (Map.Entry<Integer, Integer> entry : selectedIndexes.entrySet()) {
			final Range subrange = new Range(entry.getKey(), entry.getValue());
			if (subrange.isCross(range)) {
				crossRanges.put(entry.getKey(), entry.getValue());
			}
		}
		return crossRanges;
	}
}
