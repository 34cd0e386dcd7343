/**
 * An object the player can grab and drag with the physics clutch (ODE clutching enabled on the
 * track module).
 */
public interface IClutchable
{
	public void ClutchObject( Vector vPos );
	public void UnclutchObject();
	public void SynchroniseClutchedObject( Vector vPos );
	public String GetODEInfo();
}
