/**
 * Shows the driver's race place as one of four textures plus a "/N" drivers label. Init loads the
 * textures and binds both elements. UpdateRank takes a 1-based place, and any place outside 1 to 4
 * or a non-positive count hides both elements.
 */
public abstract class HUDRank extends HUDDamages {
	UITexture[] m_tRank  = null;
	UIWindow m_cRankPlace = null;
	UIStatic m_cRankDrivers = null;

	public void Init( TrackModule _Track, boolean bSpectator ) {
		super.Init( _Track, bSpectator );
		m_tRank = new UITexture[] { Module.ms_TextureManager.FindTexture( "Position_1" ),
									Module.ms_TextureManager.FindTexture( "Position_2" ),
									Module.ms_TextureManager.FindTexture( "Position_3" ),
									Module.ms_TextureManager.FindTexture( "Position_4" ) };
		m_cRankPlace = GetElem( "ID_RANK_PLACE" );
		m_cRankDrivers = (UIStatic)GetElem( "ID_RANK_DRIVERS" );
		ResetRank();
	}

	void UpdateRank( int nPlace, int nDriversCnt ) {
		if ( m_cRankPlace == null ) return;
		
		// E.g. place 2 of 6 shows Position_2 and "/6"; place 5 hides both.
		if ( nPlace > 0 && nPlace <= m_tRank.length && nDriversCnt > 0 ) {
			m_cRankPlace.SetNormalTexture( m_tRank[nPlace - 1] );			
			m_cRankPlace.Show();

			if ( m_cRankDrivers != null ) {
				m_cRankDrivers.SetText( "/" + nDriversCnt );
				m_cRankDrivers.Show();
			}
		}
		else
			ResetRank();
	}

	void ResetRank() {
		if ( m_cRankPlace != null )
			m_cRankPlace.Hide();
		if ( m_cRankDrivers != null )
			m_cRankDrivers.Hide();
	}

	public void SGUpdate() {
		super.SGUpdate();
		// Zero arguments always fall into ResetRank.
		UpdateRank( 0, 0 );
	}
}
