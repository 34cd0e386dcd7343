/**
 * Plays a looping, randomly chosen animation on a mesh object. OnCreate sets flags and an
 * ellipsoid collision shape against the car. It then reads the sequence names from a script file
 * named after the mesh into m_aSequences and starts one at random. OnAnimEnd picks another
 * sequence each time one finishes, so playback keeps going. In network races the object is hidden
 * and deactivated instead. AdjustSkinToWeather switches the current skin to its rain variant.
 */
class MobMan extends MeshObject
  {
  public String sAnimElement = "Bip01 Spine";
  public float fAnimFreq = 30.0f;

  public java.util.Vector m_aSequences = new java.util.Vector(5);
  int m_nNextAnim = -1;

  void OnCreate()
    {  
    ClearFlag(4);  
    ClearFlag(2);
    SetFlag(1048617);


    //set collision for this mesh with the car
    SetCollType(2);
    SetEllipsoid(100, 300, 150);

    SetAnimMorphTime(0.5f);

  
      {
      //try to load script file, with filename the past ".3da" in your mesh
    
      String sSeqFile = new String(MeshName);
      // For a mesh named "Data\\Crowd\\Man.3da" the script read is "Data\\Crowd\\Man.scr". Only
      // these two exact casings are matched; any other extension leaves the list empty, and no
      // animation plays.
      int nDot = sSeqFile.indexOf(".3da");
      if (nDot == -1) nDot = sSeqFile.indexOf(".3DA");
      if (nDot != -1)
        {
        sSeqFile = sSeqFile.substring(0, nDot);
        ParseKeyword root = GameObject.ParseFile(sSeqFile + ".scr");
        if (root != null)
          {     
          for (ParseKeyword cKey = root; cKey != null; cKey = cKey.GetNext())
            {      
            // Seq keywords take their name from parameter 0 and Seq3da keywords from parameter 1.
            // Both go into one list, so a name listed twice is picked more often.
            if (cKey.Equals("Seq"))
              m_aSequences.addElement(cKey.GetSParam(0));
            if (cKey.Equals("Seq3da"))
              m_aSequences.addElement(cKey.GetSParam(1));
            }
          root.delete();
          }     
        }
      PlayNextRandomAnim();           
      }

    if (RallyGame.s_cCurrentRace instanceof RaceNet)
      { //nechceme v multiplayeru random anim. objekty
      EnableRendering(false);
      DeactivateOnModuleAlways();
      }

    } //fce

  public void PlayNextRandomAnim()
    {
    if (m_aSequences.size() > 0)
      {
      // The random result is used directly as the list index. An empty list leaves m_nNextAnim
      // unchanged and starts nothing.
      m_nNextAnim = GameObject.RandomInt(m_aSequences.size());
      String sAnim = (String) m_aSequences.elementAt(m_nNextAnim);
      SetAnimFreq(sAnim, fAnimFreq);
      PlayAnim(sAnimElement, sAnim, 1);
      } 
    } //fce

  public void OnAnimEnd(int iAnimID)
    {
    PlayNextRandomAnim();
    }

  public void AdjustSkinToWeather(boolean bRain)
    {
    if (bRain)
      {
      String sOldSkin = GetSkin();
      // A default skin becomes "Rain", and any other skin gets "Rain" appended, e.g. "Red" becomes
      // "RedRain". Clear weather changes nothing, but a second rainy call appends again.
      if (sOldSkin.equals("<default>"))
        SetSkin("Rain");
      else
        SetSkin(sOldSkin + "Rain");
      }
    }

  } //class
