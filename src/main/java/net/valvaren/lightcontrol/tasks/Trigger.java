/*
 * Type with no members; Task keeps instances of it in its trigger list.
 */
package net.valvaren.lightcontrol.tasks;

public class Trigger {
}
