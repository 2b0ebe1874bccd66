/*
 * Shows the password history from MainActivity.getHistory() as a list of cards and lets the user
 * select entries in an action mode to retrieve, copy or delete them. A long press starts the
 * action mode and selects the card. While the mode is active, taps toggle selection; otherwise a
 * tap records the entry in clickedConfiguration and opens EditNoteDialog. Deleting removes the
 * selected entries and saves the history. It then offers an indefinite snackbar whose undo action
 * puts the entries back and saves again.
 */
package com.gmail.viertelstein.passwordgenerator;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.res.Resources;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.view.ActionMode;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.TreeSet;

class HistoryAdapter extends RecyclerView.Adapter<HistoryAdapter.HistoryViewHolder> {
	
	private HistoryActivity activity;
	private Resources resources;
	/**
	 * Static, so every adapter instance shares it. Each tap on a card overwrites it, and
	 * getClickedConfiguration reads it back.
	 */
	private static Configuration clickedConfiguration; // stores the configuration that was (last) clicked
	
	HistoryAdapter(HistoryActivity activity) {
		this.activity = activity;
		this.resources = activity.getResources();
	}
	
	/**
	 * Fetched once when the adapter is built; binding, selection, deletion and undo all work on
	 * this list, and saveHistory is called after it changes.
	 */
	private final List<Configuration> configurations = MainActivity.getHistory();
	/**
	 * Checked with contains and remove, so matching depends on Configuration equality;
	 * onDestroyActionMode empties it.
	 */
	private List<Configuration> selectedConfigurations = new ArrayList<>();
	private ActionMode actionMode;
	private MenuItem retrieveMenuItem;
	private MenuItem copyPasswordMenuItem;
	private Snackbar snackbar;
	
	/**
	 * Callback and methods for ActionMode
	 */
	private ActionMode.Callback actionModeCallback = new ActionMode.Callback() {
		
		@Override
		public boolean onCreateActionMode(ActionMode mode, Menu menu) {
			mode.getMenuInflater().inflate(R.menu.history_action_mode_menu, menu);
			// Cached so toggleSelection and select-all can show or hide these items; they stay
			// null until the action mode has been created.
			retrieveMenuItem = menu.findItem(R.id.item_retrieve);
			copyPasswordMenuItem = menu.findItem(R.id.item_copy_password);
			return true;
		}
		
		@Override
		public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
			// Returning false tells the framework the menu was not changed.
			return false;
		}
		
		@Override
		public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
			
			switch (item.getItemId()) {
				case R.id.item_retrieve:
					// return the selected configuration
					activity.returnConfiguration(selectedConfigurations.get(0));
					return true;
				case R.id.item_select_all:
					// Clearing first keeps entries from being added twice; notifyDataSetChanged
					// then redraws every card with the selected colour.
					selectedConfigurations.clear();
					selectedConfigurations.addAll(configurations);
					retrieveMenuItem.setVisible(selectedConfigurations.size() == 1);
					copyPasswordMenuItem.setVisible(selectedConfigurations.size() == 1);
					notifyDataSetChanged();
					updateActionModeTitle();
					return true;
				case R.id.item_copy_password:
					// copy the password to the clipboard
					ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
					// Like retrieve, copy is visible only with a single selection.
					ClipData clip = ClipData.newPlainText("clipdata label password", selectedConfigurations.get(0).password);
					if (clipboard != null) {
						clipboard.setPrimaryClip(clip);
					}
					Snackbar.make(activity.findViewById(R.id.root_layout),
							resources.getString(R.string.snackbar_password_copied_already_in_history),
							resources.getInteger(R.integer.duration_snackbar_2000_ms)).show();
					return true;
				case R.id.item_delete:
					// Both counts are taken before removal; for example 10 entries with 3 selected
					// gives 3 deleted and 7 remaining.
					final int deletedItemsCount = selectedConfigurations.size();
					final int remainingItemsCount = configurations.size() - deletedItemsCount;
					configurations.removeAll(selectedConfigurations);
					
					MainActivity.saveHistory(activity);
					activity.updateTitle();
					
					// clone history for undo operation in case of accidental deletion
					final TreeSet<Configuration> restoreBackup = new TreeSet<>(configurations);
					restoreBackup.addAll(selectedConfigurations);
					
					// get plurality-dependent snackbar message
					String snackbarMessage;
					if (deletedItemsCount == 1) {
						snackbarMessage = resources.getString(R.string.snackbar_format_passwords_deleted_single);
					} else {
						snackbarMessage = resources.getString(R.string.snackbar_format_passwords_deleted_multiple);
					}
					// Snackbar message formatted with the number of deleted and the number of remaining entries
					snackbarMessage = String.format(Locale.US, snackbarMessage, deletedItemsCount, remainingItemsCount);
					
					// Stays until dismissed, so undo remains possible; dismissSnackbar() dismisses it.
					snackbar = Snackbar.make(activity.findViewById(R.id.root_layout), snackbarMessage, Snackbar.LENGTH_INDEFINITE)
							.setAction(R.string.snackbar_action_undo, new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									// restore original list of passwords
									configurations.clear();
									configurations.addAll(restoreBackup);
							
									// update and save title and history
									notifyDataSetChanged();
									MainActivity.saveHistory(activity);
									activity.updateTitle();
								}
							});
					snackbar.show();
					
					// Ending the mode runs onDestroyActionMode, which clears the selection and
					// redraws the list.
					mode.finish();
					return true;
			}
			
			// Items not handled above are left for other handlers.
			return false;
		}
		
		@Override
		public void onDestroyActionMode(ActionMode mode) {
			// A null actionMode is what onClick and onLongClick test to tell normal mode from
			// selection mode.
			actionMode = null;
			selectedConfigurations.clear();
			HistoryAdapter.this.notifyDataSetChanged();
		}
	};
	
	/**
	 * Updates the title of the action mode
	 */
	private void updateActionModeTitle() {
		// Throws if called outside the action mode. With 2 of 5 entries selected, the counts 2 and
		// 5 are inserted into the title format.
		Objects.requireNonNull(actionMode, "actionMode must not be null!")
				.setTitle(String.format(Locale.US, resources.getString(R.string.title_format_action_mode_selected),
						selectedConfigurations.size(), configurations.size()));
	}
	
	/**
	 * Once dismissed, the undo action of the last deletion is gone; the null check makes repeated
	 * calls do nothing.
	 */
	void dismissSnackbar() {
		if (snackbar != null) {
			snackbar.dismiss();
			snackbar = null;
		}
	}
	
	Configuration getClickedConfiguration() {
		// Throws NullPointerException if no card has been tapped since the class was loaded.
		return Objects.requireNonNull(clickedConfiguration);
	}
	
	@Override
	public HistoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View card = LayoutInflater.from(parent.getContext())
				.inflate(R.layout.history_card_layout, parent, false);
		
		return new HistoryViewHolder(card);
	}
	
	@Override
	public void onBindViewHolder(HistoryViewHolder holder, int position) {
		// Adapter positions index the history list directly.
		holder.bindConfiguration(configurations.get(position));
	}
	
	@Override
	public int getItemCount() {
		return configurations.size();
	}
	
	/**
	 * Inner RecyclerView.ViewHolder class to populate the RecyclerView in HistoryActivity
	 */
	class HistoryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
		
		CardView cardView;
		TextView passwordText;
		ImageView noteIcon;
		TextView noteText;
		TextView lengthText;
		TextView digitsText;
		TextView upperAlphaText;
		TextView lowerAlphaText;
		TextView punctuationText;
		TextView noVowelsText;
		TextView unambiguousText;
		TextView uniqueText;
		TextView otherCharsText;
		TextView timestampText;
		
		HistoryViewHolder(View itemView) {
			super(itemView);
			
			cardView = itemView.findViewById(R.id.history_card);
			passwordText = itemView.findViewById(R.id.tv_password);
			noteIcon = itemView.findViewById(R.id.iv_note);
			noteText = itemView.findViewById(R.id.tv_note);
			lengthText = itemView.findViewById(R.id.tv_length);
			digitsText = itemView.findViewById(R.id.tv_digits);
			upperAlphaText = itemView.findViewById(R.id.tv_upper_alpha);
			lowerAlphaText = itemView.findViewById(R.id.tv_lower_alpha);
			punctuationText = itemView.findViewById(R.id.tv_punctuation);
			noVowelsText = itemView.findViewById(R.id.tv_no_vowels);
			unambiguousText = itemView.findViewById(R.id.tv_unambiguous);
			uniqueText = itemView.findViewById(R.id.tv_unique);
			otherCharsText = itemView.findViewById(R.id.tv_other);
			timestampText = itemView.findViewById(R.id.tv_timestamp);
			
			// onClick and onLongClick compare v.getId() with R.id.history_card. They only react
			// when the item view itself carries that id.
			itemView.setOnClickListener(this);
			itemView.setOnLongClickListener(this);
		}
		
		private void bindConfiguration(Configuration configuration) {
			Objects.requireNonNull(configuration, "configuration must not be null!");
			// spanColors needs one colour per password character, or get(i) below throws.
			Objects.requireNonNull(configuration.spanColors, "configuration.spanColors must not be null!");
			
			SpannableString password = new SpannableString(configuration.password);
			// Each character gets its own one-character span, so the colour is set per character.
			for (int i = 0; i < configuration.password.length(); i++) {
				ForegroundColorSpan colorSpan = new ForegroundColorSpan(configuration.spanColors.get(i));
				password.setSpan(colorSpan, i, i + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			passwordText.setText(password);
			// INVISIBLE, unlike GONE, keeps the icon's space in the layout, so cards with and
			// without notes line up.
			noteIcon.setVisibility(
					(configuration.note != null) && !configuration.note.isEmpty() ? View.VISIBLE : View.INVISIBLE);
			
			noteText.setText(
					(configuration.note != null) && !configuration.note.isEmpty() ? configuration.note : "");
			
			lengthText.setText(String.valueOf(configuration.password.length()));
			digitsText.setEnabled(configuration.hasDigits);
			upperAlphaText.setEnabled(configuration.hasUpperAlpha);
			lowerAlphaText.setEnabled(configuration.hasLowerAlpha);
			punctuationText.setEnabled(configuration.hasPunctuation);
			// These three views are enabled when their flag is false, the reverse of the flags
			// above.
			noVowelsText.setEnabled(!configuration.hasNoVowels);
			unambiguousText.setEnabled(!configuration.hasUnambiguousCharacters);
			// The other characters are shown only when the flag is set and the string is
			// non-empty; otherwise a placeholder is shown disabled.
			if (configuration.hasOtherCharacters && (configuration.otherCharacters != null) &&
					!configuration.otherCharacters.isEmpty()) {
				otherCharsText.setText(configuration.otherCharacters);
				otherCharsText.setEnabled(true);
			} else {
				otherCharsText.setText(resources.getString(R.string.textview_card_other_none));
				otherCharsText.setEnabled(false);
			}
			uniqueText.setEnabled(!configuration.hasUniqueCharacters);
			
			SimpleDateFormat dateFormat = new SimpleDateFormat(resources.getString(R.string.format_timestamp), Locale.US);
			timestampText.setText(dateFormat.format(configuration.timestamp));
			
			// Both branches set the colour because recycled views keep the colour of the entry
			// they showed before.
			if (selectedConfigurations.contains(configuration))
				cardView.setCardBackgroundColor(resources.getColor(R.color.card_background_selected));
			else
				cardView.setCardBackgroundColor(resources.getColor(R.color.card_background_normal));
			
		}
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.history_card:
					// The position is read at click time, so the entry matches what the card shows
					// now.
					clickedConfiguration = configurations.get(getAdapterPosition());
					if (actionMode != null) {
						toggleSelection(clickedConfiguration);
					} else {
						new EditNoteDialog()
								.show(activity.getSupportFragmentManager(), "edit note dialog");
					}
					break;
			}
		}
		
		@Override
		public boolean onLongClick(View v) {
			
			switch (v.getId()) {
				case R.id.history_card:
					if (actionMode != null) {
						// Not consuming the long press leaves the view free to deliver a normal
						// click on release, which toggles the selection in this mode.
						return false;
					}
					// start action mode
					actionMode = activity.startSupportActionMode(Objects.requireNonNull(actionModeCallback, "actionModeCallback must not be null!"));
					// The toggle must follow startSupportActionMode. onCreateActionMode has by
					// then set the menu items, and actionMode is non-null for
					// updateActionModeTitle.
					toggleSelection(configurations.get(getAdapterPosition()));
					return true;
			}
			
			return false;
		}
		
		/**
		 * Toggles the selection state of this ViewHolder
		 */
		void toggleSelection(Configuration configuration) {
			Objects.requireNonNull(configuration, "configuration must not be null!");
			if (selectedConfigurations.contains(configuration)) {
				// Only this holder's card is recoloured; no other card needs redrawing.
				selectedConfigurations.remove(configuration);
				cardView.setCardBackgroundColor(resources.getColor(R.color.card_background_normal));
			} else {
				selectedConfigurations.add(configuration);
				cardView.setCardBackgroundColor(resources.getColor(R.color.card_background_selected));
			}
			
			// update action mode "copy" and "retrieve" button states
			retrieveMenuItem.setVisible(selectedConfigurations.size() == 1);
			copyPasswordMenuItem.setVisible(selectedConfigurations.size() == 1);
			// update action mode title
			updateActionModeTitle();
		}
	}
}
