/*
 * Holds one input binding per driving action (accelerate, brake, steering, gears and so on) in an
 * array indexed by the action constants, plus force-feedback and steering-nonlinearity options. A
 * constructor fills the array from a built-in keyboard, gamepad or wheel preset, or, for a custom
 * controller, from entries in Data\DefaultControllers.scr whose first string occurs in the
 * attached joystick's description. The copy constructor clones every binding, SaveChunk and
 * LoadChunk write and read the same ordered layout in a chunk with ID 2006, and SaveInfo writes a
 * Controls.txt text file in the keyword layout that LoadInfo parses. Strength changes go through
 * SetForceFeedbackStrength so the game singleton's force scale stays in step.
 */
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;

public class InputSettings
{
	// input actions
static final int _UNDEF			= -1;
static final int _ACCEL			= 0;
static final int _BRAKE			= 1;
static final int _TURN_LEFT		= 2;
static final int _TURN_RIGHT	= 3;
static final int _GEAR_UP		= 4;
static final int _GEAR_DOWN		= 5;
static final int _HAND_BRAKE	= 6;
static final int _NITRO			= 12;
static final int _CAMERA		= 7;
static final int _RESPAWN		= 8;
static final int _ROAD_LIGHTS	= 9;
static final int _SAY			= 10;
static final int _HORN			= 11;

/**
 * Number of actions, used as the length of m_aSettings; valid action IDs run from 0 to 12, and
 * _UNDEF (-1) lies outside that range.
 */
static final int _GAME_ACTIONS	= 13;

/**
 * Localized display names indexed by action ID, so the order must follow the constants rather than
 * their declaration order: _NITRO is 12, so its name comes last, after Horn at 11.
 */
static final String[] m_aActionsNames=
{
	Text.Get("&MenuControlsKeyAccel&"),
	Text.Get("&MenuControlsKeyBrake&"),
	Text.Get("&MenuControlsKeyTurnLeft&"),
	Text.Get("&MenuControlsKeyTurnRight&"),
	Text.Get("&MenuControlsKeyGearUp&"),
	Text.Get("&MenuControlsKeyGearDown&"),
	Text.Get("&MenuControlsKeyHandBrake&"),
	Text.Get("&MenuControlsKeyCamera&"),
	Text.Get("&MenuControlsKeyRespawn&"),
	Text.Get("&MenuControlsKeyRoadLights&"),
	Text.Get("&MenuControlsKeySay&"),
	Text.Get("&MenuControlsKeyHorn&"),
	Text.Get("&MenuControlsKeyNitro&")
};

/**
 * Also indexed by action ID; only the four driving inputs (accelerate, brake, turn left and turn
 * right) may take an analog axis binding.
 */
static final boolean[] m_aActionsCanBeAnalog=
/* _ACCEL			= */ {true,
/* _BRAKE			= */ true,
/* _TURN_LEFT		= */ true,
/* _TURN_RIGHT		= */ true,
/* _GEAR_UP			*/ false,
/* _GEAR_DOWN		*/ false,
/* _HAND_BRAKE		*/ false,
/* _CAMERA			*/ false,
/* _RESPAWN			*/ false,
/* _ROAD_LIGHTS		*/ false,
/* _SAY				*/ false,
/* _HORN			*/ false,
/* _NITRO			*/ false,
};

/**
 * Starts with every slot null; the constructor chosen fills it, and a slot stays null when no
 * preset or file entry sets it.
 */
InputSetting[] m_aSettings = new InputSetting[_GAME_ACTIONS];

boolean	bForceFeedback			= true;
/**
 * Private so that every change goes through SetForceFeedbackStrength; the initializer here
 * bypasses the setter, so the game singleton only gets a scale once the setter runs.
 */
private int	nForceFeedbackStrength	= 5;
float	fSteeringNonlinearity	= 0.2f;


static final int _DEFAULT_FORCE_FEEDBACK_STRENGTH=5;
static final float _DEFAULT_STEERING_NONLINEARITY=0.2f;

static final int _KEYBOARD_1		= 1;
static final int _KEYBOARD_2		= 2;
static final int _GAMEPAD_1			= 3;
static final int _WHEEL_1			= 4;
static final int _CUSTOM_CONTROLLER	= 5;


/**
 * Fixed English names for the action IDs, unlike the localized m_aActionsNames; SaveInfo writes
 * them into Controls.txt, and any ID without a case, such as _UNDEF, yields "Unknown".
 */
static String GetSettingName(int nID)
{
	switch(nID)
	{
		case _ACCEL:		return "Accel";
		case _BRAKE:		return "Brake";
		case _TURN_LEFT:	return "TurnLeft";
		case _TURN_RIGHT:	return "TurnRight";
		case _GEAR_UP:		return "GearUp";
		case _GEAR_DOWN:	return "GearDown";
		case _HAND_BRAKE:	return "HandBrake";
		case _CAMERA:		return "Camera";
		case _RESPAWN:		return "Respawn";
		case _ROAD_LIGHTS:	return "RoadLights";
		case _SAY:			return "Say";
		case _HORN:			return "Horn";
		case _NITRO:		return "Nitro";
	}

	return "Unknown";
}


/**
 * Picks a preset from the _KEYBOARD_1 to _CUSTOM_CONTROLLER codes; any other code leaves all
 * thirteen slots null.
 */
InputSettings(int iPredefinedDevice)
{
	if( iPredefinedDevice == _KEYBOARD_1 )
	{
		m_aSettings[_ACCEL		] = new InputSettingDigital(InputAction._INPUT_DEVICE_KEYBOARD,200);
		m_aSettings[_BRAKE		] = new InputSettingDigital(InputAction._INPUT_DEVICE_KEYBOARD,208);
		m_aSettings[_TURN_LEFT	] = new InputSettingDigital(InputAction._INPUT_DEVICE_KEYBOARD,203);
		m_aSettings[_TURN_RIGHT	] = new InputSettingDigital(InputAction._INPUT_DEVICE_KEYBOARD,205);
		m_aSettings[_GEAR_UP	] = new InputSettingDigital(InputAction._INPUT_DEVICE_KEYBOARD,30);
		m_aSettings[_GEAR_DOWN	] = new InputSettingDigital(InputAction._INPUT_DEVICE_KEYBOARD,44);
		m_aSettings[_HAND_BRAKE	] = new InputSettingDigital(InputAction._INPUT_DEVICE_KEYBOARD,57);
		m_aSettings[_CAMERA		] = new InputSettingDigital(InputAction._INPUT_DEVICE_KEYBOARD,59);
		m_aSettings[_NITRO		] = new InputSettingDigital(InputAction._INPUT_DEVICE_KEYBOARD,49);

		m_aSettings[_RESPAWN	] = new InputSettingDigital(InputAction._INPUT_DEVICE_KEYBOARD,19);
		m_aSettings[_ROAD_LIGHTS] = new InputSettingDigital(InputAction._INPUT_DEVICE_KEYBOARD,38);
		m_aSettings[_SAY		] = new InputSettingDigital(InputAction._INPUT_DEVICE_KEYBOARD,31);
		m_aSettings[_HORN		] = new InputSettingDigital(InputAction._INPUT_DEVICE_KEYBOARD,35);
	}
	else
	if( iPredefinedDevice == _KEYBOARD_2 )
	{
		m_aSettings[_ACCEL		] = new InputSettingDigital(InputAction._INPUT_DEVICE_KEYBOARD,18);
		m_aSettings[_BRAKE		] = new InputSettingDigital(InputAction._INPUT_DEVICE_KEYBOARD,32);
		m_aSettings[_TURN_LEFT	] = new InputSettingDigital(InputAction._INPUT_DEVICE_KEYBOARD,31);
		m_aSettings[_TURN_RIGHT	] = new InputSettingDigital(InputAction._INPUT_DEVICE_KEYBOARD,33);
		m_aSettings[_GEAR_UP	] = new InputSettingDigital(InputAction._INPUT_DEVICE_KEYBOARD,16);
		m_aSettings[_GEAR_DOWN	] = new InputSettingDigital(InputAction._INPUT_DEVICE_KEYBOARD,30);
		m_aSettings[_HAND_BRAKE	] = new InputSettingDigital(InputAction._INPUT_DEVICE_KEYBOARD,29);
		m_aSettings[_CAMERA		] = new InputSettingDigital(InputAction._INPUT_DEVICE_KEYBOARD,60);
		m_aSettings[_NITRO		] = new InputSettingDigital(InputAction._INPUT_DEVICE_KEYBOARD,48);

		m_aSettings[_RESPAWN	] = new InputSettingDigital(InputAction._INPUT_DEVICE_KEYBOARD,44);
		m_aSettings[_ROAD_LIGHTS] = new InputSettingDigital(InputAction._INPUT_DEVICE_KEYBOARD,17);
		m_aSettings[_SAY		] = new InputSettingDigital(InputAction._INPUT_DEVICE_KEYBOARD,20);
		m_aSettings[_HORN		] = new InputSettingDigital(InputAction._INPUT_DEVICE_KEYBOARD,35);
	}
	else
	if( iPredefinedDevice == _GAMEPAD_1 )
	{
		m_aSettings[_ACCEL		] = new InputSettingDigital(InputAction._INPUT_DEVICE_ANALOG_1, EAnalog._BUTTON_0);
		m_aSettings[_BRAKE		] = new InputSettingDigital(InputAction._INPUT_DEVICE_ANALOG_1, EAnalog._BUTTON_3);
		// Both turn actions read the same horizontal axis and differ only in taking _MINUS or
		// _PLUS; in every InputSettingAnalog built here the last argument equals the action's ID.
		m_aSettings[_TURN_LEFT	] = new InputSettingAnalog (InputAction._INPUT_DEVICE_ANALOG_1, EAnalog._AXIS_HORIZONTAL, EAnalog._MINUS, EAnalog._ZERO, 2);
		m_aSettings[_TURN_RIGHT	] = new InputSettingAnalog (InputAction._INPUT_DEVICE_ANALOG_1, EAnalog._AXIS_HORIZONTAL, EAnalog._PLUS , EAnalog._ZERO, 3);
		m_aSettings[_GEAR_UP	] = new InputSettingDigital(InputAction._INPUT_DEVICE_ANALOG_1, EAnalog._BUTTON_7);
		m_aSettings[_GEAR_DOWN	] = new InputSettingDigital(InputAction._INPUT_DEVICE_ANALOG_1, EAnalog._BUTTON_6);
		m_aSettings[_HAND_BRAKE	] = new InputSettingDigital(InputAction._INPUT_DEVICE_ANALOG_1, EAnalog._BUTTON_1);
		m_aSettings[_CAMERA		] = new InputSettingDigital(InputAction._INPUT_DEVICE_ANALOG_1, EAnalog._BUTTON_2);
		m_aSettings[_NITRO		] = new InputSettingDigital(InputAction._INPUT_DEVICE_ANALOG_1, EAnalog._BUTTON_4);

		m_aSettings[_RESPAWN	] = new InputSettingDigital(InputAction._INPUT_DEVICE_ANALOG_1, EAnalog._BUTTON_5);
		m_aSettings[_ROAD_LIGHTS] = new InputSettingDigital(InputAction._INPUT_DEVICE_ANALOG_1, EAnalog._BUTTON_8);
		m_aSettings[_SAY		] = new InputSettingDigital(InputAction._INPUT_DEVICE_ANALOG_1, EAnalog._BUTTON_9);
		m_aSettings[_HORN		] = new InputSettingDigital(InputAction._INPUT_DEVICE_ANALOG_1, EAnalog._BUTTON_10);
	}
	else
	if( iPredefinedDevice == _WHEEL_1 )
	{
		// The wheel preset puts accelerate and brake on the two signs of the single axis _AXIS_5.
		m_aSettings[_ACCEL		] = new InputSettingAnalog (InputAction._INPUT_DEVICE_ANALOG_1, EAnalog._AXIS_5         , EAnalog._MINUS    , EAnalog._ZERO     , 0);
		m_aSettings[_BRAKE		] = new InputSettingAnalog (InputAction._INPUT_DEVICE_ANALOG_1, EAnalog._AXIS_5         , EAnalog._PLUS     , EAnalog._ZERO     , 1);
		m_aSettings[_TURN_LEFT	] = new InputSettingAnalog (InputAction._INPUT_DEVICE_ANALOG_1, EAnalog._AXIS_HORIZONTAL, EAnalog._MINUS    , EAnalog._ZERO     , 2);
		m_aSettings[_TURN_RIGHT	] = new InputSettingAnalog (InputAction._INPUT_DEVICE_ANALOG_1, EAnalog._AXIS_HORIZONTAL, EAnalog._PLUS     , EAnalog._ZERO     , 3);
		m_aSettings[_GEAR_UP	] = new InputSettingDigital(InputAction._INPUT_DEVICE_ANALOG_1, EAnalog._BUTTON_6);
		m_aSettings[_GEAR_DOWN	] = new InputSettingDigital(InputAction._INPUT_DEVICE_ANALOG_1, EAnalog._BUTTON_5);
		m_aSettings[_HAND_BRAKE	] = new InputSettingDigital(InputAction._INPUT_DEVICE_ANALOG_1, EAnalog._BUTTON_2);
		m_aSettings[_CAMERA		] = new InputSettingDigital(InputAction._INPUT_DEVICE_ANALOG_1, EAnalog._BUTTON_7);
		m_aSettings[_NITRO		] = new InputSettingDigital(InputAction._INPUT_DEVICE_ANALOG_1, EAnalog._BUTTON_4);

		m_aSettings[_RESPAWN	] = new InputSettingDigital(InputAction._INPUT_DEVICE_ANALOG_1, EAnalog._BUTTON_1);
		m_aSettings[_ROAD_LIGHTS] = new InputSettingDigital(InputAction._INPUT_DEVICE_ANALOG_1, EAnalog._BUTTON_3);
		m_aSettings[_SAY		] = new InputSettingDigital(InputAction._INPUT_DEVICE_ANALOG_1, EAnalog._BUTTON_9);
		m_aSettings[_HORN		] = new InputSettingDigital(InputAction._INPUT_DEVICE_ANALOG_1, EAnalog._BUTTON_8);
	}
	else
	if( iPredefinedDevice == _CUSTOM_CONTROLLER )
	{
		// With no joystick attached the custom preset gives up and every slot stays null.
		int nJoys = GameObject.GetJoysticksCount();
		if( nJoys == 0 )
			return;

		// Short-circuit order matters: a cached ms_nKnownJoy skips the scan, otherwise
		// GetKnownJoystick scans and stores its result in ms_nKnownJoy, which the next line reads;
		// a result of -1 skips the block and leaves the slots null.
		if( ms_nKnownJoy != -1 || GetKnownJoystick() !=-1 )
		{
			String sSelectedController = GameObject.GetJoystickInfo(ms_nKnownJoy);
			GameObject.CrashLogInfo(new StringBuffer("[InputSettings.InputSettings] Settings for '").append(sSelectedController).append("'\n").toString());

			ParseKeyword cKey = GameObject.ParseFile("Data\\DefaultControllers.scr");
			if( cKey == null )
				return;

			// Every top-level entry whose first string occurs in the controller description is
			// applied, in file order, so a later matching entry overrides the bindings of an
			// earlier one for the same actions.
			for( ParseKeyword cK = cKey ; cK != null ; cK = cK.GetNext() )
				if( sSelectedController.indexOf( cK.GetSParam(0) ) != -1 )
					LoadInfo( cK );

			// The parsed list is released on this path as well as on the early return above, after
			// all matches have been applied.
			cKey.delete();
			return;
		}
	}
}


/**
 * Returns true at the first file entry whose first string is a substring of sController; the file
 * is parsed afresh on each call and its list deleted on both exits.
 */
static boolean IsPredefinedSettingPresent(String sController)
{
	ParseKeyword cKey = GameObject.ParseFile("Data\\DefaultControllers.scr");
	if( cKey == null )
		return false;

	for( ParseKeyword cK = cKey ; cK != null ; cK = cK.GetNext() )
	{
		if( sController.indexOf( cK.GetSParam(0) ) != -1 )
		{
			cKey.delete();
			return true;
		}
	}

	cKey.delete();
	return false;
}


/**
 * Cached across all instances; set by GetKnownJoystick and read by the custom-controller
 * constructor.
 */
static int ms_nKnownJoy = -1;

/**
 * Resets the cache, then scans joysticks in order, remembering the last one with a matching file
 * entry, but returns at once for a match whose device type is 1. Example: if joysticks 0 and 2
 * both match and neither has type 1, the result is 2; if joystick 0 matches with type 1, the
 * result is 0.
 */
static int GetKnownJoystick()
{
	int nJoys = GameObject.GetJoysticksCount();
	if( nJoys == 0 )
		return -1;


	ms_nKnownJoy = -1;

	for( int i = 0 ; i < nJoys ; i++ )
	{
		String sController = GameObject.GetJoystickInfo(i);

		if( IsPredefinedSettingPresent(sController) )
		{
			ms_nKnownJoy = i;

			if( GameObject.GetInputDeviceType(i) == 1 )
				return i;
		}
	}

	return ms_nKnownJoy;
}

/**
 * Gives a fresh binding for one action: with bAnalog it targets the first joystick, without it the
 * keyboard; the keyboard codes repeat the _KEYBOARD_1 preset, and an unknown action yields null.
 */
static InputSetting GetDefaultSetting(int iAction, boolean bAnalog)
{
	switch(iAction)
	{
		case _ACCEL:
		if( bAnalog )
			return new InputSettingAnalog (InputAction._INPUT_DEVICE_ANALOG_1, EAnalog._AXIS_1        , EAnalog._ZERO     , EAnalog._PLUS     , iAction);

		return new InputSettingDigital(InputAction._INPUT_DEVICE_KEYBOARD,200);

		case _BRAKE:
		if( bAnalog )
			return new InputSettingAnalog (InputAction._INPUT_DEVICE_ANALOG_1, EAnalog._AXIS_5        , EAnalog._ZERO     , EAnalog._PLUS     , iAction);

		return new InputSettingDigital(InputAction._INPUT_DEVICE_KEYBOARD,208);

		case _TURN_LEFT:
		if( bAnalog )
			return new InputSettingAnalog (InputAction._INPUT_DEVICE_ANALOG_1, EAnalog._AXIS_0        , EAnalog._MINUS    , EAnalog._ZERO     , iAction);

		return new InputSettingDigital(InputAction._INPUT_DEVICE_KEYBOARD,203);

		case _TURN_RIGHT:
		if( bAnalog )
			return new InputSettingAnalog (InputAction._INPUT_DEVICE_ANALOG_1, EAnalog._AXIS_0        , EAnalog._PLUS     , EAnalog._ZERO     , iAction);

		return new InputSettingDigital(InputAction._INPUT_DEVICE_KEYBOARD,205);

		case _GEAR_UP:
		// Non-axis actions stay digital even when bAnalog is set; they only switch to a joystick
		// code.
		if( bAnalog )
			return new InputSettingDigital(InputAction._INPUT_DEVICE_ANALOG_1, 3849);

		return new InputSettingDigital(InputAction._INPUT_DEVICE_KEYBOARD,30);

		case _GEAR_DOWN:
		if( bAnalog )
			return new InputSettingDigital(InputAction._INPUT_DEVICE_ANALOG_1, 3848);

		return new InputSettingDigital(InputAction._INPUT_DEVICE_KEYBOARD,44);

		case _HAND_BRAKE:
		if( bAnalog )
			return new InputSettingDigital(InputAction._INPUT_DEVICE_ANALOG_1, 3841);

		return new InputSettingDigital(InputAction._INPUT_DEVICE_KEYBOARD,57);

		case _CAMERA:
		if( bAnalog )
			return new InputSettingDigital(InputAction._INPUT_DEVICE_ANALOG_1, 3843);

		return new InputSettingDigital(InputAction._INPUT_DEVICE_KEYBOARD,59);

		case _RESPAWN:
		if( bAnalog )
			return new InputSettingDigital(InputAction._INPUT_DEVICE_ANALOG_1, 3842);

		return new InputSettingDigital(InputAction._INPUT_DEVICE_KEYBOARD,19);

		case _ROAD_LIGHTS:
		if( bAnalog )
			return new InputSettingDigital(InputAction._INPUT_DEVICE_ANALOG_1, 3847);

		return new InputSettingDigital(InputAction._INPUT_DEVICE_KEYBOARD,38);

		case _SAY:
		if( bAnalog )
			return new InputSettingDigital(InputAction._INPUT_DEVICE_ANALOG_1, 3850);

		return new InputSettingDigital(InputAction._INPUT_DEVICE_KEYBOARD,31);

		case _HORN:
		if( bAnalog )
			return new InputSettingDigital(InputAction._INPUT_DEVICE_ANALOG_1, 3844);

		return new InputSettingDigital(InputAction._INPUT_DEVICE_KEYBOARD,35);

		case _NITRO:
		if( bAnalog )
			return new InputSettingDigital(InputAction._INPUT_DEVICE_ANALOG_1, 3846);

		return new InputSettingDigital(InputAction._INPUT_DEVICE_KEYBOARD,49);
	}

	return null;
}


/**
 * Copies element by element through each type's copy constructor so no binding is shared with
 * cSrc; the POV test runs last, so if an entry passes more than one test the POV copy is the one
 * kept, and null entries stay null.
 */
InputSettings(InputSettings cSrc)
{
	for( int i = 0 ; i < cSrc.m_aSettings.length ; i++ )
	{
		if( cSrc.m_aSettings[i] instanceof InputSettingAnalog )
			m_aSettings[i] = new InputSettingAnalog((InputSettingAnalog)cSrc.m_aSettings[i]);

		if( cSrc.m_aSettings[i] instanceof InputSettingDigital )
			m_aSettings[i] = new InputSettingDigital((InputSettingDigital)cSrc.m_aSettings[i]);

		if( cSrc.m_aSettings[i] instanceof InputSettingDigitalPOV )
			m_aSettings[i] = new InputSettingDigitalPOV((InputSettingDigitalPOV)cSrc.m_aSettings[i]);
	}

	bForceFeedback			= cSrc.bForceFeedback;
	fSteeringNonlinearity	= cSrc.fSteeringNonlinearity;

	// Goes through the setter rather than assigning, so the force scale is pushed to the game
	// singleton.
	SetForceFeedbackStrength( cSrc.nForceFeedbackStrength );
}


/**
 * Out-of-range IDs, _UNDEF included, return null instead of throwing.
 */
InputSetting GetInputSetting(int iAction)
{
	if( iAction >= 0 && iAction < _GAME_ACTIONS )
		return m_aSettings[iAction];

	return null;
}


/**
 * The layout is the feedback flag, the strength and the nonlinearity, then for each slot an analog
 * flag, a POV flag and the binding's own data; LoadChunk reads the fields back in exactly this
 * order.
 */
public void SaveChunk(FileChunk cParentFC)
{
	FileChunk cSettingsChunk = GameObject.NewChunk(2006, cParentFC);

	cSettingsChunk.SaveBool( bForceFeedback );
	cSettingsChunk.SaveInt( nForceFeedbackStrength );
	cSettingsChunk.SaveFloat( fSteeringNonlinearity );

	for( int i = 0 ; i < m_aSettings.length ; i++ )
	{
		if( m_aSettings[i] == null )
		{
			// A missing binding is recorded in the crash log with this object and the slot index.
			GameObject.CrashLogError( new StringBuffer().append(this).append(" NULL ").append(i).toString() );
		}


		cSettingsChunk.SaveBool( m_aSettings[i] instanceof InputSettingAnalog );
		cSettingsChunk.SaveBool( m_aSettings[i] instanceof InputSettingDigitalPOV );
		m_aSettings[i].SaveChunk( cSettingsChunk );
	}

	cSettingsChunk.delete();
}

/**
 * Only a chunk with ID 2006 is read; any other ID leaves every field unchanged, yet the chunk is
 * still deleted.
 */
public void LoadChunk(FileChunk cParentFC)
{
	FileChunk cFC = GameObject.LoadChunk(cParentFC);

	if( cFC.GetID() == 2006 )
	{
		bForceFeedback = cFC.LoadBool();
		SetForceFeedbackStrength( cFC.LoadInt() );
		fSteeringNonlinearity= cFC.LoadFloat();

		for( int i = 0 ; i < m_aSettings.length ; i++ )
		{
			boolean bAnalog = cFC.LoadBool();
			boolean bPOV = cFC.LoadBool();

			// The analog flag is tested first, so a slot with both flags set becomes analog; the
			// zero-argument placeholder is then filled by the binding's LoadChunk.
			if( bAnalog )
				m_aSettings[i] = new InputSettingAnalog(0,0,0,0,0);
			else if( bPOV )
					m_aSettings[i] = new InputSettingDigitalPOV(0,0,0);
				else
					m_aSettings[i] = new InputSettingDigital(0,0);

			m_aSettings[i].LoadChunk(cFC);
		}
	}

	cFC.delete();
}

public int GetForceFeedbackStrength()
{
	return nForceFeedbackStrength;
}

/**
 * The game singleton takes the strength divided by ten, so the default 5 gives a scale of 0.5 and
 * 10 gives 1.0.
 */
public void SetForceFeedbackStrength( int nStrength)
{
	nForceFeedbackStrength = nStrength;

	RallyGame.cSingleton.FFB_SetForceScale( nForceFeedbackStrength / 10.f );
}


/**
 * Reads the children of one controller entry; each child's name picks the binding class,
 * case-insensitively, and its third parameter (index 2) picks the action slot, which is replaced
 * by a blank instance that then parses its own parameters. Children with other names are skipped.
 */
public void LoadInfo(ParseKeyword cKey)
{
	for( ParseKeyword cK = cKey.GetChild() ; cK != null ; cK = cK.GetNext() )
	{
		String sClassName = cK.GetName();

		if( sClassName.equalsIgnoreCase("InputSettingAnalog") ||
			sClassName.equalsIgnoreCase("InputSettingDigital") ||
			sClassName.equalsIgnoreCase("InputSettingDigitalPOV"))
		{
			// The index comes straight from the file and is not range-checked against
			// _GAME_ACTIONS.
			int nSetting = cK.GetIParam( 2 );

			if( sClassName.equalsIgnoreCase("InputSettingDigital") )
				m_aSettings[ nSetting ] = new InputSettingDigital(0,0);

			if( sClassName.equalsIgnoreCase("InputSettingDigitalPOV") )
				m_aSettings[ nSetting ] = new InputSettingDigitalPOV(0,0,0);

			if( sClassName.equalsIgnoreCase("InputSettingAnalog") )
				m_aSettings[ nSetting ] = new InputSettingAnalog(0,0,0,0,0);


			InputSetting cSet = m_aSettings[ nSetting ];



			m_aSettings[ nSetting ].LoadInfo( cK );
		}
	}
}


/**
 * Writes Controls.txt in the working directory in the same keyword layout the custom-controller
 * constructor and LoadInfo parse: a Controller header carrying the joystick description, then one
 * child per bound action with its index as the third parameter.
 */
void SaveInfo()
{
	FileOutputStream	sFileOut	= null;
	PrintStream			sOutStream	= null;

	try
	{
		sFileOut = new FileOutputStream("Controls.txt");
		sOutStream = new PrintStream(sFileOut,true);

		// Probes joystick slots 0..3 and writes a header for the first one that reports info.
		boolean bHeader = false;
		for( int i = 0 ; i < 4 ; i++ )
		{
			String sJoyInfo = GameObject.GetJoystickInfo(i);
			if( sJoyInfo != null && !bHeader )
			{
				sOutStream.println(new StringBuffer("Controller(\"").append(sJoyInfo).append("\")\n{").toString() );
				bHeader = true;
			}
		}

		for( int i = 0 ; i < _GAME_ACTIONS ; i++ )
		{
			InputSetting cSet = m_aSettings[i];
			// Each line holds the runtime class name, the fixed action name, the localized binding
			// name, the action index and the binding's own parameter text; null slots are left
			// out.
			if( cSet != null )
				sOutStream.println(new StringBuffer("    ").append(cSet.getClass().getName()).append("(\"").append(InputSettings.GetSettingName(i)).append("\", \"").append(Text.Get(cSet.GetName())).append("\", ").append(i).append(", ").append(cSet.GetInfo()).append(")").toString());
		}

		// The closing brace is written only if a header was opened, so the braces stay balanced
		// when no joystick reported info.
		if( bHeader )
			sOutStream.println("}");
		// An IOException while opening the file is swallowed, so the method simply returns and
		// writes nothing.
		sOutStream.close();
	}
	catch (IOException err)
	{
	}
}
}
