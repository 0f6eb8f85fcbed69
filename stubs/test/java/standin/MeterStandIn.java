// Stand-in for the Bluetooth blood-pressure meter, on Robolectric's Bluetooth shadows: a paired
// device that answers each MEASURE line the app writes with a reading line it computes.
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;

import com.belvetia.open.sdk.bluetooth.BluetoothConnector;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;

import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothSocket;

public class MeterStandIn {
    private final BluetoothDevice device;
    private int measurements;

    private MeterStandIn(BluetoothDevice device) {
        this.device = device;
    }

    /** Turns Bluetooth on and pairs a meter with it. */
    public static MeterStandIn pair(Context context) {
        BluetoothAdapter adapter = context.getSystemService(BluetoothManager.class).getAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice device = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(adapter).setBondedDevices(Collections.singleton(device));
        return new MeterStandIn(device);
    }

    /**
     * Waits for the app's next command line and answers it: a reading that rises with each
     * measurement, or ERROR for anything but MEASURE. Returns what it sent.
     */
    public String answer() throws IOException {
        ShadowBluetoothSocket socket = shadowOf(device.createRfcommSocketToServiceRecord(BluetoothConnector.SERIAL_PORT_UUID));
        InputStream fromApp = socket.getOutputStreamSink();
        StringBuilder command = new StringBuilder();
        for (int c; (c = fromApp.read()) >= 0 && c != '\n'; ) {
            command.append((char) c);
        }
        int n = measurements++;
        String reading = command.toString().equals("MEASURE") ? (118 + 3 * n) + "," + (76 + 2 * n) + "," + (70 + n) : "ERROR";
        send(reading);
        return reading;
    }

    /** Writes a line to the app as the meter. */
    public void send(String line) throws IOException {
        OutputStream toApp = shadowOf(device.createRfcommSocketToServiceRecord(BluetoothConnector.SERIAL_PORT_UUID)).getInputStreamFeeder();
        toApp.write((line + "\n").getBytes("US-ASCII"));
        toApp.flush();
    }

    /** Lets the app open a new link after it closed the last one, as a real meter does. */
    public void acceptNewLink() {
        ShadowBluetoothDevice.reset();
    }
}
