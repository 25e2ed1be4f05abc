package com.zalmedor.io.ui.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalmedor.io.R;
import com.zalmedor.io.ui.adapter.PickListAdapter;

import java.util.List;

/**
 * Searchable full-screen list shared by the FragmentDialog* pickers, like FragmentDialogLeaveType:
 * the host adds it to android.R.id.content, setData runs before the view is created, a tapped row
 * is reported with request_code and then callbackDismiss is asked to close the dialog (the
 * fragment never removes itself). The toolbar's close icon only asks for the dismiss.
 */
public abstract class FragmentDialogPicker<T> extends DialogFragment {

    interface Result<T> { void send(int requestCode, T obj); }

    protected Runnable callbackDismiss;
    protected Result<T> callbackResult;

    protected View root_view;
    protected PickListAdapter<T> adapter;
    protected List<T> mData;
    protected int request_code = 0;
    private int base_color = 0;

    /** Text shown for a row and matched by the search box. */
    protected abstract String label(T obj);

    /** String resource of the toolbar title. */
    protected abstract int title();

    /** A tap reports the row and closes; multi-select pickers override this. */
    protected void onPick(View view, T obj, int position) {
        if (callbackResult != null)
            callbackResult.send(request_code, obj);
        dismissDialog();
    }

    /** Multi-select pickers set up their check boxes and done button here. */
    protected void initExtra() { }

    protected void dismissDialog() {
        if (callbackDismiss != null)
            callbackDismiss.run();
    }

    private void initComponent() {
        final ImageView imgClear = root_view.findViewById(R.id.img_clear);
        final EditText etSearch = root_view.findViewById(R.id.et_search);

        RecyclerView recyclerView = root_view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setHasFixedSize(true);

        adapter = new PickListAdapter<>(getActivity(), mData, this::label);
        adapter.setOnClick(this::onPick);
        recyclerView.setAdapter(adapter);

        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                adapter.getFilter().filter(etSearch.getText().toString());
                imgClear.setVisibility(etSearch.getText().toString().trim().equals("") ? View.INVISIBLE : View.VISIBLE);
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            @Override
            public void afterTextChanged(Editable s) { }
        });
        imgClear.setOnClickListener(v -> etSearch.setText(""));
    }

    private void initToolbar() {
        Toolbar toolbar = root_view.findViewById(R.id.toolbar);
        toolbar.setTitle(title());
        toolbar.setNavigationIcon(R.drawable.ic_close);
        toolbar.setNavigationOnClickListener(v -> dismissDialog());
        if (base_color != 0)
            toolbar.setBackgroundColor(getResources().getColor(base_color));
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root_view = inflater.inflate(R.layout.fragment_dialogs_picker, container, false);
        initToolbar();
        initComponent();
        initExtra();
        return root_view;
    }

    public void setData(List<T> mData) {
        this.mData = mData;
    }

    public void setRequestCode(int request_code) {
        this.request_code = request_code;
    }

    /** Colour resource of the toolbar background. */
    public void setBaseColor(int base_color) {
        this.base_color = base_color;
    }
}
