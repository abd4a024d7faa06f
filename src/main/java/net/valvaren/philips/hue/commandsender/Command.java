/*
 * Pairs an optional worker thread with a command type, so CommandSender can start the thread and
 * decide how long to wait before the next command.
 */
package net.valvaren.philips.hue.commandsender;

public class Command {
	Thread mThread;
	CommandType mCommandType;

	public Command () {

	}

	public Thread getThread() {
		return mThread;
	}

	public void setThread(Thread value) {
		mThread = value;
	}

	public CommandType getCommandType() {
		return mCommandType;
	}

	public void setCommandType(CommandType value) {
		mCommandType = value;
	}
}
