/**
 * Places the menu camera at a fixed offset from a followed object or point and aims it at that
 * target. One of the SetObserved overloads must run before OnPostUpdate, which recomputes the pose
 * each update, keeps the camera above water and, while rotating, advances the menu car's part
 * rotation. SetCamPosDir turns the position and direction into the camera basis.
 */
public class MenuCamera extends RallyGameCamera
{
	/**
	 * Offset from the target to the camera; a zero vector makes OnPostUpdate fall back to
	 * MenuCar3D's base distance.
	 */
	Vector       			m_vCameraDistance       = new Vector(820.0f,200.0f,300.0f);
	boolean         		m_bStaticPos    		= false;
	boolean         		m_bInput        		= false;

	ControlObject   		m_Observed            	= null;
	Vector          		m_vObservedPos          = null;
	Vector  				m_vCameraObserverPoint	= new Vector(0.0f,0.0f,0.0f);

	void OnCreate()
	{
		SetClipNear(1.0f);
	}
	
	boolean bAuto = true;
	Vector  l_vDestCamPos = new Vector();
	Vector  l_vDestCamDir = new Vector();
	boolean m_bRotating = false;
	MenuCar3D m_cCar = null;
	float m_fLastTime = -1.0f;
	
	//Position update
	//-------------------------------------------------------
	void OnPostUpdate()
		{
		m_bStaticPos = false;

		// Restarts the timer after a gap of more than a second, so the step passed to RotateToPart
		// stays at most 1 second and is 0 after a long pause.
		if(Module.GetAbsoluteTime() - m_fLastTime > 1.0f)
			m_fLastTime = Module.GetAbsoluteTime();
		
		if(m_vCameraDistance.fX == 0 && m_vCameraDistance.fY == 0 && m_vCameraDistance.fZ == 0)
			m_vCameraDistance.Set(MenuCar3D.m_vBaseCamDist);
		
		float fCurrTime;
		
		if(m_bRotating)
			{
			if(Module.GetAbsoluteTime() - m_fLastTime > 2.0f) m_fLastTime = Module.GetAbsoluteTime();
			
			fCurrTime = Module.GetAbsoluteTime();
			m_cCar.RotateToPart(fCurrTime-m_fLastTime);
			m_fLastTime = fCurrTime;
			}
		
		// An observed object is followed: its position is read on every update.
		if(m_Observed != null)
			m_Observed.GetPosition(m_vObservedPos);
		// The camera sits at target plus offset and looks back toward the target.
		l_vDestCamPos.Set(m_vObservedPos);
		l_vDestCamPos.Add(m_vCameraDistance);
		l_vDestCamDir.Set(m_vObservedPos);
		l_vDestCamDir.Sub(l_vDestCamPos);
		l_vDestCamDir.Normalize();
		
		float fWaterLevel = GetModule().GetWaterLevel();
		
		if(l_vDestCamPos.fY < fWaterLevel)
			l_vDestCamPos.fY = fWaterLevel;
		
		SetCamPosDir(l_vDestCamPos, l_vDestCamDir);
		}

	public void SetObserved(ControlObject Obj)
		{
		m_Observed = Obj;
		m_vObservedPos = new Vector();
		}
	
	/**
	 * The given vector is kept as the target and shifted by (0, -30, 80); no object is followed.
	 */
	public void SetObserved(Vector vPos)
		{
		m_Observed = null;
		m_vObservedPos = vPos;
		m_vObservedPos.Add(Vector.GiveTemp(0,-30,80));
		}

	/**
	 * Null only clears the static flag and keeps the last offset.
	 */
	void SetObservationPos(Vector vPos)
		{
		if(vPos == null)
			m_bStaticPos = false;
		else
			{
			m_bStaticPos = true;
			m_vCameraDistance.Set(vPos);
			}
		}

	Vector GetObservationPos()
		{
		// Returns the live offset vector, so changes by the caller move the camera.
		return(m_vCameraDistance);
		}

	Vector l_vBase=new Vector();
	/**
	 * The camera's Z axis points against the view direction. The side axis is Up cross Z, but
	 * Forward is used when Z is exactly parallel to Up, where that cross product would be zero. Y
	 * then follows as Z cross side.
	 */
	void SetCamPosDir(Vector vPos, Vector vDir)
		{
		l_vBase.Zero();
		vDir.Negate();
		m_vCamBaseZ.Set(vDir);
		m_vCamBaseZ.Normalize();

		float fDot = Vector.Up.Dot(m_vCamBaseZ);

		if (fDot == 1.0f)
			l_vBase.GetCross(m_vCamBaseZ, Vector.Forward);
		else if (fDot == -1.0f)
			l_vBase.GetCross(Vector.Forward, m_vCamBaseZ);
		else
			l_vBase.GetCross(Vector.Up, m_vCamBaseZ);

		l_vBase.Normalize();
		
		m_vCamBaseY.GetCross(m_vCamBaseZ, l_vBase);

		FromForwardUpPos(m_vCamBaseZ, m_vCamBaseY, vPos);	
		}

	//Input
	//--------------------------------------------------------
	void SetInput(boolean bInput)
		{
		m_bInput = bInput;
		}

	float m_fScale = 10.0f;
	@Override
	void OnInputKey(int nKeyCode, boolean bKeyState, char nKeyAscii)
		{
		if(!m_bInput)
			return;
		}

	void DumpCameraPos()
		{
		GameObject.CrashLogError("\n");
		GameObject.CrashLogError("CamPOs "+m_vCameraDistance.toString()+"\n");
		GameObject.CrashLogError("BallPos "+m_vCameraObserverPoint.toString()+"\n");
		GameObject.CrashLogError("\n");
		}

	void ForceUpdate()
	{
		// Recomputes the pose and renders at once instead of waiting for the next update.
		OnPostUpdate();
		ForceRender();
	}
}
