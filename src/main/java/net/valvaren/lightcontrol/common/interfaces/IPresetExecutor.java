/*
 * Declares no methods, so implementing it adds no obligations.
 */
package net.valvaren.lightcontrol.common.interfaces;

public interface IPresetExecutor {
}
