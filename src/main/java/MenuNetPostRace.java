public class MenuNetPostRace extends MenuPostRace {}
