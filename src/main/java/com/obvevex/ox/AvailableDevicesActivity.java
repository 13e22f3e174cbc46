package com.obvevex.ox;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

/**
 * Lists the bonded Bluetooth devices. Tapping one saves it in UserDetails as the user's device,
 * and opens a fresh Findmydeviceactivity, which reads it.
 */
public class AvailableDevicesActivity extends AppCompatActivity {
    ArrayList<bluetoothList> devices = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_available_devices);
        ListView deviceList = findViewById(R.id.available_devices_list);
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter != null) {
            for (BluetoothDevice device : bluetoothAdapter.getBondedDevices()) {
                devices.add(new bluetoothList(device.getName(), device.getAddress()));
            }
        }
        deviceList.setAdapter(new ListAdapter(this, devices));
        deviceList.setOnItemClickListener((parent, view, position, id) -> {
            bluetoothList device = devices.get(position);
            getApplicationContext().getSharedPreferences("UserDetails", MODE_PRIVATE).edit()
                    .putInt("isUsedObveVexOx", 1)
                    .putString("isUsedObveVexOxMac", device.address)
                    .putString("isUsedObveVexOxName", device.deviceName)
                    .apply();
            // A fresh Find my device screen reads the new choice; the old one and this list close.
            startActivity(new Intent(this, Findmydeviceactivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
            finish();
        });
    }

    public static class bluetoothList {
        String deviceName;
        String address;

        bluetoothList(String deviceName, String address) {
            this.deviceName = deviceName;
            this.address = address;
        }
    }
}
