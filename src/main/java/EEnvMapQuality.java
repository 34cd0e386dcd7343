public class EEnvMapQuality
{
	/**
	 * The values are consecutive 0-4 and meant as one choice, not as bits to combine.
	 */
	static final int			_EQ_DONT_CARE							= 0;	//This car will never be used in any reflection map
	static final int			_EQ_FULL_DYNAMIC						= 1;	//This car will be used in any reflection map (use only on selected cars from dealer!)
	static final int			_EQ_RARE_DYNAMIC						= 2;	//This car will be used in dynamic maps of the player car and ai cars (this is default)
	static final int			_EQ_STATIC								= 3;	//Force static environment map creation on this car (high quality optimalization)
	static final int			_EQ_ALLCARS								= 4;	//If low LOD of what other car is created, then use this low LOD of this car in all reflection maps
	
	/**
	 * Returns the name of an environment map quality value.
	 *
	 * @param nFlag
	 * @return
	 */
	static String GetFlagName(int nFlag)
	{    
			switch(nFlag)
			{
			case _EQ_DONT_CARE			: return "_EQ_DONT_CARE";
			case _EQ_FULL_DYNAMIC		: return "_EQ_FULL_DYNAMIC";
			case _EQ_RARE_DYNAMIC		: return "_EQ_RARE_DYNAMIC";
			case _EQ_STATIC				: return "_EQ_STATIC";
			case _EQ_ALLCARS			: return "_EQ_ALLCARS"; 			
			}
		return "__UNKNOWN FLAG____";	
	}
	
}
