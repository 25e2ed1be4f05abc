/*
 * Lists notifications from Constant.getNotifData in a RecyclerView, with a search box that filters
 * the adapter and a multi-select mode for deleting entries. A long press starts an ActionMode and
 * selects that row. While the mode is active, plain clicks toggle rows and the mode title shows
 * the selected count. The delete action asks for confirmation, removes the selected items and ends
 * the mode, which clears the selections and shows the host's app bar again. The host activity must
 * be a MainActivity, because the mode callbacks cast to it to hide and show its app bar.
 */
package com.zalmedor.io.ui.notif;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalmedor.io.R;
import com.zalmedor.io.data.Constant;
import com.zalmedor.io.data.local.PreferencesHelper;
import com.zalmedor.io.data.model.Notif;
import com.zalmedor.io.ui.main.MainActivity;
import com.zalmedor.io.util.DividerItemDecoration;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.List;

public class NotifFragment extends Fragment {
    public static String TITLE = "";

    private PreferencesHelper mPreferencesHelper;
    private List<Notif> items = new ArrayList<>();
    public NotifListAdapter mAdapter;

    private LinearLayoutManager mLayoutManager;
    private SearchView search;
    /**
     * This is non-null only between a long press and the end of the mode, and the click listener
     * uses it to decide whether a tap toggles selection.
     */
    private ActionMode actionMode;

    public RecyclerView recyclerView;
    private ProgressBar progressBar;

    View rootView;
    View anchorView;

    private ActionMode.Callback modeCallBack = new ActionMode.Callback() {

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            // The host's app bar is hidden while the contextual bar is shown, and
            // onDestroyActionMode shows it again.
            mode.getMenuInflater().inflate(R.menu.menu_multiple_select, menu);
            ((MainActivity) getActivity()).setVisibilityAppBar(false);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Returning false tells the framework the menu was not changed on this refresh.
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {

            switch (item.getItemId()) {
                case R.id.action_delete:
                    // With nothing selected, the delete action is ignored and no dialog opens.
                    if(mAdapter.getSelectedItemCount() > 0) {
                        dialogDeleteMessageConfirm(mAdapter.getSelectedItemCount());
                    }
            }
            return false;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Besides closing the mode, this nulls the field so later plain clicks stop toggling,
            // and it clears the adapter's selections.
            actionMode.finish();
            actionMode = null;
            mAdapter.clearSelections();
            ((MainActivity) getActivity()).setVisibilityAppBar(true);
        }
    };

    private void dialogDeleteMessageConfirm(int count) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setTitle("Delete Confirmation");
        // The count is taken when the dialog is built, so the message and the snackbar show the
        // number selected at that moment.
        builder.setMessage("All chat from " + count + " selected item will be deleted?");
        builder.setPositiveButton("Delete", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mAdapter.removeSelectedItem();
                mAdapter.notifyDataSetChanged();
                Snackbar.make(rootView, "Delete " + count + " items success", Snackbar.LENGTH_SHORT).show();
                // The mode is ended through the callback so that the selections are cleared and
                // the app bar comes back after the delete.
                modeCallBack.onDestroyActionMode(actionMode);
            }
        });
        builder.setNegativeButton("Cancel", null);
        builder.show();
    }

    /**
     * This expects actionMode to be set, so it is only called while selection mode is active.
     * After toggling, three selected rows give the title "3 selected".
     */
    private void myToggleSelection (int pos){
        mAdapter.toggleSelection(pos);
        String title = mAdapter.getSelectedItemCount() + " selected";
        actionMode.setTitle(title);
    }

    /**
     * Any exception, such as mAdapter still being null when this is called before onCreateView, is
     * swallowed and the list is left as it is.
     */
    public void bindView() {
        try {
            mAdapter.notifyDataSetChanged();
        } catch (Exception e) {
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_fragment_notif, menu);
        MenuItem searchViewItem = menu.findItem(R.id.action_search);

        search = (SearchView) searchViewItem.getActionView();
        search.setIconified(false);
        search.setQueryHint(getString(R.string.search_notif));
        search.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves submit handling to the SearchView's default behavior;
                // filtering already happens as the text changes.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                try {
                    // Each keystroke reapplies the filter with the full current text, so clearing
                    // the box filters with an empty string.
                    mAdapter.getFilter().filter(newText);
                } catch (Exception e) {
                }
                return true;
            }
        });
        search.onActionViewCollapsed();
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_notif, container, false);
        mPreferencesHelper = new PreferencesHelper(getActivity().getApplicationContext());
        // Without this, the fragment's onCreateOptionsMenu is never called and the search item
        // never appears.
        setHasOptionsMenu(true);


        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);

        mLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setHasFixedSize(true);

        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));

        // The adapter receives this same list, so the fragment and the adapter share one list of
        // items.
        items = Constant.getNotifData(getActivity());
        mAdapter = new NotifListAdapter(getActivity(), items);
        recyclerView.setAdapter(mAdapter);

        // on item list clicked
        mAdapter.setOnItemClickListener(new NotifListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, Notif obj, int position) {
                if (actionMode != null) {
                    myToggleSelection(position);
                }
            }
        });
        // on item long clicked: start selection mode
        mAdapter.setOnItemLongClickListener(new NotifListAdapter.OnItemLongClickListener() {
            @Override
            public void onItemClick(View view, Notif obj, int pos) {
                // startActionMode calls onCreateActionMode before it returns, so the mode is
                // assigned before the first toggle sets its title.
                actionMode = getActivity().startActionMode(modeCallBack);
                myToggleSelection(pos);
            }
        });

        bindView();

        return rootView;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        item.getItemId();
        return super.onOptionsItemSelected(item);
    }

    public void onRefreshLoading() {
        // The list is hidden while the progress bar shows, so stale rows are not visible during
        // loading.
        progressBar.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
    }
}
