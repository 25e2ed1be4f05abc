/*
 * Presents a searchable list of LeaveTypeData items in a dialog, sends the tapped item to
 * CallbackResult tagged with request_code, and then invokes CallbackDismiss for the host to close
 * it. The items supplied through setData go to LeaveTypeListAdapter once in onCreateView, so they
 * must be set before the dialog appears. The search box refilters the adapter on every keystroke
 * and toggles a clear icon. The dialog's toolbar becomes the host activity's action bar, with the
 * up arrow enabled.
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
import com.zalmedor.io.data.model.LeaveTypeData;
import com.zalmedor.io.ui.adapter.LeaveTypeListAdapter;

import java.util.List;

public class FragmentDialogLeaveType extends DialogFragment {

    private static final String TAG = FragmentDialogLeaveType.class.getSimpleName();

    public CallbackDismiss callbackDismiss;
    public CallbackResult callbackResult;

    private View root_view;

    private int request_code = 0;
    /**
     * Read only in initComponent; setting new data after the view exists does not reach the
     * adapter.
     */
    private List<LeaveTypeData> mData;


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

        final LeaveTypeListAdapter adapter = new LeaveTypeListAdapter(getActivity(), mData);
        recyclerView.setAdapter(adapter);

        adapter.setOnItemClickListener(new LeaveTypeListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, LeaveTypeData obj, int position) {
                // Result first, then the dismiss callback; with no callbacks set, a tap does
                // nothing visible.
                sendDataResult(obj);
                dismissDialog();
            }
        });

        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The adapter's filter runs asynchronously on each change, using the full
                // untrimmed query.
                adapter.getFilter().filter(etSearch.getText().toString());

                // The clear icon appears only when the trimmed query is non-empty, so spaces alone
                // keep it hidden.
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
                // Emptying the field fires onTextChanged, which clears the filter and hides the
                // icon again.
                etSearch.setText("");
            }
        });
    }

    private void initToolbar(){
        Toolbar toolbar = (Toolbar) root_view.findViewById(R.id.toolbar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    private void sendDataResult(LeaveTypeData obj){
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

        // The layout must supply the toolbar, img_clear, et_search and recyclerView ids used
        // above.
        root_view = inflater.inflate(R.layout.fragment_dialog_leave_type, container, false);

        initToolbar();
        initComponent();

        return root_view;
    }

    public void setData(List<LeaveTypeData> mData){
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
        void sendResult(int requestCode, LeaveTypeData obj);
    }

}
