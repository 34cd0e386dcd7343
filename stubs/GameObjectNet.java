// Stand-in for the absent native engine: the network messages, replication and server services of every object.
public abstract class GameObjectNet extends GameObjectWorld
{

	void CallMethodReplicateObject(String p0, int p1)
	{
	}

	static int CreateClient(Object p0)
	{
		return 0;
	}

	static boolean CreateServer()
	{
		return false;
	}

	static void CreateServer(Object p0, Object p1, int p2, Object p3, int p4)
	{
	}

	void FreeMessageNew(int p0)
	{
	}

	void FreeMessagePackBoolean(boolean p0)
	{
	}

	void FreeMessagePackInt(int p0)
	{
	}

	void FreeMessagePackString(String p0)
	{
	}

	void FreeMessageSend(Object p0, String p1, int p2)
	{
	}

	boolean FreeMessageUnPackBoolean()
	{
		return false;
	}

	int FreeMessageUnPackInt()
	{
		return 0;
	}

	String FreeMessageUnPackString()
	{
		return null;
	}

	float GetNetId()
	{
		return 0.0f;
	}

	void GetSelectedNetworkInterface()
	{
	}

	static boolean IsDedicatedServer()
	{
		return false;
	}

	static boolean IsMultiplayerAllowed()
	{
		return false;
	}

	void MessageEnd()
	{
	}

	int MessageGetId()
	{
		return 0;
	}

	int MessageGetSenderId()
	{
		return 0;
	}

	void MessageNew(int p0)
	{
	}

	void MessagePackFloat(float p0)
	{
	}

	void MessagePackInt(int p0)
	{
	}

	void MessagePackString(String p0)
	{
	}

	void MessagePackStringBool(String p0)
	{
	}

	void MessageSend()
	{
	}

	void MessageSend(Object p0)
	{
	}

	float MessageUnPackFloat()
	{
		return 0.0f;
	}

	int MessageUnPackInt()
	{
		return 0;
	}

	String MessageUnPackString()
	{
		return null;
	}

	String MessageUnPackStringBool(String p0)
	{
		return null;
	}

	static int NewReplicationSet(String p0)
	{
		return 0;
	}

	static void SetNetPriority(float p0)
	{
	}

	static void SetServerState(int p0, String p1)
	{
	}
}
