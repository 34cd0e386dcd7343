/**
 * The bit groups are: type in bits 0-3, action in bits 4-7, handler in bits 8-11, and single-bit
 * flags from bit 12 up. One value from each group is OR-ed together. For example, PERFACE | SLIDE
 * | NOTERRAIN = 1 + 16 + 4096 = 4113.
 */
public class ECollFlags
{
	
	static final int			OBJCOL_TYPE_ELLIPSOID				=		( 0 );	//First collision casted on collision ellipsoid
	static final int			OBJCOL_TYPE_PERFACE					=		( 1 );	//First collision casted on real collision polygons
	static final int			OBJCOL_TYPE_PERFACEOBJECT			=		( 2 );	//First collision casted on real collision polygons
	
	/**
	 * This is 0, like OBJCOL_TYPE_ELLIPSOID and OBJCOL_HANDLER_NONE, so leaving a group unset
	 * selects its zero member.
	 */
	static final int			OBJCOL_ACTION_STOP					=		( 0<<4 );	//When object's collided set its velocity to zero
	static final int			OBJCOL_ACTION_SLIDE					=		( 1<<4 );	//When collided make object slide on the other object
	static final int			OBJCOL_ACTION_BOUNCE				=		( 2<<4 );	//When collided make bounce off collided object
	static final int			OBJCOL_ACTION_GRAVITYSTEP				=		( 3<<4 );	
	
	static final int			OBJCOL_HANDLER_NONE					=		( 0<<8 );	//Do not call method on object
	static final int			OBJCOL_HANDLER_CALL					=		( 1<<8 );	//Call OnObjectCrashedObject( aObjects, aCollisionPlanes ) 
	static final int			OBJCOL_HANDLER_OBJECT				=		( 2<<8 );	//Call OnObjectCrashedObject( aObjects, aCollisionPlanes ) 
	static final int			OBJCOL_HANDLER_FULLINFO				=		( 3<<8 );	
	static final int			OBJCOL_HANDLER_FULLINFOMOVE			=		( 4<<8 );	
	
	static final int			OBJCOL_FLAG_NOTERRAIN				=		( 1<<12 ); //Do not collide with terrain mesh
	static final int			OBJCOL_FLAG_NOOBJECTS				=		( 1<<13 ); //Do not collide with landscape objects
	static final int			OBJCOL_FLAG_NOTREES					=		( 1<<14 );
	static final int			OBJCOL_FLAG_ALIGNTOGROUND			=		( 1<<15 ); //Allign car model to the ground level of object
	
	static final int			OBJCOL_FLAG_SLOPEHANDLER			=		( 1<<16 ); //Calls OnObjectSetSlope method on object	
	static final int			OBJCOL_FLAG_ONHITHANDLER			=		( 1<<17 );
	static final int			OBJCOL_FLAG_ELLNORMAL				=		( 1<<18 );
	static final int			OBJCOL_FLAG_AUTOATTACH				=		( 1<<19 );
	static final int			OBJCOL_FLAG_SLIPDOWN				=		( 1<<20 );
	static final int			OBJCOL_FLAG_INTERACTIONONLY			=		( 1<<21 );
	static final int			OBJCOL_FLAG_CHECKFROMLASTPOS		=		( 1<<22 );
	static final int			OBJCOL_FLAG_DONTDETACHINAIR			=		( 1<<23 );
	static final int			OBJCOL_FLAG_TESTTERRAINTYPE			=		( 1<<24 );
	static final int			OBJCOL_FLAG_PORTALATTACH			=		( 1<<25 );
	/**
	 * Bit 26 is set, so this flag and the higher ones need the full int range. Bit 28 is the
	 * highest used, which keeps all masks positive.
	 */
	static final int			OBJCOL_FLAG_NONAUTOATTACHABLE		=		( 1<<26 ); //this object can not be attachable (so please put it enormous high)
	static final int			OBJCOL_FLAG_PARTICLENONAA			=		( 1<<27 ); //this object calls "DetachObject" when collides with particle systems
	
	static final int			OBJCOL_FLAG_BOXCOLL_NORMAL_FROM_TRI	=		( 1<<28 ); //a box wheel also can generate a normal

	/**
	 * Returns the name of a single collision flag value.
	 *
	 * @param nFlag
	 * @return
	 */
	static String GetFlagName(int nFlag)
	{
    
			String sRet = "__UNKNOWN FLAG____";
			
			switch(nFlag)
			{

			// Three constants share 0, so one label names all of them.
			case OBJCOL_TYPE_ELLIPSOID :				sRet = "OBJCOL_TYPE_ELLIPSOID or OBJCOL_ACTION_STOP or OBJCOL_HANDLER_NONE"; break;	
			case OBJCOL_TYPE_PERFACE :					sRet = "OBJCOL_TYPE_PERFACE"; break;
			case OBJCOL_TYPE_PERFACEOBJECT :			sRet = "OBJCOL_TYPE_PERFACEOBJECT"; break;
																							
			case OBJCOL_ACTION_SLIDE :					sRet = "OBJCOL_ACTION_SLIDE";	break;	
			case OBJCOL_ACTION_BOUNCE :					sRet = "OBJCOL_ACTION_BOUNCE";	break;	
			case OBJCOL_ACTION_GRAVITYSTEP :			sRet = "OBJCOL_ACTION_GRAVITYSTEP";	break;
			
			case OBJCOL_HANDLER_CALL :					sRet = "OBJCOL_HANDLER_CALL"; break;	
			case OBJCOL_HANDLER_OBJECT :				sRet = "OBJCOL_HANDLER_OBJECT";	break;
			case OBJCOL_HANDLER_FULLINFO :				sRet = "OBJCOL_HANDLER_FULLINFO";	break;
			case OBJCOL_HANDLER_FULLINFOMOVE :			sRet = "OBJCOL_HANDLER_FULLINFOMOVE";	break;
			
			case OBJCOL_FLAG_NOTERRAIN :				sRet = "OBJCOL_FLAG_NOTERRAIN";	break;
			case OBJCOL_FLAG_NOOBJECTS :				sRet = "OBJCOL_FLAG_NOOBJECTS";	break;
			case OBJCOL_FLAG_NOTREES :					sRet = "OBJCOL_FLAG_NOTREES";	break;
			case OBJCOL_FLAG_ALIGNTOGROUND :			sRet = "OBJCOL_FLAG_ALIGNTOGROUND";	break;
			
			case OBJCOL_FLAG_SLOPEHANDLER :				sRet = "OBJCOL_FLAG_SLOPEHANDLER";	break;
			case OBJCOL_FLAG_ONHITHANDLER :				sRet = "OBJCOL_FLAG_ONHITHANDLER";	break;
			case OBJCOL_FLAG_ELLNORMAL :				sRet = "OBJCOL_FLAG_ELLNORMAL";	break;
			case OBJCOL_FLAG_AUTOATTACH :				sRet = "OBJCOL_FLAG_AUTOATTACH";	break;
			case OBJCOL_FLAG_SLIPDOWN :					sRet = "OBJCOL_FLAG_SLIPDOWN";	break;
			case OBJCOL_FLAG_INTERACTIONONLY :			sRet = "OBJCOL_FLAG_INTERACTIONONLY";	break;
			case OBJCOL_FLAG_CHECKFROMLASTPOS :			sRet = "OBJCOL_FLAG_CHECKFROMLASTPOS";	break;
			case OBJCOL_FLAG_DONTDETACHINAIR :			sRet = "OBJCOL_FLAG_DONTDETACHINAIR";	break;
			case OBJCOL_FLAG_TESTTERRAINTYPE :			sRet = "OBJCOL_FLAG_TESTTERRAINTYPE";	break;
			case OBJCOL_FLAG_PORTALATTACH :				sRet = "OBJCOL_FLAG_PORTALATTACH";	break;
			case OBJCOL_FLAG_NONAUTOATTACHABLE :		sRet = "OBJCOL_FLAG_NONAUTOATTACHABLE";	break;
			case OBJCOL_FLAG_PARTICLENONAA :			sRet = "OBJCOL_FLAG_PARTICLENONAA";	break;
			case OBJCOL_FLAG_BOXCOLL_NORMAL_FROM_TRI :	sRet = "OBJCOL_FLAG_BOXCOLL_NORMAL_FROM_TRI";	break;
			
			}
			
		return sRet;
	
	}
}
