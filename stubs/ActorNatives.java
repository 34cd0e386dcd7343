// Stand-in for the absent native engine: the native methods of Actor (bound by NativesAgent).
// No code calls MakeNoise or MakeNoiseOnPosition (no script listens to noises), so none is bound.
public class ActorNatives
{
}
