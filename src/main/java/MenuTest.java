/**
 * Test menu driven by a vis script. Show(Object) requires an Integer caller id, registers itself
 * as expression object "MenuTest" and runs MenuTest.vis. ID_BTN1 counts a click and reruns the
 * script, and ID_BTN2 returns to UI 0.
 */
public class MenuTest extends RallyUserInterface
{	
	MenuTest()
	{
		m_sFile = "data\\menu\\scr\\test.scr";		
	}

	public void OnCreate()
	{
		super.OnCreate();
	}

	public void OnInit()
	{
		super.OnInit();
	}

	int m_nCaller = -1;
	public int m_numClick = 0;

	public void Show( Object cData )
	{
		m_nCaller = ((Integer)cData).intValue();
		super.Show( cData );

		GameObject.AddExpressionObject( this, "MenuTest" );
		
		ProcessVisScript( "data/logiccommon/MenuVis/MenuTest.vis" );
	}

	public void Show()
	{
		super.Show();
	}

	void OnUICommand(UIWindow cSender, int nCommand) 
	{ 
		if (nCommand == 0)
		{
			int nID = -1;
			if (cSender.m_sId.equals("ID_BTN1")) nID = 300;
			if (cSender.m_sId.equals("ID_BTN2")) nID = 301;
		
			switch (nID)
			{
				case 300:
					m_numClick++;
					ProcessVisScript( "data/logiccommon/MenuVis/MenuTest.vis" );
					break;
				case 301:
					OnBack();
					break;
			}
		}
	}


	void OnBack()
	{
		RallyGame.s_cMenuModule.ShowUI( 0 );
	}

}
