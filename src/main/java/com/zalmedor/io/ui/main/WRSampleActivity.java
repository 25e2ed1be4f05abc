/*
 * Lets the user open a TCP connection to a typed host and port, send JSON command text, and read
 * replies in a log view. The connect button starts a ConnectRunnable thread. That thread opens the
 * socket, builds the shared reader and writer, sets the connected flag and starts a
 * ReceiveRunnable. The send button starts one SendRunnable per message. The worker threads share
 * the socket, streams and connected flag with the UI thread, and each view update they make is
 * posted back through runOnUiThread. breakSocket and onDestroy are the only places that clear the
 * flag and close the socket.
 */
package com.zalmedor.io.ui.main;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.zalmedor.io.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.ConnectException;
import java.net.InetSocketAddress;
import java.net.NoRouteToHostException;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;

public class WRSampleActivity extends AppCompatActivity {
    private static final String TAG = WRSampleActivity.class.getSimpleName();
    Button sendButton;
    TextView messagesView;
    EditText messageInput;
    EditText ipAddressInput,portInput;
    String host;
    int port;
    Thread connectThread = null;
    private BufferedReader input;
    private PrintWriter output;

    Socket socket;
    InetSocketAddress socketAddress;
    /**
     * Upper bound in milliseconds for socket.connect. A connect taking longer than 2000 ms fails
     * with a SocketTimeoutException, which ConnectRunnable reports through its IOException branch.
     */
    int connectTimeout = 2000;
    /**
     * Read and written by the UI, connect, receive and destroy paths. It gates sending, keeps the
     * receive loop running and decides whether a read error gets reported.
     */
    boolean connected = false;

    /**
     * Fills the message box with a preset JSON command chosen by the clicked view's id, and other
     * ids leave it unchanged. Nothing is sent until the send button is pressed.
     */
    public void actionCmd(View v) {
        switch (v.getId()) {
            case R.id.btnCmd1:
                messageInput.setText("{\"command\":\"get_dev_info\"}");
                break;

            case R.id.btnCmd2:
                messageInput.setText("{\"command\":\"get_record_info\", \"index\":0, \"count\":25}");
                break;

            case R.id.btnCmd3:
                messageInput.setText("{\"command\":\"get_user_info\", \"user_id\":\"1\", \"backup_number\":-1}");
                break;

            case R.id.btnCmd4:
                messageInput.setText("{\"command\":\"get_userlist\"}");
                break;
        }
    }

    /**
     * Posts the teardown to the UI thread so any worker can call it and still touch messagesView.
     * Nothing happens if no socket was ever created. Otherwise connected is cleared before the
     * close, so a ReceiveRunnable whose readLine then fails sees the flag down and exits without
     * reporting again. An empty msg skips the detail line, so breakSocket("") prints only
     * Disconnected.
     */
    public void breakSocket(final String msg) {
        runOnUiThread(new Runnable() {
            public void run() {
                try {
                    if (socket != null) {
                        connected = false;
                        socket.close();
                        if (!msg.equals("")) {
                            messagesView.append(msg + "\n");
                        }
                        messagesView.append("\nDisconnected");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wr_sample);

        ipAddressInput = (EditText) findViewById(R.id.etIP);
        portInput = (EditText) findViewById(R.id.etPort);
        messagesView = (TextView) findViewById(R.id.tvMessages);
        messageInput = (EditText) findViewById(R.id.etMessage);
        sendButton = (Button) findViewById(R.id.btnSend);

        Button connectBtn = (Button) findViewById(R.id.btnConnect);
        connectBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // A new attempt starts only when not connected and no earlier connect thread is
                // still alive. Repeated taps during the connect timeout therefore do not start
                // parallel connects.
                if (!connected && (connectThread == null || !connectThread.isAlive())) {
                    String addr = ipAddressInput.getText().toString();
                    String port = portInput.getText().toString();

                    // Both boxes must be non-empty. Host and port go into fields because
                    // ConnectRunnable reads them from there, including the reconnect that
                    // ReceiveRunnable starts.
                    if (!addr.isEmpty() && !port.isEmpty()) {
                        messagesView.setText("");
                        host = ipAddressInput.getText().toString().trim();
                        // The field is named through the outer instance because the local port
                        // string shadows it here.
                        WRSampleActivity.this.port = Integer.parseInt(portInput.getText().toString().trim());
                        connectThread = new Thread(new ConnectRunnable());
                        connectThread.start();
                    }
                }
            }
        });

        sendButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Sending runs on its own thread because socket writes are not allowed on the
                // Android main thread. A message that is empty after trimming is ignored.
                if (connected) {
                    String msg = messageInput.getText().toString().trim();
                    if (!msg.isEmpty()) {
                        Thread sendThread = new Thread(new SendRunnable(msg));
                        sendThread.start();
                    }
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        // The flag is cleared before the close, so the receive thread's readLine failure counts as
        // a deliberate shutdown and is not reported through breakSocket.
        connected = false;
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        super.onDestroy();
    }

    /**
     * The socket is assigned before connect, so on failure breakSocket finds it non-null, closes
     * it and shows the error text. The catch order matters: ConnectException and
     * NoRouteToHostException are subclasses of SocketException, and UnknownHostException is a
     * subclass of IOException, so the specific cases must come first for their own labels to
     * appear.
     */
    class ConnectRunnable implements Runnable {
        public void run() {
            try {
                socketAddress = new InetSocketAddress(host, port);
                socket = new Socket();
                socket.connect(socketAddress, connectTimeout);
                output = new PrintWriter(socket.getOutputStream());
                input = new BufferedReader(new InputStreamReader(socket.getInputStream()));
                // This is set only after the connect and both streams succeed. Any exception above
                // leaves the flag unchanged and goes to a catch branch instead.
                connected = true;

                runOnUiThread(new Runnable() {
                    public void run() {
                        messagesView.setText("Connected\n\n");
                    }
                });

                Thread receiveThread = new Thread(new ReceiveRunnable());
                receiveThread.start();
            } catch (final ConnectException ex) {
                breakSocket("ConnectException: " + ex.toString());
                ex.printStackTrace();
            } catch (final UnknownHostException ex) {
                breakSocket("UnknownHostException: " + ex.toString());
                ex.printStackTrace();
            } catch (final NoRouteToHostException ex) {
                breakSocket("NoRouteToHostException: " + ex.toString());
                ex.printStackTrace();
            } catch (final SocketException ex) {
                breakSocket("SocketException: Sorry Fail to connect " + ex.toString());
                ex.printStackTrace();
            } catch (IOException ex) {
                breakSocket("IOException: " + ex.toString());
                ex.printStackTrace();
            } catch (Exception ex) {
                breakSocket("Exception: " + ex.toString());
                ex.printStackTrace();
            }
        }
    }

    class ReceiveRunnable implements Runnable {
        public void run() {
            // Each branch of the loop ends the session. A received line is appended and then
            // breakSocket("") closes the socket, so a single reply line ends the connection. A
            // null line means the server closed its side of the stream.
            while (WRSampleActivity.this.connected) {
                try {
                    final String line = input.readLine();
                    if (line != null) {
                        runOnUiThread(new Runnable() {
                            public void run() {
                                messagesView.append("server: " + line + "\n");
                                breakSocket("");
                            }
                        });
                    } else {
                        // On end of stream the old socket is closed and a fresh ConnectRunnable
                        // reconnects to the stored host and port. This loop then exits, since the
                        // new connection starts its own receiver.
                        try {
                            socket.close();
                        } catch (IOException ex) {
                            ex.printStackTrace();
                        }
                        connectThread = new Thread(new ConnectRunnable());
                        connectThread.start();
                        break;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    // A read on a socket closed by breakSocket or onDestroy also lands here.
                    // Because they cleared the flag first, this check keeps that expected failure
                    // from being reported twice.
                    if (WRSampleActivity.this.connected) {
                        breakSocket("IOException: " + e.toString());
                    }
                    break;
                }
            }
        }
    }

    /**
     * Writes the message with no added line terminator. PrintWriter does not throw on I/O errors,
     * so checkError, which flushes and reports any error seen, is the only failure signal. On
     * failure the session is torn down and the message is not echoed.
     */
    class SendRunnable implements Runnable {
        private String message;

        SendRunnable(String message) {
            this.message = message;
        }

        public void run() {
            output.write(message);
            output.flush();
            if (output.checkError()) {
                breakSocket("Send failed");
                return;
            }
            // The message is echoed and the input cleared only after a write that reported no
            // error.
            runOnUiThread(new Runnable() {
                public void run() {
                    messagesView.append("client: " + message + "\n");
                    messageInput.setText("");
                }
            });
        }
    }
}
