/**
 * The cars a server offers in its races (MenuNetServerSelectCars), kept in ServerCars.scr of the
 * profile's Net folder as Car("<carID>") lines. An empty list offers every car of the race.
 */
public class CarInfoList
{
	java.util.Vector	m_vCars = null;

	CarInfoList( java.util.Vector vCars )
	{
		m_vCars = vCars;
	}

	static String GetFileName()
	{
		return RaceNetBase.GetCurrentProfileDir() + "/ServerCars.scr";
	}

	void Save()
	{
		ScriptWriter cWriter = new ScriptWriter();
		if( !cWriter.Open( GetFileName() ) )
		{
			GameObject.CrashLogError( "CarInfoList cannot be saved to " + GetFileName() + "\n" );
			return;
		}
		cWriter.Write( "!Car(s)" );
		cWriter.NewLine();
		for( int i = 0; m_vCars != null && i < m_vCars.size(); i++ )
			cWriter.Write( "Car(\"" + ( (CarInfo)m_vCars.elementAt( i ) ).m_sID + "\")" );
		cWriter.Close();
	}

	/**
	 * The saved cars as the current logic's CarInfo objects; cars it does not know are left out.
	 */
	static java.util.Vector GetCarsVector()
	{
		java.util.Vector vCars = new java.util.Vector();
		if( RallyGame.GetGameLogic() == null )
			return vCars;
		ParseKeyword cRoot = GameObject.ParseFile( GetFileName() );
		for( ParseKeyword cKey = cRoot; cKey != null; cKey = cKey.GetNext() )
		{
			if( !cKey.Equals( "Car" ) )
				continue;
			CarInfo cCar = RallyGame.GetGameLogic().FindCar( cKey.GetSParam( 0 ) );
			if( cCar != null && vCars.indexOf( cCar ) == -1 )
				vCars.addElement( cCar );
		}
		if( cRoot != null )
			cRoot.delete();
		return vCars;
	}
}
