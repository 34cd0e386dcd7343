/**
 * A flat spectator figure placed on a track. Cars collide with it like with MobMan, and a car
 * touching it is respawned (see CarInRace.OnODECollisionAll).
 */
class MobFlat extends MeshObject
  {
  void OnCreate()
    {
    super.OnCreate();

    ClearFlag(4);
    ClearFlag(2);
    SetFlag(1048617);

    // the figure is hit by the car like a MobMan
    SetCollType(2);

    // Network races hide this object and keep it inactive, as they do with MobMan.
    if (RallyGame.s_cCurrentRace instanceof RaceNet)
      {
      EnableRendering(false);
      DeactivateOnModuleAlways();
      }
    }

  } //class
