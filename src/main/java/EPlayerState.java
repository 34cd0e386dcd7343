/**
 * States of a player of a network game, as the server keeps them in the player list.
 */
public class EPlayerState
{
	static final int		_CONNECTING			=		0;	// joined, not yet in the race module
	static final int		_NOT_READY			=		1;	// in the pre-race menu
	static final int		_READY				=		2;	// waits for the start of the race
	static final int		_RACING				=		3;	// drives in the race
	static final int		_FINISHED			=		4;	// finished the race
	static final int		_SPECTATOR			=		5;	// watches the race

	/**
	 * Name of the texture that shows the state in the player lists.
	 */
	static String GetStateIconID( int nState )
	{
		switch( nState )
		{
			case _NOT_READY:	return "PlayerState_NotReady";
			case _READY:		return "PlayerState_Ready";
			case _RACING:		return "PlayerState_Racing";
			case _FINISHED:		return "PlayerState_Finished";
			case _SPECTATOR:	return "PlayerState_Spectator";
		}
		return "PlayerState_Connecting";
	}
}
