/**
 * The game's cheat object. RallyGame creates it once, at start, and keeps it for the whole run;
 * the developer keys of debugconf.scr (UseDeveloperKeys) are what switches the cheats on.
 */
public class Cheat extends GameObject
{
}
