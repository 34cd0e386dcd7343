/**
 * One step of a TriggerObject's extended execution: what the executor does at it and which step
 * follows (null after the last one).
 */
public class ExecutionInfo
{
	public int iInternalExecutionMode = TriggerObject._IEM_NONE;
	public ExecutionInfo cNext = null;
}
