import java.util.ArrayList;

// Stand-in for the absent native engine: Module, a scene that owns objects, sprites, views and a timer.
public class Module extends ModuleWorld
{
	public static Fonts fonts;
	public static TextureManager ms_TextureManager;

	/** The objects created into this module, in creation order. */
	ArrayList m_vEngineObjects = new ArrayList();
	/** The sprites shown by this module (AddSprite), in the order they were added. */
	ArrayList m_vEngineSprites = new ArrayList();
	ArrayList m_vEngineViews = new ArrayList();
	boolean m_bEngineFrozen = s_bEngineDefaultFrozen;
	boolean m_bEngineShowSprites = true;
	double m_fEngineTime;
	/** The module clock when TimerStart last started the timer: GetTime counts from there. */
	double m_fEngineTimerStart;
	/** The physics clock of the module's world (ODE_GetCurrentTime). */
	float m_fEngineODETime;
	Cursor m_cEngineCursor;

	/** A view: a camera drawn into a part of the screen. */
	static class EngineView
	{
		String sName;
		Camera cCamera;
		boolean bActive;
	}

	void Activate()
	{
		if (m_bEngineDeleted || s_vEngineActiveModules.contains(this))
			return;
		s_vEngineActiveModules.add(this);
		OnActivate();
	}

	void Deactivate()
	{
		if (!s_vEngineActiveModules.remove(this))
			return;
		OnDeactivate();
	}

	/**
	 * A deleted module takes its remaining objects with it.
	 */
	void EngineUnlink()
	{
		super.EngineUnlink();
		Object[] aObjects = m_vEngineObjects.toArray();
		for (int i = aObjects.length - 1; i >= 0; i--)
			((GameObject)aObjects[i]).delete();
		m_vEngineSprites.clear();
		m_vEngineViews.clear();
	}

	GameObject CreateObjectNet(String sClass, int nOwnerHost)
	{
		return EngineCreate(sClass, this, this, nOwnerHost, true);
	}

	void AddControlObject(ControlObject cObject)
	{
		if (cObject == null || cObject.m_cEngineModule == this)
			return;
		if (cObject.m_cEngineModule != null)
			cObject.m_cEngineModule.m_vEngineObjects.remove(cObject);
		cObject.m_cEngineModule = this;
		m_vEngineObjects.add(cObject);
	}

	void RemoveControlObject(ControlObject cObject)
	{
		// The object stays in this module until it is deleted.
	}

	void TriggerExecuted(GameObject cTrigger, GameObject cActor)
	{
	}

	boolean IsNetModule()
	{
		return NetIsNetModule(this);
	}

	Cursor GetCursor()
	{
		if (m_cEngineCursor == null || m_cEngineCursor.m_bEngineDeleted)
			m_cEngineCursor = (Cursor)CreateObject("Cursor");
		return m_cEngineCursor;
	}

	void ShowSprites(boolean bShow)
	{
		m_bEngineShowSprites = bShow;
	}

	//////////////////////////////////////////////////////////////////////
	// Timer
	//////////////////////////////////////////////////////////////////////

	/**
	 * A running timer starts again from 0; a stopped one goes on from where it stood.
	 */
	void TimerStart()
	{
		if (!m_bEngineFrozen)
			m_fEngineTimerStart = m_fEngineTime;
		m_bEngineFrozen = false;
	}

	void TimerStop()
	{
		m_bEngineFrozen = true;
	}

	boolean IsTimerFreezed()
	{
		return m_bEngineFrozen || s_bEngineTimersStopped;
	}

	/** The wall clock in seconds. */
	static int GetTimeNow()
	{
		return (int)(System.currentTimeMillis() / 1000);
	}

	//////////////////////////////////////////////////////////////////////
	// Views
	//////////////////////////////////////////////////////////////////////

	int AddView(String sName, Camera cCamera, float fX, float fY, float fWidth, float fHeight)
	{
		EngineView cView = new EngineView();
		cView.sName = sName;
		cView.cCamera = cCamera;
		m_vEngineViews.add(cView);
		return m_vEngineViews.size() - 1;
	}

	EngineView EngineGetView(int nView)
	{
		if (nView < 0 || nView >= m_vEngineViews.size())
			return null;
		return (EngineView)m_vEngineViews.get(nView);
	}

	void RemoveView(int nView)
	{
		DeactivateView(nView);
		if (EngineGetView(nView) != null)
			m_vEngineViews.set(nView, null);
	}

	void ActivateView(int nView)
	{
		EngineView cView = EngineGetView(nView);
		if (cView == null || cView.bActive)
			return;
		cView.bActive = true;
		if (cView.cCamera != null)
			cView.cCamera.OnActivate();
	}

	void DeactivateView(int nView)
	{
		EngineView cView = EngineGetView(nView);
		if (cView == null || !cView.bActive)
			return;
		cView.bActive = false;
		if (cView.cCamera != null)
			cView.cCamera.OnDeactivate();
	}

	Camera GetViewCamera(int nView)
	{
		EngineView cView = EngineGetView(nView);
		return (cView != null) ? cView.cCamera : null;
	}

	void SetViewCamera(int nView, Camera cCamera)
	{
		EngineView cView = EngineGetView(nView);
		if (cView == null || cView.cCamera == cCamera)
			return;
		if (cView.bActive && cView.cCamera != null)
			cView.cCamera.OnDeactivate();
		cView.cCamera = cCamera;
		if (cView.bActive && cCamera != null)
			cCamera.OnActivate();
	}

	int GetMainActiveView()
	{
		for (int i = 0; i < m_vEngineViews.size(); i++)
		{
			if (EngineGetView(i) != null && EngineGetView(i).bActive)
				return i;
		}
		return -1;
	}

	Camera GetActiveCamera()
	{
		return GetViewCamera(GetMainActiveView());
	}

	boolean IsAnyViewActive()
	{
		return GetMainActiveView() >= 0;
	}
}
