/**
 * An object written to and read back from a saved game: its own chunk under the parent chunk, and
 * a pass after loading that restores what the chunks do not hold.
 */
public interface ISaveGame
{
	public void SGSaveChunk( FileChunk cFCParent );
	public void SGLoadChunk( FileChunk cFCParent );
	public void SGUpdate();
}
