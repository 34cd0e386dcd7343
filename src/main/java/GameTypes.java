/**
 * Integer game-type codes in which the upper 16 bits pick the game and bit 0 marks a demo build,
 * with helpers that test those fields and map codes to display names.
 */
public class GameTypes
{
    static final int GAME_CHROME                =65536;
    static final int GAME_CHROME_DEMO           =65537;
    static final int GAME_CHROME_DEDICATED_1_2_2=65792;
    static final int GAME_EXPAND_RALLY          =131072;
    static final int GAME_EXPAND_RALLY_DEMO     =131073;
    static final int GAME_CHESS_3000            =196608;
    static final int GAME_CHESS_3000_DEMO       =196609;
    static final int GAME_GTI_RACING            =262144;
    static final int GAME_GTI_RACING_DEMO       =262145;

    /**
     * Declared in ascending numeric order, one entry per constant above.
     */
    static final int[] GameTypeList={
        GAME_CHROME,
        GAME_CHROME_DEMO,
        GAME_CHROME_DEDICATED_1_2_2,
        GAME_EXPAND_RALLY,
        GAME_EXPAND_RALLY_DEMO,
        GAME_CHESS_3000,
        GAME_CHESS_3000_DEMO,
        GAME_GTI_RACING,
        GAME_GTI_RACING_DEMO
    };

    /**
     * Tests bit 0 only, e.g. 65537 gives 1 and is a demo, while 65792 gives 0.
     */
    static boolean IsDemo(int GameType)
    {
        if((GameType&1) == 1)
            return true;
        else return false;
    }

    /**
     * Compares the upper 16 bits, e.g. 65792 masks to 65536, the same game as 65536 and its demo
     * 65537.
     */
    static boolean IsTheSameGame(int GameType1, int GameType2)
    {
        if((GameType1 & 0xffff0000) == (GameType2 & 0xffff0000))
            return true;
        else
            return false;
    }

    public static String GetGameName(int GameType)
    {
        // Codes without a case, including the last two in GameTypeList, keep this default.
        String type = "unkwnown";
                
        switch (GameType)
        {
            case GAME_CHROME:
                type = "Chrome";
            break;
            case GAME_CHROME_DEMO:
                type = "Chrome Demo";
            break;
            case GAME_CHROME_DEDICATED_1_2_2:
                type = "Chrome Dedicated";
            break;
            case GAME_EXPAND_RALLY:
                type = "Expand Rally";
            break;
            case GAME_EXPAND_RALLY_DEMO:
                type = "Expand Rally Demo";
            break;
            case GAME_CHESS_3000:
                type = "Chess 3000";
            break;
            case GAME_CHESS_3000_DEMO:
                type = "Chess 3000 Demo";
            break;
        }
        return type;
    }
}
