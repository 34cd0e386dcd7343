/*
 * Three-component float vector used for positions and directions. Most methods change the receiver
 * in place, while the "Static" variants write into one shared result object per operation and
 * return it. Those shared results, GiveTemp's object and the temporary used by ProjVector are
 * overwritten by the next call of the same method, so a caller must copy a returned vector before
 * calling again. Binary I/O writes x, y and z as three big-endian floats; the static pair of
 * methods also writes a presence flag so null can be stored.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

class Vector {

    // --------------------------
    // konstruktory
    //---------------------------

    Vector() {
        fX = 0;
        fY = 0;
        fZ = 0;
    }

    Vector(float x, float y, float z) {
        fX = x;
        fY = y;
        fZ = z;
    }

    Vector(Vector v) {
        fX = v.fX;
        fY = v.fY;
        fZ = v.fZ;
    }

    /**
     * Reads x, then y, then z from the stream; an IOException aborts construction.
     */
    Vector(MapInputStream cStream) throws IOException {
        fX = cStream.readFloat();
        fY = cStream.readFloat();
        fZ = cStream.readFloat();
    }

    //----------------------------
    // podstawowe wektory
    //----------------------------


    static Vector Up = new Vector(0, 1, 0);
    /**
     * These preset vectors, Up included, are ordinary mutable objects shared by every caller.
     * Calling Set, Add, Zero() or similar on one changes it everywhere, so copy one with new
     * Vector(Vector.Up) before modifying it.
     */
    static Vector Down = new Vector(0, -1, 0);
    static Vector Right = new Vector(-1, 0, 0);
    static Vector Left = new Vector(1, 0, 0);
    static Vector Forward = new Vector(0, 0, 1);
    static Vector Backward = new Vector(0, 0, -1);
    static Vector Zero = new Vector();

    //****************************************
    //operacje proste
    //****************************************

//------------------------------------------------------------
// ustawia warto›ci wektora na podane wektora
//------------------------------------------------------------
    void Set(Vector vect) {
        fX = vect.fX;
        fY = vect.fY;
        fZ = vect.fZ;
    }

//------------------------------------------------------------
// ustawia warto›ci wektora na podane
//------------------------------------------------------------
    void Set(float x, float y, float z) {
        fX = x;
        fY = y;
        fZ = z;
    }

//------------------------------------------------------------
// ustawia warto›ci wektora na Zero
//------------------------------------------------------------
    void Zero() {
        fZ = 0;
        fY = 0;
        fX = 0;
    }

    /**
     * Scales to length fLen by normalizing first; for example (3,4,0) with fLen 10 becomes
     * (0.6,0.8,0) and then (6,8,0). A zero vector stays zero because Normalize skips it.
     */
    void SetLen(float fLen) {
        Normalize();
        Mul(fLen);
    }

    void Sub(Vector vRight) {
        fX -= vRight.fX;
        fY -= vRight.fY;
        fZ -= vRight.fZ;
    }

    void Negate() {
        fX = -fX;
        fY = -fY;
        fZ = -fZ;
    }

    /**
     * Writes the scaled copy into vResult and leaves this vector unchanged; passing this as
     * vResult gives the same effect as Mul(float).
     */
    void Mul(float fValue, Vector vResult) {
        vResult.fX = fX * fValue;
        vResult.fY = fY * fValue;
        vResult.fZ = fZ * fValue;
    }

    void Add(Vector vRight) {
        fX += vRight.fX;
        fY += vRight.fY;
        fZ += vRight.fZ;
    }

    void Mul(float fValue) {
        fX *= fValue;
        fY *= fValue;
        fZ *= fValue;
    }

//------------------------------------------------------------
// mapuje wektor na inny wektor
//------------------------------------------------------------
    private static Vector vTemp = new Vector();

    /**
     * Replaces this vector with its projection onto the direction of vDir. vDir is normalized in
     * the shared vTemp, the dot product gives the signed length, and vTemp scaled by that length
     * is written back. Example: this (2,3,0) and vDir (5,0,0) give vTemp (1,0,0), length 2, result
     * (2,0,0). A zero vDir gives a zero result.
     */
    void ProjVector(Vector vDir) {
        // zrzutuj obecny wektor na vDir i zapisz do obecnego
        vTemp.Set(vDir);
        vTemp.Normalize();
        float fNewLen = Dot(vTemp);
        Set(vTemp);
        Mul(fNewLen);
    }


//*****************************
// szybkie operacje statyczne
//*****************************

    //wynik:
    private static final Vector sm_vMulStaticResult = new Vector();

    /**
     * Returns the shared sm_vMulStaticResult rather than a new object; this vector is unchanged.
     */
    Vector MulStatic(float fValue) {
        sm_vMulStaticResult.Set(fX * fValue, fY * fValue, fZ * fValue);
        return sm_vMulStaticResult;
    }

    //wynik:
    private static final Vector sm_vAddStaticResult = new Vector();

    Vector AddStatic(Vector v) {
        sm_vAddStaticResult.Set(fX + v.fX, fY + v.fY, fZ + v.fZ);
        return sm_vAddStaticResult;
    }

    //wynik:
    private static final Vector sm_vSubStaticResult = new Vector();

    Vector SubStatic(Vector v) {
        sm_vSubStaticResult.Set(fX - v.fX, fY - v.fY, fZ - v.fZ);
        return sm_vSubStaticResult;
    }

    //wynik:
    private static final Vector sm_vNegateStaticResult = new Vector();

    Vector NegateStatic() {
        sm_vNegateStaticResult.Set(-fX, -fY, -fZ);
        return sm_vNegateStaticResult;
    }

    //wynik:
    private static final Vector sm_vNormalizeStaticResult = new Vector();

    /**
     * A zero-length vector yields (0,0,0) instead of dividing by zero; for example (0,3,4) has
     * length 5 and gives (0,0.6,0.8).
     */
    Vector NormalizeStatic() {
        float fLen = Len();
        float fLenOO = (fLen != 0.0f) ? 1.0f / fLen : 0.0f;         //1 / length
        //wynik:
        sm_vNormalizeStaticResult.Set(fX * fLenOO, fY * fLenOO, fZ * fLenOO);
        return sm_vNormalizeStaticResult;
    }


//******************************
// operacje na jednym wektorze
//******************************

    void Round() {
        // Math.round on a float returns an int with halves rounded up, so 2.5 becomes 3 and -2.5
        // becomes -2, and the result is stored back as a float.
        fX = Math.round(fX);
        fY = Math.round(fY);
        fZ = Math.round(fZ);
    }

    float Len() {
        return (float) Math.sqrt(fX * fX + fY * fY + fZ * fZ);
    }

    /**
     * Squared length without the square root, enough for comparing lengths.
     */
    float Len2() {
        return fX * fX + fY * fY + fZ * fZ;
    }

    void Normalize() {
        float fLen = Len();

        // Zero vectors are left unchanged rather than becoming NaN.
        if (fLen != 0.0f) {
            float oo = 1.0f / fLen;
            fX *= oo;
            fY *= oo;
            fZ *= oo;
        }
    }

//wynik jest w tej zmiennej
//ona jest wysylana jako wynik-wskaznik!

    private static final Vector sm_vCrossStaticResult = new Vector();

    /**
     * Cross product of this and v2, written into the shared result; for example (1,0,0) crossed
     * with (0,1,0) gives (0,0,1).
     */
    Vector CrossStatic(Vector v2) {
        sm_vCrossStaticResult.Set(fY * v2.fZ - v2.fY * fZ, fZ * v2.fX - v2.fZ * fX, fX * v2.fY - v2.fX * fY);
        return sm_vCrossStaticResult;
    }

//wstawia wynik tylko do tego wektora:
// v1*v2:
    void GetCross(Vector v1, Vector v2) {
        // Pobierz iloczyn
        float x = v1.fY * v2.fZ - v2.fY * v1.fZ;
        // All three components stay in locals until every one is computed, so v1 or v2 may be this
        // vector itself.
        float y = v1.fZ * v2.fX - v2.fZ * v1.fX;
        float z = v1.fX * v2.fY - v2.fX * v1.fY;

        // przepisz wynik
        fX = x;
        fY = y;
        fZ = z;
    }


    static float Dot(Vector v1, Vector v2) {
        return v1.fX * v2.fX + v1.fY * v2.fY + v1.fZ * v2.fZ;
    }

    float Dot(Vector v1) {
        return v1.fX * fX + v1.fY * fY + v1.fZ * fZ;
    }

    public String toString() {
        return "(" + fX + ", " + fY + ", " + fZ + ")";
    }

    /**
     * Exact float comparison with no tolerance, so values that differ only by rounding error are
     * unequal. 0.0 and -0.0 compare equal, and NaN never does. vect must not be null.
     */
    boolean IsEqual(Vector vect) {
        if (vect.fX == fX) {
            if (vect.fY == fY) {
                if (vect.fZ == fZ)
                    return true;
            }
        }
        return false;
    }

    boolean IsZero() {
        if (fX == 0 && fY == 0 && fZ == 0)
            return true;
        return false;
    }

    float Distance(Vector right) {
        return (float) Math.sqrt((right.fX - fX) * (right.fX - fX) + (right.fY - fY) * (right.fY - fY) + (right.fZ - fZ) * (right.fZ - fZ));
    }

    /**
     * Squared distance; comparing it with a squared threshold avoids the square root that Distance
     * takes.
     */
    float Distance2(Vector right) {
        return (right.fX - fX) * (right.fX - fX) + (right.fY - fY) * (right.fY - fY) + (right.fZ - fZ) * (right.fZ - fZ);
    }

    /**
     * Components are public, so any code can change them without going through Set.
     */
    public float fX;
    public float fY;
    public float fZ;


    /**
     * Returns false after logging if the stream throws; components written before the failure stay
     * in the stream.
     */
    boolean WriteToDisk(DataOutputStream out) {
        try{
            out.writeFloat(fX);
            out.writeFloat(fY);
            out.writeFloat(fZ);
        }
        catch (IOException err)
        {
            Game.LogLine("Vector::WriteToDisk() error !!!");
            return false;
        }

        return true;
    }


    /**
     * On failure returns false, and components read before the failure already hold their new
     * values.
     */
    boolean ReadFromDisk(DataInputStream in) {
        try{
            fX = in.readFloat();
            fY = in.readFloat();
            fZ = in.readFloat();
        }
        catch (IOException err)
        {
            Game.LogLine("Vector::ReadFromDisk() error !!!");
            return false;
        }

        return true;
    }


    /**
     * Writes a presence flag before the components so that null round-trips through sReadFromDisk;
     * null writes only a false flag and still returns true.
     */
    static boolean sWriteToDisk(DataOutputStream out, Vector v) {
        try{
            if (v == null)
            {
                out.writeBoolean(false);
                return true;
            }

            out.writeBoolean(true);
            out.writeFloat(v.fX);
            out.writeFloat(v.fY);
            out.writeFloat(v.fZ);
        }
        catch (IOException err)
        {
            Game.LogLine("Vector::sWriteToDisk() error !!!");
            return false;
        }

        return true;
    }


    /**
     * Returns null both when the flag says no vector was stored and when reading fails, so the
     * result alone does not tell the two apart.
     */
    static Vector sReadFromDisk(DataInputStream in) {
        Vector v = null;
        try{
            if (!in.readBoolean())
                return v;

            v = new Vector();
            v.fX = in.readFloat();
            v.fY = in.readFloat();
            v.fZ = in.readFloat();
        }
        catch (IOException err)
        {
            Game.LogLine("Vector::sReadFromDisk() error !!!");
            return null;
        }

        return v;
    }


    /**
     * This overloads Object.equals instead of overriding it, so calls through an Object reference,
     * including those made by collections, compare identity. It uses the same exact comparison as
     * IsEqual.
     */
    boolean equals(Vector cOther) {
        if (cOther.fX == fX && cOther.fY == fY && cOther.fZ == fZ)
            return true;
        else
            return false;
    }



////////////////////////////

    static final Vector sm_vrTemp = new Vector();

    //adres podaje po resecie:
    static Vector GiveTemp(float x, float y, float z) {
        // Resets the single shared temporary and returns it; the next GiveTemp call changes the
        // same object.
        sm_vrTemp.Set(x, y, z);
        return sm_vrTemp;
    }


}
