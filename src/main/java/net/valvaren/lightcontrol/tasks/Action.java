/*
 * Base task action holding the light control service; subclasses override execute to act through
 * it.
 */
package net.valvaren.lightcontrol.tasks;

import net.valvaren.lightcontrol.service.LightControlService;

public class Action {

	protected LightControlService mService;
	
	public Action(LightControlService service) {
		this.mService = service;
	}

	public void execute() {
		
	}
}
