// Stand-in for the absent native engine: Rect, a texture rectangle.
public class Rect
{
	public static Rect WHOLE_TEX = new Rect(0.0f, 0.0f, 1.0f, 1.0f);

	public float fLeft;
	public float fTop;
	public float fRight;
	public float fBottom;

	public Rect()
	{
	}

	public Rect(float fLeft, float fTop, float fRight, float fBottom)
	{
		this.fLeft = fLeft;
		this.fTop = fTop;
		this.fRight = fRight;
		this.fBottom = fBottom;
	}
}
