/**
 * Per-wheel state for a car's physics: geometry (position, radius in centimetres, mass), contact
 * and slip values set from outside, and a small spin model in which Update integrates torque over
 * inertia into angular speed and linear velocity. SetMass and SetRadius recompute inertia and ask
 * the owning car to refresh, so both should be called before the first Update. clone deep-copies
 * every vector field. SGSaveChunk and SGLoadChunk write and read the whole state in one fixed
 * order inside a chunk with ID 1009.
 */
@SuppressWarnings({"CloneDeclaresCloneNotSupported"})
public class WV_PhWheel extends CarPartMesh implements IWV_Wheel, ISaveGame {

//-----------------------------------------------------------------------------------------------------

    protected Vector m_vPos = null;  // pozycja przedniej osi wzgledem OBB
    protected float m_fRadius;  // w cm
    protected float m_fMass;

//-----------------------------------------------------------------------------------------------------
// dodawane do WV_PhCar
//-----------------------------------------------------------------------------------------------------

    float m_fWidth = 0.3f * 100.0f;             //sztuczna szerokosc kola
    Vector      m_vWheelLinearVelocity =
            new Vector(); //predkosc liniowa kola!  (a nie pylu!)
    float       m_fWheelSlideAlong;
    float       m_fWheelSlidePerp;
    //obiezmy przy tym, ze powierzchnia drogi stoi w miejscu i poslizg kola
    //to predkość kola w ukl: kola-podlozyska * (-1)
    private Vector m_vRelativeWheelVel =
            new Vector(); //predkosc liniowa wzgledna kola (przez podloze)
    //(a nie pylu!)
    Vector m_vWheelShift = new Vector(); //przesuniecie kola po lini skretu
    float   m_fWheelLongSpeed = 0.0f; //predkosc wzdluzna kola
    int     m_iWheelBody;
    Vector  m_vCarWheelNormal =
            new Vector(); //normalna w ukladzie auta (osie)
    boolean m_bWheelOnGround  =
            false;  //czy koleczko jest na ziemi?
    boolean m_bWheelShortOnGround  =
            false;  //czy koleczko jest na ziemi? (krotki kontakt)
    int     m_iLastODEContactSurfaceID =
            0;
    float   m_fWheelFlyTime;
    protected float   m_fWheelStatus;       //wysokosc koła nad podlozem
    int     m_iWheelSurface;            //materiał powierzchni
    Vector  m_vWheelGroundContactPos =
            new Vector(); //pozycja kontaktu z powierzchnia
    float   m_fWheelRotation;           //obrót koła
    Vector m_vWheelVelocityAlong = new Vector(); //wektor predkosci w kierunku przod-tyl
    float  m_fWheelVelocityAlong;                //predkosc przod-tyl
    Vector  m_vWheelVelocityPerp =
            new Vector(); //wektor predkosci prostopadly do kier przod-tyl
    float   m_fWheelVelocityPerp;                //predkosc prostop
    Vector  m_vWheelDir =
            new Vector(); //kierunek koła


    public void Visualize(float fRotation, float fTurn, float fHeight) {

    }

    public Vector GetPosition() {
        return m_vPos;
    }

    public float GetMass() {
        return m_fMass;
    }

    public float GetRadius() {
        return m_fRadius;
    }

    public float GetWidth() {
        return m_fWidth;
    }

    // silnik
    private float m_fInertia = 0.0f;
    private float m_fAngSpeed = 0.0f;
    float m_fTorque = 0.0f;
    float m_fCurrentVelocity = 0;

    private int m_iTyreType = 0;

    // Marks the recovery time as unset; any stored value not above -1 counts as unset in
    // IsShortRampContactTime. The field is static and not final, so assigning it changes that test
    // for every wheel.
    static float _NOT_INITIATED = -1.0f;
    // czas, do ktorego kolo po najechaniu na krawedz nadal "styka sie" z podlozem
    private float m_fTimeToRecoverLongContact = _NOT_INITIATED;

    boolean IsShortRampContactTime( float fNowTime)
    {
        // True only while a time has been set and that time still lies after fNowTime. For
        // example, with 5.0 stored, now 4.2 gives true and now 5.0 gives false.
        if (m_fTimeToRecoverLongContact > _NOT_INITIATED && m_fTimeToRecoverLongContact - fNowTime > 0.0f)
            return true;
        else
            return false;
    }

    void SetRecoverShortContactTime( float fStopShortTime)
    {
        m_fTimeToRecoverLongContact = fStopShortTime;
    }

    float GetRecoverShortContactTime()
    {
        return m_fTimeToRecoverLongContact;
    }



    void SetTyreType(int iTyreType) {
        m_iTyreType = iTyreType;
    }

    int GetTyreType() {
        return m_iTyreType;
    }

    void SetMass(float fMass) {
        m_fMass = fMass;
        // Inertia of a uniform disc, m·r²/2, with the radius converted from centimetres to metres;
        // for example mass 20 and radius 30 give 20·0.3·0.3/2 = 0.9.
        m_fInertia = m_fMass * m_fRadius * 0.01f * m_fRadius * 0.01f / 2;
        if (m_Car != null) m_Car.RefreshWheelsMassAndRadius();  // update wheels info in the car
    }

    void SetRadius(float fRadius) {
        m_fRadius = fRadius;
        // Same formula as SetMass, so whichever of the two runs last leaves inertia consistent
        // with both values.
        m_fInertia = m_fMass * m_fRadius * 0.01f * m_fRadius * 0.01f / 2;
        if (m_Car != null) m_Car.RefreshWheelsMassAndRadius(); // update wheels info in the car
    }

    void SetTorque(float fTorque) {
        m_fTorque = fTorque;
    }

    // Update never clears m_fTorque, so an accumulated torque keeps accelerating the wheel on
    // every step until SetTorque or Reset changes it.
    void AddTorque(float fTorque) {
        m_fTorque += fTorque;
    }

    void Update(float fInterval) {
        // While inertia is still 0 (neither setter called), this divides by zero and the spin
        // becomes infinite or NaN. Example: torque 90, inertia 0.9 and interval 0.01 raise the
        // angular speed by 1.
        float fAngAccel = m_fTorque / m_fInertia;
        m_fAngSpeed += fAngAccel * fInterval;
        // Uses the radius in centimetres, so this velocity is on a centimetre scale while inertia
        // is computed in metres.
        m_fCurrentVelocity = m_fAngSpeed * m_fRadius;
    }

    float GetInertia() {
        return m_fInertia;
    }

    float GetRPM() {
        return m_fAngSpeed * WV_Engine._ANG_SPEED_TO_RPM;
    }

    float GetAngSpeed() {
        return m_fAngSpeed;
    }

    void SetAngSpeed(float fAngSpeed) {
        // Keeps linear velocity in step with angular speed; SetCurrVelocity does the inverse.
        m_fAngSpeed = fAngSpeed;
        m_fCurrentVelocity = m_fAngSpeed * m_fRadius;
    }

    float GetCurrVelocity() {
        return m_fCurrentVelocity;
    }

    void SetCurrVelocity(float fVelocity) {
        m_fCurrentVelocity = fVelocity;
        // Divides by the radius, so a radius of 0 gives an infinite or NaN angular speed.
        m_fAngSpeed = fVelocity / m_fRadius;
    }

    public MeshObject GetMesh() {
        return null;
    }

    float GetTorque() {
        return m_fTorque;
    }

    void Reset() {
        // przywraca domyslne stany obiektu
        m_vWheelLinearVelocity.Set(0.0f, 0.0f, 0.0f);
        m_fWheelSlideAlong = 0.0f;
        m_fWheelSlidePerp = 0.0f;
        m_vRelativeWheelVel.Set(0.0f, 0.0f, 0.0f);
        m_fWheelLongSpeed = 0.0f;
        m_bWheelOnGround = false;
        m_bWheelShortOnGround = false;
        m_fWheelFlyTime = 0.0f;
        m_iWheelSurface = 0;
        m_vWheelVelocityAlong.Set(0.0f, 0.0f, 0.0f);
        m_fWheelVelocityAlong = 0.0f;
        m_vWheelVelocityPerp.Set(0.0f, 0.0f, 0.0f);
        m_fWheelVelocityPerp = 0.0f;

        m_fAngSpeed = 0.0f;
        m_fTorque = 0.0f;
        m_fCurrentVelocity = 0.0f;
    }

    void SetTyreParams(Tyres cTyres) {
        // A null argument only logs a warning and keeps the current tyre type.
        if (cTyres != null) m_iTyreType = cTyres.m_nType;
        else GameObject.CrashLogWarning("Setting params from null tyres!!\n");
    }

    void SetRelativeWheelVel(Vector vVel) {
        m_vRelativeWheelVel.Set(vVel);
    }

    void SetRelativeWheelVel(float fX, float fY, float fZ) {
        m_vRelativeWheelVel.Set(fX, fY, fZ);
    }

    Vector GetRelativeWheelVel() {
        // Returns the internal vector itself, so changes made through it change the wheel's state.
        return m_vRelativeWheelVel;
    }

    // kopiuje wektory, zeby klon nie dzielil ich z oryginalem
    public Object clone () throws CloneNotSupportedException
    {
        // super.clone copies fields shallowly. The lines below replace each Vector with a copy so
        // that clone and original do not share them; a null m_vPos stays null.
        Object ret = super.clone();

        WV_PhWheel cWheel = (WV_PhWheel)ret;
        if (m_vPos != null) cWheel.m_vPos = new Vector(m_vPos);
        cWheel.m_vWheelLinearVelocity = new Vector(m_vWheelLinearVelocity);
        cWheel.m_vRelativeWheelVel = new Vector(m_vRelativeWheelVel);
        cWheel.m_vWheelShift = new Vector(m_vWheelShift);
        cWheel.m_vCarWheelNormal = new Vector( m_vCarWheelNormal);
        cWheel.m_vWheelGroundContactPos = new Vector( m_vWheelGroundContactPos);
        cWheel.m_vWheelVelocityAlong = new Vector( m_vWheelVelocityAlong);
        cWheel.m_vWheelVelocityPerp = new Vector( m_vWheelVelocityPerp);
        cWheel.m_vWheelDir = new Vector( m_vWheelDir);

        return ret;
    };


///////////////////////////////////////////////////////////////////////////////////////////
// Interfejs ISaveGame
///////////////////////////////////////////////////////////////////////////////////////////

    public void SGLoadChunk(FileChunk cParentFC)
    {
        FileChunk.Log("[WV_PhWheel.SGLoadChunk]\n");

        final int ID_MAIN_CHUNK = 1009;

        // Fields are read only when the child chunk's ID is 1009; any other chunk leaves the wheel
        // unchanged but is still deleted.
        FileChunk cFC = GameObject.LoadChunk(cParentFC);

        if (cFC.GetID()==ID_MAIN_CHUNK)
        {
            super.SGLoadChunk(cFC);

            // Fields must be read in exactly the order SGSaveChunk writes them. Each vector field
            // takes the object LoadVector returns, so references taken earlier no longer see the
            // wheel's state. m_fWidth and m_iLastODEContactSurfaceID are not in the chunk and keep
            // their current values.
            m_vPos = cFC.LoadVector();
            m_fRadius = cFC.LoadFloat();
            m_fMass = cFC.LoadFloat();
            m_vWheelLinearVelocity = cFC.LoadVector();
            m_fWheelSlideAlong = cFC.LoadFloat();
            m_fWheelSlidePerp = cFC.LoadFloat();

            m_vRelativeWheelVel = cFC.LoadVector();
            m_vWheelShift = cFC.LoadVector();
            m_fWheelLongSpeed = cFC.LoadFloat();
            m_iWheelBody = cFC.LoadInt();

            m_vCarWheelNormal = cFC.LoadVector();
            m_bWheelOnGround = cFC.LoadBool();
            m_bWheelShortOnGround = cFC.LoadBool();
            m_fWheelFlyTime = cFC.LoadFloat();
            m_fWheelStatus = cFC.LoadFloat();
            m_iWheelSurface = cFC.LoadInt();

            m_vWheelGroundContactPos = cFC.LoadVector();
            m_fWheelRotation = cFC.LoadFloat();
            m_vWheelVelocityAlong = cFC.LoadVector();
            m_fWheelVelocityAlong = cFC.LoadFloat();
            m_vWheelVelocityPerp = cFC.LoadVector();
            m_fWheelVelocityPerp = cFC.LoadFloat();
            m_vWheelDir = cFC.LoadVector();

            // Inertia is restored directly rather than through SetMass or SetRadius, so loading
            // neither recomputes it nor notifies the car.
            m_fInertia = cFC.LoadFloat();
            m_fAngSpeed = cFC.LoadFloat();
            m_fTorque = cFC.LoadFloat();
            m_fCurrentVelocity = cFC.LoadFloat();
            m_iTyreType = cFC.LoadInt();
            m_fTimeToRecoverLongContact = cFC.LoadFloat();

        }

        cFC.delete();
    }

    public void SGSaveChunk(FileChunk cFCParent)
    {
        FileChunk.Log("[WV_PhWheel.SGSaveChunk]\n");

        final int ID_MAIN_CHUNK = 1009;

        FileChunk cFC = GameObject.NewChunk(ID_MAIN_CHUNK, cFCParent);

        // Superclass data goes first inside this chunk, matching the read order in SGLoadChunk.
        super.SGSaveChunk(cFC);

        // Any change to this sequence must be mirrored in SGLoadChunk, because reading relies on
        // the same order.
        cFC.SaveVector(m_vPos);
        cFC.SaveFloat(m_fRadius);
        cFC.SaveFloat(m_fMass);
        cFC.SaveVector(m_vWheelLinearVelocity);
        cFC.SaveFloat(m_fWheelSlideAlong);
        cFC.SaveFloat(m_fWheelSlidePerp);

        cFC.SaveVector(m_vRelativeWheelVel);
        cFC.SaveVector(m_vWheelShift);
        cFC.SaveFloat(m_fWheelLongSpeed);
        cFC.SaveInt(m_iWheelBody);

        cFC.SaveVector(m_vCarWheelNormal);
        cFC.SaveBool(m_bWheelOnGround);
        cFC.SaveBool(m_bWheelShortOnGround);
        cFC.SaveFloat(m_fWheelFlyTime);
        cFC.SaveFloat(m_fWheelStatus);
        cFC.SaveInt(m_iWheelSurface);

        cFC.SaveVector(m_vWheelGroundContactPos);
        cFC.SaveFloat(m_fWheelRotation);
        cFC.SaveVector(m_vWheelVelocityAlong);
        cFC.SaveFloat(m_fWheelVelocityAlong);
        cFC.SaveVector(m_vWheelVelocityPerp);
        cFC.SaveFloat(m_fWheelVelocityPerp);
        cFC.SaveVector(m_vWheelDir);

        cFC.SaveFloat(m_fInertia);
        cFC.SaveFloat(m_fAngSpeed);
        cFC.SaveFloat(m_fTorque);
        cFC.SaveFloat(m_fCurrentVelocity);
        cFC.SaveInt(m_iTyreType);
        cFC.SaveFloat(m_fTimeToRecoverLongContact);


        cFC.delete();
    }

    public void SGUpdate()
    {
        super.SGUpdate();
    }


}
