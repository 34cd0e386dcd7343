import java.util.Collections;

/**
	Sklep z czesciami do samochodu.
*/
public class TuneShop
{
	java.util.Vector m_vParts = new java.util.Vector();

	/**
	 * Rebuilds the list from game logic and keeps only parts that are available or disabled. Any
	 * other part is invisible to FindPart and to the list getters.
	 */
	void Init()
	{
		m_vParts.clear();

		// Zbieramy czesci dostepne lub wylaczone
		java.util.Vector m_cAllParts =  RallyGame.GetGameLogic().GetPartsList();
		for( int i=0; i<m_cAllParts.size(); i++ )
		{
			ICarPart cPart = (ICarPart)m_cAllParts.elementAt(i);

			if( cPart.IsAvailable() || cPart.IsDisabled() )
				m_vParts.addElement( cPart );
		}
	}

	/**
	 * An unknown ID logs an error and returns false. A disabled part is found, and its own
	 * IsAvailable answer is returned.
	 */
	boolean IsPartAvailable( String sPartID )
	{
		ICarPart cPart = FindPart( sPartID );
		if (cPart==null)
		{
			GameObject.CrashLogError("TuneShop.IsPartAvailable(): wrong part ID "+sPartID);
			return false;
		}
		return cPart.IsAvailable();
	}

	// Szuka czesci o podanym ID. Moze zwrocic null
	ICarPart FindPart( String sID )
	{
		// Matches IDs case-insensitively and returns the first match.
		for( int i=0; i<m_vParts.size(); i++)
			if(  ((ICarPart)m_vParts.elementAt(i)).GetID().equalsIgnoreCase( sID ) )
				return (ICarPart)m_vParts.elementAt(i);
		return null;
	}

	/**
	 * Returns the live internal vector, so changes made by callers alter the shop's list.
	 */
	java.util.Vector GetPartsList() { return m_vParts; }

	// Szuka wszystkich czesci danej kategorii pasujacych do samochodu
	java.util.Vector GetPartsList( String sCategory, CarInfo cCarInfo )
	{
		java.util.Vector vParts = new java.util.Vector();

		if( cCarInfo==null )
			return vParts;

		for( int i=0; i<m_vParts.size(); i++ )
		{
			ICarPart cPart = (ICarPart)m_vParts.elementAt(i);

			// Czesc danej kategorii, pasujaca do samochodu
			if( cPart.GetCategory().equals( sCategory ) && cPart.FitsCar( cCarInfo ) )
				vParts.addElement( cPart );
		}

		return vParts;
	}

	// Zwraca posortowana liste czesci
	java.util.Vector GetPartsListSorted( String sCategory, CarInfo cCarInfo )
	{
		java.util.Vector vParts = GetPartsList( sCategory, cCarInfo );
		// Sorts only the new filtered vector, using the parts' natural ordering, and leaves
		// m_vParts in its original order.
		Collections.sort( vParts );
		return vParts;
	}

	void AddPart( ICarPart cPart )
	{
		m_vParts.addElement( cPart );
	}
}
