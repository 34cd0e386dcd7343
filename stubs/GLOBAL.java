// Stand-in for the absent native engine: GLOBAL, the key codes.
public class GLOBAL
{
	public static final int DIK_LEFT = 203;
	public static final int DIK_RIGHT = 205;
}
