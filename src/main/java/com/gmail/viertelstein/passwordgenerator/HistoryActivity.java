/*
 * Lists the saved password history and lets the user delete every entry, edit one entry's note, or
 * pick an entry to send back to the caller. Every change works on the list obtained from
 * MainActivity.getHistory, is followed by MainActivity.saveHistory, and then notifies the adapter.
 * Both dialogs call back through the listener interfaces and act on the entry the adapter reports
 * as clicked. The window is marked secure, and the activity finishes itself whenever it stops,
 * except during a configuration change.
 */
package com.gmail.viertelstein.passwordgenerator;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;

import java.util.List;
import java.util.Locale;
import java.util.Objects;

public class HistoryActivity extends AppCompatActivity implements

        // callback implementations
        ConfirmDeleteAllDialog.DeleteAllListener,
        EditNoteDialog.NoteEditListener {

    private View rootView;
    private Resources resources;

    private HistoryAdapter adapter;
    private MenuItem deleteAllMenuItem;

    /**
     * The field initializer runs when the activity is constructed, before onCreate, so each count,
     * clear and note edit in this class uses this one list.
     */
    private final List<Configuration> configurations = MainActivity.getHistory();

    @Override
    public void onConfirmDelete() {
        // Order matters: clear, persist, refresh the title (which also disables the delete-all
        // item), then redraw the now empty list.
        configurations.clear();
        MainActivity.saveHistory(HistoryActivity.this);
        updateTitle();
        adapter.notifyDataSetChanged();
    }

    HistoryAdapter getAdapter() {
        // The dialogs call this from onCreateDialog; it throws if onCreate has not yet set the
        // adapter.
        return Objects.requireNonNull(adapter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_SECURE keeps the shown passwords out of screenshots and the recent-apps preview.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        setContentView(R.layout.activity_history);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        resources = getResources();
        rootView = findViewById(R.id.root_layout);
        final RecyclerView recycler = findViewById(R.id.history_recycler);
        recycler.setHasFixedSize(true);
        recycler.setLayoutManager(new LinearLayoutManager(this));
        adapter = new HistoryAdapter(this);
        recycler.setAdapter(adapter);
        recycler.addOnScrollListener(scrollListener);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.history_menu, menu);
        // The item is kept so that updateDeleteAllItem can toggle it later; before the menu
        // exists, that method does nothing.
        deleteAllMenuItem = menu.findItem(R.id.item_delete_all);
        updateDeleteAllItem();
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.item_delete_all) {
            ConfirmDeleteAllDialog adf = new ConfirmDeleteAllDialog();
            adf.show(getSupportFragmentManager(), "confirm delete all dialog");
            return true;
        }
        return false;
    }

    @Override
    protected void onStart() {
        super.onStart();

        // brief snackbar
        if (configurations.size() > 0) {
            final int configAmount = configurations.size();
            String message = configAmount == 1 ?
                    resources.getString(R.string.snackbar_passwords_found_in_history_single) :
                    resources.getString(R.string.snackbar_passwords_found_in_history_multiple);
            // For example, 1 entry gives "1 " plus the single-form string, and 5 entries give "5 "
            // plus the plural-form string.
            message = String.format(Locale.US, "%d %s", configAmount, message);

            Snackbar.make(rootView,
                    message, resources.getInteger(R.integer.duration_snackbar_2000_ms))
                    .show();
        }

        // The title is refreshed on every start, so the count matches the list.
        updateTitle();
    }

    @Override
    protected void onStop() {
        super.onStop();

        // screen rotation -> don't return to main activity, keep history visible
        // else -> return to main activity
        if (!isChangingConfigurations()) {
            // Any stop other than a configuration change such as rotation closes the history, so
            // it is not left in the back stack.
            finish();
        }
    }

    void updateDeleteAllItem() {
        if (deleteAllMenuItem != null) {
            deleteAllMenuItem.setEnabled(configurations.size() > 0);
            // isEnabled is read right after setEnabled, so the icon always matches the new state.
            deleteAllMenuItem.setIcon(deleteAllMenuItem.isEnabled()
                    ? R.drawable.ic_delete_all
                    : R.drawable.ic_delete_all_disabled
            );
        }
    }

    void updateTitle() {
        // For example, five entries give the title "<history title>: 5".
        String text = String.format(Locale.US, "%s: %d",
                resources.getString(R.string.activity_title_history),
                configurations.size()
        );
        setTitle(text);
        updateDeleteAllItem();
    }

    void returnConfiguration(Configuration configToReturn) {
        Objects.requireNonNull(configToReturn, "configuration must not be null!");

        // return config, send it back to main activity
        final String jsonString = new Gson().toJson(configToReturn);
        setResult(RESULT_OK, new Intent().putExtra(resources.getString(R.string.intent_extra_key_configuration), jsonString));
        finish();
    }

    @Override
    public void onNoteEdited(String note) {
        Objects.requireNonNull(note, "note must not be null!");

        final Configuration clickedConfig = adapter.getClickedConfiguration();
        // An empty note is stored as null, so the edit dialog later leaves its field blank; the
        // entry is changed in place and then persisted.
        clickedConfig.note = note.isEmpty() ? null : note;
        MainActivity.saveHistory(HistoryActivity.this);
        adapter.notifyDataSetChanged();
    }

    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            // Only the start of a user drag dismisses the snackbar; settling or programmatic
            // scrolls do not.
            if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                adapter.dismissSnackbar();
            }
        }
    };
}
