// Stand-in for the absent native engine: binds the native methods of Sprite, Game and Actor.
// Every native method of class C is rewritten, when C loads, into a call of the static method of
// the same name in CNatives; an instance method passes "this" as the first argument.
import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.security.ProtectionDomain;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;

public class NativesAgent implements ClassFileTransformer
{
	static final String[] BOUND_CLASSES = { "Sprite", "Game", "Actor" };

	public static void premain(String sArgs, Instrumentation cInst)
	{
		cInst.addTransformer(new NativesAgent());
	}

	public static void agentmain(String sArgs, Instrumentation cInst)
	{
		premain(sArgs, cInst);
	}

	public byte[] transform(ClassLoader cLoader, String sClassName, Class cRedefined, ProtectionDomain cDomain, byte[] aBytes)
	{
		for (int i = 0; i < BOUND_CLASSES.length; i++)
		{
			if (BOUND_CLASSES[i].equals(sClassName))
				return Bind(sClassName, aBytes);
		}
		return null;
	}

	static byte[] Bind(final String sClassName, byte[] aBytes)
	{
		ClassReader cReader = new ClassReader(aBytes);
		ClassWriter cWriter = new ClassWriter(cReader, ClassWriter.COMPUTE_MAXS);
		final String sNatives = sClassName + "Natives";
		cReader.accept(new ClassVisitor(Opcodes.ASM9, cWriter)
		{
			public MethodVisitor visitMethod(int nAccess, String sName, String sDesc, String sSignature, String[] aExceptions)
			{
				if ((nAccess & Opcodes.ACC_NATIVE) == 0)
					return super.visitMethod(nAccess, sName, sDesc, sSignature, aExceptions);
				MethodVisitor cMethod = super.visitMethod(nAccess & ~Opcodes.ACC_NATIVE, sName, sDesc, sSignature, aExceptions);
				boolean bStatic = (nAccess & Opcodes.ACC_STATIC) != 0;
				Type[] aArgs = Type.getArgumentTypes(sDesc);
				Type cReturn = Type.getReturnType(sDesc);
				cMethod.visitCode();
				int nSlot = 0;
				String sCallDesc = sDesc;
				if (!bStatic)
				{
					cMethod.visitVarInsn(Opcodes.ALOAD, 0);
					nSlot = 1;
					sCallDesc = "(L" + sClassName + ";" + sDesc.substring(1);
				}
				for (int i = 0; i < aArgs.length; i++)
				{
					cMethod.visitVarInsn(aArgs[i].getOpcode(Opcodes.ILOAD), nSlot);
					nSlot += aArgs[i].getSize();
				}
				cMethod.visitMethodInsn(Opcodes.INVOKESTATIC, sNatives, sName, sCallDesc, false);
				cMethod.visitInsn(cReturn.getOpcode(Opcodes.IRETURN));
				cMethod.visitMaxs(0, 0);
				cMethod.visitEnd();
				return null;
			}
		}, 0);
		return cWriter.toByteArray();
	}
}
