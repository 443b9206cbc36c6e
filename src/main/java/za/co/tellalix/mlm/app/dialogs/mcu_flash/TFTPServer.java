package za.co.tellalix.mlm.app.dialogs.mcu_flash;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.commons.net.io.ToNetASCIIInputStream;
import org.apache.commons.net.tftp.TFTP;
import org.apache.commons.net.tftp.TFTPAckPacket;
import org.apache.commons.net.tftp.TFTPDataPacket;
import org.apache.commons.net.tftp.TFTPErrorPacket;
import org.apache.commons.net.tftp.TFTPPacket;
import org.apache.commons.net.tftp.TFTPPacketException;
import org.apache.commons.net.tftp.TFTPReadRequestPacket;

/**
 * The PC's TFTP server (RFC 1350) that the MCU fetches its firmware from. It listens on the given
 * UDP port from construction until shutdown and answers each read request with the named file of
 * readDir, from a socket and thread of its own. Each transfer fires a TftpTransferEvnet when it
 * starts and when it ends. Write requests are refused (GET_ONLY).
 */
public class TFTPServer {

	public enum ServerMode {
		GET_ONLY
	}

	/** Sends of one data block before a transfer is given up. */
	private static final int MAX_TRIES = 5;

	private final File readDir;
	private final PrintStream log;
	private final PrintStream err;
	private final TFTP serverTftp = new TFTP();
	private final List<TftpTransferEvnetListner> listeners = new CopyOnWriteArrayList<>();
	private volatile boolean shutdown = false;
	private volatile int socketTimeout = (int) TFTP.DEFAULT_TIMEOUT_DURATION.toMillis();

	/**
	 * writeDir is where written files would go; in GET_ONLY mode nothing is written.
	 */
	public TFTPServer(File readDir, File writeDir, int port, ServerMode mode, PrintStream log, PrintStream err) throws IOException {
		this.readDir = readDir.getCanonicalFile();
		this.log = log;
		this.err = err;
		if (!this.readDir.isDirectory()) {
			throw new IOException("TFTP read folder not found: " + readDir);
		}
		serverTftp.open(port);
		Thread listener = new Thread(this::listen, "TFTP server port " + port);
		listener.setDaemon(true);
		listener.start();
	}

	/** Milliseconds a transfer waits for the device's acknowledgement before it sends again. */
	public void setSocketTimeout(int timeout) {
		socketTimeout = timeout;
	}

	/** Closes the server port; running transfers stop at their next block. */
	public void shutdown() {
		shutdown = true;
		serverTftp.close();
	}

	public void addTftpTransferEvnetListner(TftpTransferEvnetListner listener) {
		listeners.add(listener);
	}

	public void removeTftpTransferEvnetListner(TftpTransferEvnetListner listener) {
		listeners.remove(listener);
	}

	private void fireTransfer(InetAddress address, boolean active, boolean isLast) {
		TftpTransferEvnet e = new TftpTransferEvnet(this, address, active, isLast);
		for (TftpTransferEvnetListner listener : listeners) {
			listener.tftpTransferEvnet(e);
		}
	}

	private void listen() {
		while (!shutdown) {
			try {
				TFTPPacket packet = serverTftp.receive();
				if (packet instanceof TFTPReadRequestPacket) {
					Thread transfer = new Thread(() -> sendFile((TFTPReadRequestPacket) packet), "TFTP transfer " + packet.getAddress());
					transfer.setDaemon(true);
					transfer.start();
				} else {
					serverTftp.send(new TFTPErrorPacket(packet.getAddress(), packet.getPort(), TFTPErrorPacket.ILLEGAL_OPERATION, "Only read requests are served"));
				}
			} catch (SocketTimeoutException e) {
				// no request yet: listen again
			} catch (TFTPPacketException e) {
				err.println("TFTP server: bad packet: " + e.getMessage());
			} catch (IOException e) {
				if (!shutdown) {
					err.println("TFTP server stopped: " + e.getMessage());
				}
				return;
			}
		}
	}

	private void sendFile(TFTPReadRequestPacket request) {
		InetAddress address = request.getAddress();
		int port = request.getPort();
		TFTP tftp = new TFTP();
		boolean started = false;
		boolean sentAll = false;
		try {
			tftp.open();
			tftp.setSoTimeout(Duration.ofMillis(socketTimeout));
			File file = new File(readDir, request.getFilename()).getCanonicalFile();
			if (!file.toPath().startsWith(readDir.toPath()) || !file.isFile()) {
				err.println("TFTP: " + address + " asked for a file that is not there: " + request.getFilename());
				tftp.send(new TFTPErrorPacket(address, port, TFTPErrorPacket.FILE_NOT_FOUND, "File not found: " + request.getFilename()));
				return;
			}
			log.println("TFTP: sending " + file.getName() + " to " + address);
			started = true;
			fireTransfer(address, true, false);
			InputStream fileIn = new BufferedInputStream(new FileInputStream(file));
			try (InputStream in = request.getMode() == TFTP.NETASCII_MODE ? new ToNetASCIIInputStream(fileIn) : fileIn) {
				byte[] data = new byte[TFTPDataPacket.MAX_DATA_LENGTH];
				int block = 1;
				int length;
				do {
					length = in.readNBytes(data, 0, data.length);
					if (!sendAndWaitForAck(tftp, new TFTPDataPacket(address, port, block & 0xffff, data, 0, length))) {
						return;
					}
					block++;
				} while (length == data.length);
			}
			sentAll = true;
			log.println("TFTP: sent " + file.getName() + " to " + address);
		} catch (IOException e) {
			err.println("TFTP: transfer to " + address + " failed: " + e.getMessage());
		} finally {
			tftp.close();
			if (started) {
				fireTransfer(address, false, sentAll);
			}
		}
	}

	/**
	 * Sends the block until the device acknowledges it; false when the device answers with an error
	 * or stays silent MAX_TRIES times, or the server shuts down.
	 */
	private boolean sendAndWaitForAck(TFTP tftp, TFTPDataPacket packet) throws IOException {
		for (int tries = 0; tries < MAX_TRIES && !shutdown; tries++) {
			tftp.send(packet);
			try {
				while (true) {
					TFTPPacket answer = tftp.receive();
					if (!answer.getAddress().equals(packet.getAddress()) || answer.getPort() != packet.getPort()) {
						tftp.send(new TFTPErrorPacket(answer.getAddress(), answer.getPort(), TFTPErrorPacket.UNKNOWN_TID, "Unexpected host or port"));
					} else if (answer instanceof TFTPErrorPacket) {
						err.println("TFTP: " + packet.getAddress() + " stopped the transfer: " + ((TFTPErrorPacket) answer).getMessage());
						return false;
					} else if (answer instanceof TFTPAckPacket && ((TFTPAckPacket) answer).getBlockNumber() == packet.getBlockNumber()) {
						return true;
					}
					// an acknowledgement of an earlier block: wait on for this one
				}
			} catch (SocketTimeoutException | TFTPPacketException e) {
				// no (readable) answer: send the block again
			}
		}
		err.println("TFTP: no answer from " + packet.getAddress() + " for block " + packet.getBlockNumber());
		return false;
	}
}
