/*
 * Drives BinDatablockBacsMessageTxWorker.exchange against Loop, an in-memory object that is both
 * sender and receiver. Each frame the tx worker sends is parsed back into a UdpMessage and handed
 * to the test's responder. Any reply is passed, before send returns, to the rx worker's listener,
 * which forwards it to the tx worker and updates McuData. The tests check the reply, the
 * McCommsUpdate events caught by a ListenerAdapter, and the tx worker's retry count.
 */
package za.co.tellalix.bacs.net.message;

import static org.junit.Assert.*;

import java.nio.ByteBuffer;

import org.junit.Test;

import za.co.tellalix.bacs.net.enums.ConnectionState;
import za.co.tellalix.bacs.net.event.ByteMessageEvent;
import za.co.tellalix.bacs.net.event.ByteMessageEventListener;
import za.co.tellalix.bacs.net.hw.CommsReceiver;
import za.co.tellalix.bacs.net.hw.CommsSender;
import za.co.tellalix.bacs.net.hw.udp.UdpMessage;
import za.co.tellalix.bacs.net.message.rx.BinDatablockBacsMessageRxWorker;
import za.co.tellalix.bacs.net.mlm.McuData;

/** Data-block exchanges through the Tx/Rx workers against frames fed back by the test. */
public class BinDatablockExchangeTest {

	/** Answers each request frame with the frame built by the test's responder. */
	static class Loop implements CommsSender, CommsReceiver {
		/**
		 * Only the last listener added is kept, and removing a listener does nothing.
		 */
		ByteMessageEventListener rx;
		java.util.function.Function<UdpMessage, byte[]> responder;
		public boolean isConnected() { return true; }
		/**
		 * A null answer from the responder leaves the request unanswered, which is how the tests
		 * make the tx worker retry. Any failure is rethrown unchecked.
		 */
		public void send(byte[] b) {
			try {
				byte[] answer = responder.apply(UdpMessage.createMessage(b, ""));
				if (answer != null) rx.byteMessageReceivedEvent(new ByteMessageEvent(this, answer));
			} catch (Exception e) { throw new RuntimeException(e); }
		}
		/**
		 * The queue and flow-control methods do nothing, because send delivers each frame at once.
		 */
		public void clearTxQueue() {}
		public void flushTxQueue() {}
		public boolean isTxQueueEmpty() { return true; }
		public void flowControlOverride(boolean enabled) {}
		public void fireConnectionEvent(ConnectionState state, String string) {}
		public boolean hasErrorOccurred() { return false; }
		public void addByteMessageListener(ByteMessageEventListener l) { rx = l; }
		public void removeByteMessageListener(ByteMessageEventListener l) {}
		public void removeAllByteMessageListeners() {}
	}

	/**
	 * Builds a reply that echoes the request's frame id, data type, offset type and offset, so the
	 * tx worker can match it to its request. The header fields put here total 18 bytes, so
	 * HEADER_LENGTH must be at least that or put throws BufferOverflowException.
	 */
	static byte[] frame(UdpMessage rq, int msgType, byte[] data) {
		ByteBuffer bb = ByteBuffer.allocate(UdpMessage.HEADER_LENGTH + data.length);
		bb.put((byte) 0x01).put((byte) 0x50).putShort((short) rq.getFrameId()).put((byte) rq.dataType).put((byte) msgType)
				.put((byte) rq.offsetType).putInt(rq.offset).putShort((short) data.length).put(new byte[5]).put(data);
		return bb.array();
	}

	/**
	 * The rx worker is given the tx worker so that replies reach the exchange waiting for them.
	 * Only the rx worker is started, because the tests call exchange directly.
	 */
	private BinDatablockBacsMessageTxWorker start(Loop loop, McuData mcuData) throws Exception {
		BinDatablockBacsMessageTxWorker tx = new BinDatablockBacsMessageTxWorker("tx", 20, 512, loop, mcuData, false, false);
		BinDatablockBacsMessageRxWorker rx = new BinDatablockBacsMessageRxWorker("rx", 20, loop, mcuData, false);
		rx.setTxProcess(tx);
		rx.start();
		return tx;
	}

	@Test
	public void readOfDataBlockGivesChannelStates() throws Exception {
		Loop loop = new Loop();
		// The expected channel states 14, 2, 13 and 3 appear in this payload in that order.
		loop.responder = rq -> frame(rq, UdpMessage.READ_RS_MSG, new byte[] { 0, 0, 0, 0, 0, 14, 0, 2, 0, 13, 0, 3, 0 });
		McuData mcuData = new McuData(false, true);
		// The array is indexed by channel number, so the reply must cover channels 0 to 3.
		int[] states = new int[4];
		mcuData.addMcCommsEventListener(new ListenerAdapter() {
			@Override public void mcCommsUpdateEventChannelState(int ch, int state) { states[ch] = state; }
		});
		BinDatablockBacsMessageTxWorker tx = start(loop, mcuData);
		UdpMessage rs = tx.exchange(UdpMessage.createMcuDataBlockReadRequest(7, UdpMessage.DATA_BLOCK, 0, UdpMessage.STATUS_INFO_SIZE));
		assertNotNull(rs);
		assertArrayEquals(new int[] { 14, 2, 13, 3 }, states);
		assertEquals("DONE_OK", McuData.getStateString(states[0]));
		// The first send gets its answer, so no retry is counted.
		assertEquals(0, tx.getRetries());
	}

	@Test
	public void writeIsAckedWithoutRetry() throws Exception {
		Loop loop = new Loop();
		// Only write requests are answered; anything else goes unanswered.
		loop.responder = rq -> rq.msgType == UdpMessage.WRITE_RQ_MSG ? frame(rq, UdpMessage.WRITE_ACK_RS_MSG, new byte[0]) : null;
		BinDatablockBacsMessageTxWorker tx = start(loop, new McuData(false, true));
		UdpMessage ack = tx.exchange(UdpMessage.createMcuDataBlockWriteRequest(9, UdpMessage.FLOW_COFF_BLOCK, 0, new byte[] { 0, 0, 0, 3 }));
		assertEquals(UdpMessage.WRITE_ACK_RS_MSG, ack.msgType);
		assertEquals(0, tx.getRetries());
	}

	@Test
	public void lateAckOfAnEarlierWriteDoesNotAnswerThePendingOne() throws Exception {
		Loop loop = new Loop();
		// This write with frame id 8 is never sent. It only supplies the ids that the stale
		// acknowledgement echoes.
		UdpMessage earlier = UdpMessage.createMcuDataBlockWriteRequest(8, UdpMessage.FLOW_COFF_BLOCK, 0, new byte[] { 0, 0, 0, 2 });
		int[] sent = new int[1];
		// The first send is answered with the acknowledgement for frame 8, and later sends with
		// their own. The tx worker ignores the stale one and resends once, giving one retry and an
		// acknowledgement for frame 9.
		loop.responder = rq -> frame(sent[0]++ == 0 ? earlier : rq, UdpMessage.WRITE_ACK_RS_MSG, new byte[0]);
		BinDatablockBacsMessageTxWorker tx = start(loop, new McuData(false, true));
		UdpMessage ack = tx.exchange(UdpMessage.createMcuDataBlockWriteRequest(9, UdpMessage.FLOW_COFF_BLOCK, 0, new byte[] { 0, 0, 0, 3 }));
		assertEquals(9, ack.getFrameId());
		assertEquals(1, tx.getRetries());
	}

	@Test
	public void errorFrameIsReportedAndUnansweredRequestIsRetried() throws Exception {
		Loop loop = new Loop();
		// Config-block requests get an error frame; every other request gets no answer.
		loop.responder = rq -> rq.dataType == UdpMessage.CONFIG_BLOCK ? frame(rq, UdpMessage.ERROR_RS_MSG, new byte[0]) : null;
		McuData mcuData = new McuData(false, true);
		boolean[] error = new boolean[1];
		mcuData.addMcCommsEventListener(new ListenerAdapter() {
			@Override public void mcCommsUpdateEventError(za.co.tellalix.bacs.net.mlm.MasterController.ErrorOrInfoType t, Object... a) { error[0] = true; }
		});
		BinDatablockBacsMessageTxWorker tx = start(loop, mcuData);
		// The error frame comes back as the reply itself, and McuData also reports it through
		// mcCommsUpdateEventError.
		assertEquals(UdpMessage.ERROR_RS_MSG, tx.exchange(UdpMessage.createMcuBlockLengthDataTypeRequest(3, UdpMessage.CONFIG_BLOCK)).msgType);
		assertTrue(error[0]);
		assertNull(tx.exchange(UdpMessage.createMcuBlockLengthDataTypeRequest(4, UdpMessage.DATA_BLOCK)));
		// The first exchange was answered on its first send, so all counted retries come from the
		// unanswered data-block request, which the worker keeps sending until it gives up and
		// exchange returns null.
		assertEquals(BinDatablockBacsMessageTxWorker.MAX_RETRIES + 1, tx.getRetries());
	}

	/**
	 * Every callback is left empty so that a test overrides only the one it watches.
	 */
	static class ListenerAdapter implements McCommsManager.McCommsUpdateEventListener {
		public void mcCommsUpdateEventState(za.co.tellalix.bacs.net.mlm.McCommsState c, za.co.tellalix.bacs.net.mlm.McCommsState n, Object d) {}
		public void mcCommsUpdateEventError(za.co.tellalix.bacs.net.mlm.MasterController.ErrorOrInfoType t, Object... a) {}
		public void mcCommsUpdateEventChannelState(int ch, int state) {}
		public void mcCommsUpdateEventRouteTableMaxEntries(int n) {}
		public void mcCommsUpdateEventRouteTable(za.co.tellalix.bacs.net.routing.RouteTable rt) {}
		public void mcCommsUpdateEventFeatureSet(za.co.tellalix.bacs.net.mlm.FeatureSet.Feature f, String v) {}
		public void mcCommsUpdateEventDataObject(int ch, int tc, int id, za.co.tellalix.bacs.net.data.DataObject o, za.co.tellalix.bacs.net.data.DataObjectState s) {}
		public void mcCommsUpdateEventBackoffListEntry(int ch, int tc, String s) {}
		public void mcCommsUpdateEventChannelProgress(int ch, int p) {}
		public void mcCommsUpdateEventChannelFlashUpdateState(int ch, int s) {}
		public void mcCommsUpdateEventChannelFlashUpdateProgress(int ch, int p, int t) {}
	}
}
