/*
 * Shows each Bluetooth entry from AvailableDevicesActivity as a list_row that holds only its
 * deviceName.
 */
package com.obvevex.ox;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class ListAdapter extends ArrayAdapter<AvailableDevicesActivity.bluetoothList> {

    public ListAdapter(Context context, ArrayList<AvailableDevicesActivity.bluetoothList> bt) {
        // Passing 0 as the resource works because getView is overridden and inflates list_row
        // itself.
        super(context, 0, bt);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        AvailableDevicesActivity.bluetoothList bl = getItem(position);
        // A new row is inflated on every call, so the recycled convertView is thrown away.
        convertView = LayoutInflater.from(getContext()).inflate(R.layout.list_row, parent, false);
        TextView deviceName = convertView.findViewById(R.id.bt_name);
        deviceName.setText(bl.deviceName);
        return convertView;
    }

}
