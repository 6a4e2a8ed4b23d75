package com.ixrario.app.about.fragments;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixrario.app.R;
import com.ixrario.app.about.models.AboutItem;
import com.ixrario.app.base.adapters.AdaptiBaseAdapter;
import com.ixrario.app.base.fragments.BaseFragment;
import com.ixrario.app.questions.adapter.CellType;
import com.ixrario.app.questions.adapter.TableCell;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists every AboutItem: headers as titles, rows with a select action or a url as tappable rows,
 * and the version as plain text.
 */
public class AboutFragment extends BaseFragment {

    AdaptiBaseAdapter aboutAdapter;

    public static Fragment getInstance() {
        Bundle args = new Bundle();
        args.putInt("layoutIdArg", R.layout.about_f);
        Fragment fragment = new AboutFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected String getLogTag() {
        return "AboutFragment";
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        RecyclerView aboutList = view.findViewById(R.id.about_list);
        aboutList.setLayoutManager(new LinearLayoutManager(getActivity()));
        aboutAdapter = new AdaptiBaseAdapter(getActivity(), getCompositeSubscriptionCreated());
        aboutAdapter.setItems(getAboutCells());
        aboutList.setAdapter(aboutAdapter);
        getActivity().setTitle(getString(R.string.about));
    }

    // ------------------- PRIVATE --------------

    private List<TableCell> getAboutCells() {
        List<TableCell> cells = new ArrayList<>();
        for (final AboutItem item : AboutItem.getAll()) {
            if (item.isHeader) {
                cells.add(new TableCell(CellType.TITLE, item.title));
                continue;
            }
            if (item.selectAction == null && item.url == null) {
                cells.add(new TableCell(CellType.TEXT, item.title));
            } else {
                cells.add(new TableCell(CellType.SIMPLE, item.title, () -> onItemSelected(item), null));
            }
            cells.add(new TableCell(CellType.CELL_DIVIDER_PADDING));
        }
        return cells;
    }

    /**
     * Rows with a raw resource open AboutDataActivity; the others open their url (web page,
     * mailto: or tel:) in the app the system picks.
     */
    private void onItemSelected(AboutItem item) {
        if (item.selectAction != null) {
            item.selectAction.call(getActivity());
        } else {
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(item.url)));
            } catch (ActivityNotFoundException ex) {
                // No app on the device handles the url; for the mail row, the user is told.
                if (item == AboutItem.EMAIL_SUPPORT) {
                    Toast.makeText(getContext(), R.string.error_toast_no_email_app, Toast.LENGTH_LONG).show();
                }
            }
        }
    }
}
