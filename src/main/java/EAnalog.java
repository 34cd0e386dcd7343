/**
 * Axis, button and direction codes of the analog bindings in InputSettings. Axes and buttons use
 * the engine's joystick codes (see EJoy): axes count from 0, buttons from 0xf00. The direction
 * codes tell which half of an axis a binding reads, or, for a pedal on a whole axis, at which end
 * the pedal rests.
 */
public class EAnalog
{
	static final int	_MINUS				= -1;
	static final int	_ZERO				= 0;
	static final int	_PLUS				= 1;

	static final int	_AXIS_0				= 0x0;
	static final int	_AXIS_1				= 0x1;
	static final int	_AXIS_2				= 0x2;
	static final int	_AXIS_3				= 0x3;
	static final int	_AXIS_4				= 0x4;
	static final int	_AXIS_5				= 0x5;
	static final int	_AXIS_HORIZONTAL	= _AXIS_0;
	static final int	_AXIS_VERTICAL		= _AXIS_1;

	static final int	_BUTTON_0			= 0xf00;
	static final int	_BUTTON_1			= 0xf01;
	static final int	_BUTTON_2			= 0xf02;
	static final int	_BUTTON_3			= 0xf03;
	static final int	_BUTTON_4			= 0xf04;
	static final int	_BUTTON_5			= 0xf05;
	static final int	_BUTTON_6			= 0xf06;
	static final int	_BUTTON_7			= 0xf07;
	static final int	_BUTTON_8			= 0xf08;
	static final int	_BUTTON_9			= 0xf09;
	static final int	_BUTTON_10			= 0xf0a;
}
