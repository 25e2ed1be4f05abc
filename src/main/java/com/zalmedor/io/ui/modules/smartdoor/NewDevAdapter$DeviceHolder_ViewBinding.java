/*
 * Connects a NewDevAdapter.DeviceHolder to its row view with ButterKnife. The constructor finds
 * the four views by id and stores them in the holder's fields; a missing view makes the lookup
 * fail. unbind nulls those fields.
 */
package com.zalmedor.io.ui.modules.smartdoor;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalmedor.io.R;

public class NewDevAdapter$DeviceHolder_ViewBinding implements Unbinder {
  private NewDevAdapter.DeviceHolder target;

  @UiThread
  public NewDevAdapter$DeviceHolder_ViewBinding(NewDevAdapter.DeviceHolder target, View source) {
    this.target = target;

    target.contentPanel = Utils.findRequiredView(source, R.id.contentPanel, "field 'contentPanel'");
    target.deviceNameTv = Utils.findRequiredViewAsType(source, R.id.device_name, "field 'deviceNameTv'", TextView.class);
    target.deviceAddressTv = Utils.findRequiredViewAsType(source, R.id.device_address, "field 'deviceAddressTv'", TextView.class);
    target.deviceSignalTv = Utils.findRequiredViewAsType(source, R.id.device_signal, "field 'deviceSignalTv'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    NewDevAdapter.DeviceHolder target = this.target;
    // A binding can be undone only once; a second call finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.contentPanel = null;
    target.deviceNameTv = null;
    target.deviceAddressTv = null;
    target.deviceSignalTv = null;
  }
}
