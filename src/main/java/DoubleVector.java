/*
 * Double-precision 3D vector whose arithmetic works in place: most methods change this object or
 * write into a result argument rather than returning a new vector. Disk read and write use three
 * floats, so precision beyond float is lost on a round trip; the static forms add a presence flag
 * so that null can be stored. The static direction constants are ordinary mutable instances shared
 * by all callers.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Components are public; calling Set, Mul or Normalize on a shared constant such as Up changes it
 * for every user.
 */
class DoubleVector
{	
	public   static int     num_vectors = 0;
	public   static boolean count       = false;
	public   static int     num_vectors2 = 0;
	public   static boolean count2       = false;
	public   static int     num_vectors3 = 0;
	public   static boolean count3       = false;
	public   static int     num_vectors4 = 0;
	public   static boolean count4       = false;  
	public   static int     num_vectors_all = 0;
	public   static boolean count_all       = false;
	public   static int     num_vectors_c = 0;
	public   static boolean dump            = false;

	// Gdybym przekazywal wektor z kodu C
	boolean from_c = false;
	public void its_from_c()
	{
		from_c = true;
	}
	
	public double fX;
	public double fY;
	public double fZ;

	DoubleVector()
	{
		fX = 0;
		fY = 0;
		fZ = 0;
	}

	DoubleVector( double x, double y, double z )
	{
		fX = x;
		fY = y;
		fZ = z;
	}

	DoubleVector( DoubleVector v )
	{
		fX = v.fX;
		fY = v.fY;
		fZ = v.fZ;
	}

	/**
	 * Reads three floats from the map stream and widens them to double; stream errors propagate as
	 * IOException.
	 */
	DoubleVector( MapInputStream cStream ) throws IOException
	{
		fX = cStream.readFloat();
		fY = cStream.readFloat();
		fZ = cStream.readFloat();
	}
	
    /**
     * Axis convention: y is up, z is forward and x is right.
     */
    static DoubleVector		Up			= new DoubleVector( 0 , 1,  0);
    static DoubleVector		Down		= new DoubleVector( 0 , -1, 0);
    static DoubleVector		Right		= new DoubleVector( 1 , 0,  0);
    static DoubleVector		Left		= new DoubleVector( -1, 0,  0);
    static DoubleVector		Forward		= new DoubleVector( 0 , 0,  1);
    static DoubleVector		Backward	= new DoubleVector( 0 , 0, -1);
    static DoubleVector		Zero		= new DoubleVector( );

	//---------------------------------------------------------------------------
	//   Set              - ustawia wartosc wektora na parametry
	//---------------------------------------------------------------------------
	DoubleVector Set( DoubleVector vect )
	{
		// Returns this, so the call can be used inside expressions.
		fX = vect.fX;
		fY = vect.fY;
		fZ = vect.fZ;
		return this;
	}

	DoubleVector Set( double x, double y, double z )
	{
		fX = x;
		fY = y;
		fZ = z;
		return this;
	}

    /** zeruje vector **/
    void Zero()
    {
       fZ = fY = fX = 0.0;
    }

	/***************************************************************************
	 *   SetLen()           	-  ustawia dlugosc wektora
	 *                               oraz jego kierunek pozostaje bez zmian
	 **************************************************************************/
    void SetLen(double fLen)
	{
		// Example: (3,4,0) with length 10 becomes (6,8,0); a zero vector stays zero because
		// Normalize leaves it unchanged.
		Normalize();
		Mul(fLen);
	}

	//---------------------------------------------------------------------------
	//   Add            - dodaje poprzez parametr
	//                             return  Vector1 + Vector2
	//---------------------------------------------------------------------------
	void Add(DoubleVector vRight, DoubleVector vResult)
	{
		// vResult may be this or vRight, since each component reads only its own slot before
		// writing it.
		vResult.fX = fX + vRight.fX;
		vResult.fY = fY + vRight.fY;
		vResult.fZ = fZ + vRight.fZ;
	}

    //---------------------------------------------------------------------------
	//   Sub1           - operacja -= przez parametr
	//                             return Vector1 -= Vector2
	//---------------------------------------------------------------------------
	void Sub( DoubleVector vRight )
	{
	    fX -= vRight.fX;
	    fY -= vRight.fY;
	    fZ -= vRight.fZ;
    }
    
    /**
     * Overload taking the float-based Vector; its components are widened before subtracting.
     */
    void Sub( Vector vRight )
	{
	    fX -= vRight.fX;
	    fY -= vRight.fY;
	    fZ -= vRight.fZ;
    }

    	//---------------------------------------------------------------------------
	//   Sub            - Odejmuje poprzez parametr (zapamietuje w trzecim), 2 od 1, czyli
	//                    latwo je zapamietac, od razu wiadomo jako: "Sub( vCamPos vPos, vCamDir ) odejmuje vCamPos od vPos, a wynik jest w vCamDir"
	//                             
	//---------------------------------------------------------------------------
	void Sub( DoubleVector vRight1, DoubleVector vResult )
	{
		// Result is this minus the argument: (5,5,5) minus (1,2,3) gives (4,3,2).
		vResult.fX = fX - vRight1.fX;
		vResult.fY = fY - vRight1.fY;
		vResult.fZ = fZ - vRight1.fZ;
	}

	//---------------------------------------------------------------------------
	//   Negate         - negacja wektora
	//                             return -Vector1 
	//---------------------------------------------------------------------------
	void Negate()
	{
		fX = -fX;
		fY = -fY;
		fZ = -fZ;
	}

    //---------------------------------------------------------------------------
	//   Negate         - negacja wektora z parametru
	//                             return -Vector1 
	//---------------------------------------------------------------------------
	void Negate( DoubleVector v )
	{
		fX = -v.fX;
		fY = -v.fY;
		fZ = -v.fZ;
	}

    
	//---------------------------------------------------------------------------
	//   Mul           - mnozenie poprzez parametr  odbywa sie po kolejnych wspolrzednych
	//                             return Vector1 * Vector2 = 
	//---------------------------------------------------------------------------
	void Mul( DoubleVector vRight, DoubleVector vResult )
	{
		// Component-wise product, neither a dot nor a cross product.
		vResult.fX = fX * vRight.fX;
		vResult.fY = fY * vRight.fY;
		vResult.fZ = fZ * vRight.fZ;
	}

	//---------------------------------------------------------------------------
	//   Mul1           - mnozenie przez wartosc poprzez parametr
	//                             return Vector * lambda
	//---------------------------------------------------------------------------
	void Mul( double fValue, DoubleVector vResult )
	{
	    vResult.fX = fX * fValue;
		vResult.fY = fY * fValue;
		vResult.fZ = fZ * fValue;
	}

	/***************************************************************************
	 *   Add1           - dodaje do vektora this parametry  
	 *                             return this += v1 
	 **************************************************************************/
	void Add( DoubleVector vRight )
	{
		fX += vRight.fX;
		fY += vRight.fY;
		fZ += vRight.fZ;
	}

    //---------------------------------------------------------------------------
	//   Mul1           - mnozenie this przez parametr
	//                             return this *= fValue
	//---------------------------------------------------------------------------
	void Mul(double fValue)
	{
		fX *= fValue;
		fY *= fValue;
		fZ *= fValue;
	}

    /**
     * One scratch vector shared by every instance; Proj overwrites it on each call.
     */
    private static DoubleVector vTemp = new DoubleVector();

	// Rzutuje wektor na kierunek vDir
	void Proj( DoubleVector vDir )
	{
	    // Normalizes a copy of vDir, takes the dot product with it as the new length, then becomes
	    // that direction scaled. Example: (3,4,0) onto (2,0,0) gives unit (1,0,0), dot 3, result
	    // (3,0,0); a zero vDir yields zero.
	    vTemp.Set( vDir );
	    vTemp.Normalize();
	    
	    double fNewLen = Dot( vTemp );

	    Set( vTemp );
	    
	    Mul( fNewLen );
    }
	
	void Round()
	{
		// Math.round returns a long that is converted back to double; halves round up, so -1.5
		// becomes -1.
		fX = Math.round(fX);
		fY = Math.round(fY);
		fZ = Math.round(fZ);
	}
    
    //---------------------------------------------------------------------------
	//   CLength        - oblicza dlugosc wektora
	//                             return  len ( Vector )
	//---------------------------------------------------------------------------
	double Len()
	{
		return Math.sqrt( ((fX*fX) + (fY*fY) + (fZ*fZ)) );
	}

	//---------------------------------------------------------------------------
	//   CLengthSq      - oblicza kwadrat dlugosci wektora
 	//                    podnosi kwadratowo kazda ze wspolrzednych i sumuje je
	//---------------------------------------------------------------------------
	double Len2()
	{
		// Squared length with no square root, for comparing lengths.
		return((fX*fX)+(fY*fY)+(fZ*fZ));
	}

	//---------------------------------------------------------------------------
	//   CNormalize     - normalizuje vector
	//                             Vector/length( Vector )  -> normalized
	//---------------------------------------------------------------------------
	void Normalize()
	{
		double fLen;

		fLen = Math.sqrt( ((fX*fX) + (fY*fY) + (fZ*fZ)) );
		// A zero-length vector is left as it is instead of being divided by zero.
		if( fLen != 0.0f )
		{
			fX /= fLen;
			fY /= fLen;
			fZ /= fLen;
		}
	}

	//---------------------------------------------------------------------------
	//   CCross         - zwraca wektor prostopadly do 2 danych
	//---------------------------------------------------------------------------
	void CrossStatic( DoubleVector v1, DoubleVector vRes )
	{
	    double x,y,z;
		
		// Temporaries let vRes be this or v1. The product is this × v1, so Right × Up gives
		// (0,0,1), which is Forward.
		x = fY * v1.fZ - v1.fY * fZ;
		y = fZ * v1.fX - v1.fZ * fX;
		z = fX * v1.fY - v1.fX * fY;

		vRes.Set( x, y, z);        
	}

	//---------------------------------------------------------------------------
	//   CDot           - liczy iloczyn skalarny 
	//                             return (  Vector1 * Vector2 )
	//---------------------------------------------------------------------------
	static double Dot(DoubleVector v1, DoubleVector v2)
	{
		return( ((v1.fX*v2.fX) + (v1.fY*v2.fY) + (v1.fZ*v2.fZ)) );
	}


	double Dot(DoubleVector v1)
	{
		return( ((v1.fX*fX) + (v1.fY*fY) + (v1.fZ*fZ)) );
	}

	//---------------------------------------------------------------------------
	//   CDebug         - zwraca zawartosc wektora w postaci
	//                  ( x , y , z )
	//---------------------------------------------------------------------------
	public String toString()
	{
		return new StringBuffer("(").append( fX ).append(", ").append( fY ).append(", ").append( fZ ).append(")").toString();
	}

    boolean IsEqual(DoubleVector vect)
    {
        // Exact double comparison with no tolerance.
        if(vect.fX == this.fX &&
           vect.fY == this.fY &&
           vect.fZ == this.fZ )
        {
            return true;
        }
        return false;
    }

    boolean IsZero()
	{
		// -0.0 also counts as zero, because -0.0 == 0.0 in Java.
		if(fX == 0.0f && fY == 0.0f && fZ == 0.0f)
			return true;

		return false;
	}
	
	//---------------------------------------------------------------------------
	//   Distance       - zwraca odleglosc miedzy 2 punktami w przestrzeni
	//---------------------------------------------------------------------------
	double Distance(DoubleVector right)
	{
		return (double)Math.sqrt((double)((right.fX - fX) * (right.fX - fX) + (right.fY - fY) * (right.fY - fY) + (right.fZ - fZ) * (right.fZ - fZ)));
	}

    //---------------------------------------------------------------------------
	//   Distance       - zwraca kwadrat odleglosci miedzy 2 punktami w przestrzeni
	//---------------------------------------------------------------------------
	double Distance2(DoubleVector right)
	{
		// Squared distance, for comparing distances without a square root.
		return (double)((right.fX - fX) * (right.fX - fX) + (right.fY - fY) * (right.fY - fY) + (right.fZ - fZ) * (right.fZ - fZ));
	}

	boolean WriteToDisk(DataOutputStream out)
	{
		try
		{
		    // Values are narrowed to float. On IOException the error is logged and false returned,
		    // and some components may already have been written.
		    out.writeFloat( (float)fX );
		    out.writeFloat( (float)fY );
		    out.writeFloat( (float)fZ );
		    return true;
		}
		catch(IOException e)
		{
		    Game.LogLine( "DoubleVector::WriteToDisk() error !!!" );
		    return false;
		}
	}
	
	boolean ReadFromDisk(DataInputStream in)
	{
	    try
        {
            // If a read fails, components read before the exception keep their new values and the
            // rest keep their old ones.
            fX = in.readFloat();
            fY = in.readFloat();
            fZ = in.readFloat();
            return true;
        }
        catch(IOException e)
        {
		    Game.LogLine( "DoubleVector::ReadFromDisk() error !!!" );
		    return false;
		}
	}
	
	static boolean sWriteToDisk( DataOutputStream out, DoubleVector v )
	{
		// Layout is a boolean presence flag, then three floats only when v is non-null;
		// sReadFromDisk reads the same layout.
		try
		{
			if( v == null)
			{
				out.writeBoolean( false );
				return true;
			}
		    out.writeBoolean( true );
		    out.writeFloat( (float)v.fX );
		    out.writeFloat( (float)v.fY );
		    out.writeFloat( (float)v.fZ );
		    return true;
		}
		catch(IOException e)
		{
		    Game.LogLine( "DoubleVector::sWriteToDisk() error !!!" );
		    return false;
		}
	}
	
	static DoubleVector sReadFromDisk( DataInputStream in )
	{
		DoubleVector v = null;
	    try
        {
        	// A false flag returns null, and a read failure also returns null, so the result alone
        	// cannot tell a stored null from an error.
        	if( !in.readBoolean() )
	        	return v;
        	v = new DoubleVector();
            v.fX = in.readFloat();
            v.fY = in.readFloat();
            v.fZ = in.readFloat();
            
            return v;
        }
        catch(IOException e)
        {
		    Game.LogLine( "DoubleVector::sReadFromDisk() error !!!" );
		    return null;
		}
	}
	
	/**
	 * Overloads rather than overrides Object.equals, so calls typed as Object, as in collections,
	 * still compare references.
	 */
	boolean	equals( DoubleVector cOther )
	{
		if(cOther.fX == fX &&
	       cOther.fY == fY &&
	       cOther.fZ == fZ)
			return true;
		return false;
	}
}
