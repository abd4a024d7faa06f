package net.valvaren.lightcontrol.app.tasks;

/**
 * Task operation types
 */
public enum TaskOperationType
{
	/**
	 * Create new task
	 */
	AETO_NEW,
	/**
	 * edit a task
	 */
	AETO_EDIT,
	/**
	 * import a task
	 */
	AETO_IMPORT
}
