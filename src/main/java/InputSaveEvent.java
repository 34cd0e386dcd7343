/**
 * Holds one recorded input event plus a snapshot of the car's physical state at a frame, and moves
 * it through a Streamer. CreateStreamerStreams must run first: it registers twenty streams in a
 * fixed order and returns their ids. SaveToStream and LoadFromStream walk that id array with a
 * running index in the same order, so adding, removing or reordering a field needs the same change
 * in all three methods. Set copies one event into another field by field.
 */
public class InputSaveEvent
{
	/**
	 * Event codes stored in m_iEvent. They are not in numeric order: the nitro codes are 18 and
	 * 19, after the engine code 17.
	 */
	static final byte _THROTTLE = 1;
	static final byte _HANDBRAKE = 2;
	static final byte _HANDBRAKE_RELEASE = 3;
	static final byte _NITRO = 18;
	static final byte _NITRO_RELEASE = 19;
	static final byte _LEFT = 4;
	static final byte _LEFT_RELEASE = 5;
	static final byte _RIGHT = 6;
	static final byte _RIGHT_RELEASE = 7;
	static final byte _CHANGE_GEAR = 8;
	static final byte _RESPAWN = 9;
	static final byte _PURE_POS_INFO = 10;
	static final byte _LIGHTS = 11;
	static final byte _CAN_CHANGE_GEAR = 12;
	static final byte _CHECKPOINT_PASSED = 13;
	static final byte _PART_DAMAGE = 14;
	static final byte _BLOW_CAR = 15;
	static final byte _HORN = 16;
	static final byte _ENGINE_TURN_ON = 17;

	InputSaveEvent() {}

	/**
	 * Fills only the event code, its two parameters and the frame; the physics snapshot keeps its
	 * default values.
	 */
	InputSaveEvent(byte iEvent, float fParam1, float fParam2, int iFrame)
	{
		m_iEvent = iEvent;
		m_fParam1 = fParam1;
		m_fParam2 = fParam2;
		m_iFrame = iFrame;
	}

	/**
	 * Gives a readable name for an event code. Codes 14 to 17, and any value not listed, return
	 * UNKNOWN.
	 */
	static String GetEventString(int iEvent)
	{
		switch(iEvent)
		{
		case InputSaveEvent._THROTTLE: return "THROTTLE";
		case InputSaveEvent._HANDBRAKE: return "HANDBRAKE";
		case InputSaveEvent._HANDBRAKE_RELEASE: return "HANDBRAKE_RELEASE";
		case InputSaveEvent._NITRO: return "NITRO";
		case InputSaveEvent._NITRO_RELEASE: return "NITRO_RELEASE";
		case InputSaveEvent._LEFT: return "LEFT";
		case InputSaveEvent._LEFT_RELEASE: return "LEFT_RELEASE";
		case InputSaveEvent._RIGHT: return "RIGHT";
		case InputSaveEvent._RIGHT_RELEASE: return "RIGHT_RELEASE";
		case InputSaveEvent._CHANGE_GEAR: return "CHANGE_GEAR";
		case InputSaveEvent._RESPAWN: return "RESPAWN";
		case InputSaveEvent._PURE_POS_INFO: return "PURE_POS_INFO";
		case InputSaveEvent._LIGHTS: return "LIGHTS";
		case InputSaveEvent._CAN_CHANGE_GEAR: return "CAN_CHANGE_GEAR";
		case InputSaveEvent._CHECKPOINT_PASSED: return "CHECKPOINT_PASSED";
		}
		return "UNKNOWN";		
	}

	public int m_iEvent = 0;
	public float m_fParam1 = 0;
	public float m_fParam2 = 0;
	public int m_iFrame = 0;
	public float m_fTimeScale = 1;
	public Vector m_vCarMainBodyPos = new Vector(0,0,0);
	/**
	 * The quaternion and each per-wheel array hold four entries. The stream methods loop over
	 * wheel positions with a fixed count of four, not the array length.
	 */
	public float [] m_afCarMainBodyQuaternion = new float [4];
	public Vector [] m_avWheelBodyPos = {new Vector(0,0,0), new Vector(0,0,0), new Vector(0,0,0), new Vector(0,0,0)};
	float[] m_afWheelCurrentVelocity = new float[4];
	float[] m_afWheelTyreHealthPerc = new float[4];
	float[] m_afWheelHealth = new float[4];
	float m_fEngineAngSpeed;
	float m_fClutchValue;
	float m_fCurrentGearTransportRatio;
	int m_iCurrentGear;
	Vector m_vCarMainBodyLinearVel = new Vector(0,0,0), m_vCarMainBodyAngularVel = new Vector(0,0,0);

	/**
	 * Writes into this object's existing vectors and arrays rather than taking cFrom's references.
	 * The loops use this object's array lengths, so cFrom's arrays must be at least as long.
	 */
	void Set(InputSaveEvent cFrom)
	{
		m_iEvent = cFrom.m_iEvent;
		m_fParam1 = cFrom.m_fParam1;
		m_fParam2 = cFrom.m_fParam2;
		m_iFrame = cFrom.m_iFrame;
		m_fTimeScale = cFrom.m_fTimeScale;
		m_vCarMainBodyPos.Set(cFrom.m_vCarMainBodyPos);
    
		for (int i = 0; i < m_afCarMainBodyQuaternion.length; i++)
		{
	      m_afCarMainBodyQuaternion[i] = cFrom.m_afCarMainBodyQuaternion[i];
		}
    
    for (int i = 0; i < m_avWheelBodyPos.length; i++)
    {
      m_avWheelBodyPos[i].Set(cFrom.m_avWheelBodyPos[i]);
    }
    
    for (int i = 0; i < m_afWheelCurrentVelocity.length; i++)
    {
      m_afWheelCurrentVelocity[i] = cFrom.m_afWheelCurrentVelocity[i];
    }
    
		for (int i = 0; i < m_afWheelTyreHealthPerc.length; i++)
    {
      m_afWheelTyreHealthPerc[i] = cFrom.m_afWheelTyreHealthPerc[i];
    }
    
    for (int i = 0; i < m_afWheelHealth.length; i++)
    {
      m_afWheelHealth[i] = cFrom.m_afWheelHealth[i];
    }
    
    m_fEngineAngSpeed = cFrom.m_fEngineAngSpeed;
    m_fClutchValue = cFrom.m_fClutchValue;
    m_fCurrentGearTransportRatio = cFrom.m_fCurrentGearTransportRatio;
    m_iCurrentGear = cFrom.m_iCurrentGear;
    
		m_vCarMainBodyLinearVel.Set(cFrom.m_vCarMainBodyLinearVel);
		m_vCarMainBodyAngularVel.Set(cFrom.m_vCarMainBodyAngularVel);
	}

	private final static Vector sm_vrPosOmittedDiff = new Vector();
	private final static Vector sm_vrLinVelOmittedDiff = new Vector();
	private final static Vector sm_vrAngVelOmittedDiff = new Vector();
	/**
	 * Parameter objects shared by all calls and passed to the Create calls. Each call to
	 * CreateStreamerStreams resets them before use.
	 */
	private final static float[] sm_afrQuaternionOmittedDiff = { 0, 0, 0, 0 };

	/**
	 * Scratch buffer that collects stream ids before the exact-sized result is built; every call
	 * shares it.
	 */
	static int[] sm_aiTmp = new int[1000];

	static int [] CreateStreamerStreams(Streamer cStreamer)
	{
		int i = 0;

    // The body position and the four wheel position streams get 1 per axis, linear velocity gets
    // 4, angular velocity 0.5, and the quaternion 0 for all four components.
    sm_vrPosOmittedDiff.Set(1.0f, 1.0f, 1.0f);
    sm_vrLinVelOmittedDiff.Set(4f, 4f, 4f);
    sm_vrAngVelOmittedDiff.Set(0.5f, 0.5f, 0.5f);
    sm_afrQuaternionOmittedDiff[0] = 0.0f;
    sm_afrQuaternionOmittedDiff[1] = 0.0f;
    sm_afrQuaternionOmittedDiff[2] = 0.0f;
    sm_afrQuaternionOmittedDiff[3] = 0.0f;

    // This order fixes each field's index: 0 event, 1 and 2 params, 3 frame, 4 time scale, 5 body
    // position, 6 quaternion, 7 to 10 wheel positions, 11 to 13 wheel velocity, tyre health and
    // wheel health, 14 to 16 engine speed, clutch and gear ratio, 17 gear, 18 and 19 linear and
    // angular velocity.
    sm_aiTmp[i++] = cStreamer.CreateIntStream(0);
		sm_aiTmp[i++] = cStreamer.CreateFloatStream(0.0f);
		sm_aiTmp[i++] = cStreamer.CreateFloatStream(0.0f);
		sm_aiTmp[i++] = cStreamer.CreateIntStream(0);
		sm_aiTmp[i++] = cStreamer.CreateFloatStream(0.0f);
		sm_aiTmp[i++] = cStreamer.CreateVectorStream(sm_vrPosOmittedDiff);
		sm_aiTmp[i++] = cStreamer.CreateFloatTabStream(4, sm_afrQuaternionOmittedDiff);

    for (int wheel = 0; wheel < 4; ++wheel)
    {
  		sm_aiTmp[i++] = cStreamer.CreateVectorStream(sm_vrPosOmittedDiff);
    }

		sm_aiTmp[i++] = cStreamer.CreateFloatTabStream(4, 1f);
		sm_aiTmp[i++] = cStreamer.CreateFloatTabStream(4, 1f);
		sm_aiTmp[i++] = cStreamer.CreateFloatTabStream(4, 1f);
		sm_aiTmp[i++] = cStreamer.CreateFloatStream(1.0f);
		sm_aiTmp[i++] = cStreamer.CreateFloatStream(0.0f);
		sm_aiTmp[i++] = cStreamer.CreateFloatStream(0.0f);
		sm_aiTmp[i++] = cStreamer.CreateIntStream(0);
		sm_aiTmp[i++] = cStreamer.CreateVectorStream(sm_vrLinVelOmittedDiff);
		sm_aiTmp[i++] = cStreamer.CreateVectorStream(sm_vrAngVelOmittedDiff);

		// i is 20 here, so the returned array holds exactly the created ids.
		int [] aiStreams = new int[i];

		for(int j=0; j<i; j++)
			aiStreams[j] = sm_aiTmp[j];

		return aiStreams;
	}

	void SaveToStream(Streamer cStreamer, int [] aiStreams, int iStreamIndex)
	{
		// All Set calls for slot iStreamIndex fall between BeginSave and EndSave and follow the
		// index order from CreateStreamerStreams.
		cStreamer.BeginSave(iStreamIndex);
		int i = 0;
		cStreamer.SetInt(aiStreams[i++], m_iEvent);
		cStreamer.SetFloat(aiStreams[i++], m_fParam1);
		cStreamer.SetFloat(aiStreams[i++], m_fParam2);
		cStreamer.SetInt(aiStreams[i++], m_iFrame);
		cStreamer.SetFloat(aiStreams[i++], m_fTimeScale);
		cStreamer.SetVector(aiStreams[i++], m_vCarMainBodyPos);
		cStreamer.SetFloatTab(aiStreams[i++], m_afCarMainBodyQuaternion);

    for (int wheel = 0; wheel < 4; ++wheel)
    {
      cStreamer.SetVector(aiStreams[i++], m_avWheelBodyPos[wheel]);
    }
    
    cStreamer.SetFloatTab(aiStreams[i++], m_afWheelCurrentVelocity);
		cStreamer.SetFloatTab(aiStreams[i++], m_afWheelTyreHealthPerc);
    cStreamer.SetFloatTab(aiStreams[i++], m_afWheelHealth);
    
    cStreamer.SetFloat(aiStreams[i++], m_fEngineAngSpeed);  
    cStreamer.SetFloat(aiStreams[i++], m_fClutchValue);
    cStreamer.SetFloat(aiStreams[i++], m_fCurrentGearTransportRatio);  
    cStreamer.SetInt(aiStreams[i++], m_iCurrentGear);
    
		cStreamer.SetVector(aiStreams[i++], m_vCarMainBodyLinearVel);
    cStreamer.SetVector(aiStreams[i++], m_vCarMainBodyAngularVel);
		cStreamer.EndSave();
	}

	void LoadFromStream(Streamer cStreamer, int [] aiStreams, int iStreamIndex)
	{
		// Reads back in the order SaveToStream writes. Vectors and float tables are filled into
		// the existing objects; scalar fields are replaced.
		cStreamer.BeginLoad(iStreamIndex);
		int i = 0;
		m_iEvent = cStreamer.GetInt(aiStreams[i++]);
		m_fParam1 = cStreamer.GetFloat(aiStreams[i++]);
		m_fParam2 = cStreamer.GetFloat(aiStreams[i++]);
		m_iFrame = cStreamer.GetInt(aiStreams[i++]);
		m_fTimeScale = cStreamer.GetFloat(aiStreams[i++]);
		cStreamer.GetVector(aiStreams[i++], m_vCarMainBodyPos);
		cStreamer.GetFloatTab(aiStreams[i++], m_afCarMainBodyQuaternion);
      
    for (int wheel = 0; wheel < 4; ++wheel)
    {
      cStreamer.GetVector(aiStreams[i++], m_avWheelBodyPos[wheel]);
		}

    cStreamer.GetFloatTab(aiStreams[i++], m_afWheelCurrentVelocity);
    cStreamer.GetFloatTab(aiStreams[i++], m_afWheelTyreHealthPerc);
    cStreamer.GetFloatTab(aiStreams[i++], m_afWheelHealth);
    m_fEngineAngSpeed = cStreamer.GetFloat(aiStreams[i++]);
    m_fClutchValue = cStreamer.GetFloat(aiStreams[i++]);
    m_fCurrentGearTransportRatio = cStreamer.GetFloat(aiStreams[i++]);  
    m_iCurrentGear = cStreamer.GetInt(aiStreams[i++]);
    
		cStreamer.GetVector(aiStreams[i++], m_vCarMainBodyLinearVel);
    cStreamer.GetVector(aiStreams[i++], m_vCarMainBodyAngularVel);
		cStreamer.EndLoad();
	}
}
