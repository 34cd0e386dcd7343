/**
 * Garage (UI 9): the player's cars, the active one shown on the menu stand and described by the
 * garage vis script. From here the player goes to the car dealer (UI 10), the tune shop (21), the
 * car setup (23), the repair shop (30) and the test drive (22); all of them come back here. Back
 * returns to the race selection (11).
 */
public class MenuGarage extends RallyUserInterface
{
	static final String	_VIS_WITH_CAR		= "data/logiccommon/MenuVis/MenuGarageWithCar.vis";

	static final int	ID_CAR_SHOP			= 901;
	static final int	ID_TUNE_SHOP		= 902;
	static final int	ID_CAR_SETUP		= 903;
	static final int	ID_REPAIR			= 904;
	static final int	ID_TEST_DRIVE		= 905;
	static final int	ID_BACK				= 906;

	UIHorizontalListBox	m_cCarsList			= null;
	UIStatic			m_cCarName			= null;

	// set when the active car changed; the profile is saved when leaving
	boolean				m_bDirtyFlag		= false;
	// set while the list is filled, so the selection made from code changes no car
	boolean				m_bListCtrlUpdate	= false;

	static UITexture	s_cDamageTexture	= null;

	MenuGarage()
	{
		super();

		m_sFile = "data\\menu\\scr\\Garage.scr";
		m_bCanShowCar = true;
	}

	public void OnInit()
	{
		super.OnInit();

		m_cCarsList = (UIHorizontalListBox)GetElem("ID_LISTBOX_CARS");
		m_cCarsList.SetRallyMenu(this);
		m_cCarName = (UIStatic)GetElem("ID_CAR_NAME");

		if (s_cDamageTexture == null && Module.ms_TextureManager != null)
			s_cDamageTexture = Module.ms_TextureManager.FindTexture("DamageSign");
	}

	public void Show()
	{
		GetFadeOutWnd().Hide();

		m_bDirtyFlag = false;
		FillCarsList();

		super.Show();

		UpdateCar();
		UpdatePlayerCash();

		if (m_bInited)
			TryPlayMusic();
	}

	/**
	 * One picture button per owned car, with the damage sign on a damaged one; the active car is
	 * selected.
	 */
	void FillCarsList()
	{
		Garage cGarage = RallyGame.ms_CurrentPlayer.m_Garage;
		java.util.Vector vCars = cGarage.GetCarsList();

		m_bListCtrlUpdate = true;
		m_cCarsList.Clear();
		for (int i = 0; i < vCars.size(); i++)
		{
			CarInfo cCar = (CarInfo)vCars.elementAt(i);
			int n = m_cCarsList.AddItem("", cCar);
			UIButton cButton = m_cCarsList.GetItem(n);
			cButton.SetNormalTexture(cCar.GetIcon());

			if (cButton instanceof UIButtonWithBackground)
			{
				UIButtonWithBackground cBtn = (UIButtonWithBackground)cButton;
				float fDamage = cCar.GetApproximateCarDamage();
				if (fDamage > 0.0f)
				{
					cBtn.SetLogoTex(s_cDamageTexture);
					cBtn.SetLogoDamage(fDamage);
				}
				else
					cBtn.SetLogoTex(null);
			}
		}

		CarInfo cActive = cGarage.GetActiveCar();
		for (int i = 0; i < m_cCarsList.GetItemCount(); i++)
		{
			if (m_cCarsList.GetItem(i).GetData() == cActive)
			{
				m_cCarsList.SetSelectionNoSmooth(i);
				break;
			}
		}
		m_bListCtrlUpdate = false;
	}

	/**
	 * Shows the active car on the stand with its description, and offers the car's shops only
	 * while there is a car.
	 */
	void UpdateCar()
	{
		CarInfo cCar = RallyGame.ms_CurrentPlayer.m_Garage.GetActiveCar();

		if (cCar != null)
		{
			m_cCarName.SetText(cCar.GetName());

			cCar.CalculateMaxTorqueRPM();
			GameObject.AddExpressionObject(cCar, "CurrSelectedCar");
			ProcessVisScript(_VIS_WITH_CAR);

			if (RallyGame.s_cMenuModule.m_cMenuCar3D != null)
			{
				RallyGame.s_cMenuModule.m_cMenuCar3D.ReloadMesh(cCar, null, this);
				RallyGame.s_cMenuModule.ShowCar();
			}
		}
		else
		{
			m_cCarName.SetText("&MenuGarageNoCar&");
			GameObject.RemoveExpressionObject("CurrSelectedCar");
			RallyGame.s_cMenuModule.HideCar();
		}

		UpdateButtons();
	}

	void UpdateButtons()
	{
		boolean bNoCar = RallyGame.ms_CurrentPlayer.m_Garage.GetActiveCar() == null;

		((UIButton)GetElem("ID_TUNE_SHOP")).SetDisabled(bNoCar);
		((UIButton)GetElem("ID_CAR_SETUP")).SetDisabled(bNoCar);
		((UIButton)GetElem("ID_REPAIR")).SetDisabled(bNoCar);
		((UIButton)GetElem("ID_TEST_DRIVE")).SetDisabled(bNoCar || RallyGame.GetGameLogic().GetTestDriveRace() == null);
	}

	int TranslateIdToInt(String sId)
	{
		if (sId.equals("ID_CAR_SHOP"))
			return ID_CAR_SHOP;
		if (sId.equals("ID_TUNE_SHOP"))
			return ID_TUNE_SHOP;
		if (sId.equals("ID_CAR_SETUP"))
			return ID_CAR_SETUP;
		if (sId.equals("ID_REPAIR"))
			return ID_REPAIR;
		if (sId.equals("ID_TEST_DRIVE"))
			return ID_TEST_DRIVE;
		if (sId.equals("ID_BACK"))
			return ID_BACK;

		return super.TranslateIdToInt(sId);
	}

	void OnUICommand(UIWindow cSender, int nCommand)
	{
		super.OnUICommand(cSender, nCommand);

		if (nCommand != 0 || cSender instanceof UIButton && ((UIButton)cSender).m_bDisabled)
			return;

		switch (TranslateIdToInt(cSender.m_sId))
		{
			case ID_CAR_SHOP :
				LeaveTo(10);
				break;
			case ID_TUNE_SHOP :
				LeaveTo(21);
				break;
			case ID_CAR_SETUP :
				// the setup of the garage's car, not of a car waiting at the start
				MenuCarSetup.ms_bPreRace = false;
				LeaveTo(23);
				break;
			case ID_REPAIR :
				LeaveTo(30);
				break;
			case ID_TEST_DRIVE :
				LeaveTo(22);
				break;
			case ID_BACK :
				OnBack();
				break;
		}
	}

	void OnUINotify(UIWindow cSender, int nEvent)
	{
		super.OnUINotify(cSender, nEvent);

		// a car of the list was picked
		if (nEvent == 3 && cSender == m_cCarsList && !m_bListCtrlUpdate)
			OnCarSelected();
	}

	void OnCarSelected()
	{
		UIButton cButton = m_cCarsList.GetSelected();
		if (cButton == null)
			return;

		Garage cGarage = RallyGame.ms_CurrentPlayer.m_Garage;
		CarInfo cCar = (CarInfo)cButton.GetData();
		if (cCar == cGarage.GetActiveCar())
			return;

		cGarage.SetActiveCar(cCar);
		m_bDirtyFlag = true;
		UpdateCar();
	}

	void LeaveTo(int nUI)
	{
		if (m_bDirtyFlag)
			RallyGame.SavePlayerProfile();
		m_bDirtyFlag = false;

		((RallyMainMenuModule)GetModule()).ShowUI(nUI);
	}

	void OnBack()
	{
		// The tune shop's camera stops following its parts once the garage is left.
		RallyUserInterface cTune = RallyGame.s_cMenuModule.FindUI(21);
		if (cTune != null)
			cTune.DisableCallMethod("CameraManager");

		LeaveTo(11);
	}

	void OnKeyEscape()
	{
		OnBack();
	}
}
