/*
 * Plays the listed movie files in random order without repeats. GetNextAvi fills m_aListShuffled
 * with the entries that exist on disk, shuffles them and hands them out one by one, refilling once
 * the list runs out. PlayAVI plays the next file using m_nPlayMode. SetPos pins depth on every
 * placement.
 */
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public class UIWindowMovieLoop extends UIWindow {

    String m_tAvis[]    =  { "Data\\Menu\\movies\\france.ogg", "Data\\Menu\\movies\\germany.ogg", "Data\\Menu\\movies\\italy.ogg", "Data\\Menu\\movies\\rt.ogg", "Data\\Menu\\movies\\uk.ogg"};

    ArrayList m_aListShuffled = new ArrayList();
    int m_nPlayMode = 0;

    String  GetNextAvi()
    {
        if (m_aListShuffled.size() == 0)
        {
            for (int i = 0; i < m_tAvis.length; i++)
            {
                if (GameObject.DoesFileExist(m_tAvis[i]))
                    m_aListShuffled.add(m_tAvis[i]);
            }
            Collections.shuffle(m_aListShuffled);
        }

        // no movie files available
        if (m_aListShuffled.size() == 0) return null;

        String sAvi = (String) m_aListShuffled.get(0);
        m_aListShuffled.remove(0);
        return sAvi;
    }

    void PlayAVI()
    {
        String sAvi = GetNextAvi();
        if (sAvi == null) return;

        File fAVI = new File(sAvi);
        if (!fAVI.exists()) return;

        PlayAVI(sAvi, m_nPlayMode, true, false);
    }

    public void SetPos(Vector vPos)
    {
        // Writes into the caller's vector itself, so the caller sees fZ set to -0.5.
        vPos.fZ = -0.5f;
        super.SetPos(vPos);
    }
}
