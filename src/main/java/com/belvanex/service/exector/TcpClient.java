/*
 * Wraps one TCP socket to a printer. setConnect or connect records the address, connect opens the
 * socket with a 15-second connect and read timeout, and the other methods use that socket until
 * close. Commands go out as UTF-8, and replies are awaited by polling available() every 10 ms.
 * sendDataWithProgress streams a file raw, while sendDataWithProgressV3 wraps each chunk in a
 * numbered frame and waits for a reply after each one. Every method that touches mSocket needs
 * connect to have run first.
 */
package com.belvanex.service.exector;

import android.util.Log;

import com.belvanex.service.exception.TimeOutException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;

import javax.net.SocketFactory;

public class TcpClient {

    public interface OnProgressListener {
        void update(int currentSize, int totalSize);
    }

    private static final String ASC_CHARSET = "US-ASCII";
    private static final String ISO_CHARSET = "ISO-8859-1";
    private static final String DEFAULT_CHARSET = "UTF-8";

    private static final String TAG = "TcpClient";
    /**
     * Chunk size for raw uploads, and for .3w and other non-.3cp files in the V3 upload.
     */
    private static final int SOCKET_WRITE_BUFFER_BYTES = 8192;
    /**
     * 0x40000 is 262144 bytes, the V3 chunk size for .3cp files.
     */
    private static final int SOCKET_WRITE_BUFFER_BYTES_COLOR = 0x40000;
    /**
     * In milliseconds; used as the connect timeout, the socket read timeout, and the reply
     * deadline in doSendV2, receive and sendDataWithProgressV3.
     */
    private static final int SOCKET_TIMEOUT = 15000;
    private Socket mSocket;
    private String mIpAddress;
    private String mHost;
    private int mPort;

    /**
     * Only records the address for the no-argument connect; it opens nothing and leaves any
     * current socket as it is.
     */
    public void setConnect(String ipAddress, int port) {
        mIpAddress = ipAddress;
        mPort = port;
    }

    public void connect() throws IOException, IllegalArgumentException {
        connect(mIpAddress, mPort);
    }

    public void connect(String ipAddress, int port) throws IOException,
            IllegalArgumentException {
        mIpAddress = ipAddress;
        mPort = port;

        // Closes any earlier socket first, so only the newest connection stays open.
        close();

        mSocket = SocketFactory.getDefault().createSocket();

        InetSocketAddress sockaddr = new InetSocketAddress(ipAddress, port);
        mSocket.connect(sockaddr, SOCKET_TIMEOUT);
        mSocket.setSoTimeout(SOCKET_TIMEOUT);

        // Used only in log lines.
        mHost = ipAddress + ":" + port;

        Log.d(TAG, "Connected: " + mHost);
    }

    /**
     * Reads up to the byte count doSendV2 saw available when the first reply data arrived, decoded
     * as UTF-8. Bytes that arrive later stay in the stream for the next read.
     */
    public String sendV2(String cmd) throws IOException {
        int availableBytes = doSendV2(cmd);
        byte[] newBytes = new byte[availableBytes];
        mSocket.getInputStream().read(newBytes);
        String currentStr = new String(newBytes, Charset.forName("UTF-8"));
        Log.d(TAG, "[" + mHost + "] Received(" + availableBytes + "): "
                + currentStr);
        return currentStr;
    }

    /**
     * Returns the input stream unread once reply data starts arriving, and the caller consumes the
     * reply. Closing that stream closes the socket too.
     */
    public InputStream get(String cmd) throws IOException {
        int length = doSendV2(cmd);
        Log.d(TAG, "[" + mHost + "] Available(" + length + ")");
        return mSocket.getInputStream();
    }

    /**
     * Writes the command, then sleeps in 10 ms steps until at least one byte is readable, and
     * returns that count. It throws IOException once more than 15000 ms pass with no reply, and
     * interrupts are printed and ignored.
     */
    private int doSendV2(String cmd) throws IOException {
        try {
            mSocket.getOutputStream().write(
                    cmd.getBytes(Charset.forName("UTF-8")));
            Log.d(TAG, "[" + mHost + "] Sent: " + cmd);
            int availableBytes;
            long start = System.currentTimeMillis();
            while ((availableBytes = mSocket.getInputStream().available()) <= 0) {
                if (System.currentTimeMillis() - start > SOCKET_TIMEOUT) {
                    throw new IOException("printer response timeout");
                }
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            return availableBytes;
        } catch (IOException e) {
            close();
            throw e;
        }
    }

    /**
     * Writes without waiting for any answer; pair it with receive to read the reply.
     */
    public void send(String command) throws IOException {
        mSocket.getOutputStream().write(
                command.getBytes(Charset.forName("UTF-8")));
        Log.d(TAG, "[" + mHost + "] Command: " + command);
    }

    /**
     * Collects UTF-8 text until it contains endToken, polling every 10 ms. With endToken "$",
     * chunks "ok\n" and "$\n" return "ok\n$\n". It throws TimeOutException once more than 15000 ms
     * have passed since the start.
     */
    public String receive(String endToken) throws IOException, TimeOutException {
        final long delay = 10;
        long timeSince = 0;
        long start;
        StringBuilder sb = new StringBuilder();
        boolean complete = false;
        start = System.currentTimeMillis();
        while (!complete) {
            int availableBytes = mSocket.getInputStream().available();
            if (availableBytes > 0) {
                byte[] newBytes = new byte[availableBytes];
                mSocket.getInputStream().read(newBytes);
                String currentStr = new String(newBytes, Charset.forName("UTF-8"));
                sb.append(currentStr);
                // Searches the whole buffer rather than the newest chunk, so a token split across
                // two reads is still found.
                complete = sb.toString().contains(endToken);
            }
            timeSince = System.currentTimeMillis() - start;
            if (timeSince > SOCKET_TIMEOUT) {
                throw new TimeOutException(
                        "Receiving timeout! >> " + SOCKET_TIMEOUT / 1000 + " second");
            }
            try {
                Thread.sleep(delay);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        Log.d(TAG, "[" + mHost + "] Received: " + sb.toString());
        return sb.toString();
    }

    /**
     * Streams the file in 8192-byte chunks with no framing and no per-chunk reply. It reports
     * cumulative bytes sent against the size available() gave before the loop.
     */
    public void sendDataWithProgress(File file,
                                     OnProgressListener onProgressListener) throws IOException {

        InputStream is = new FileInputStream(file);
        byte[] buffer = new byte[SOCKET_WRITE_BUFFER_BYTES];
        int count = 0;
        int sentSize = 0;
        int totalSize = is.available();
        try {
            while ((count = is.read(buffer)) > -1) {
                mSocket.getOutputStream().write(buffer, 0, count);
                sentSize += count;
                onProgressListener.update(sentSize, totalSize);
            }
        } catch (IOException e) {
            close();
            throw e;
        } finally {
            is.close();
        }
    }

    public void sendDataWithProgressV3(File file,
                                       OnProgressListener onProgressListener) throws IOException {
        String filename = file.getName();
        InputStream is = new FileInputStream(file);
        byte[] buffer;
        // lastIndexOf > 0 matches the extension anywhere after the first character. "a.3w.bak"
        // gets the 8192-byte buffer, and a name of just ".3cp" falls to the default.
        if (filename.lastIndexOf(".3w") > 0) {
            buffer = new byte[SOCKET_WRITE_BUFFER_BYTES];
        } else if (filename.lastIndexOf(".3cp") > 0) {
            buffer = new byte[SOCKET_WRITE_BUFFER_BYTES_COLOR];
        } else {
            buffer = new byte[SOCKET_WRITE_BUFFER_BYTES];
        }

        int count = 0;
        int totalSize = 0;
        int uploadByte = is.available();

        int packetNum = 0;
        try {

            // Each packet: 4-byte packet number, 4-byte payload size, payload, 4 reserved bytes
            while ((count = is.read(buffer)) > -1) {
                // A frame is the payload plus 12 header and trailer bytes, so a full .3cp chunk of
                // 262144 bytes becomes a 262156-byte frame.
                int DataSize = count + 12;
                byte[] buf0 = new byte[DataSize];
                // ByteBuffer is big-endian by default, so packet number 1 goes out as bytes 00 00
                // 00 01.
                byte[] Packet = ByteBuffer.allocate(4).putInt(packetNum)
                        .array();
                byte[] SizeBuffer = ByteBuffer.allocate(4).putInt(count)
                        .array();
                byte[] ReservedBuffer = ByteBuffer.allocate(4).putInt(0)
                        .array();
                ByteBuffer pack = ByteBuffer.wrap(buf0);

                pack.put(Packet[0]);
                pack.put(Packet[1]);
                pack.put(Packet[2]);
                pack.put(Packet[3]);

                pack.put(SizeBuffer[0]);
                pack.put(SizeBuffer[1]);
                pack.put(SizeBuffer[2]);
                pack.put(SizeBuffer[3]);

                // Copies only count bytes, so a short final read does not resend leftover bytes
                // from the previous chunk.
                pack.put(buffer, 0, count);

                pack.put(ReservedBuffer[0]);
                pack.put(ReservedBuffer[1]);
                pack.put(ReservedBuffer[2]);
                pack.put(ReservedBuffer[3]);

                mSocket.getOutputStream().write(buf0);

                // Waits up to 15000 ms for any reply bytes before sending the next frame. The
                // reply content is not checked, so any answer lets the upload continue.
                int availableBytes;
                long delay = System.currentTimeMillis();
                while ((availableBytes = mSocket.getInputStream()
                        .available()) <= 0) {
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    if (System.currentTimeMillis() - delay > SOCKET_TIMEOUT) {
                        Log.d(TAG, "[" + mHost + "] Received(" + uploadByte + "): "
                                + "no response");
                        // Closes the socket and throws; the outer catch closes the socket again
                        // and rethrows the same exception.
                        close();
                        throw new IOException("printer response timeout");
                    }
                }
                byte[] newBytes = new byte[availableBytes];
                mSocket.getInputStream().read(newBytes);
                String currentStr = new String(newBytes, Charset.forName("UTF-8"));
                // Progress counts payload bytes only, excluding the 12 framing bytes, against the
                // file size from available().
                totalSize += count;
                packetNum++;
                onProgressListener.update(totalSize, uploadByte);
            }
        } catch (IOException e) {
            close();
            throw e;
        } finally {
            is.close();
        }
    }

    /**
     * Works when never connected or already closed. A close error is printed rather than thrown,
     * and the log line is written in every case.
     */
    public void close() {
        try {
            if (mSocket != null && mSocket.isConnected()) {
                mSocket.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        Log.d(TAG, "[" + mHost + "] Closed");
    }

    /**
     * Writes each byte as two lowercase hex digits, masking with 0xff so negative bytes are not
     * sign-extended. {0x0a, -1} gives "0aff".
     */
    public static String byteArrayToHex(byte[] a) {
        StringBuilder sb = new StringBuilder(a.length * 2);
        for (byte b : a) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

}
