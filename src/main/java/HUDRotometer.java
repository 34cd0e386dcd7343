//////////////////////////////////////////////////////////////////////////////////
//////////////////////////////////// Interface HUD ///////////////////////////////
//////////////////////////////////////////////////////////////////////////////////

public abstract class HUDRotometer extends HUDSigns
{
	/**
	 * Largest change of the needle per SetRotations call, as a fraction of the full dial. For
	 * example, with the needle at 0.2 and a reading of 0.9, the needle only moves to 0.3.
	 */
	static final float MAX_DELTA = 0.1f;
	static final float _RND_DELTA = 0.05f;
	static final float _RND_DELTA_LIMIT = 0.8f;

	UIWindow m_cArrow = null;
	UIWindow m_cArrowTemperature = null;
	UIWindow m_cRotometer = null;
	UIWindow m_cTurboSign = null;
	UIWindow m_cTurbo = null;
	UIWindow m_cTurboArrow = null;
	
	UIWindow m_cNitro = null;
	UIWindow m_cNitroArrow = null;

	/**
	 * Light textures are looked up on this instance's first Init. SetTurboLevel copies them when
	 * it switches the turbo lamp.
	 */
	UITexture s_cTexLightOff = null;
	UITexture s_cTexLightGreen = null;
	UITexture s_cTexLightRed = null;
	
	float m_OldRotation = 0; // [0-1] - rotation

	public void Init( TrackModule _Track, boolean bSpectator )
	{	
  	if( s_cTexLightOff == null)
  	{
  	  s_cTexLightOff = Module.ms_TextureManager.FindTexture("Light_Off");
  	  s_cTexLightRed = Module.ms_TextureManager.FindTexture("Light_Red");
  	  s_cTexLightGreen = Module.ms_TextureManager.FindTexture("Light_Green");
  	}
  	
		super.Init( _Track, bSpectator );

		// get the elements:
		m_cArrow = GetElem( "ID_ROTOMETER_ARROW" );
		m_cArrowTemperature = GetElem( "ID_TEMPERATURE_ARROW" );
		m_cArrowTemperature.SetRotation( 115.0f );
		
		m_cRotometer = GetElem( "ID_ROTOMETER" );
		m_cTurboSign = GetElem( "ID_LAMP" );
		m_cTurbo = GetElem( "ID_TURBO" );
		m_cTurboArrow = GetElem( "ID_TURBO_ARROW" );
				
		m_cNitro = GetElem( "ID_NITRO" );
		m_cNitroArrow = GetElem( "ID_NITRO_ARROW" );

		// A dial is chosen only when a car with an engine is known. Otherwise the defaults stay:
		// 6500 rpm over 50 to 190 degrees.
		if (m_cCarInRace != null && m_cCarInRace.m_Engine != null)
		{
			int iHudNum = m_afMaxRotations.length - 1;
			float fMaxEngineRPM = m_cCarInRace.m_Engine.GetMaxHUDRPM();
			
			// Picks the first dial whose maximum is at least the engine's HUD RPM, e.g. 7000 picks
			// index 2 (7500). If the RPM is above every entry, the largest dial is used.
			for (int i = 0; i < m_afMaxRotations.length; ++i)
			{
				if ( fMaxEngineRPM <= m_afMaxRotations[i])
				{
					iHudNum = i;
					break;
				}
			}			
			
			SetRotometerData( iHudNum );
		}

		SetRotations( 1000, null );

		if( m_bSpectator )
		{
			m_cRotometer.Hide();
			m_cArrow.Hide();
			m_cArrowTemperature.Hide();
		}
		
		m_cTurboSign.SetVisible(false);	
		m_cArrowTemperature.SetVisible(false);	
	}

	// Rotometers
	float m_fMaxRPMAngle = 190.0f;
	float m_fMinRPMAngle = 50.0f;
	float m_fMaxRotations = 6500.0f;
	CarInfo m_cCurrentCar = null;
	static final int RPM4500 = 0;
	static final int RPM6500 = 1;
	static final int RPM7500 = 2;
	static final int RPM8000 = 3;
	static final int RPM9000 = 4;
	static final int RPM11000e = 5;

	/**
	 * Parallel tables indexed by dial number 0 to 5: texture name, RPM at full scale, and needle
	 * angles at zero and at full scale. All four must keep the same length and order.
	 */
	String m_tRotometers[] = { "RPM4500", "RPM6500", "RPM7500", "RPM8000", "RPM9000", "RPM11000e" };
	float m_afMaxRotations[] = { 5000.0f, 6000.0f, 7500.0f, 8000.0f, 9000.0f, 11000.0f };
	float m_afMinAngle[] = { 40.0f, 40.0f, 40.0f, 40.0f, 40.0f, 40.0f };
	float m_afMaxAngle[] = { 140.0f, 160.0f, 190.0f, 200.0f, 220.0f, 260.0f };

	/**
	 * Switches the rotometer background texture and copies this dial's limits into the fields that
	 * SetRotations reads. nRotometer outside 0 to 5 makes the array reads throw.
	 */
	void SetRotometerData( int nRotometer )
	{
		GameObject.CrashLog( "HUDRotometer::SetRotometerData " + nRotometer + " " + m_tRotometers[nRotometer] + " " + Module.ms_TextureManager.FindTexture( m_tRotometers[nRotometer] ) );
  	m_cRotometer.SetNormalTexture( Module.ms_TextureManager.FindTexture( m_tRotometers[nRotometer] ) );

		m_fMinRPMAngle = m_afMinAngle[nRotometer];
		m_fMaxRPMAngle = m_afMaxAngle[nRotometer];
		m_fMaxRotations = m_afMaxRotations[nRotometer];
	}
	
 	/**
 	 * newrot is in RPM. It is normalised by the dial maximum, limited by MAX_DELTA against the
 	 * previous needle position, clamped to 0 to 1, stored, and mapped onto the dial's angle range.
 	 */
 	void SetRotations( float newrot, CarInfo cCar )
	{
 		if (cCar == null)
 			return;
 		
		// calculate the rotation:
		newrot /= m_fMaxRotations;

		float delta = newrot - m_OldRotation;
		float rot = 0.0f;

		if( delta >= -MAX_DELTA && delta <= MAX_DELTA )
			rot = newrot;
		else
		if( delta > 0 )
			rot = m_OldRotation + MAX_DELTA;
		else
			rot = m_OldRotation - MAX_DELTA;
					
		// Clamping after the step keeps m_OldRotation within 0 to 1 when newrot is negative or
		// above the dial maximum.
		if( rot < 0 )
		  rot = 0;
			if( rot > 1 )
		  rot = 1;
		  
		m_OldRotation = rot;	
		
		// With the 7500 dial (40 to 190 degrees), rot 0.5 gives -180 + 40 + 0.5 * 150 = -65
		// degrees. rot 0 gives -140 and rot 1 gives 10.
		float angle = -180.0f + m_fMinRPMAngle + rot*(m_fMaxRPMAngle-m_fMinRPMAngle);
	  m_cArrow.SetRotation( angle );
	}
	
	float m_fTurboMin = 220.0f;
	float m_fTurboMax = 285.0f;

	/**
	 * The nitro needle sits at 90 degrees when empty and 43 when full, so it turns toward smaller
	 * angles as fNitro rises.
	 */
	float m_fNitroMin = 90.0f;
	float m_fNitroMax = 43.0f;
	
	
	/**
	 * -1 hides the gauge. Any other value shows it and interpolates the needle, e.g. 0.5 gives 90
	 * - 47 * 0.5 = 66.5 degrees.
	 */
	void SetNitroLevel(float fNitro)
	{
		if (fNitro == -1) // no nitro
		{
			m_cNitro.SetVisible(false);
			m_cNitroArrow.SetVisible(false);
		}
		else if( fNitro == 0)
		{
			m_cNitro.SetVisible(true);
			m_cNitroArrow.SetVisible(true);
			
			m_cNitroArrow.SetRotation( m_fNitroMin );
		}
		else
		{
			m_cNitro.SetVisible(true);
			m_cNitroArrow.SetVisible(true);
			
			m_cNitroArrow.SetRotation( m_fNitroMin - (m_fNitroMin - m_fNitroMax) * fNitro );
		}
		
	}
	
	/**
	 * -1 switches the lamp off and hides the gauge. 0 shows an opaque red lamp with the needle at
	 * 220 degrees. Any other value shows a green lamp with alpha 0.2 + fTurbo and the needle at
	 * 220 + 30 * fTurbo, e.g. 0.5 gives alpha 0.7 and 235 degrees.
	 */
	void SetTurboLevel(float fTurbo)
	{
		if (m_cTurboSign != null)
		{
			if (fTurbo == -1)
			{
		    // The name check means a new UITexture copy is created only when the lamp shows a
		    // different light.
		    if( m_cTurboSign.m_cNormalTexture.m_sName.equals( s_cTexLightOff.m_sName ) == false )
		      m_cTurboSign.SetNormalTexture( new UITexture(s_cTexLightOff) );

				m_cTurbo.SetVisible(false);
				m_cTurboArrow.SetVisible(false);
			}
			else if( fTurbo == 0) // red
			{
		    if( m_cTurboSign.m_cNormalTexture.m_sName.equals( s_cTexLightRed.m_sName ) == false )
		      m_cTurboSign.SetNormalTexture( new UITexture(s_cTexLightRed) );

				m_cTurboSign.SetTextureAlpha( 1.f );	
				m_cTurbo.SetVisible(true);
				m_cTurboArrow.SetVisible(true);

				m_cTurboArrow.SetRotation( m_fTurboMin );
			}
			else // fade green
			{
				if( m_cTurboSign.m_cNormalTexture.m_sName.equals( s_cTexLightGreen.m_sName ) == false )
				  m_cTurboSign.SetNormalTexture( new UITexture(s_cTexLightGreen) );
				
				m_cTurboSign.SetTextureAlpha( 0.2f + fTurbo );	
				m_cTurbo.SetVisible(true);
				m_cTurboArrow.SetVisible(true);
				
				m_cTurboArrow.SetRotation( m_fTurboMin + fTurbo * 30.0f );
			}
		}
	}
	
	static float _MIN_TEMPERATURE = 60.0f;
	static float _MAX_TEMPERATURE = 120.0f;
	static float _DEF_TEMPERATURE = 90.0f;

	/**
	 * The needle angle falls as temperature rises: 135 degrees at 60 and 90 degrees at 120.
	 */
	float _MAX_TEMP_ANGLE = 90.0f;
	float _MIN_TEMP_ANGLE = 135.0f;

	void SetTemperature(float fTemperature)
	{
		if (fTemperature < _MIN_TEMPERATURE)
			fTemperature = _MIN_TEMPERATURE;
		
		if (fTemperature > _MAX_TEMPERATURE)
			fTemperature = _MAX_TEMPERATURE;
		
		// Linear map after clamping, e.g. a temperature of 90 gives 135 + 0.5 * -45 = 112.5
		// degrees.
		float fRotation = _MIN_TEMP_ANGLE + ((fTemperature - _MIN_TEMPERATURE) / (_MAX_TEMPERATURE - _MIN_TEMPERATURE)) * (_MAX_TEMP_ANGLE - _MIN_TEMP_ANGLE);
		m_cArrowTemperature.SetRotation(fRotation);
	}
}
