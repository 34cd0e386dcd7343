/**
 * Sets the network version this build reports and decides whether it may join a server. Full
 * builds report 10000 and demos 900. Two versions match when they are equal or share the same
 * value divided by 100. A full build may also join a 900 server, unless it runs as the multiplayer
 * demo. GetWrongGameVersionInfo builds the localized mismatch text.
 */
public class NetGameVersion
  {
  static int GetCurrent()
    { 
    if (!RallyGame.s_bMultiPlayerDemo && !RallyGame.s_bSinglePlayerDemo)
      return 10000;
    else
      return 900;
    }

  static String GetShortName()
    {
    return ENetGameVersion.GetShortName(GetCurrent());
    }

  static int GetGameTypeForMS()
    {
    if (RallyGame.s_bMultiPlayerDemo)
      return 262145;      
    else
      return 262144;      
    }
  
  static boolean IsVersionCompatible(int nServerVersion)
    {          
    int nMyVersion = GetCurrent();
    if (nMyVersion == nServerVersion)
      return true;
    if (RallyGame.s_bMultiPlayerDemo)
      return false;
    if (AreNumVersionCompatible(nMyVersion, 10000) &&
        nServerVersion == 900)
      return true; //moze sa hrat final aj na demu      
    return AreNumVersionCompatible(nMyVersion, nServerVersion);
    }

  private static boolean AreNumVersionCompatible(int nNum1, int nNum2)
    {
    // Integer division drops the last two digits, so 10000 and 10099 match but 10000 and 10100 do
    // not.
    if ((nNum1/100) == (nNum2/100))
      return true;
    return false;
    }

  static String GetWrongGameVersionInfo(int nServerVersion)
    {
    String sServerVersion = NetTools.MixString(Text.Get("&DlgText_ServersVersion&"), ENetGameVersion.GetShortName(nServerVersion));    
    String sYourVersion = NetTools.MixString(Text.Get("&DlgText_YourGameVersion&"), ENetGameVersion.GetShortName(NetGameVersion.GetCurrent()));    
    String sInfo =  sServerVersion + "\n" + sYourVersion;
    // Only a higher server number adds the update hint; a lower one shows just the two version
    // lines.
    if (nServerVersion > GetCurrent())
      {
      String sVisitWWW = NetTools.MixString(Text.Get("&DlgText_VisitWWW&"), "www.game-vendor.example/updates");    
      sInfo += "\n\n" + sVisitWWW;
      }
    return sInfo;
    }
  }
