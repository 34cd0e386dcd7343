// Stand-in for the absent native engine: iact_EnableDisable, the target of editor actions.
public interface iact_EnableDisable
{
	void Enable();

	void Disable();
}
