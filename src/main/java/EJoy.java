/**
 * Joystick input ids. Axes are numbered from 0 up, and buttons start at 0xf00, so no button id
 * equals an axis id.
 */
public class EJoy
{
	static final int 			_AXIS_X							= 	0x0;			//Default axes	
	static final int 			_AXIS_Y							= 	0x1;
	static final int 			_AXIS_Z							= 	0x2;
	static final int 			_AXIS_RX						= 	0x3;
	static final int 			_AXIS_RY						= 	0x4;
	static final int 			_AXIS_RZ						= 	0x5;
	static final int 			_AXIS_SLIDER1					= 	0x6;
	static final int 			_AXIS_SLIDER2					= 	0x7;
	static final int 			_AXIS_POV1						= 	0x8;
	static final int 			_AXIS_POV2						= 	0x9;
	static final int 			_AXIS_POV3						= 	0xa;
	static final int 			_AXIS_POV4						= 	0xb;
	/**
	 * Count of axis ids, 12, one past _AXIS_POV4.
	 */
	static final int 			_MAX_AXISES						= 	0xc;
	
	static final int 			_BUTTON_1						= 	0xf00;			//Default buttons
	static final int 			_BUTTON_2						= 	0xf01;
	static final int 			_BUTTON_3						= 	0xf02;
	static final int 			_BUTTON_4						= 	0xf03;
	static final int 			_BUTTON_5						= 	0xf04;
	static final int 			_BUTTON_6						= 	0xf05;

}
