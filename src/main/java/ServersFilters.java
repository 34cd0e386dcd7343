/**
 * Filters of the internet server list (MenuNetServersFilters), kept in ServersFilters.scr of the
 * profile's Net folder. A server is left out when filters are on and it is full, empty, asks for
 * a password or runs another game version, as chosen.
 */
public class ServersFilters implements Cloneable
{
	boolean		m_bUseFilters = false;
	boolean		m_bHideFull = false;
	boolean		m_bHideEmpty = false;
	boolean		m_bHidePassword = false;
	boolean		m_bHideOtherVersions = false;

	String GetFileName()
	{
		return RaceNetBase.GetCurrentProfileDir() + "/ServersFilters.scr";
	}

	ServersFilters Clone()
	{
		try
		{
			return (ServersFilters)clone();
		}
		catch( CloneNotSupportedException e )
		{
			return new ServersFilters();
		}
	}

	boolean FiltersUsed()
	{
		return m_bUseFilters && ( m_bHideFull || m_bHideEmpty || m_bHidePassword || m_bHideOtherVersions );
	}

	/**
	 * True when the server is to be left out of the list.
	 */
	boolean IsFilterNeeded( NetServerInfo cServer )
	{
		if( !FiltersUsed() )
			return false;
		if( m_bHideFull && cServer.IsFull() )
			return true;
		if( m_bHideEmpty && cServer.m_nPlayers == 0 )
			return true;
		if( m_bHidePassword && cServer.IsPassword() )
			return true;
		if( m_bHideOtherVersions && !NetGameVersion.IsVersionCompatible( cServer.m_nGameVersion ) )
			return true;
		return false;
	}

	void Save()
	{
		ScriptWriter cWriter = new ScriptWriter();
		if( !cWriter.Open( GetFileName() ) )
			return;
		cWriter.Write( "!UseFilters(i)" );
		cWriter.Write( "!HideFull(i)" );
		cWriter.Write( "!HideEmpty(i)" );
		cWriter.Write( "!HidePassword(i)" );
		cWriter.Write( "!HideOtherVersions(i)" );
		cWriter.NewLine();
		cWriter.Write( "UseFilters(" + ( m_bUseFilters ? 1 : 0 ) + ")" );
		cWriter.Write( "HideFull(" + ( m_bHideFull ? 1 : 0 ) + ")" );
		cWriter.Write( "HideEmpty(" + ( m_bHideEmpty ? 1 : 0 ) + ")" );
		cWriter.Write( "HidePassword(" + ( m_bHidePassword ? 1 : 0 ) + ")" );
		cWriter.Write( "HideOtherVersions(" + ( m_bHideOtherVersions ? 1 : 0 ) + ")" );
		cWriter.Close();
	}

	/**
	 * A missing file leaves the filters as they are.
	 */
	void Load()
	{
		ParseKeyword cRoot = GameObject.ParseFile( GetFileName() );
		for( ParseKeyword cKey = cRoot; cKey != null; cKey = cKey.GetNext() )
		{
			if( cKey.Equals( "UseFilters" ) )
				m_bUseFilters = cKey.GetIParam( 0 ) != 0;
			else if( cKey.Equals( "HideFull" ) )
				m_bHideFull = cKey.GetIParam( 0 ) != 0;
			else if( cKey.Equals( "HideEmpty" ) )
				m_bHideEmpty = cKey.GetIParam( 0 ) != 0;
			else if( cKey.Equals( "HidePassword" ) )
				m_bHidePassword = cKey.GetIParam( 0 ) != 0;
			else if( cKey.Equals( "HideOtherVersions" ) )
				m_bHideOtherVersions = cKey.GetIParam( 0 ) != 0;
		}
		if( cRoot != null )
			cRoot.delete();
	}

	public String toString()
	{
		return "filters " + ( m_bUseFilters ? "on" : "off" ) + " full " + m_bHideFull + " empty " + m_bHideEmpty + " password " + m_bHidePassword + " version " + m_bHideOtherVersions;
	}
}
