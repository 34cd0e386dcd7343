/**
 * The intro's movie window. When a movie started with PlayAVI ends, the engine calls the module's
 * method named in sCallBackMethod; the module cancels that call when the movie is skipped.
 */
public class IntroMovieWindow extends Sprite
{
	String		sCallBackMethod		= null;

	void PlayAVI(String sFileName, int nMode, String sCallBack, boolean bKeepAR, boolean bAudio)
	{
		sCallBackMethod = sCallBack;
		PlayAVI(sFileName, nMode, bKeepAR, false);
	}
}
