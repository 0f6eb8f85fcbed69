/*
 * Each public action is queued as a task on one single-thread executor, so connect, measure and
 * close run in call order and never overlap, and only that thread touches the socket and reader.
 * Results go back through a main-looper Handler, which reads the current listener at delivery time
 * and skips it when null. pause records whether a link was open and closes it, and resume
 * reconnects only in that case. After destroy, later actions are dropped instead of being queued.
 */
package com.belvetia.open.sdk.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Drives a paired blood-pressure meter over a classic Bluetooth RFCOMM socket (serial-port
 * profile). The wire format is ASCII lines ending in '\n': the app sends "MEASURE" and the meter
 * answers "systolic,diastolic,pulse", for instance "120,80,72". The link is used on one worker
 * thread; every listener is called on the main thread.
 */
public class BluetoothConnector {
	public static final UUID SERIAL_PORT_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
	public static final String MEASURE_COMMAND = "MEASURE\n";

	/**
	 * These status values are sent, in the order they happen, to ConnectStatusListener.
	 */
	public static final int STATUS_DISCONNECTED = 0;
	public static final int STATUS_CONNECTING = 1;
	public static final int STATUS_CONNECTED = 2;

	public interface ConnectStatusListener {
		void onConnectStatusChanged(int status);
	}

	public interface MeasureDataListener {
		void onMeasureData(int systolic, int diastolic, int pulse);
	}

	public interface ExceptionListener {
		void onException(String message);
	}

	private final Context context;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	/**
	 * A single thread runs the tasks strictly in submission order, which is why connect, measure,
	 * pause and close need no locking.
	 */
	private final ExecutorService worker = Executors.newSingleThreadExecutor();
	private ConnectStatusListener connectStatusListener;
	private MeasureDataListener measureDataListener;
	private ExceptionListener exceptionListener;
	/* touched on the worker thread only */
	private BluetoothSocket socket;
	private BufferedReader reader;
	/**
	 * This is set by pause and cleared by resume, so a resume with no earlier open link does
	 * nothing.
	 */
	private boolean connectedBeforePause;

	public BluetoothConnector(Context context) {
		this.context = context;
	}

	public void setConnectStatusListener(ConnectStatusListener listener) {
		connectStatusListener = listener;
	}

	public void setMeasureDataListener(MeasureDataListener listener) {
		measureDataListener = listener;
	}

	public void setExceptionListener(ExceptionListener listener) {
		exceptionListener = listener;
	}

	public void beginConnect() {
		onWorker(new Runnable() {
			@Override
			public void run() {
				connect();
			}
		});
	}

	public void beginMeasure() {
		onWorker(new Runnable() {
			@Override
			public void run() {
				measure();
			}
		});
	}

	public void pause() {
		onWorker(new Runnable() {
			@Override
			public void run() {
				connectedBeforePause = socket != null;
				close();
			}
		});
	}

	public void resume() {
		onWorker(new Runnable() {
			@Override
			public void run() {
				if (connectedBeforePause) {
					connectedBeforePause = false;
					connect();
				}
			}
		});
	}

	public void destroy() {
		onWorker(new Runnable() {
			@Override
			public void run() {
				close();
			}
		});
		// Shutdown still lets the close queued just above run, and after it onWorker drops any
		// further calls.
		worker.shutdown();
	}

	private void onWorker(Runnable task) {
		// Calling execute after shutdown would throw RejectedExecutionException, so late calls are
		// skipped silently.
		if (!worker.isShutdown()) {
			worker.execute(task);
		}
	}

	private void connect() {
		// Connecting while already connected is a no-op, so repeated beginConnect or resume calls
		// open no second socket.
		if (socket != null) {
			return;
		}
		BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
		BluetoothAdapter adapter = manager == null ? null : manager.getAdapter();
		if (adapter == null || !adapter.isEnabled()) {
			reportException("蓝牙不可用或未开启");
			return;
		}
		Set<BluetoothDevice> devices = adapter.getBondedDevices();
		if (devices == null || devices.isEmpty()) {
			reportException("没有已配对的血压计");
			return;
		}
		reportStatus(STATUS_CONNECTING);
		try {
			// Only the first device the bonded set yields is tried, so with several paired devices
			// which one is used follows the set's iteration order.
			BluetoothSocket candidate = devices.iterator().next().createRfcommSocketToServiceRecord(SERIAL_PORT_UUID);
			candidate.connect();
			reader = new BufferedReader(new InputStreamReader(candidate.getInputStream(), "US-ASCII"));
			// The socket is stored only after its input stream is open, so a non-null socket
			// always comes with a usable reader.
			socket = candidate;
			reportStatus(STATUS_CONNECTED);
		} catch (IOException e) {
			reportStatus(STATUS_DISCONNECTED);
			reportException("连接血压计失败: " + e.getMessage());
		}
	}

	private void measure() {
		if (socket == null) {
			reportException("血压计未连接");
			return;
		}
		String line;
		try {
			OutputStream out = socket.getOutputStream();
			out.write(MEASURE_COMMAND.getBytes("US-ASCII"));
			out.flush();
			// readLine blocks this worker until the meter sends a '\n' or the stream ends. At end
			// of stream it returns null.
			line = reader.readLine();
		} catch (IOException e) {
			// Closing first means DISCONNECTED is posted before the error message, and a later
			// beginMeasure reports that the meter is not connected.
			close();
			reportException("读取血压计失败: " + e.getMessage());
			return;
		}
		// For example, "120,80,72\r" trims and splits into three values. "120,80" gives two
		// values, and a null line gives none; both take the NumberFormatException path, and the
		// null case reports "null" as the reading.
		String[] values = line == null ? new String[0] : line.trim().split(",");
		try {
			if (values.length != 3) {
				throw new NumberFormatException();
			}
			// Each part is trimmed, so "120, 80, 72" parses the same as "120,80,72".
			final int systolic = Integer.parseInt(values[0].trim());
			final int diastolic = Integer.parseInt(values[1].trim());
			final int pulse = Integer.parseInt(values[2].trim());
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					if (measureDataListener != null) {
						measureDataListener.onMeasureData(systolic, diastolic, pulse);
					}
				}
			});
		} catch (NumberFormatException e) {
			reportException("无法识别的读数: " + line);
		}
	}

	private void close() {
		// Closing with no open link returns early, so no duplicate DISCONNECTED is reported.
		if (socket == null) {
			return;
		}
		try {
			socket.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		socket = null;
		reader = null;
		reportStatus(STATUS_DISCONNECTED);
	}

	/**
	 * Statuses are posted rather than called directly, so listeners always run on the main thread
	 * in the order the worker reported them.
	 */
	private void reportStatus(final int status) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (connectStatusListener != null) {
					connectStatusListener.onConnectStatusChanged(status);
				}
			}
		});
	}

	private void reportException(final String message) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (exceptionListener != null) {
					exceptionListener.onException(message);
				}
			}
		});
	}
}
