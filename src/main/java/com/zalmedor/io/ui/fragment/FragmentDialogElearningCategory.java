/*
 * Presents a searchable list of ElearningCategoryData items in a dialog and passes the tapped item
 * to CallbackResult with request_code, then invokes CallbackDismiss. The list comes from setData
 * and is given to ElearningCategoryListAdapter when the view is created, so setData must run
 * before the dialog is shown. Every edit in the search box reruns the adapter's filter, and a
 * clear icon shows while the query has non-blank text. The dialog's toolbar is installed as the
 * hosting activity's support action bar.
 */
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
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalmedor.io.R;
import com.zalmedor.io.data.model.ElearningCategoryData;
import com.zalmedor.io.ui.adapter.ElearningCategoryListAdapter;

import java.util.List;

public class FragmentDialogElearningCategory extends DialogFragment {

    private static final String TAG = FragmentDialogElearningCategory.class.getSimpleName();

    public CallbackDismiss callbackDismiss;
    public CallbackResult callbackResult;

    private View root_view;

    private int request_code = 0;
    /**
     * Passed to the adapter as-is in initComponent; this is null if setData was never called.
     */
    private List<ElearningCategoryData> mData;


    private void dismissDialog(){
        if (callbackDismiss != null)
            callbackDismiss.dismiss();
    }

    private void initComponent(){
        final ImageView imgClear = (ImageView) root_view.findViewById(R.id.img_clear);
        final EditText etSearch = (EditText) root_view.findViewById(R.id.et_search);

        RecyclerView recyclerView = (RecyclerView) root_view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setHasFixedSize(true);

        final ElearningCategoryListAdapter adapter = new ElearningCategoryListAdapter(getActivity(), mData);
        recyclerView.setAdapter(adapter);

        adapter.setOnItemClickListener(new ElearningCategoryListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, ElearningCategoryData obj, int position) {
                // The item is sent before the dismiss callback, so the host has the selection when
                // it closes the dialog.
                sendDataResult(obj);
                dismissDialog();
            }
        });

        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Filters on the untrimmed text while the icon check trims it, so a query of only
                // spaces still filters but keeps the icon hidden.
                adapter.getFilter().filter(etSearch.getText().toString());

                if (! etSearch.getText().toString().trim().equals(""))
                    imgClear.setVisibility(View.VISIBLE);
                else
                    imgClear.setVisibility(View.INVISIBLE);
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            @Override
            public void afterTextChanged(Editable s) { }
        });

        imgClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting empty text fires onTextChanged again, which resets the filter and hides
                // the icon.
                etSearch.setText("");
            }
        });
    }

    private void initToolbar(){
        Toolbar toolbar = (Toolbar) root_view.findViewById(R.id.toolbar);
        // Tints the toolbar before it becomes the support action bar.
        toolbar.setBackgroundColor(getResources().getColor(R.color.indigo_400));
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    private void sendDataResult(ElearningCategoryData obj){
        if (callbackResult != null)
            callbackResult.sendResult(request_code, obj);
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

        // The inflated layout must provide the toolbar, img_clear, et_search and recyclerView ids
        // used above.
        root_view = inflater.inflate(R.layout.fragment_dialog_submission_form_type, container, false);

        initToolbar();
        initComponent();

        return root_view;
    }

    public void setData(List<ElearningCategoryData> mData){
        this.mData = mData;
    }

    public void setOnCallbackDismiss(CallbackDismiss callbackDismiss) {
        this.callbackDismiss = callbackDismiss;
    }

    public void setOnCallbackResult(CallbackResult callbackResult) {
        this.callbackResult = callbackResult;
    }

    public void setRequestCode(int request_code) {
        this.request_code = request_code;
    }




    public interface CallbackDismiss {
        void dismiss();
    }

    public interface CallbackResult {
        void sendResult(int requestCode, ElearningCategoryData obj);
    }

}
