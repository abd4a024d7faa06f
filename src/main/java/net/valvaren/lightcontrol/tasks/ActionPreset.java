/*
 * Task action that applies one stored preset through the light control service when executed.
 */
package net.valvaren.lightcontrol.tasks;

import net.valvaren.lightcontrol.common.types.LcPreset;
import net.valvaren.lightcontrol.service.LightControlService;

public class ActionPreset extends Action {

	LcPreset mPreset;
	
	public ActionPreset(LightControlService service) {
		super(service);
	}
	
	public ActionPreset(LightControlService service, LcPreset preset) {
		super(service);
		this.mPreset = preset;
	}

	@Override
	public void execute() {
		// Does nothing while either is null, as after the one-argument constructor, which leaves
		// no preset set.
		if ((this.mService != null) && 
				(this.mPreset != null)) {
			this.mService.executePreset(this.mPreset);
		}		
	}

}
