/*
 * Kinds of command; CommandSender gives LIGHT and GROUP their own delays.
 */
package net.valvaren.philips.hue.commandsender;

public enum CommandType {
	CMD_TYPE_INVALID,
	CMD_TYPE_LIGHT,
	CMD_TYPE_GROUP,
	CMD_TYPE_PORTAL,
	CMD_TYPE_CONFIG;
}
