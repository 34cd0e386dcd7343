/**
 * Records one collision result: the contact normal, the distance, the obstacle object and its
 * element, and material values. The copy constructor gives the copy its own normal vector but
 * shares the obstacle reference. The fields are saved and loaded in one fixed order inside chunk
 * 133, with the obstacle stored as an object reference.
 */
public class Collision implements ISaveGame {
    public Vector			vNormal 			= null;
    public float				fDistance;
    public ControlObject	Obstacle;
    public int				ObstacleElement;
    public int				nMaterial;
    public int				nMaterialFlags;

    Collision() {
    }

    Collision(Collision coll) {
        // A null normal stays null in the copy.
        if (coll.vNormal != null) {
            this.vNormal = new Vector(coll.vNormal);
        }
        this.fDistance = coll.fDistance;
        this.Obstacle = coll.Obstacle;
        this.ObstacleElement = coll.ObstacleElement;
        this.nMaterial = coll.nMaterial;
        this.nMaterialFlags = coll.nMaterialFlags;
    }

    public String toString()	{
        return	"Coll("+Obstacle+":"+fDistance+")";
    }

    // ==== ISaveGame ====
    public void SGSaveChunk(FileChunk cFCParent) {
        FileChunk.Log("[Collision.SGSaveChunk]\n");
        FileChunk cFC = GameObject.NewChunk(133, cFCParent);

        cFC.SaveVector(vNormal);
        cFC.SaveFloat(fDistance);
        cFC.SaveObjectRef(Obstacle);
        cFC.SaveInt(ObstacleElement);
        cFC.SaveInt(nMaterial);
        cFC.SaveInt(nMaterialFlags);
        cFC.delete();
    }

    public void SGLoadChunk(FileChunk cFCParent) {
        FileChunk.Log("[Collision.SGLoadChunk]\n");
        FileChunk cFC = GameObject.LoadChunk(cFCParent);
        // A chunk with another ID leaves the fields as they were; the chunk is freed either way.
        if(cFC.GetID() == 133) {
            vNormal = cFC.LoadVector();
            fDistance = cFC.LoadFloat();
            Obstacle = (ControlObject) cFC.LoadObjectRef();
            ObstacleElement = cFC.LoadInt();
            nMaterial = cFC.LoadInt();
            nMaterialFlags = cFC.LoadInt();
        }
        cFC.delete();
    }

    public void SGUpdate() {
        FileChunk.Log("[Collision.SGSaveChunk]\n");
    }
}
