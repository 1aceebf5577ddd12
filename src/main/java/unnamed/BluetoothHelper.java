/*
 * A single stateless instance that asks BluetoothAdapter again on every call, so its answers
 * follow the adapter being switched on or off; a device with no adapter counts as neither
 * supported nor enabled.
 */
package unnamed;

import android.bluetooth.BluetoothAdapter;

/**
 * Reads the state of the default Bluetooth adapter.
 */
public class BluetoothHelper {
    private static final BluetoothHelper instance = new BluetoothHelper();

    public static BluetoothHelper getInstance() {
        return instance;
    }

    public boolean isSupported() {
        return BluetoothAdapter.getDefaultAdapter() != null;
    }

    public boolean isEnabled() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter != null && adapter.isEnabled();
    }
}
