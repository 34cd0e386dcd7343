/**
 * The lobby of a network race (UI 44), shown by the track module before every race: the players
 * with their state, car and points, what the race waits for, and the player's choices: ready or
 * not, his car (UI 37) and its setup (UI 38), the chat (UI 27), the server's settings (UI 33) and
 * maps (UI 55), watching a race he does not drive in (UI 50), options and leaving (UI 48). The
 * host may kick a player. When the race is about to start the start screen (UI 54) follows.
 */
public class MenuNetPreRace extends RallyUserInterface
{
	UIListBox	m_cPlayersList	= null;
	UIStatic	m_cInfo			= null;

	MenuNetPreRace()
	{
		m_sFile = "data\\menu\\scr\\NetPreRace.scr";
	}

	public void OnInit()
	{
		m_bShowBackground = false;
		super.OnInit();
		m_cPlayersList = (UIListBox)GetElem( "ID_LIST_PLAYERS" );
		m_cInfo = (UIStatic)GetElem( "ID_INFO" );
	}

	static RaceNet GetRaceNet()
	{
		if( RallyGame.s_cCurrentRace instanceof RaceNet )
			return (RaceNet)RallyGame.s_cCurrentRace;
		return null;
	}

	public void Show()
	{
		super.Show();
		TryPlayMusic();
		Refresh();
		DisableCallMethod( "Refresh" );
		CallMethodEvery( "Refresh", 0.2f );
	}

	public void Hide()
	{
		DisableCallMethod( "Refresh" );
		super.Hide();
	}

	void UpdateTitleAndSubtitle()
	{
		RaceInfo cRace = GameLogic.GetCurRaceInfo();
		if( cRace == null )
			return;
		String sServer = "";
		if( cRace.m_cServerSettings != null )
			sServer = cRace.m_cServerSettings.m_sServerName + " - ";
		((UIStatic)GetElem( "ID_TITLE" )).SetText( sServer + cRace.GetName() );
	}

	/**
	 * The text key of a player's state.
	 */
	static String GetStateText( int nState )
	{
		switch( nState )
		{
			case EPlayerState._NOT_READY:	return "&MenuNetState_NotReady&";
			case EPlayerState._READY:		return "&MenuNetState_Ready&";
			case EPlayerState._RACING:		return "&MenuNetState_Racing&";
			case EPlayerState._FINISHED:	return "&MenuNetState_Finished&";
			case EPlayerState._SPECTATOR:	return "&MenuNetState_Spectator&";
		}
		return "&MenuNetState_Connecting&";
	}

	/**
	 * Seconds as shown to the player, whole and rounded up.
	 */
	static String SecondsText( float fSeconds )
	{
		return String.valueOf( (int)Math.ceil( fSeconds ) ) + " " + Text.Get( "&Seconds&" );
	}

	/**
	 * What the race of the network game waits for.
	 */
	static String GetRaceStateText( RaceNet cRace )
	{
		if( cRace.IsGameOver() )
			return Text.Get( "&NetMsg_GameOver&" );
		float fTime = cRace.GetTimeToNextStep();
		switch( cRace.GetNetRaceState() )
		{
			case RaceNetBase._STATE_LOBBY:
				if( fTime >= 0.0f )
					return Text.Get( "&MenuNetRaceStartsIn&" ) + " " + SecondsText( fTime );
				return Text.Get( "&MenuNetWaitingForPlayers&" ) + " " + cRace.GetPlayerInfoList().GetReadyPlayersCnt() + "/" + cRace.GetMinPlayersToRace();
			case RaceNetBase._STATE_PREPARING:
				return Text.Get( "&MenuNetRaceStartsIn&" ) + " " + SecondsText( fTime );
			case RaceNetBase._STATE_RACING:
				return Text.Get( "&MenuNetRaceInProgress&" );
			case RaceNetBase._STATE_FINISHED:
				if( fTime >= 0.0f )
					return Text.Get( "&MenuNetNextRaceIn&" ) + " " + SecondsText( fTime );
				return Text.Get( "&MenuNetRaceOver&" );
		}
		return "";
	}

	/**
	 * Fills the rows of a player list (ID_STATE icon, ID_STATE_TEXT, ID_DRIVER, ID_CAR, ID_SCORE)
	 * from the players of the race; each row's data is its NetPlayerInfo.
	 */
	void FillPlayersList( UIListBox cList, NetPlayerInfoList cPlayers )
	{
		UIListBox.ListSetItemCount( cList, cPlayers.GetSize() );
		for( int i = 0; i < cPlayers.GetSize(); i++ )
		{
			NetPlayerInfo cInfo = cPlayers.GetPlayerInfoAt( i );
			UIButton cRow = cList.GetItem( i );
			cRow.SetData( cInfo );

			boolean bActive = cRow.m_bActive;
			cRow.SetActive( true );
			Vector vColor = GetFontColor( cInfo.bNetIsOwner );
			NetPlayerShortInfo cShort = cInfo.GetShortInfo();
			SetRowText( cRow, "ID_DRIVER", cShort.m_sNick, vColor );
			SetRowText( cRow, "ID_CAR", cShort.m_sCarName, vColor );
			SetRowText( cRow, "ID_SCORE", cShort.m_nScore >= 0 ? String.valueOf( cShort.m_nScore ) : "", vColor );
			SetRowText( cRow, "ID_STATE_TEXT", GetStateText( cInfo.m_nState ), vColor );

			UIWindow cIcon = cRow.GetElem( "ID_STATE" );
			String sIcon = EPlayerState.GetStateIconID( cInfo.m_nState );
			if( cIcon != null && ( cIcon.m_cNormalTexture == null || !sIcon.equals( cIcon.m_cNormalTexture.m_sName ) ) )
				cIcon.SetNormalTexture( Module.ms_TextureManager.GetTexture( sIcon ) );
			cRow.SetActive( bActive );
		}
	}

	static void SetRowText( UIWindow cRow, String sId, String sText, Vector vColor )
	{
		UIStatic cStatic = (UIStatic)cRow.GetElem( sId );
		if( cStatic == null )
			return;
		cStatic.SetTextColorV( vColor );
		cStatic.SetText( sText );
	}

	void Refresh()
	{
		RaceNet cRace = GetRaceNet();
		if( cRace == null || !RallyGame.s_cMenuModule.m_bActive || !IsVisible() )
			return;

		// The screen stays shown when the server moves on to the next map.
		UpdateTitleAndSubtitle();
		FillPlayersList( m_cPlayersList, cRace.GetPlayerInfoList() );
		m_cInfo.SetText( GetRaceStateText( cRace ) );

		NetPlayerInfo cMe = cRace.GetPlayerInfoList().GetMyPlayerInfo();
		int nState = cRace.GetNetRaceState();
		boolean bLobby = nState == RaceNetBase._STATE_LOBBY && !cRace.IsGameOver();
		boolean bReady = cMe != null && cMe.IsReady();

		// The players who drive in the race see it start.
		if( nState == RaceNetBase._STATE_PREPARING && cMe != null && cMe.IsRacing() && !IsInputBlocked() )
		{
			((RallyMainMenuModule)GetModule()).ShowUI( 54 );
			return;
		}

		UIButton cReady = (UIButton)GetElem( "ID_READY" );
		cReady.SetText( bReady ? "&MenuNetNotReady&" : "&MenuNetReady&" );
		cReady.SetDisabled( !bLobby || cMe == null );
		((UIButton)GetElem( "ID_SELECT_CAR" )).SetDisabled( !bLobby || cMe == null || bReady );
		((UIButton)GetElem( "ID_SETUP_CAR" )).SetDisabled( !bLobby || cMe == null || bReady || CarInfo.GetCurrentCarInfoInNetGame() == null );
		((UIButton)GetElem( "ID_SPECTATE" )).SetDisabled( nState != RaceNetBase._STATE_RACING || ( cMe != null && cMe.IsRacing() ) );

		UIButton cKick = (UIButton)GetElem( "ID_KICK" );
		cKick.SetVisible( cRace.IsServer() );
		NetPlayerInfo cSelected = GetSelectedPlayer();
		cKick.SetDisabled( cSelected == null || cSelected.bNetIsOwner );
	}

	NetPlayerInfo GetSelectedPlayer()
	{
		UIButton cRow = m_cPlayersList.GetSelected();
		if( cRow == null || !( cRow.GetData() instanceof NetPlayerInfo ) )
			return null;
		return (NetPlayerInfo)cRow.GetData();
	}

	void OnUICommand( UIWindow cSender, int nCommand )
	{
		super.OnUICommand( cSender, nCommand );
		if( nCommand != 0 )
			return;

		RaceNet cRace = GetRaceNet();
		if( cRace == null )
			return;
		RallyMainMenuModule cMenuModule = (RallyMainMenuModule)GetModule();

		if( cSender.m_sId.equals( "ID_READY" ) )
		{
			NetPlayerInfo cMe = cRace.GetPlayerInfoList().GetMyPlayerInfo();
			if( cMe != null )
				cRace.SetMyPlayerState( cMe.IsReady() ? EPlayerState._NOT_READY : EPlayerState._READY );
			Refresh();
		}
		else if( cSender.m_sId.equals( "ID_SELECT_CAR" ) )
			cMenuModule.ShowUI( 37 );
		else if( cSender.m_sId.equals( "ID_SETUP_CAR" ) )
			cMenuModule.ShowUI( 38 );
		else if( cSender.m_sId.equals( "ID_SPECTATE" ) )
			cMenuModule.ShowUI( 50 );
		else if( cSender.m_sId.equals( "ID_CHAT" ) )
			cMenuModule.ShowUI( 27 );
		else if( cSender.m_sId.equals( "ID_SERVER_SETTINGS" ) )
			cMenuModule.ShowUI( 33, cRace.GetServerFullInfo( 44 ) );
		else if( cSender.m_sId.equals( "ID_MAPS" ) )
			cMenuModule.ShowUI( 55 );
		else if( cSender.m_sId.equals( "ID_OPTIONS" ) )
			cMenuModule.ShowUI( 2, new Integer( 44 ) );
		else if( cSender.m_sId.equals( "ID_KICK" ) )
			OnKick();
		else if( cSender.m_sId.equals( "ID_QUIT" ) )
			cMenuModule.ShowUI( 48 );
		else if( cSender.m_sId.equals( "ID_BUTTON" ) )
			CallOnFrameEnd( "Refresh" );
	}

	void OnKick()
	{
		RaceNet cRace = GetRaceNet();
		NetPlayerInfo cSelected = GetSelectedPlayer();
		if( cRace == null || cSelected == null || cSelected.bNetIsOwner )
			return;
		cRace.KickPlayer( cSelected.GetOwnerHostId(), 1 );
		Refresh();
	}

	void OnKeyEscape()
	{
		((RallyMainMenuModule)GetModule()).ShowUI( 48 );
	}
}
