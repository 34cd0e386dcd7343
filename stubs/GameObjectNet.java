// Stand-in for the absent native engine: the network messages, replication and server services of every object.
// A game is a server (CreateServer) or a client (CreateClient, ConnectToServer) on this machine only: a network game
// runs over TCP on the loopback address, free messages over UDP. Background threads only queue what arrives;
// EnginePumpNetwork, called by the engine once a frame, hands it to the objects on the game thread.
// Host 0 is the server (or the game alone), clients are hosts 1, 2 ... Outside a network game every object has
// Role 4 and bNetIsOwner true.
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import java.util.concurrent.ConcurrentLinkedQueue;

public abstract class GameObjectNet extends GameObjectWorld
{
	// Modes of MessageSend(int)
	static class EMsgSendMode
	{
		// every host but the one that owns the object
		static final int NOTOWNER = 1;
	}

	private static final int NET_NONE = 0;
	private static final int NET_SERVER = 1;
	private static final int NET_CLIENT = 2;

	// Roles: 4 authority, on a client 2 for its own replicated objects, 1 for the others
	private static final int NET_ROLE_AUTHORITY = 4;
	private static final int NET_ROLE_OWN_PROXY = 2;
	private static final int NET_ROLE_PROXY = 1;

	// Frames of a network game: an int length, then the kind and its data
	private static final int F_HELLO = 1;		// password
	private static final int F_WELCOME = 2;		// host id of the client
	private static final int F_REFUSE = 3;		// reason: 2 wrong password, 3 server full
	private static final int F_CREATE = 4;		// net id, owner host, class name
	private static final int F_DELETE = 5;		// net id
	private static final int F_MESSAGE = 6;		// net id, message id, packed data
	private static final int F_STATE = 7;		// net id, set name, time, state
	private static final int F_INITED = 8;		// net id: its initial replication is complete

	private static final int NET_MAP_ID_BASE = 0x30000000;
	private static final int NET_CLIENT_ID_BASE = 0x40000000;
	private static final float NET_TICK = 0.1f;

	private static int s_nNetGame = NET_NONE;
	private static Object s_cNetGameToken = null;
	private static int s_nMyHost = 0;
	private static boolean s_bDedicated = false;
	private static int s_nServerState = 0;
	private static String s_sServerRace = null;
	private static int s_nDefaultGamePort = 0;

	private static int s_nNextNetId = 1;
	private static int s_nNextMapNetId = NET_MAP_ID_BASE;
	private static Hashtable s_mapObjects = new Hashtable();
	private static Vector s_aReplicated = new Vector();
	private static GameObjectNet s_cNetModule = null;
	private static Vector s_aPendingCalls = new Vector();
	private static int s_nPendingNetId = 0;
	private static int s_nPendingOwner = 0;

	private static Hashtable s_mapClasses = new Hashtable();
	private static Hashtable s_mapInits = new Hashtable();
	private static final Object s_cNotReplicated = new Object();
	private static NetClassInfo s_cInitClass = null;
	private static Vector s_aSetNames = new Vector();

	private static NetAcceptThread s_cAccept = null;
	private static Vector s_aLinks = new Vector();
	private static NetLink s_cServerLink = null;
	private static final ConcurrentLinkedQueue s_qNewLinks = new ConcurrentLinkedQueue();
	private static final ConcurrentLinkedQueue s_qFrames = new ConcurrentLinkedQueue();

	private static DatagramSocket s_cFreeSocket = null;
	private static Thread s_cFreeThread = null;
	private static final ConcurrentLinkedQueue s_qFree = new ConcurrentLinkedQueue();
	private static NetBuffer s_cFreeOut = null;
	private static NetReader s_cFreeIn = null;

	private static GameObjectNet s_cOutObject = null;
	private static int s_nOutMsgId = 0;
	private static NetBuffer s_cOut = null;
	private static NetReader s_cIn = null;
	private static int s_nInMsgId = -1;
	private static int s_nInSender = -1;
	private static int s_nSendToHost = -1;
	private static NetLink s_cInitLink = null;

	private int m_nNetId = 0;
	private int m_nNetOwner = 0;
	private boolean m_bNetReplicated = false;
	private boolean m_bNetMapObject = false;
	private boolean m_bNetDeleted = false;
	private boolean m_bNetAwaitInit = false;	// a replica until its initial replication has come
	private GameObject m_cNetCreator = null;

	GameObjectNet()
	{
		GameObject cThis = (GameObject)this;
		cThis.Role = NET_ROLE_AUTHORITY;
		cThis.bNetIsOwner = true;
	}

	//---------------------------------------------------------------------------------
	// Object system hooks
	//---------------------------------------------------------------------------------

	/**
	 * The object system calls this for every new object (CreateObject, CreateObjectNoInit,
	 * Module.CreateObjectNet), after it is instantiated and before InitObject/OnCreate. cCreator is the
	 * object whose method created it (null if none); nOwnerHost the host given to CreateObjectNet, or -1
	 * to take the creator's owner.
	 */
	static void NetObjectCreated(GameObject cObject, GameObject cCreator, int nOwnerHost)
	{
		if (s_nPendingNetId != 0)
		{
			int nNetId = s_nPendingNetId;
			s_nPendingNetId = 0;
			NetAssign(cObject, nNetId, s_nPendingOwner, s_nPendingOwner == s_nMyHost ? NET_ROLE_OWN_PROXY : NET_ROLE_PROXY);
			((GameObjectNet)cObject).m_bNetAwaitInit = true;
			if (NetGetClassInfo(cObject.getClass()) != null)
				NetAddReplicated(cObject);
			return;
		}

		int nRole = NET_ROLE_AUTHORITY;
		int nOwner = nOwnerHost;
		if (s_nNetGame == NET_CLIENT && cCreator != null)
			nRole = cCreator.Role;
		if (nOwner < 0 && cCreator != null && !(s_nNetGame == NET_CLIENT && nRole == NET_ROLE_AUTHORITY))
			nOwner = ((GameObjectNet)cCreator).m_nNetOwner;
		if (nOwner < 0)
			nOwner = s_nMyHost;
		NetAssign(cObject, s_nNextNetId++, nOwner, nRole);
		((GameObjectNet)cObject).m_cNetCreator = cCreator;
		if (s_nNetGame == NET_SERVER && NetGetClassInfo(cObject.getClass()) != null)
			NetAddReplicated(cObject);
	}

	/**
	 * LoadModule calls this for the module it loads (first) and for each object placed in the map, before
	 * their OnCreate. A module loaded during a network game is its net module (see NetIsNetModule);
	 * map objects get the same net ids on the server and on the clients, and the server is their authority.
	 */
	static void NetMapObjectLoaded(GameObject cObject)
	{
		if (s_nNetGame == NET_NONE)
		{
			NetObjectCreated(cObject, null, -1);
			return;
		}
		if (cObject instanceof Module)
		{
			s_cNetModule = cObject;
			s_nNextMapNetId = NET_MAP_ID_BASE;
		}
		NetAssign(cObject, s_nNextMapNetId++, 0, s_nNetGame == NET_SERVER ? NET_ROLE_AUTHORITY : NET_ROLE_PROXY);
		((GameObjectNet)cObject).m_bNetMapObject = true;
		if (NetGetClassInfo(cObject.getClass()) != null)
			NetAddReplicated(cObject);
	}

	/**
	 * delete() calls this at its end, after OnDestroy. The server removes a replicated object from its
	 * clients; deleting the net module ends the network game.
	 */
	static void NetObjectDeleted(GameObject cObject)
	{
		GameObjectNet cNet = cObject;
		cNet.m_bNetDeleted = true;
		Integer cId = Integer.valueOf(cNet.m_nNetId);
		if (s_mapObjects.get(cId) == cObject)
			s_mapObjects.remove(cId);
		if (s_aReplicated.removeElement(cObject) && s_nNetGame == NET_SERVER)
		{
			NetBuffer cFrame = new NetBuffer(F_DELETE);
			cFrame.PutInt(cNet.m_nNetId);
			for (int i = 0; i < s_aLinks.size(); i++)
			{
				NetLink cLink = (NetLink)s_aLinks.elementAt(i);
				cLink.m_mapInited.remove(cId);
				NetTakeWaiting(cLink, cId);
				if (cLink.m_mapCreated.remove(cId) != null)
					cLink.Send(cFrame);
			}
		}
		if (cObject == s_cNetModule)
			NetEndGame();
	}

	/**
	 * Module.IsNetModule: true for the module loaded during the current network game.
	 */
	static boolean NetIsNetModule(GameObject cModule)
	{
		return cModule != null && cModule == s_cNetModule;
	}

	/**
	 * Game.GoDedicatedServer: the game runs as a dedicated server.
	 */
	static void NetSetDedicatedServer()
	{
		s_bDedicated = true;
	}

	private static void NetAssign(GameObject cObject, int nNetId, int nOwner, int nRole)
	{
		GameObjectNet cNet = cObject;
		cNet.m_nNetId = nNetId;
		cNet.m_nNetOwner = nOwner;
		cObject.Role = nRole;
		cObject.bNetIsOwner = s_nNetGame == NET_NONE || nOwner == s_nMyHost;
		s_mapObjects.put(Integer.valueOf(nNetId), cObject);
	}

	private static void NetAddReplicated(GameObjectNet cObject)
	{
		cObject.m_bNetReplicated = true;
		if (!s_aReplicated.contains(cObject))
			s_aReplicated.addElement(cObject);
	}

	//---------------------------------------------------------------------------------
	// Servers and clients
	//---------------------------------------------------------------------------------

	/**
	 * Starts a server on nPort of this machine for nMaxClients clients; a client must give sPassword
	 * unless it is empty. nLAN is 1 for a LAN server, 0 for an internet one. Returns 1, or 0 if the port
	 * is taken.
	 */
	static int CreateServer(String sServerName, int nPort, int nMaxClients, String sPassword, int nLAN)
	{
		NetEndGame();
		NetCloseFreeSocket();
		ServerSocket cListen = null;
		DatagramSocket cFree = null;
		try
		{
			cListen = new ServerSocket();
			cListen.setReuseAddress(true);
			cListen.bind(new InetSocketAddress(MasterServersManager.GetAddress(null), nPort));
			cFree = new DatagramSocket(new InetSocketAddress(MasterServersManager.GetAddress(null), nPort));
		}
		catch (IOException e)
		{
			GameObject.CrashLogError("[Net] cannot listen on port " + nPort + ": " + e + "\n");
			NetClose(cListen);
			if (cFree != null)
				cFree.close();
			return 0;
		}
		NetStartFreeSocket(cFree);
		s_nNetGame = NET_SERVER;
		s_cNetGameToken = new Object();
		s_nMyHost = 0;
		s_cAccept = new NetAcceptThread(cListen, s_cNetGameToken, sPassword == null ? "" : sPassword, nMaxClients);
		s_cAccept.start();
		GameObject.CrashLogInfo("[Net] server '" + sServerName + "' on port " + nPort + " for " + nMaxClients + " clients\n");
		return 1;
	}

	/**
	 * Prepares this game to join servers whose default port is nDefaultGamePort: opens its free-message
	 * port (the first free one of NetSettings.ClientPortFirst..ClientPortLast). Returns 1 on success.
	 */
	static int CreateClient(int nDefaultGamePort)
	{
		NetEndGame();
		s_nDefaultGamePort = nDefaultGamePort;
		if (s_cFreeSocket == null)
			NetOpenFreeSocket(NetSettings.ClientPortFirst, NetSettings.ClientPortLast);
		return s_cFreeSocket != null ? 1 : 0;
	}

	/**
	 * Joins the server at sServerAddress:nPort (nPort 0: the default game port) with sPassword. Returns 1
	 * when joined, 0 when no server answered, 2 for a wrong password, 3 when the server is full.
	 */
	static int ConnectToServer(String sServerAddress, int nPort, String sPassword)
	{
		NetEndGame();
		if (nPort <= 0)
			nPort = s_nDefaultGamePort;
		Socket cSocket = new Socket();
		try
		{
			cSocket.connect(new InetSocketAddress(MasterServersManager.GetAddress(sServerAddress), nPort), 3000);
			cSocket.setTcpNoDelay(true);
			cSocket.setSoTimeout(5000);
			NetLink cLink = new NetLink(cSocket);
			NetBuffer cHello = new NetBuffer(F_HELLO);
			cHello.PutString(sPassword == null ? "" : sPassword);
			cLink.Send(cHello);
			cLink.Flush();
			NetReader cReply = new NetReader(cLink.ReadFrame());
			if (cReply.GetByte() != F_WELCOME)
			{
				int nReason = cReply.GetInt();
				cLink.Close();
				GameObject.CrashLogInfo("[Net] server " + sServerAddress + ":" + nPort + " refused, reason " + nReason + "\n");
				return nReason;
			}
			cSocket.setSoTimeout(0);
			s_nNetGame = NET_CLIENT;
			s_cNetGameToken = new Object();
			s_nMyHost = cReply.GetInt();
			cLink.m_cNetGame = s_cNetGameToken;
			s_cServerLink = cLink;
			if (s_nNextNetId < NET_CLIENT_ID_BASE)
				s_nNextNetId = NET_CLIENT_ID_BASE;
			new NetReadThread(cLink).start();
			GameObject.CrashLogInfo("[Net] joined " + sServerAddress + ":" + nPort + " as host " + s_nMyHost + "\n");
			return 1;
		}
		catch (IOException e)
		{
			NetClose(cSocket);
			GameObject.CrashLogInfo("[Net] no server at " + sServerAddress + ":" + nPort + ": " + e + "\n");
			return 0;
		}
	}

	static boolean IsDedicatedServer()
	{
		return s_bDedicated;
	}

	static boolean IsMultiplayerAllowed()
	{
		return true;
	}

	static void SetServerState(int nState, String sRace)
	{
		s_nServerState = nState;
		s_sServerRace = sRace;
	}

	String GetSelectedNetworkInterface()
	{
		return MasterServersManager.THIS_MACHINE;
	}

	private static void NetEndGame()
	{
		if (s_nNetGame == NET_SERVER)
		{
			MasterClient.GetMasterClient().RemoveGameServer();
			s_cAccept.Close();
			NetCloseFreeSocket();
			GameObject.CrashLogInfo("[Net] server closed\n");
		}
		else if (s_nNetGame == NET_CLIENT)
			GameObject.CrashLogInfo("[Net] left the server\n");
		for (int i = 0; i < s_aLinks.size(); i++)
		{
			((NetLink)s_aLinks.elementAt(i)).Flush();
			((NetLink)s_aLinks.elementAt(i)).Close();
		}
		NetLink cLink;
		while ((cLink = (NetLink)s_qNewLinks.poll()) != null)
			cLink.Close();
		if (s_cServerLink != null)
		{
			s_cServerLink.Flush();
			s_cServerLink.Close();
		}
		s_nNetGame = NET_NONE;
		s_cNetGameToken = null;
		s_nMyHost = 0;
		s_cAccept = null;
		s_cServerLink = null;
		s_aLinks.removeAllElements();
		s_qFrames.clear();
		s_aReplicated.removeAllElements();
		s_cNetModule = null;
		s_nSendToHost = -1;
	}

	//---------------------------------------------------------------------------------
	// Frame pump
	//---------------------------------------------------------------------------------

	/**
	 * The engine's frame loop calls this once a frame: free messages, joining and leaving clients,
	 * net messages and replication reach the objects here.
	 */
	static void EnginePumpNetwork()
	{
		NetPumpFreeMessages();
		if (s_nNetGame == NET_SERVER)
		{
			NetLink cLink;
			while ((cLink = (NetLink)s_qNewLinks.poll()) != null)
				NetAddLink(cLink);
			NetPumpFrames();
			if (s_nNetGame == NET_SERVER && s_aLinks.size() > 0)
			{
				NetInitialReplication();
				NetTick();
			}
		}
		else if (s_nNetGame == NET_CLIENT && s_cNetModule != null)
		{
			// until the client has loaded its net module, what the server sends waits
			NetPumpFrames();
			if (s_nNetGame == NET_CLIENT && s_cServerLink != null)
				NetTick();
		}
		NetPumpPendingCalls();
		for (int i = 0; i < s_aLinks.size(); i++)
			((NetLink)s_aLinks.elementAt(i)).Flush();
		if (s_cServerLink != null)
			s_cServerLink.Flush();
	}

	private static void NetAddLink(NetLink cLink)
	{
		if (cLink.m_cNetGame != s_cNetGameToken || cLink.m_bGone || s_aLinks.contains(cLink))
			return;
		s_aLinks.addElement(cLink);
		GameObject.CrashLogInfo("[Net] client " + cLink.m_nHost + " joined\n");
	}

	private static void NetPumpFrames()
	{
		Object[] aItem;
		while ((aItem = (Object[])s_qFrames.poll()) != null)
		{
			NetLink cLink = (NetLink)aItem[0];
			if (cLink.m_cNetGame != s_cNetGameToken || cLink.m_bGone)
				continue;
			if (s_nNetGame == NET_SERVER)
				NetAddLink(cLink);
			if (aItem[1] == null)
				NetLinkClosed(cLink);
			else
				NetHandleFrame(cLink, new NetReader((byte[])aItem[1]));
		}
	}

	private static void NetLinkClosed(NetLink cLink)
	{
		cLink.m_bGone = true;
		cLink.Close();
		if (cLink == s_cServerLink)
		{
			s_cServerLink = null;
			GameObject.CrashLogInfo("[Net] connection to the server lost\n");
			return;
		}
		s_aLinks.removeElement(cLink);
		s_cAccept.Release();
		GameObject.CrashLogInfo("[Net] client " + cLink.m_nHost + " left\n");
		if (s_cNetModule != null)
			s_cNetModule.CleanUpAfterClient(cLink.m_nHost);
	}

	private static void NetHandleFrame(NetLink cLink, NetReader cIn)
	{
		int nKind = cIn.GetByte();
		int nNetId = cIn.GetInt();
		GameObjectNet cObject = (GameObjectNet)s_mapObjects.get(Integer.valueOf(nNetId));
		if (nKind == F_CREATE && s_nNetGame == NET_CLIENT)
		{
			int nOwner = cIn.GetInt();
			NetCreateReplica(nNetId, nOwner, cIn.GetString());
		}
		else if (nKind == F_DELETE && s_nNetGame == NET_CLIENT)
		{
			if (cObject != null)
				((GameObject)cObject).delete();
		}
		else if (nKind == F_MESSAGE && cObject != null)
		{
			s_nInMsgId = cIn.GetInt();
			s_nInSender = cLink.m_nHost;
			s_cIn = cIn;
			cObject.OnMessage();
			s_cIn = null;
		}
		else if (nKind == F_INITED && cObject != null)
		{
			cObject.m_bNetAwaitInit = false;
			NetPumpPendingCalls();
		}
		else if (nKind == F_STATE && cObject != null)
		{
			String sSet = cIn.GetString();
			float fTime = cIn.GetFloat();
			byte[] aState = cIn.GetBytes();
			if (cObject.OnODEStateReceivedBeforeApply(fTime))
			{
				cObject.NetRestoreState(sSet, aState);
				cObject.OnODEStateReceived(fTime);
			}
		}
	}

	private static void NetCreateReplica(int nNetId, int nOwner, String sClass)
	{
		GameObjectNet cOld = (GameObjectNet)s_mapObjects.get(Integer.valueOf(nNetId));
		if (cOld != null && cOld.m_bNetReplicated && cOld.getClass().getName().equals(sClass))
			return;
		s_nPendingNetId = nNetId;
		s_nPendingOwner = nOwner;
		GameObject cObject = ((GameObject)s_cNetModule).CreateObject(sClass);
		if (s_nPendingNetId != 0)
		{
			s_nPendingNetId = 0;
			if (cObject != null)
			{
				NetAssign(cObject, nNetId, nOwner, nOwner == s_nMyHost ? NET_ROLE_OWN_PROXY : NET_ROLE_PROXY);
				NetAddReplicated(cObject);
			}
		}
		if (cObject == null)
			GameObject.CrashLogError("[Net] cannot create the replicated object " + nNetId + " of class " + sClass + "\n");
	}

	/**
	 * Each client gets every replicated object once: first all new objects are created there, then
	 * each gets OnReplicateServer with bNetInit set, whose messages go to that client alone. The
	 * objects an object created come before it (a car before the driver whose InitDriver created
	 * it), as they were set up on the server; each ends with F_INITED. What was sent for the objects
	 * before, waits until then.
	 */
	private static void NetInitialReplication()
	{
		for (int l = 0; l < s_aLinks.size(); l++)
		{
			NetLink cLink = (NetLink)s_aLinks.elementAt(l);
			Vector aNew = new Vector();
			for (int i = 0; i < s_aReplicated.size(); i++)
			{
				GameObjectNet cObject = (GameObjectNet)s_aReplicated.elementAt(i);
				if (cLink.m_mapInited.get(Integer.valueOf(cObject.m_nNetId)) != null)
					continue;
				aNew.addElement(cObject);
				NetEnsureCreated(cLink, cObject);
			}
			for (int i = 0; i < aNew.size(); i++)
				NetInitObject(cLink, (GameObjectNet)aNew.elementAt(i), aNew);
			for (int i = 0; i < cLink.m_aWaiting.size(); i++)
			{
				Object[] aItem = (Object[])cLink.m_aWaiting.elementAt(i);
				if (cLink.m_mapInited.get(aItem[0]) != null)
				{
					cLink.Send((NetBuffer)aItem[1]);
					cLink.m_aWaiting.removeElementAt(i--);
				}
			}
		}
	}

	private static void NetInitObject(NetLink cLink, GameObjectNet cObject, Vector aNew)
	{
		Integer cId = Integer.valueOf(cObject.m_nNetId);
		if (cLink.m_mapInited.get(cId) != null || cObject.m_bNetDeleted)
			return;
		cLink.m_mapInited.put(cId, cObject);
		for (int i = 0; i < aNew.size(); i++)
		{
			if (((GameObjectNet)aNew.elementAt(i)).m_cNetCreator == cObject)
				NetInitObject(cLink, (GameObjectNet)aNew.elementAt(i), aNew);
		}
		if (cObject.m_bNetDeleted)
			return;
		GameObject cThis = (GameObject)cObject;
		s_cInitLink = cLink;
		cThis.bNetInit = true;
		cObject.OnReplicateServer();
		cThis.bNetInit = false;
		s_cInitLink = null;
		NetBuffer cInited = new NetBuffer(F_INITED);
		cInited.PutInt(cObject.m_nNetId);
		cLink.Send(cInited);
	}

	// removes and returns the frames that wait on cLink for the object of net id cId
	private static Vector NetTakeWaiting(NetLink cLink, Integer cId)
	{
		Vector aFrames = new Vector();
		for (int i = 0; i < cLink.m_aWaiting.size(); i++)
		{
			Object[] aItem = (Object[])cLink.m_aWaiting.elementAt(i);
			if (aItem[0].equals(cId))
			{
				aFrames.addElement(aItem[1]);
				cLink.m_aWaiting.removeElementAt(i--);
			}
		}
		return aFrames;
	}

	/**
	 * Every NET_TICK / priority seconds of game time: OnReplicateServer on the server, which also sends
	 * the replication sets of the objects it owns; OnReplicateClient on a client.
	 */
	private static void NetTick()
	{
		float fNow = GameObject.GetAbsoluteTime();
		Enumeration e = s_mapInits.elements();
		while (e.hasMoreElements())
		{
			NetClassInfo cInfo = (NetClassInfo)e.nextElement();
			cInfo.m_bDue = fNow < cInfo.m_fLast || fNow - cInfo.m_fLast >= NET_TICK / cInfo.m_fPriority;
			if (cInfo.m_bDue)
				cInfo.m_fLast = fNow;
		}
		Vector aObjects = (Vector)s_aReplicated.clone();
		for (int i = 0; i < aObjects.size(); i++)
		{
			GameObjectNet cObject = (GameObjectNet)aObjects.elementAt(i);
			NetClassInfo cInfo = NetGetClassInfo(cObject.getClass());
			if (cObject.m_bNetDeleted || cInfo == null || !cInfo.m_bDue)
				continue;
			if (s_nNetGame == NET_SERVER)
			{
				cObject.OnReplicateServer();
				if (((GameObject)cObject).bNetIsOwner)
				{
					for (int s = 0; s < cInfo.m_aSets.size(); s++)
						cObject.Replicate(((Integer)cInfo.m_aSets.elementAt(s)).intValue());
				}
			}
			else if (s_nNetGame == NET_CLIENT)
				cObject.OnReplicateClient();
		}
	}

	private static void NetPumpPendingCalls()
	{
		for (int i = 0; i < s_aPendingCalls.size(); i++)
		{
			Object[] aCall = (Object[])s_aPendingCalls.elementAt(i);
			GameObjectNet cCaller = (GameObjectNet)aCall[0];
			GameObject cTarget = (GameObject)s_mapObjects.get(aCall[2]);
			if (cCaller.m_bNetDeleted || (cTarget != null && !cCaller.m_bNetAwaitInit && !((GameObjectNet)cTarget).m_bNetAwaitInit))
			{
				s_aPendingCalls.removeElementAt(i--);
				if (!cCaller.m_bNetDeleted)
					cCaller.NetCallMethod((String)aCall[1], cTarget);
			}
		}
	}

	//---------------------------------------------------------------------------------
	// Replication
	//---------------------------------------------------------------------------------

	private static NetClassInfo NetGetClassInfo(Class cClass)
	{
		Object cFound = s_mapClasses.get(cClass);
		if (cFound != null)
			return cFound == s_cNotReplicated ? null : (NetClassInfo)cFound;
		NetClassInfo cInfo = null;
		Method cIsReplicated = NetFindMethod(cClass, "IsReplicated", 0, true);
		if (cIsReplicated != null && Boolean.TRUE.equals(NetInvoke(cIsReplicated, null, new Object[0])))
		{
			// ReplicationInit runs once for the class that declares it; its SetNetPriority and
			// NewReplicationSet calls apply to that class and the classes inheriting it
			Method cInit = NetFindMethod(cClass, "ReplicationInit", 0, true);
			Object cKey = cInit != null ? (Object)cInit : (Object)cIsReplicated;
			cInfo = (NetClassInfo)s_mapInits.get(cKey);
			if (cInfo == null)
			{
				cInfo = new NetClassInfo();
				s_mapInits.put(cKey, cInfo);
				if (cInit != null)
				{
					s_cInitClass = cInfo;
					NetInvoke(cInit, null, new Object[0]);
					s_cInitClass = null;
				}
			}
		}
		s_mapClasses.put(cClass, cInfo != null ? (Object)cInfo : s_cNotReplicated);
		return cInfo;
	}

	static int NewReplicationSet(String sName)
	{
		int nSet = s_aSetNames.indexOf(sName);
		if (nSet < 0)
		{
			nSet = s_aSetNames.size();
			s_aSetNames.addElement(sName);
		}
		if (s_cInitClass != null && !s_cInitClass.m_aSets.contains(Integer.valueOf(nSet)))
			s_cInitClass.m_aSets.addElement(Integer.valueOf(nSet));
		return nSet;
	}

	static void SetNetPriority(float fPriority)
	{
		if (s_cInitClass != null)
			s_cInitClass.m_fPriority = fPriority;
	}

	/**
	 * Sends the replication set nSet of this object (NetStoreState) to the other side: from a client to the
	 * server, from the server to every client but the owner.
	 */
	void Replicate(int nSet)
	{
		if (s_nNetGame == NET_NONE || nSet < 0 || nSet >= s_aSetNames.size())
			return;
		String sSet = (String)s_aSetNames.elementAt(nSet);
		Vector aTargets = NetTargets(this, true, -1);
		if (aTargets.size() == 0)
			return;
		byte[] aState = NetStoreState(sSet);
		if (aState == null)
			return;
		NetBuffer cFrame = new NetBuffer(F_STATE);
		cFrame.PutInt(GetNetId());
		cFrame.PutString(sSet);
		cFrame.PutFloat(GameObject.GetAbsoluteTime());
		cFrame.PutBytes(aState);
		NetSendFrame(this, aTargets, cFrame);
	}

	/**
	 * Calls this object's method sMethod(GameObject) with the object of net id nNetId as soon as both
	 * have had their initial replication here (at once if they have already): a driver's data has come
	 * before its car, which the driver created, sets up with it.
	 */
	void CallMethodReplicateObject(String sMethod, int nNetId)
	{
		GameObject cObject = GetObjectByNetId(nNetId);
		if (cObject != null && !m_bNetAwaitInit && !((GameObjectNet)cObject).m_bNetAwaitInit)
			NetCallMethod(sMethod, cObject);
		else
			s_aPendingCalls.addElement(new Object[] { this, sMethod, Integer.valueOf(nNetId) });
	}

	int GetNetId()
	{
		if (m_nNetId == 0)
		{
			m_nNetId = s_nNextNetId++;
			m_nNetOwner = s_nMyHost;
			s_mapObjects.put(Integer.valueOf(m_nNetId), this);
		}
		return m_nNetId;
	}

	GameObject GetObjectByNetId(int nNetId)
	{
		return (GameObject)s_mapObjects.get(Integer.valueOf(nNetId));
	}

	private void NetCallMethod(String sMethod, GameObject cObject)
	{
		Method cMethod = NetFindMethod(getClass(), sMethod, 1, false);
		if (cMethod == null)
			GameObject.CrashLogError("[Net] no method " + sMethod + " in " + getClass().getName() + "\n");
		else
			NetInvoke(cMethod, this, new Object[] { cObject });
	}

	private static Method NetFindMethod(Class cClass, String sName, int nParams, boolean bStatic)
	{
		for (Class c = cClass; c != null; c = c.getSuperclass())
		{
			Method[] aMethods = c.getDeclaredMethods();
			for (int i = 0; i < aMethods.length; i++)
			{
				if (aMethods[i].getName().equals(sName) && aMethods[i].getParameterTypes().length == nParams
					&& Modifier.isStatic(aMethods[i].getModifiers()) == bStatic)
				{
					aMethods[i].setAccessible(true);
					return aMethods[i];
				}
			}
		}
		return null;
	}

	private static Object NetInvoke(Method cMethod, Object cTarget, Object[] aArgs)
	{
		try
		{
			return cMethod.invoke(cTarget, aArgs);
		}
		catch (InvocationTargetException e)
		{
			if (e.getCause() instanceof RuntimeException)
				throw (RuntimeException)e.getCause();
			if (e.getCause() instanceof Error)
				throw (Error)e.getCause();
			throw new RuntimeException(e.getCause());
		}
		catch (IllegalAccessException e)
		{
			throw new RuntimeException(e);
		}
	}

	//---------------------------------------------------------------------------------
	// Callbacks
	//---------------------------------------------------------------------------------

	// a net message for this object arrived (MessageGetId, MessageUnPack*, MessageEnd)
	void OnMessage()
	{
	}

	// on the server: once when a client gets the object (bNetInit set), then every net tick
	void OnReplicateServer()
	{
	}

	// on a client, every net tick
	void OnReplicateClient()
	{
	}

	// on the net module of the server, when client nHostID has left
	void CleanUpAfterClient(int nHostID)
	{
	}

	// a replicated state arrives: false keeps it from being applied
	boolean OnODEStateReceivedBeforeApply(float fTimeStamp)
	{
		return true;
	}

	// after a replicated state was applied
	void OnODEStateReceived(float fTimeStamp)
	{
	}

	/**
	 * A free message (FreeMessageUnPack*) arrived from sSenderAddress:nSenderPort; every live object gets
	 * it, and answers with FreeMessageSend(EFreeMsgType._HOST, sSenderAddress, nSenderPort).
	 */
	void OnFreeMessage(int nMsgId, String sSenderAddress, int nSenderPort)
	{
	}

	// the state of replication set sSetName of this object, null if it has none (physics objects give "nativeODEState")
	byte[] NetStoreState(String sSetName)
	{
		return null;
	}

	// applies a state given by NetStoreState on the other side
	void NetRestoreState(String sSetName, byte[] aState)
	{
	}

	//---------------------------------------------------------------------------------
	// Net messages
	//---------------------------------------------------------------------------------

	void MessageNew(int nMsgId)
	{
		s_cOutObject = this;
		s_nOutMsgId = nMsgId;
		s_cOut = new NetBuffer(-1);
	}

	// the stand-in sends every message reliably
	void MessageNewUnreliable(int nMsgId)
	{
		MessageNew(nMsgId);
	}

	void MessagePackInt(int nValue)
	{
		if (s_cOut != null)
			s_cOut.PutInt(nValue);
	}

	void MessagePackFloat(float fValue)
	{
		if (s_cOut != null)
			s_cOut.PutFloat(fValue);
	}

	void MessagePackBoolean(boolean bValue)
	{
		if (s_cOut != null)
			s_cOut.write(bValue ? 1 : 0);
	}

	void MessagePackString(String sValue)
	{
		if (s_cOut != null)
			s_cOut.PutString(sValue);
	}

	// a string that may be null
	void MessagePackStringBool(String sValue)
	{
		if (s_cOut != null)
			s_cOut.PutString(sValue);
	}

	// from a client: to the server; from the server: to every client, or to the host of MessageSetModeSendToHost
	void MessageSend()
	{
		NetMessageSend(false, -1);
	}

	void MessageSend(int nMode)
	{
		NetMessageSend(nMode == EMsgSendMode.NOTOWNER, -1);
	}

	void MessageSendNotHost(int nHost)
	{
		NetMessageSend(false, nHost);
	}

	// later messages of the server go to nHost alone; -1 sends them to all again
	void MessageSetModeSendToHost(int nHost)
	{
		s_nSendToHost = nHost;
	}

	int MessageGetId()
	{
		return s_nInMsgId;
	}

	int MessageGetSenderId()
	{
		return s_nInSender;
	}

	int MessageUnPackInt()
	{
		return s_cIn != null ? s_cIn.GetInt() : 0;
	}

	float MessageUnPackFloat()
	{
		return s_cIn != null ? s_cIn.GetFloat() : 0.0f;
	}

	boolean MessageUnPackBoolean()
	{
		return s_cIn != null && s_cIn.GetByte() == 1;
	}

	String MessageUnPackString()
	{
		return s_cIn != null ? s_cIn.GetString() : null;
	}

	String MessageUnPackStringBool(String sDefault)
	{
		String sValue = MessageUnPackString();
		return sValue != null ? sValue : sDefault;
	}

	void MessageEnd()
	{
		s_cIn = null;
	}

	void MessageCancel()
	{
		s_cIn = null;
	}

	private void NetMessageSend(boolean bNotOwner, int nNotHost)
	{
		GameObjectNet cObject = s_cOutObject;
		NetBuffer cData = s_cOut;
		s_cOutObject = null;
		s_cOut = null;
		if (cData == null || s_nNetGame == NET_NONE)
			return;
		Vector aTargets = NetTargets(cObject, bNotOwner, nNotHost);
		if (aTargets.size() == 0)
			return;
		NetBuffer cFrame = new NetBuffer(F_MESSAGE);
		cFrame.PutInt(cObject.GetNetId());
		cFrame.PutInt(s_nOutMsgId);
		cFrame.write(cData.toByteArray(), 0, cData.size());
		NetSendFrame(cObject, aTargets, cFrame);
	}

	private static Vector NetTargets(GameObjectNet cObject, boolean bNotOwner, int nNotHost)
	{
		Vector aTargets = new Vector();
		if (s_nNetGame == NET_CLIENT)
		{
			if (s_cServerLink != null && nNotHost != 0 && !(bNotOwner && cObject.m_nNetOwner == 0))
				aTargets.addElement(s_cServerLink);
			return aTargets;
		}
		for (int i = 0; i < s_aLinks.size(); i++)
		{
			NetLink cLink = (NetLink)s_aLinks.elementAt(i);
			if (s_cInitLink != null ? cLink != s_cInitLink : (s_nSendToHost >= 0 && cLink.m_nHost != s_nSendToHost))
				continue;
			if (cLink.m_nHost == nNotHost || (bNotOwner && cLink.m_nHost == cObject.m_nNetOwner))
				continue;
			aTargets.addElement(cLink);
		}
		return aTargets;
	}

	private static void NetSendFrame(GameObjectNet cObject, Vector aTargets, NetBuffer cFrame)
	{
		for (int i = 0; i < aTargets.size(); i++)
		{
			NetLink cLink = (NetLink)aTargets.elementAt(i);
			Integer cId = Integer.valueOf(cObject.m_nNetId);
			if (s_nNetGame == NET_SERVER && cObject.m_bNetReplicated && !cObject.m_bNetMapObject && cLink.m_mapInited.get(cId) == null)
				cLink.m_aWaiting.addElement(new Object[] { cId, cFrame });
			else
				cLink.Send(cFrame);
		}
	}

	// a client learns of a replicated object before its initial replication
	private static void NetEnsureCreated(NetLink cLink, GameObjectNet cObject)
	{
		Integer cId = Integer.valueOf(cObject.m_nNetId);
		if (!cObject.m_bNetReplicated || cObject.m_bNetMapObject || cLink.m_mapCreated.get(cId) != null)
			return;
		cLink.m_mapCreated.put(cId, cObject);
		NetBuffer cFrame = new NetBuffer(F_CREATE);
		cFrame.PutInt(cObject.m_nNetId);
		cFrame.PutInt(cObject.m_nNetOwner);
		cFrame.PutString(cObject.getClass().getName());
		cLink.Send(cFrame);
	}

	//---------------------------------------------------------------------------------
	// Free messages: to any host and port, outside a network game
	//---------------------------------------------------------------------------------

	void FreeMessageNew(int nMsgId)
	{
		s_cFreeOut = new NetBuffer(-1);
		s_cFreeOut.PutInt(nMsgId);
	}

	void FreeMessagePackInt(int nValue)
	{
		if (s_cFreeOut != null)
			s_cFreeOut.PutInt(nValue);
	}

	void FreeMessagePackBoolean(boolean bValue)
	{
		if (s_cFreeOut != null)
			s_cFreeOut.write(bValue ? 1 : 0);
	}

	void FreeMessagePackString(String sValue)
	{
		if (s_cFreeOut != null)
			s_cFreeOut.PutString(sValue);
	}

	/**
	 * Sends the free message to sHost:nPort; nType is an EFreeMsgType. Every host is on this machine.
	 */
	void FreeMessageSend(int nType, String sHost, int nPort)
	{
		NetBuffer cData = s_cFreeOut;
		s_cFreeOut = null;
		if (cData == null)
			return;
		if (s_cFreeSocket == null)
			NetOpenFreeSocket(0, 0);
		if (s_cFreeSocket == null)
			return;
		try
		{
			s_cFreeSocket.send(new DatagramPacket(cData.toByteArray(), cData.size(), MasterServersManager.GetAddress(sHost), nPort));
		}
		catch (IOException e)
		{
			GameObject.CrashLogError("[Net] free message to " + sHost + ":" + nPort + " failed: " + e + "\n");
		}
	}

	int FreeMessageUnPackInt()
	{
		return s_cFreeIn != null ? s_cFreeIn.GetInt() : 0;
	}

	boolean FreeMessageUnPackBoolean()
	{
		return s_cFreeIn != null && s_cFreeIn.GetByte() == 1;
	}

	String FreeMessageUnPackString()
	{
		return s_cFreeIn != null ? s_cFreeIn.GetString() : null;
	}

	private static void NetPumpFreeMessages()
	{
		Object[] aItem;
		while ((aItem = (Object[])s_qFree.poll()) != null)
		{
			String sAddress = (String)aItem[0];
			int nPort = ((Integer)aItem[1]).intValue();
			byte[] aData = (byte[])aItem[2];
			GameObject[] aObjects = GameObject.GetObjectsFromClass("GameObject");
			for (int i = 0; aObjects != null && i < aObjects.length; i++)
			{
				s_cFreeIn = new NetReader(aData);
				int nMsgId = s_cFreeIn.GetInt();
				aObjects[i].OnFreeMessage(nMsgId, sAddress, nPort);
			}
			s_cFreeIn = null;
		}
	}

	private static void NetOpenFreeSocket(int nFirstPort, int nLastPort)
	{
		for (int nPort = nFirstPort; nPort <= nLastPort; nPort++)
		{
			try
			{
				NetStartFreeSocket(new DatagramSocket(new InetSocketAddress(MasterServersManager.GetAddress(null), nPort)));
				return;
			}
			catch (IOException e)
			{
			}
		}
		GameObject.CrashLogError("[Net] no free port in " + nFirstPort + ".." + nLastPort + "\n");
	}

	private static void NetStartFreeSocket(DatagramSocket cSocket)
	{
		s_cFreeSocket = cSocket;
		s_cFreeThread = new NetFreeThread(cSocket);
		s_cFreeThread.start();
	}

	private static void NetCloseFreeSocket()
	{
		if (s_cFreeSocket != null)
		{
			s_cFreeSocket.close();
			NetJoin(s_cFreeThread);
		}
		s_cFreeSocket = null;
	}

	// a socket that a thread waits on is let go only when that thread has seen it close: the port is free after
	private static void NetJoin(Thread cThread)
	{
		try
		{
			cThread.join(2000);
		}
		catch (InterruptedException e)
		{
			Thread.currentThread().interrupt();
		}
	}

	private static void NetClose(java.io.Closeable cSocket)
	{
		try
		{
			if (cSocket != null)
				cSocket.close();
		}
		catch (IOException e)
		{
		}
	}

	//---------------------------------------------------------------------------------
	// Transport
	//---------------------------------------------------------------------------------

	private static class NetClassInfo
	{
		float m_fPriority = 1.0f;
		float m_fLast = -1000.0f;
		boolean m_bDue = false;
		Vector m_aSets = new Vector();
	}

	// data written in the order it is read: ints and floats big-endian, strings as UTF-8 with their length (-1 for null)
	private static class NetBuffer extends ByteArrayOutputStream
	{
		NetBuffer(int nKind)
		{
			if (nKind >= 0)
				write(nKind);
		}

		void PutInt(int nValue)
		{
			write(nValue >>> 24);
			write(nValue >>> 16);
			write(nValue >>> 8);
			write(nValue);
		}

		void PutFloat(float fValue)
		{
			PutInt(Float.floatToIntBits(fValue));
		}

		void PutBytes(byte[] aData)
		{
			PutInt(aData.length);
			write(aData, 0, aData.length);
		}

		void PutString(String sValue)
		{
			if (sValue == null)
				PutInt(-1);
			else
				PutBytes(sValue.getBytes(StandardCharsets.UTF_8));
		}
	}

	// reads what NetBuffer wrote; past the end it gives 0, false and null
	private static class NetReader
	{
		byte[] m_aData;
		int m_nPos = 0;

		NetReader(byte[] aData)
		{
			m_aData = aData;
		}

		int GetByte()
		{
			return m_nPos < m_aData.length ? m_aData[m_nPos++] & 0xff : 0;
		}

		int GetInt()
		{
			if (m_nPos + 4 > m_aData.length)
			{
				m_nPos = m_aData.length;
				return 0;
			}
			int nValue = ((m_aData[m_nPos] & 0xff) << 24) | ((m_aData[m_nPos + 1] & 0xff) << 16) | ((m_aData[m_nPos + 2] & 0xff) << 8) | (m_aData[m_nPos + 3] & 0xff);
			m_nPos += 4;
			return nValue;
		}

		float GetFloat()
		{
			return Float.intBitsToFloat(GetInt());
		}

		byte[] GetBytes()
		{
			int nLength = GetInt();
			if (nLength < 0 || m_nPos + nLength > m_aData.length)
				return null;
			byte[] aData = new byte[nLength];
			System.arraycopy(m_aData, m_nPos, aData, 0, nLength);
			m_nPos += nLength;
			return aData;
		}

		String GetString()
		{
			byte[] aData = GetBytes();
			return aData != null ? new String(aData, StandardCharsets.UTF_8) : null;
		}
	}

	// one end of a connection of the network game; only the game thread writes to it
	private static class NetLink
	{
		Socket m_cSocket;
		DataInputStream m_cIn;
		DataOutputStream m_cOut;
		Object m_cNetGame = null;
		int m_nHost = 0;
		boolean m_bGone = false;
		Hashtable m_mapCreated = new Hashtable();
		Hashtable m_mapInited = new Hashtable();
		Vector m_aWaiting = new Vector();

		NetLink(Socket cSocket) throws IOException
		{
			m_cSocket = cSocket;
			m_cIn = new DataInputStream(new BufferedInputStream(cSocket.getInputStream()));
			m_cOut = new DataOutputStream(new BufferedOutputStream(cSocket.getOutputStream(), 65536));
		}

		byte[] ReadFrame() throws IOException
		{
			int nLength = m_cIn.readInt();
			if (nLength < 1 || nLength > (64 << 20))
				throw new IOException("bad frame length " + nLength);
			byte[] aData = new byte[nLength];
			m_cIn.readFully(aData);
			return aData;
		}

		void Send(NetBuffer cFrame)
		{
			try
			{
				m_cOut.writeInt(cFrame.size());
				cFrame.writeTo(m_cOut);
			}
			catch (IOException e)
			{
				Close();
			}
		}

		void Flush()
		{
			try
			{
				m_cOut.flush();
			}
			catch (IOException e)
			{
				Close();
			}
		}

		void Close()
		{
			NetClose(m_cSocket);
		}
	}

	// queues the frames of a link, then null when it closes
	private static class NetReadThread extends Thread
	{
		NetLink m_cLink;

		NetReadThread(NetLink cLink)
		{
			m_cLink = cLink;
			setDaemon(true);
		}

		public void run()
		{
			try
			{
				while (true)
					s_qFrames.add(new Object[] { m_cLink, m_cLink.ReadFrame() });
			}
			catch (IOException e)
			{
				s_qFrames.add(new Object[] { m_cLink, null });
			}
		}
	}

	// accepts the clients of a server: checks the password and the free places, answers, queues the link
	private static class NetAcceptThread extends Thread
	{
		ServerSocket m_cListen;
		Object m_cNetGame;
		String m_sPassword;
		int m_nMaxClients;
		int m_nClients = 0;
		int m_nNextHost = 1;

		NetAcceptThread(ServerSocket cListen, Object cNetGame, String sPassword, int nMaxClients)
		{
			m_cListen = cListen;
			m_cNetGame = cNetGame;
			m_sPassword = sPassword;
			m_nMaxClients = nMaxClients;
			setDaemon(true);
		}

		public void run()
		{
			while (true)
			{
				Socket cSocket;
				try
				{
					cSocket = m_cListen.accept();
				}
				catch (IOException e)
				{
					return;
				}
				try
				{
					cSocket.setTcpNoDelay(true);
					cSocket.setSoTimeout(5000);
					NetLink cLink = new NetLink(cSocket);
					NetReader cHello = new NetReader(cLink.ReadFrame());
					String sPassword = cHello.GetByte() == F_HELLO ? cHello.GetString() : null;
					int nReason = 0;
					synchronized (this)
					{
						if (sPassword == null || (m_sPassword.length() > 0 && !m_sPassword.equals(sPassword)))
							nReason = 2;
						else if (m_nClients >= m_nMaxClients)
							nReason = 3;
						else
						{
							m_nClients++;
							cLink.m_nHost = m_nNextHost++;
						}
					}
					NetBuffer cReply = new NetBuffer(nReason == 0 ? F_WELCOME : F_REFUSE);
					cReply.PutInt(nReason == 0 ? cLink.m_nHost : nReason);
					cLink.Send(cReply);
					cLink.Flush();
					if (nReason != 0)
					{
						cLink.Close();
						continue;
					}
					cSocket.setSoTimeout(0);
					cLink.m_cNetGame = m_cNetGame;
					s_qNewLinks.add(cLink);
					new NetReadThread(cLink).start();
				}
				catch (IOException e)
				{
					NetClose(cSocket);
				}
			}
		}

		synchronized void Release()
		{
			m_nClients--;
		}

		void Close()
		{
			NetClose(m_cListen);
			NetJoin(this);
		}
	}

	// queues the free messages that arrive at a port: sender address, sender port, data
	private static class NetFreeThread extends Thread
	{
		DatagramSocket m_cSocket;

		NetFreeThread(DatagramSocket cSocket)
		{
			m_cSocket = cSocket;
			setDaemon(true);
		}

		public void run()
		{
			byte[] aBuffer = new byte[65536];
			while (true)
			{
				DatagramPacket cPacket = new DatagramPacket(aBuffer, aBuffer.length);
				try
				{
					m_cSocket.receive(cPacket);
				}
				catch (IOException e)
				{
					return;
				}
				byte[] aData = new byte[cPacket.getLength()];
				System.arraycopy(cPacket.getData(), cPacket.getOffset(), aData, 0, aData.length);
				s_qFree.add(new Object[] { cPacket.getAddress().getHostAddress(), Integer.valueOf(cPacket.getPort()), aData });
			}
		}
	}
}
