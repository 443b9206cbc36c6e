/*
 * Holds the master controllers of one network and passes their changes on to registered network
 * listeners. Adding or removing a controller can notify listeners, and start and stop register or
 * unregister this network as the update listener of each controller. The started flag makes
 * addMasterController register controllers added while the network runs. Controller state events
 * are reduced to one MasterController.State and sent to every listener. The bulk methods forward a
 * call to each controller in turn.
 */
package za.co.tellalix.bacs.net.mlm;

import java.util.HashMap;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

import za.co.tellalix.bacs.net.data.flowCoefs.DiffuserInfoCoefTable;
import za.co.tellalix.bacs.net.data.flowCoefs.FlowCoefs;
import za.co.tellalix.bacs.net.mlm.collections.MasterControllers;
import za.co.tellalix.bacs.net.routing.RouteTable;
import za.co.tellalix.tools.LharLogger;

/**
 * The master controllers of one network: the live one (connected controllers) or the saved one of
 * a project (written into the project file). Listeners hear of controllers added and removed and,
 * while the network is started, of the connection state of its controllers.
 */
@XmlAccessorType(XmlAccessType.NONE)
public class Network implements MasterController.MasterControllerUpdateEventListener
{
	/**
	 * networkUpdateEvent receives only the derived state, not the controller it came from. The
	 * added and removed callbacks receive the controller itself.
	 */
	public interface NetworkUpdateEventListener
	{
		void networkUpdateEvent(MasterController.State state);

		void networkUpdateEventMasterControllerAdded(MasterController masterController);

		void networkUpdateEventMasterControllerRemoved(MasterController masterController);
	}

	private static LharLogger logger = new LharLogger(Network.class);

	/**
	 * Set by init; MasterController.connect refuses to connect before.
	 */
	public static boolean initialized = false;

	/**
	 * With XmlAccessType.NONE, JAXB binds only annotated members, so this collection is the only
	 * field written to or read from XML. The live, started and listeners fields are not saved.
	 */
	@XmlElement
	private MasterControllers masterControllers = new MasterControllers();

	/**
	 * This field is set only by the one-argument constructor and is left false by the JAXB
	 * constructor. In this class it is used only in the start and stop log lines.
	 */
	private boolean live;
	/**
	 * This flag gates both the listener registration in addMasterController and the relaying in
	 * masterControllerUpdateEvent.
	 */
	private boolean started = false;
	/**
	 * Iteration works on a snapshot of the list, so a listener can add or remove listeners during
	 * a callback without a ConcurrentModificationException.
	 */
	private List<NetworkUpdateEventListener> listeners = new CopyOnWriteArrayList<NetworkUpdateEventListener>();

	public Network()
	{
		// for JAXB
	}

	public Network(boolean live)
	{
		this.live = live;
	}

	/**
	 * Hands the flow coefficient file (bytes of C.flc) and the coefficient table to the model,
	 * once at start-up.
	 */
	public static void init(byte[] flcFile, DiffuserInfoCoefTable<FlowCoefs> diffuserTypeCoefTable)
	{
		// These are static fields, so the data applies to every Network and model object. The
		// initialized flag is set last, after the data is handed over.
		McuData.baFlowCoefBinary = flcFile;
		DiffuserNode.diffTypeCoefTable = diffuserTypeCoefTable;
		PcdNode.diffTypeCoefTable = diffuserTypeCoefTable;
		initialized = true;
	}

	public MasterController getMasterController(UUID uuid)
	{
		return masterControllers.get(uuid);
	}

	public MasterControllers getMasterControllers()
	{
		return masterControllers;
	}

	public void sextMasterControllers(MasterControllers masterControllers)
	{
		this.masterControllers = masterControllers;
	}

	/**
	 * @param replace a controller with the same uuid is taken out first
	 * @param fireEvent tell the listeners
	 */
	public void addMasterController(MasterController masterController, boolean replace, boolean fireEvent)
	{
		if (replace)
		{
			// The old controller's listener link to this network is dropped first. Otherwise the
			// replaced controller would keep reporting state changes here.
			MasterController replaced = masterControllers.get(masterController.uuid);
			if (replaced != null)
			{
				replaced.removeMasterControllerUpdateEventListener(this);
			}
			masterControllers.remove(masterController);
		}
		masterControllers.add(masterController);
		// Registration matches what start did for the existing controllers. When the network is
		// not started, start registers the controller later.
		if (started)
		{
			masterController.addMasterControllerUpdateEventListener(this);
		}
		if (fireEvent)
		{
			for (NetworkUpdateEventListener l : listeners)
			{
				l.networkUpdateEventMasterControllerAdded(masterController);
			}
		}
	}

	public void removeMasterController(UUID uuid, boolean fireEvent)
	{
		// An unknown uuid is only logged, and no listener is notified.
		MasterController masterController = masterControllers.get(uuid);
		if (masterController == null)
		{
			logger.writeWarning("No master controller " + uuid);
			return;
		}
		masterControllers.remove(masterController);
		masterController.removeMasterControllerUpdateEventListener(this);
		if (fireEvent)
		{
			for (NetworkUpdateEventListener l : listeners)
			{
				l.networkUpdateEventMasterControllerRemoved(masterController);
			}
		}
	}

	/**
	 * @param waitTillDisconnected wait (at most 5 s a controller) until each reports it is disconnected
	 */
	public void forceDisconnectAllMasterControllers(boolean waitTillDisconnected)
	{
		for (MasterController mc : masterControllers)
		{
			mc.disconnect();
			// The loop polls up to 50 times at 100 ms, about 5 s per controller, so three
			// unresponsive controllers can take about 15 s. When waitTillDisconnected is false,
			// the condition fails at once and there is no wait.
			for (int i = 0; waitTillDisconnected && mc.isConnected() && i < 50; i++)
			{
				try
				{
					Thread.sleep(100);
				}
				catch (InterruptedException e)
				{
					// The interrupt flag is restored before returning. Controllers later in the
					// list get no disconnect call.
					Thread.currentThread().interrupt();
					return;
				}
			}
		}
	}

	public void setMasterControllersNodeGroupsSaveState(boolean toSaved)
	{
		for (MasterController mc : masterControllers)
		{
			mc.setNodeGroupsSaveState(toSaved);
		}
	}

	public void setMasterControllersNodeGroupsLiveState(boolean live)
	{
		for (MasterController mc : masterControllers)
		{
			mc.setNodeGroupsLiveState(live);
		}
	}

	public void markAllNodesAsBeingSnapShot(boolean isSnapShot)
	{
		for (MasterController mc : masterControllers)
		{
			mc.markAllNodesAsBeingSnapShot(isSnapShot);
		}
	}

	public void removeAllNodeGroupsEverywhere()
	{
		for (MasterController mc : masterControllers)
		{
			mc.removeAllNodeGroupsEverywhere();
		}
	}

	public void startAutoSync(boolean doBasicSync)
	{
		for (MasterController mc : masterControllers)
		{
			mc.startAutoSync(doBasicSync);
		}
	}

	public void startSave(HashMap<Integer, HashMap<String, HashMap<Integer, Integer>>> channelLoopsToSet, RouteTable routeTable)
	{
		for (MasterController mc : masterControllers)
		{
			mc.startSave(channelLoopsToSet, routeTable);
		}
	}

	public boolean containsMcsToSave()
	{
		for (MasterController mc : masterControllers)
		{
			// The method returns on the first controller that has mustDoSave set. An empty
			// collection gives false.
			if (mc.mustDoSave)
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * From now on the state changes of the controllers reach the listeners.
	 */
	public void start()
	{
		// The flag is set before the loop, so a controller added by addMasterController during the
		// loop is also registered.
		started = true;
		for (MasterController mc : masterControllers)
		{
			mc.addMasterControllerUpdateEventListener(this);
		}
		logger.writeInfo("started, live=" + live);
	}

	public void stop()
	{
		started = false;
		for (MasterController mc : masterControllers)
		{
			mc.removeMasterControllerUpdateEventListener(this);
		}
		logger.writeInfo("stopped, live=" + live);
	}

	public void addNetworkListener(NetworkUpdateEventListener listener)
	{
		// The contains check stops a listener from being added twice, so each listener gets every
		// event once.
		if (!listeners.contains(listener))
		{
			listeners.add(listener);
		}
	}

	public void removeNetworkListener(NetworkUpdateEventListener listener)
	{
		listeners.remove(listener);
	}

	@Override
	public void masterControllerUpdateEvent(MasterControllerState changedState, MasterControllerState newState, Object data, MasterController masterController)
	{
		// Events are dropped while the network is stopped, and also when none of the connected,
		// inactive, syncing or synched flags changed.
		if (!started || !(changedState.connected || changedState.inactive || changedState.syncing || changedState.synched))
		{
			return;
		}
		MasterController.State state;
		// The checks run in order of precedence: disconnected, then inactive, synched, syncing,
		// and finally connected. For example, connected with both syncing and synched true gives
		// SYNCED, and not connected with inactive true gives UNCONNECTED.
		if (!newState.connected)
			state = MasterController.State.UNCONNECTED;
		else if (newState.inactive)
			state = MasterController.State.INACTIVE;
		else if (newState.synched)
			state = MasterController.State.SYNCED;
		else if (newState.syncing)
			state = MasterController.State.SYNC_STARTED;
		else
			state = MasterController.State.CONNECTED;
		for (NetworkUpdateEventListener l : listeners)
		{
			l.networkUpdateEvent(state);
		}
	}
}
