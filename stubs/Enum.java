import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

// Stand-in for the absent native engine: Enum, the base of the editor-exposed enumerations. The
// names of the values are the static int constants of the subclass.
public class Enum
{
	public int nValue;

	public Enum(int nValue)
	{
		this.nValue = nValue;
	}

	public int GetValue()
	{
		return nValue;
	}

	/**
	 * Sets the value from the name of a constant (case and underscores ignored) or from a number;
	 * an unknown name leaves the value as it is.
	 */
	public void fromString(String sName)
	{
		if (sName == null)
			return;
		String sKey = sName.trim().replace("_", "");
		for (Class c = getClass(); c != Enum.class; c = c.getSuperclass())
		{
			Field[] aFields = c.getDeclaredFields();
			for (int i = 0; i < aFields.length; i++)
			{
				int nMod = aFields[i].getModifiers();
				if (!Modifier.isStatic(nMod) || aFields[i].getType() != int.class)
					continue;
				if (!aFields[i].getName().replace("_", "").equalsIgnoreCase(sKey))
					continue;
				try
				{
					aFields[i].setAccessible(true);
					nValue = aFields[i].getInt(null);
				}
				catch (IllegalAccessException e)
				{
				}
				return;
			}
		}
		try
		{
			nValue = Integer.parseInt(sName.trim());
		}
		catch (NumberFormatException e)
		{
		}
	}
}
