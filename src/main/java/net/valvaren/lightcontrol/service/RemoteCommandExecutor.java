package net.valvaren.lightcontrol.service;

import android.os.Bundle;

import net.valvaren.lib.android.log.SupportLogger;
import net.valvaren.lightcontrol.common.types.LcLightState;
import net.valvaren.lightcontrol.common.types.LcPreset;
import net.valvaren.lightcontrol.common.types.LcRemoteCommand;

import org.json.JSONObject;

/**
 * Class that handle the execution of remote commands with the service and the lights.
 * 
 */
public class RemoteCommandExecutor {
    
    final static String TAG = RemoteCommandExecutor.class.getSimpleName();
    
    public final static String KEY_REMOTE_COMMAND = "KeyRemoteCommand";
    
    final LightControlService mService;
    Thread mExecutorThread;
    
    public RemoteCommandExecutor(LightControlService service) {
        this.mService = service;
    }
    
    /**
     * Extract and execute provided remote command if presented.
     * @param extras 
     */
    public void executeRemoteCommand(Bundle extras) {
        //
        // Process extras
        //
        if (extras != null) {
            // A missing key yields null, which the string overload ignores.
            String remoteCommand = extras.getString(KEY_REMOTE_COMMAND);
            executeRemoteCommand(remoteCommand);
        }
    }
    
    /**
     * Convert the remote command from the provided string and 
     * execute provided remote command if presented.
     * @param remoteCommand 
     */
    public void executeRemoteCommand(String remoteCommand) {
        // Null or empty input is ignored without logging.
        if (remoteCommand == null || "".equals(remoteCommand)) {
            return;
        }

        LcRemoteCommand cmd = new LcRemoteCommand();
        try {
            JSONObject json = new JSONObject(remoteCommand);
            cmd.fromJSON(json);
            executeRemoteCommand(cmd);
        } catch (Exception ex) {
            SupportLogger.w(TAG, ex);
        }
    }
    
    /**
     * Execute provided remote command if presented.
     * @param remoteCommand 
     */
    public void executeRemoteCommand(LcRemoteCommand remoteCommand) {
        if (remoteCommand == null) {
            return;
        }  

        LcRemoteCommand.CommandType commandType = remoteCommand.getCommandType();
        LcLightState ls = remoteCommand.getLightState();
        // The light state is read before the wait loop, so a command without a light state throws
        // here even for presets.
        LcLightState.Type lsType = ls.getType();
        String id = remoteCommand.getObjectId();
        int index = remoteCommand.getObjectIndex();
        
        // Wait (up to about 5 seconds) off the main thread until the service is ready for remote
        // commands, then execute the command on the main thread, which runs the bridge calls.
        mExecutorThread = new Thread(new Runnable() {
            @Override
            public void run() {
                int timeoutCounter = 25;
                // 25 polls of 200 ms is about 5 seconds; when the timeout runs out the command is
                // executed anyway, ready or not.
                while (!mService.isServiceReadyForCommands()) {
                    try {
                        Thread.sleep(200);
                    } catch (InterruptedException ex) {
                        // An interrupt is logged and the loop keeps waiting; the interrupt flag is
                        // not restored.
                        SupportLogger.w(TAG, ex);
                    }

                    if (--timeoutCounter <= 0) {
                        break;
                    }
                }

                mService.mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        executeCommand(commandType, ls, lsType, id, index);
                    }
                });
            }
        });
        mExecutorThread.start();
    }

    private void executeCommand(LcRemoteCommand.CommandType commandType, LcLightState ls,
            LcLightState.Type lsType, String id, int index) {
        // Execute the command
        switch (commandType) {
            case RC_ALL:
                switch (lsType) {
                    case LS_ON_OFF:
                        // For RC_ALL only on and off are handled; other state types are dropped.
                        mService.setAllBulbsToState(ls.isOn());
                        break;
                }
                break;

            case RC_GROUP:
                switch (lsType) {
                    case LS_ON_OFF:
                        // Groups are addressed by object index, while presets use the object id.
                        mService.setGroupOnState(index, ls.isOn());
                        break;

                    case LS_BRIGHTNESS:
                        mService.setGroupBrightness(index, ls.getBrightness(), true);
                        break;
                }
                break;

            case RC_BULB:
                switch (lsType) {
                }
                break;

            case RC_PRESET:
                LcPreset preset = mService.getPresetById(id);
                if (preset != null) {
                    mService.executePreset(preset);
                }
                break;
        }
    }
}
