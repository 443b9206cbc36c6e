package za.co.tellalix.mlm.app.dialogs.mcu_flash;

import java.net.InetAddress;
import java.util.EventObject;

/**
 * Fired by the TFTPServer when a transfer to a device starts (active) and when it ends; isLast is
 * set on the end event of a transfer that sent the whole file.
 */
public class TftpTransferEvnet extends EventObject {

	private final InetAddress address;
	private final boolean active;
	public final boolean isLast;

	public TftpTransferEvnet(Object source, InetAddress address, boolean active, boolean isLast) {
		super(source);
		this.address = address;
		this.active = active;
		this.isLast = isLast;
	}

	/** The address of the device the file goes to. */
	public InetAddress getAddress() {
		return address;
	}

	public boolean isActive() {
		return active;
	}
}
