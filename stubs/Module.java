// Stand-in for the absent native engine: Module, a scene that owns objects, sprites, views and a timer.
public class Module extends ModuleWorld
{
	public static Fonts fonts;
	public static TextureManager ms_TextureManager;

	void Activate()
	{
	}

	void ActivateView(int p0)
	{
	}

	void AddControlObject(ControlObject p0)
	{
	}

	int AddView(String p0, Camera p1, float p2, float p3, float p4, float p5)
	{
		return 0;
	}

	void BreakInputProcessing()
	{
	}

	GameObject CreateObjectNet(String p0, int p1)
	{
		return null;
	}

	void Deactivate()
	{
	}

	void DeactivateView(int p0)
	{
	}

	Camera GetActiveCamera()
	{
		return null;
	}

	Cursor GetCursor()
	{
		return null;
	}

	int GetMainActiveView()
	{
		return 0;
	}

	static int GetTimeNow()
	{
		return 0;
	}

	Camera GetViewCamera(int p0)
	{
		return null;
	}

	boolean IsAnyViewActive()
	{
		return false;
	}

	boolean IsNetModule()
	{
		return false;
	}

	boolean IsTimerFreezed()
	{
		return false;
	}

	void RemoveControlObject(ControlObject p0)
	{
	}

	void RemoveView(int p0)
	{
	}

	void SetViewCamera(int p0, Camera p1)
	{
	}

	void ShowSprites(boolean p0)
	{
	}

	void TimerStart()
	{
	}

	void TimerStop()
	{
	}

	void TriggerExecuted(GameObject p0, GameObject p1)
	{
	}
}
