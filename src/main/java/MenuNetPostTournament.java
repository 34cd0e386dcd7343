public class MenuNetPostTournament extends RallyUserInterface { void UpdateResults(NetTourPlayerInfoList l, int n) {} }
