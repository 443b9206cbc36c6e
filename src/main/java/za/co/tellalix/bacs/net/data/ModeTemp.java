/*
 * Nine named modes, with ordinals in declaration order starting at Zero.
 */
package za.co.tellalix.bacs.net.data;

public enum ModeTemp{
	Zero, 
	Idle,
	Init,
	Heat,
	Cool,
	Man,
	Ovrd,
	Off,
	Control
}
