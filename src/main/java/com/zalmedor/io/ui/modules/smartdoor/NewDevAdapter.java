/*
 * Adapter for a ListView that shows Bluetooth devices found by a scan, one row each with name,
 * address and signal strength. addDevice turns each scan result into a Device and skips addresses
 * already in the list, so repeated advertisements don't add rows. addDevice does not refresh the
 * list, so the caller must call notifyDataSetChanged itself. getView reuses rows through a
 * DeviceHolder stored as the view's tag, and setSelected marks one row and refreshes.
 */
package com.zalmedor.io.ui.modules.smartdoor;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zalmedor.io.R;

import java.util.ArrayList;
import java.util.List;

public class NewDevAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * May be null. getCount, getItem and setSelected treat null as empty, and addDevice creates
     * the list on first use.
     */
    private List<Device> mDataList;

    private OnItemClickListener mItemClickListener;
    private OnMenuItemClickListener mMenuItemClickListener;
    
    public NewDevAdapter(Context context, List<Device> mDataList) {
        this.mContext = context;
        this.mDataList = mDataList;
    }

    public boolean addDevice(BluetoothDevice bleDevice, int rssi) {
        if (mDataList == null) {
            mDataList = new ArrayList<>();
        }
        for (Device device : mDataList) {
            // A device is identified by its MAC address alone; the unique id of each row is
            // compared with the new device's address.
            if (JavaUtil.equals(device.getUniqueId(), bleDevice.getAddress())) {
                return false;
            }
        }
        Device device = new Device(bleDevice.getName(), bleDevice.getAddress());
        device.setBluetoothDevice(bleDevice, rssi);
        mDataList.add(device);
        // Returns true only when a row was added, so the caller can decide whether to refresh.
        return true;
    }

    @Override
    public int getCount() {
        return mDataList != null ? mDataList.size() : 0;
    }

    public List<Device> getDataList() {
        return mDataList;
    }

    @Override
    public Object getItem(int position) {
        if (mDataList == null) {
            return null;
        }
        // Positions outside the list give null instead of throwing; for example, -1 or size() both
        // return null.
        return position >= 0  &&  position < mDataList.size() ? mDataList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = convertView;
        DeviceHolder dh;
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.item_new_device, parent, false);
            dh = new DeviceHolder(view);
        } else {
            // A recycled row already carries its holder as its tag, set in the DeviceHolder
            // constructor, so no views are looked up again.
            dh = (DeviceHolder) view.getTag();
        }

        Device device = mDataList.get(position);
        dh.deviceNameTv.setText(device.getName());
        dh.deviceAddressTv.setText(device.getUniqueId());
        // An rssi of -67 is shown as " -67db".
        dh.deviceSignalTv.setText(" " + device.getRssi() + "db");

        // The listener is attached when a row is bound, so rows already on screen pick up a newly
        // set listener only when they are bound again.
        if(mItemClickListener != null) {
            final View contentPanel = dh.contentPanel;
            contentPanel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A new click handler is attached each time a row is bound, so a recycled view
                    // reports the position it currently shows.
                    mItemClickListener.onItemClick(contentPanel, position);
                }
            });
        }

        return view;
    }

    public void setDataList(List<Device> data) {
        mDataList = data;
    }

    public void setOnItemClickLitener(OnItemClickListener listener) {
        this.mItemClickListener = listener;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        this.mMenuItemClickListener = listener;
    }

    public static class DeviceHolder {
        @BindView(R.id.contentPanel)
        View contentPanel;
        @BindView(R.id.device_name)
        TextView deviceNameTv;
        @BindView(R.id.device_address)
        TextView deviceAddressTv;
        @BindView(R.id.device_signal)
        TextView deviceSignalTv;

        public DeviceHolder(View view) {
            ButterKnife.bind(this, view);
            // The tag lets getView find this holder when the view comes back as convertView.
            view.setTag(this);
        }
    }

    public interface OnItemClickListener{
        void onItemClick(View view, int position);
    }

    public interface OnMenuItemClickListener{
        void onMenuItemClick(View view, int position);
    }

    public void setSelected(int position) {
        if (mDataList == null) {
            return;
        }
        int size = mDataList.size();
        // Exactly one row, or none, ends up selected; a position out of range, such as -1, clears
        // every selection.
        for (int i = 0; i < size; i++) {
            Device device = mDataList.get(i);
            device.setSelected(i == position);
        }
        notifyDataSetChanged();
    }
}
