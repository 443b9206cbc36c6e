package za.co.tellalix.mlm.app.dialogs.mcu_flash;

import java.util.EventListener;

/**
 * Told of the transfers of a TFTPServer; called on the server's transfer thread.
 */
public interface TftpTransferEvnetListner extends EventListener {

	void tftpTransferEvnet(TftpTransferEvnet e);
}
