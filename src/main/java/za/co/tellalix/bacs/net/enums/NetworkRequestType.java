/*
 * Kinds of network request: reads, writes, channel operations and two tables.
 */
package za.co.tellalix.bacs.net.enums;

public enum NetworkRequestType {

	Read,
	Write,
	ChannelSync,
	ChannelReset,
	ChannelLock,
	ChannelUnlock,
	RouteTable,
	MappingTable,
}
